/*
 * Lets a user attach proof text and pictures to a service order, or look at proof that was already
 * submitted. A non-empty renzheng_info extra makes the screen read-only: the text is shown, the
 * save button hidden, and ServiceDetail loads the stored pictures into an AdapterImageGridNet.
 * Without that extra the screen is editable: listImageUrl starts with the cameraUrl placeholder
 * shown by an AdapterImageGridString, and picker results replace the list. Save shows a progress
 * dialog and calls ServiceUploadimage, whose getParams base64-encodes listImageUrl; the screen
 * closes only when the server answers code 0.
 */
package com.valsavik.steven.houseinspector.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.user.ActivitySelectPicture;
import com.valsavik.steven.houseinspector.adapter.AdapterImageGridNet;
import com.valsavik.steven.houseinspector.adapter.AdapterImageGridString;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.entities.EntityImage;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.utils.UtilDisplay;
import com.valsavik.steven.houseinspector.utils.UtilMethord;
import com.valsavik.steven.houseinspector.views.DialogProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadZmAct extends BaseActivity {
    /**
     * Intent extra key under which the picker's path list is read for the to_camera request.
     */
    public static final String EXTRA_RESULT = "select_result";
    private ArrayList<String> listImageUrl=new ArrayList<String>();
    private ArrayList<String> listImage64=new ArrayList<>();
    /**
     * Request codes matched in onActivityResult; each reads its path list from a different extra
     * key.
     */
    private int to_imageview=102;
    private int to_camera=103;
    private GridView gridView;
    /**
     * One adapter per mode: adapter holds local path strings in edit mode, adapternet holds server
     * images in view mode, and only one of them is attached to the grid.
     */
    private  AdapterImageGridString adapter;
    private  AdapterImageGridNet adapternet;
    /**
     * Placeholder URI of the cam3x drawable, set only in edit mode; imagelistto64list skips
     * entries equal to it.
     */
    private String cameraUrl;
    private String service_unid;
    private TextView mTopBarTitleTv;
    private TextView tv_save;
    private EditText et_renzheng_info;
    private LinearLayout ll_layout_back_top_bar;
    private String  renzheng_info;
    private String renzheng_image="";
    private ArrayList<EntityImage> listImagenet=new ArrayList<>();
    /**
     * Non-null while a ServiceUploadimage request is in flight; used to ignore repeated save taps
     * and reset to null by both response listeners.
     */
    private DialogProcess dialogProcess=null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==to_camera&&resultCode==Activity.RESULT_OK){
        // The picker's list replaces listImageUrl and goes straight to the string adapter. adapter
        // exists only in edit mode, which is also the only mode that opens the picker.
        listImageUrl = data.getStringArrayListExtra(EXTRA_RESULT);
        adapter.setData(listImageUrl);
    }else  if (requestCode==to_imageview&&resultCode==Activity.RESULT_OK){
        listImageUrl = data.getStringArrayListExtra("images");
        adapter.setData(listImageUrl);
        }
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_upload_zm;
    }

    @Override
    public void initView() {
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText("上传证明");
        gridView = findViewById(R.id.gv_activity_question);
        tv_save=byId(R.id.tv_save);
        et_renzheng_info=byId(R.id.et_renzheng_info);
        ll_layout_back_top_bar=byId(R.id.ll_layout_back_top_bar);
    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        service_unid=intent.getStringExtra("service_unid");
        // These extras may be absent; whether renzheng_info is present decides the mode in
        // initEvent.
        renzheng_info=intent.getStringExtra("renzheng_info");
        renzheng_image=intent.getStringExtra("renzheng_image");
    }

    @Override
    public void initEvent() {
        // Null means edit mode and a non-empty value means view mode. An empty string matches
        // neither branch, so no adapter, placeholder or item-click listener is installed.
        if (renzheng_info!=null){
            if (!renzheng_info.equals("")){
                et_renzheng_info.setText(renzheng_info);
                mTopBarTitleTv.setText("查看证明");
                tv_save.setText("查看证明");
                // In view mode the button is greyed, unfocusable and hidden, and the text field
                // cannot take focus, so nothing can be edited or sent.
                tv_save.setBackgroundResource(R.drawable.bg_solid_gray_coners_30);
                tv_save.setFocusable(false);
                tv_save.setVisibility(View.GONE);
                et_renzheng_info.setFocusable(false);
                ServiceDetail();
            }
        }else{
            getResources().getDrawable(R.drawable.cam3x);
            Uri uri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.drawable.cam3x) +
                    "/" + getResources().getResourceTypeName(R.drawable.cam3x)
                    + "/" + getResources().getResourceEntryName(R.drawable.cam3x));
            cameraUrl = uri.toString();
            listImageUrl.add(cameraUrl);

            adapter = new AdapterImageGridString(UploadZmAct.this);
            adapter.setData(listImageUrl);
            // Four columns, each reduced by 60: a screenWidth of 1080 gives 1080/4-60 = 210.
            adapter.setItemSize(UtilDisplay.screenWidth / 4 - 60);
            gridView.setColumnWidth(UtilDisplay.screenWidth / 4 - 60);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the last cell opens the picker. At first that is the placeholder at
                    // position 0 (size 1, so size-1 = 0); after a pick it is whatever entry the
                    // returned list ends with.
                    if (position == listImageUrl.size() - 1) {
                        Intent intent = new Intent(UploadZmAct.this, ActivitySelectPicture.class);
                        intent.putExtra("show_camera", true);
                        intent.putExtra("max_select_count", 8);
                        intent.putExtra("select_count_mode", 1);
                        startActivityForResult(intent, to_camera);
                    }
                }
            });
        }
        ll_layout_back_top_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops double submission; dialogProcess is cleared only in ServiceUploadimage's
                // listeners.
                if (dialogProcess != null) {
                    return;
                }
                dialogProcess=new DialogProcess(UploadZmAct.this) ;
                dialogProcess.show();
                ServiceUploadimage();
            }
        });
    }
    /**
     * Fetches the stored proof for service_unid and, on code 0, shows data.renzheng_image in a new
     * AdapterImageGridNet. These entries are used as given, with no ApiUtil.imageUrl prefix,
     * unlike the case screen. Other codes leave the grid without an adapter, and malformed JSON
     * only prints a stack trace.
     */
    public void ServiceDetail(){

                StringRequest getUpdate = new StringRequest(Request.Method.POST, "http://yjk.example/index.php?g=App&m=Servicev1&a=ServiceDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("tag",response);
                try {
                    JSONObject res=new JSONObject(response);
                    int code=res.getInt("code");
                    if (code==0){
                        JSONObject jsonObject=res.getJSONObject("data");
                        JSONArray jsonArrayimg=jsonObject.getJSONArray("renzheng_image");
                        listImagenet.clear();
                        for (int i=0;i<jsonArrayimg.length();i++) {
                            EntityImage entityImage=new EntityImage();
                            entityImage.type="url";
                            entityImage.pathOriginalImage=jsonArrayimg.get(i).toString();
                            listImagenet.add(entityImage);
                        }
                        // View mode sets no adapter beforehand, so the grid stays empty until this
                        // response arrives.
                        adapternet = new AdapterImageGridNet(UploadZmAct.this);
                        adapternet.setData(listImagenet);
                        adapternet.setItemSize(UtilDisplay.screenWidth / 4 - 60);
                        gridView.setColumnWidth(UtilDisplay.screenWidth / 4 - 60);
                        gridView.setAdapter(adapternet);
                     }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast tells a missing connection apart from any other request failure.
                if(!CommonUtil.isNet()){
                    ToastUtil.showShort("网络未连接");
    }else{
                    ToastUtil.showShort("请求出错");
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> map=new HashMap<String,String>();
                //添加必要的验证信息
                map.put("user_id",""+ MyVariable.sUserBean.getId());
                //界面传值
                map.put("service_unid",service_unid);
                //返回带校验信息的map集
                return ApiUtil.encryptParams(map);
            }
        };
        // Queued on the shared global request queue; the result is handled by the listeners above.
        MyVariable.sRequestQueue.add(getUpdate);
    }
    /**
     * Encodes every listImageUrl entry except cameraUrl with UtilMethord.path2Base64 and returns
     * them as a pretty-printed JSON array, or "[]" when nothing was picked. listImage64 is cleared
     * first so repeated calls do not pile up entries.
     */
    private String imagelistto64list(){

        listImage64.clear();
        for (int i=0;i<listImageUrl.size();i++) {
            // 相机图标不是选中的图片，不上传
            if (!listImageUrl.get(i).equals(cameraUrl)) {
                listImage64.add(UtilMethord.path2Base64(listImageUrl.get(i)));
            }
        }
        GsonBuilder gb = new GsonBuilder();
        String json = gb.setPrettyPrinting().create().toJson(listImage64);
        Log.e("tagjson",json);

        return json;
    }
    /**
     * Posts the proof text, the encoded pictures and service_unid.
     */
    public void ServiceUploadimage(){
                StringRequest getUpdate = new StringRequest(Request.Method.POST, "http://yjk.example/index.php?g=App&m=Servicev1&a=ServiceUploadimage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("tag",response);
                // Dismissed before parsing so the guard is reset even when the body is not valid
                // JSON.
                dialogProcess.dismiss();
                dialogProcess=null;
                try {
                    JSONObject res=new JSONObject(response);
                    int code=res.getInt("code");
                    if (code==0){
                        ToastUtil.showShort("上传成功");
                        // Only success closes the screen; a non-zero code keeps the input for
                        // another attempt.
                        finish();
                    }else{
                        ToastUtil.showShort("上传失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Resetting the guard here lets the user tap save again after a failed request.
                dialogProcess.dismiss();
                dialogProcess=null;
                if(!CommonUtil.isNet()){
                    ToastUtil.showShort("网络未连接");
                }else{
                    ToastUtil.showShort("请求出错");
                }

            }
        }) {

            // Volley calls getParams when it writes the request body, so the pictures are encoded
            // and the text read at that point rather than at the tap.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> map=new HashMap<String,String>();
                //添加必要的验证信息
                map.put("user_id",""+ MyVariable.sUserBean.getId());

                //界面传值
                map.put("renzheng_images",imagelistto64list());
                map.put("service_unid",service_unid);

                map.put("renzheng_info",et_renzheng_info.getText().toString());
                //返回带校验信息的map集
                return ApiUtil.encryptParams(map);
            }
        };

        MyVariable.sRequestQueue.add(getUpdate);
    }
}
