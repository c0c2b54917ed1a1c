/*
 * Lets a user create or edit a case for a service order, made of a text description plus pictures,
 * and sends both to the server in one form POST. The launching intent supplies service_unid and an
 * optional service_anli. A non-zero service_anli switches the screen to view/edit wording and
 * loads the stored case through GetAnLi. Picked file paths are kept in listImageUrl and mirrored
 * into listImagenet as EntityImage items for AdapterImageGridNet. Save shows a progress dialog and
 * calls EditAnLi, whose getParams base64-encodes listImageUrl through imagelistto64list; the
 * screen closes only when the server answers code 0.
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

public class UploadAnAct extends BaseActivity {
    /**
     * Intent extra key under which the picker's path list is read for the to_camera request.
     */
    public static final String EXTRA_RESULT = "select_result";
    private ArrayList<String> listImageUrl=new ArrayList<String>();
    private ArrayList<String> listImage64=new ArrayList<>();
    /**
     * Request codes matched in onActivityResult; each one reads the returned path list from a
     * different extra key.
     */
    private int to_imageview=102;
    private int to_camera=103;
    private GridView gridView;
    private AdapterImageGridNet adapter;
    /**
     * android.resource URI of the cam3x drawable, used as a placeholder grid item and as the value
     * imagelistto64list skips.
     */
    private String cameraUrl;
    private String service_unid;
    /**
     * Case id from the intent; 0 means a new case, and the id is then left out of both request
     * bodies.
     */
    private int service_anli;
    private TextView mTopBarTitleTv;
    private TextView tv_save;
    private EditText et_renzheng_info;
    private LinearLayout ll_layout_back_top_bar;
    private ArrayList<EntityImage> listImagenet=new ArrayList<>();
    /**
     * Non-null while an EditAnLi request is in flight; the save click uses it to ignore repeated
     * taps, and both response listeners dismiss it and reset it to null.
     */
    private DialogProcess dialogProcess=null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==to_camera&&resultCode==Activity.RESULT_OK){
            // The picker's list replaces listImageUrl entirely, including the cameraUrl entry
            // added in initEvent, and listImagenet is rebuilt from it as local thumbnails.
            listImageUrl = data.getStringArrayListExtra(EXTRA_RESULT);
            listImagenet.clear();
            for (int i=0;i<listImageUrl.size();i++) {
                EntityImage entityImage=new EntityImage();
                entityImage.type="local";
                entityImage.pathThumbnail=listImageUrl.get(i);
                listImagenet.add(entityImage);
            }
            adapter.setData(listImagenet);
    }else  if (requestCode==to_imageview&&resultCode==Activity.RESULT_OK){
        // Same rebuild as the to_camera branch; only the extra key differs.
        listImageUrl = data.getStringArrayListExtra("images");
            listImagenet.clear();
            for (int i=0;i<listImageUrl.size();i++) {
                EntityImage entityImage=new EntityImage();
                entityImage.type="local";
                entityImage.pathThumbnail=listImageUrl.get(i);
                listImagenet.add(entityImage);
            }
            adapter.setData(listImagenet);
        }
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_upload_an;
    }

    @Override
    public void initView() {
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText("生成案例");
        gridView = findViewById(R.id.gv_activity_question);
        tv_save=byId(R.id.tv_save);
        et_renzheng_info=byId(R.id.et_renzheng_info);
        ll_layout_back_top_bar=byId(R.id.ll_layout_back_top_bar);
    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        service_unid=intent.getStringExtra("service_unid");
        // A missing extra gives 0, which is create mode.
        service_anli=intent.getIntExtra("service_anli",0);

    }

    @Override
    public void initEvent() {
        ll_layout_back_top_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // GetAnLi is asynchronous, so the placeholder grid built below is shown first and replaced
        // when the response arrives.
        if (service_anli!=0){
            mTopBarTitleTv.setText("查看案例");
            tv_save.setText("修改案例");
            GetAnLi();
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops double submission; dialogProcess is cleared only in EditAnLi's listeners.
                if (dialogProcess != null) {
                    return;
                }
                dialogProcess=new DialogProcess(UploadAnAct.this) ;
                dialogProcess.show();
                EditAnLi(service_anli);
            }
        });
        getResources().getDrawable(R.drawable.cam3x);
        Uri uri = Uri.parse("android.resource://"+ getResources().getResourcePackageName(R.drawable.cam3x)+
                "/" +getResources().getResourceTypeName(R.drawable.cam3x)
                + "/" + getResources().getResourceEntryName(R.drawable.cam3x));
        cameraUrl=uri.toString();
        listImageUrl.add(cameraUrl);
        adapter=new AdapterImageGridNet(UploadAnAct.this);
        listImagenet.clear();
        for (int i=0;i<listImageUrl.size();i++) {
            EntityImage entityImage=new EntityImage();
            entityImage.type="local";
            entityImage.pathThumbnail=listImageUrl.get(i);
            listImagenet.add(entityImage);
        }
        adapter.setData(listImagenet);
        // Four columns, each reduced by 60: with a screenWidth of 1080 this is 1080/4-60 = 210,
        // and integer division drops any remainder.
        adapter.setItemSize(UtilDisplay.screenWidth/4-60);
        gridView.setColumnWidth(UtilDisplay.screenWidth/4-60);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every grid position, existing pictures included, opens the picker with the
                    // camera enabled and up to 8 picks; the result comes back under to_camera.
                    Intent intent = new Intent(UploadAnAct.this, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 8);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, to_camera);
            }
        });
    }


    /**
     * Encodes every listImageUrl entry except cameraUrl with UtilMethord.path2Base6450per and
     * serializes the strings as a pretty-printed JSON array, giving "[]" when nothing was picked.
     * Pictures loaded by GetAnLi live only in listImagenet, so they are not part of this payload.
     * listImage64 is cleared first so repeated calls do not pile up entries.
     */
    private String imagelistto64list(){

        listImage64.clear();
        for (int i=0;i<listImageUrl.size();i++) {
            // 相机图标不是选中的图片，不上传
            if (!listImageUrl.get(i).equals(cameraUrl)) {
                listImage64.add(UtilMethord.path2Base6450per(listImageUrl.get(i)));
            }
        }
        GsonBuilder gb = new GsonBuilder();
        String json = gb.setPrettyPrinting().create().toJson(listImage64);
        Log.e("tagjson",json);

        return json;
    }
    /**
     * Loads the stored case for service_anli and fills the text field and the grid from it.
     */
    public void GetAnLi(){
        StringRequest getUpdate = new StringRequest(Request.Method.POST, "http://yjk.example/index.php?g=App&m=Servicev1&a=GetAnLi", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("tag",response);
            try {
                JSONObject res=new JSONObject(response);
                // Only code 0 updates the screen; other codes leave it as it is, and malformed
                // JSON only prints a stack trace.
                int code=res.getInt("code");
                if (code==0){
                JSONObject jsonObject=res.getJSONObject("data");
                et_renzheng_info.setText(jsonObject.getString("content"));
                JSONArray jsonArrayimg=jsonObject.getJSONArray("anli_image");
                    listImagenet.clear();
                for (int i=0;i<jsonArrayimg.length();i++) {
                    EntityImage entityImage=new EntityImage();
                    entityImage.type="url";
                    // Each array entry gets ApiUtil.imageUrl as a prefix, and these items are
                    // typed url, so they set pathOriginalImage rather than pathThumbnail.
                    entityImage.pathOriginalImage=ApiUtil.imageUrl+jsonArrayimg.get(i).toString();
                    listImagenet.add(entityImage);
                }
                    adapter.setData(listImagenet);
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

            Map<String,String> map=new HashMap<>();
            //添加必要的验证信息
            map.put("user_id",""+ MyVariable.sUserBean.getId());
            // Without a case id the request carries only user_id.
            if (service_anli!=0){
                map.put("service_anli",""+service_anli);
            }
            //返回带校验信息的map集
            return ApiUtil.encryptParams(map);
        }
    };
        // Queued on the shared global request queue; the outcome arrives through the listeners
        // above.
        MyVariable.sRequestQueue.add(getUpdate);
    }

    /**
     * The parameter carries the same value as the field; a non-zero value sends the request for
     * that existing case.
     */
    public void EditAnLi(final int service_anli){

      StringRequest getUpdate = new StringRequest(Request.Method.POST, "http://yjk.example/index.php?g=App&m=Servicev1&a=EditAnLi", new Response.Listener<String>() {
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
                       ToastUtil.showShort("生成成功");
                       // Only success closes the screen; a non-zero code keeps the user's input
                       // for another attempt.
                       finish();
                   }else{
                       ToastUtil.showShort("生成失败");
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
       }
       }, new Response.ErrorListener() {

           @Override
           public void onErrorResponse(VolleyError error) {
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
           // and the text read at that point, not when save is tapped.
           @Override
           protected Map<String, String> getParams() throws AuthFailureError {

               Map<String,String> map=new HashMap<>();
               //添加必要的验证信息
               map.put("user_id",""+ MyVariable.sUserBean.getId());

               //界面传值
               map.put("anli_images",imagelistto64list());
               map.put("order_unid",service_unid);
               // Sent only for an existing case, the same rule GetAnLi uses.
               if (service_anli!=0){
                   map.put("service_anli",""+service_anli);
               }

               map.put("content",et_renzheng_info.getText().toString());
               //返回带校验信息的map集
               return ApiUtil.encryptParams(map);
           }
       };

        MyVariable.sRequestQueue.add(getUpdate);
    }
}
