/*
 * Second step of phone binding: shows the number passed in as masked, lets the user resend the
 * code and submits the typed code. Resending starts a 30-second countdown that locks the resend
 * button and posts the number to the same code endpoint. Confirm joins four code fields and posts
 * the user id from MyVariable.sUserBean, the new number and the code to the change-phone endpoint,
 * closing the screen on success. The timer is created in initData, started only by resend clicks
 * and cancelled in onDestroy.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.os.CountDownTimer;
import android.text.TextUtils;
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
 * 填写手机验证码
 */

public class BindPhoneSecondActivity extends BaseActivity{

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private EditText mCode1Et;
    private EditText mCode2Et;
    private EditText mCode3Et;
    private EditText mCode4Et;
    private TextView mResendCodeTv;
    private TextView mConfirmTv;
    private String TAG = "BindPhoneSecondActivity";
    private String mPhone;
    /**
     * Nothing starts it when the screen opens, so the resend button can be tapped at once, until
     * the first resend.
     */
    private CountDownTimer mTimer;
    private TextView mSendCodePromptTv;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_phone_second;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.bind_mobile_phone_num));
        mSendCodePromptTv = byId(R.id.tv_activity_bind_phone_second_send_code_prompt);
        mCode1Et = byId(R.id.et_activity_bind_phone_second_code_1);
        mCode2Et = byId(R.id.et_activity_bind_phone_second_code_2);
        mCode3Et = byId(R.id.et_activity_bind_phone_second_code_3);
        mCode4Et = byId(R.id.et_activity_bind_phone_second_code_4);
        mResendCodeTv = byId(R.id.tv_activity_bind_phone_second_resend_code);
        mConfirmTv = byId(R.id.tv_activity_bind_phone_second_confirm);
    }

    @Override
    public void initData() {
        // Counts down 30,000 ms, ticking every 1,000 ms. Disabling the button on every tick keeps
        // it locked for the whole countdown.
        mTimer = new CountDownTimer(30*1000, 1000) {
            @Override
            public void onTick(long l) {
                mResendCodeTv.setClickable(false);
                // Integer division truncates the remaining milliseconds. For example, 12,400 ms
                // left shows "12 秒".
                mResendCodeTv.setText(l/1000 + " 秒");
            }

            @Override
            public void onFinish() {
                mResendCodeTv.setClickable(true);
                // Restores the resend label and makes the button tappable again once the 30
                // seconds are over.
                mResendCodeTv.setText(R.string.resend_vertify_code);
            }
        };
        mPhone = getIntent().getStringExtra("phone");
        // Keeps characters 0–2 and 7–10 with four stars between, so an 11-digit number shows its
        // first three and last four digits. The extra must be present and at least 11 characters
        // long, or this line throws.
        mSendCodePromptTv.setText("验证码已发送到" + mPhone.substring(0, 3) + "****" + mPhone.substring(7, 11) + "请输入验证码");
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mResendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown starts before the request is queued, so the button stays locked
                // for 30 seconds even if sending fails.
                mTimer.start();
                sendCode(mPhone);
            }
        });
        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code1 = mCode1Et.getText().toString().trim();
                String code2 = mCode2Et.getText().toString().trim();
                String code3 = mCode3Et.getText().toString().trim();
                String code4 = mCode4Et.getText().toString().trim();
                // All four fields must be non-empty. They are joined in field order without any
                // per-field length check, so whatever each field holds goes into the code.
                if((!TextUtils.isEmpty(code1)) && (!TextUtils.isEmpty(code2)) && (!TextUtils.isEmpty(code3)) && (!TextUtils.isEmpty(code4))){
                    String code = code1 + code2 + code3 + code4;
                    bindPhone(mPhone, code);
                } else {
                    ToastUtil.showShort("请填写完整的验证码");
                    return;
                }
            }
        });
    }

    /**
     * Same request and toasts as the first screen, except that success only shows a toast and
     * stays on this screen.
     */
    public void sendCode(final String phone){
        final String httpUrl = "http://api.example/index.php?g=App&m=Servicev1&a=GetCode";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if(code == 0){
                        ToastUtil.showShort("发送成功");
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
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the new number and code for the current user. The server's result code decides the
     * toast, and only success closes the screen.
     */
    public void bindPhone(final String phone, final String code){
        final String httpUrl = "http://api.example/index.php?g=App&m=Servicev1&a=ChangePhone";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only code 0 finishes the activity. Codes 4 and 5 both show the wrong-code
                    // text, 1 and 6 both show bind failure, 2 says the number is not registered,
                    // and 3 asks the user to request a code first.
                    if(code == 0){
                        ToastUtil.showShort("绑定成功");
                        finish();
                    } else if(code == 1){
                        ToastUtil.showShort("绑定失败");
                    } else if(code == 2){
                        ToastUtil.showShort("该手机还没有注册");
                    } else if(code == 3){
                        ToastUtil.showShort("请点击获取验证码");
                    } else if(code == 4){
                        ToastUtil.showShort("验证码错误");
                    } else if(code == 5){
                        ToastUtil.showShort("验证码错误");
                    } else if(code == 6){
                        ToastUtil.showShort("绑定失败");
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
                // Read when Volley builds the body, so sUserBean must be set by then. The
                // empty-string concatenation turns the id into text.
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                map.put("new_phone", phone);
                map.put("code", code);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating the resend view after the activity is gone.
        mTimer.cancel();
    }
}
