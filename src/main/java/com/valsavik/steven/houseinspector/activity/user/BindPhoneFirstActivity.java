/*
 * Sends a verification code to a phone number as the first step of binding it. The send button
 * trims the typed number, checks it locally and only then calls sendCode, which posts the number,
 * encrypted by ApiUtil, on the shared Volley queue. Only a zero result code opens
 * BindPhoneSecondActivity, with the number in the "phone" extra. initView must have run before
 * initEvent, because the listeners are attached to the views it looks up.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机，获取验证码
 */

public class BindPhoneFirstActivity extends BaseActivity{

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private EditText mPhoneEt;
    private TextView mSendCodeTv;
    /**
     * Tag for the error-level logs of the app object on each response and of the plain parameter
     * map before encryption.
     */
    private String TAG = "BindPhoneFirstActivity";
    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_phone_first;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.bind_mobile_phone_num));
        mPhoneEt = byId(R.id.et_activity_bind_phone_first_phone);
        mSendCodeTv = byId(R.id.tv_activity_bind_phone_first_send_code);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming lets a number typed with surrounding spaces pass the checks and be sent
                // without them. The empty check comes first so a blank field gets its own prompt
                // rather than the malformed-number one.
                final String phone = mPhoneEt.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.showShort("请输入手机号码");
                    return;
                } else if(!CommonUtil.isPhone(phone)){
                    ToastUtil.showShort("请输入正确的手机号码");
                    return;
                } else {
                    sendCode(phone);
                }
            }
        });
    }

    /**
     * Returns at once after queuing. The outcome is reported only through toasts or the next
     * screen, from Volley's callbacks.
     */
    public void sendCode(final String phone){
        final String httpUrl = "http://api.example/index.php?g=App&m=Servicev1&a=GetCode";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, mApp.toString());
                try {
                    // A body that is not JSON, or a missing or non-numeric "code", throws
                    // JSONException. The catch only prints it, so the user sees no toast at all.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only success moves on. Code 2 means the number is already registered, and
                    // any code other than 0 to 2 falls to the generic result-error toast.
                    if(code == 0){
                        ToastUtil.showShort("发送成功");
                        Intent intent = new Intent(mContext, BindPhoneSecondActivity.class);
                        // The second screen reads this extra and masks it, so the exact key
                        // "phone" must match there.
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else if(code == 1){
                        ToastUtil.showShort("发送失败");
                    } else if(code == 2){
                        ToastUtil.showShort("该手机已注册");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The message is picked from the connectivity state at the moment of failure, not
                // from the kind of VolleyError.
                if(!CommonUtil.isNet()){
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_phone", phone);
                Log.e(TAG, map.toString());
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(jsonObjectRequest);
    }
}
