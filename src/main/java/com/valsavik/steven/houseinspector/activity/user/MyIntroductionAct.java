/*
 * Shows and edits the user's self-introduction text. After wiring the back and save buttons,
 * initEvent calls GetUserinfo, which posts the current user id and fills et_user_info from the
 * response's data.user_info. Save calls ChangeUserInformation, which posts the id with the edited
 * text and closes the screen when the server answers code 0. Both requests go through the shared
 * Volley queue in MyVariable with parameters passed through ApiUtil.encryptParams, both hide the
 * progress dialog when they finish or fail, and both need MyVariable.sUserBean to be set.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntroductionAct extends BaseActivity {

    private EditText et_user_info;
    private TextView tv_save;
    private ImageView iv_back;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_introduction;
    }

    @Override
    public void initView() {
        et_user_info=byId(R.id.et_user_info);
        tv_save=byId(R.id.tv_save);
        iv_back=byId(R.id.iv_back);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeUserInformation();
            }
        });
        GetUserinfo();

    }
    /**
     * Only code 0 with a non-empty user_info changes the field. Other codes, a network error or
     * malformed JSON leave it as it is, and malformed JSON only prints a stack trace.
     */
    public void GetUserinfo() {
        StringRequest request = new StringRequest(Request.Method.POST,"http://app.example/index.php?g=App&m=Servicev1&a=GetUserinfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject j=new JSONObject(s);
                    int itemNum=j.getInt("code");

                    if(itemNum==0){
                        JSONObject jData=j.getJSONObject("data");
                        String user_info=jData.getString("user_info");
                        // An empty string is skipped so the field keeps its current content.
                        if(!user_info.equals("")){
                            et_user_info.setText(user_info);

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                // Appending the id to an empty string turns it into a string parameter, which the
                // parameter map needs.
                map.put("user_id", MyVariable.sUserBean.getId()+"");
                return ApiUtil.encryptParams(map);

            }
        };

        // The request is only queued here, so the listeners run after the response arrives and the
        // field fills in after the screen is already showing.
        MyVariable.sRequestQueue.add(request);
    }
    /**
     * Code 0 shows a success toast and finishes. Codes 1 and 2 show the same failure toast, and
     * any other code shows a generic error toast. On a transport failure, CommonUtil.isNet decides
     * between the no-network toast and the request-error toast.
     */
    public void ChangeUserInformation() {
        StringRequest request = new StringRequest(Request.Method.POST,"http://app.example/index.php?g=App&m=Servicev1&a=ChangeUserInformation", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject j=new JSONObject(s);
                    int itemNum=j.getInt("code");

                    if(itemNum==0){
                        ToastUtil.showShort("提交成功");
                        finish();

                    }
                    else if(itemNum==1){
                        ToastUtil.showShort("提交失败");

                    }
                    else if(itemNum==2){
                        ToastUtil.showShort("提交失败");

                    }else{
                        ToastUtil.showShort("请求出错");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                map.put("user_id", MyVariable.sUserBean.getId()+"");
                // The text is read inside getParams, when Volley asks for the body, and an empty
                // field is sent as an empty string.
                map.put("user_info", et_user_info.getText().toString());

                return ApiUtil.encryptParams(map);

            }
        };

        MyVariable.sRequestQueue.add(request);
    }
}
