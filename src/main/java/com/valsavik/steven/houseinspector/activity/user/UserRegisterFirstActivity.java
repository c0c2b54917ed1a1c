/*
 * Runs the first registration step: the user enters a phone number, asks the server for a
 * verification code, then submits the code for checking. The send-code tap validates the phone,
 * starts a 30-second countdown that shows the remaining seconds and makes the button unclickable,
 * and posts sendCode. The next tap posts verifyCode, and its success opens
 * UserRegisterSecondActivity with the phone and code. mTimer is built in initData, started by the
 * send handler and cancelled in onDestroy.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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

public class UserRegisterFirstActivity extends BaseActivity {


    private CountDownTimer mTimer;
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTv;
    private EditText mPhoneEt;
    private TextView mSendCodeTv;
    private EditText mCodeEt;
    private TextView mNextTv;
    private String TAG = "UserRegisterFirst";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_register_first;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTv.setText(getString(R.string.register));
        mPhoneEt = byId(R.id.et_activity_register_first_phone);
        mSendCodeTv = byId(R.id.tv_activity_register_first_send_code);
        mCodeEt = byId(R.id.et_activity_register_first_code);
        mNextTv = byId(R.id.tv_activity_register_first_next);
    }

    @Override
    public void initData() {
        // Counts down 30 s in 1 s steps, and the label shows whole seconds with the rest
        // truncated; for example, 29850 ms left shows 29 followed by the seconds unit.
        mTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Clickability is set off on every tick, so taps do nothing until onFinish turns
                // it back on and restores the original label.
                mSendCodeTv.setClickable(false);
                mSendCodeTv.setText(millisUntilFinished / 1000 + " 秒");
            }

            @Override
            public void onFinish() {
                mSendCodeTv.setClickable(true);
                mSendCodeTv.setText(R.string.send_vertify_code);
            }
        };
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
            public void onClick(View v) {
                String phone = mPhoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("请输入手机号码");
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("请输入正确的手机号码");
                } else {
                    // The countdown starts before the request is sent and is not stopped on
                    // failure, so even a rejected number locks the button for the full 30 s.
                    mTimer.start();
                    sendCode(phone);
                }
            }
        });

        mNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEt.getText().toString().trim();
                String code = mCodeEt.getText().toString().trim();
                // Next repeats the phone checks because the number may have been edited after the
                // code was sent. Matching phone to code is left to the server.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("请输入手机号码");
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort("请输入验证码");
                } else {
                    verifyCode(phone, code);
                }
            }
        });
    }

    //获取验证码
    public void sendCode(final String phone) {
        // Code 0 means sent, 1 means send failed, 2 means the phone is already registered, and
        // anything else gives a generic error toast. Every outcome only shows a toast.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "http://app.example/index.php?g=App&m=Servicev1&a=GetCode", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("发送成功");
                    } else if (code == 1) {
                        ToastUtil.showShort("发送验证码失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("该手机号已注册");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    // On malformed JSON the message is only logged, so the user sees no toast
                    // while the countdown keeps running.
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only connectivity decides which toast appears; the detail of the server error is
                // not shown.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //参数
                Map<String, String> map = new HashMap<>();
                map.put("user_phone", phone);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    //校验验证码
    public void verifyCode(final String phone, final String verifyCode) {
        // Only code 0 moves on; codes 1, 3 and 2 give the toasts for no code requested, wrong code
        // and expired code. This activity is not finished on success, so going back from the
        // second step returns here.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "http://app.example/index.php?g=App&m=Servicev1&a=CheckPhone", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(mContext, UserRegisterSecondActivity.class);
                        intent.putExtra("phone", phone);
                        // Both values go to the next screen as extras under the keys phone and
                        // verifyCode, which that screen must read by these exact names.
                        intent.putExtra("verifyCode", verifyCode);
                        startActivity(intent);
                    } else if (code == 1) {
                        ToastUtil.showShort("未获取验证码");
                    } else if (code == 3) {
                        ToastUtil.showShort("验证码错误");
                    } else if (code == 2) {
                        ToastUtil.showShort("验证码过期");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            // Volley calls this when it builds the POST body. Phone and code pass through
            // ApiUtil.encryptParams, and the map it returns is what gets sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //参数
                Map<String, String> map = new HashMap<>();
                map.put("user_phone", phone);
                map.put("code", verifyCode);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so onTick and onFinish do not touch the views of a
        // destroyed screen.
        mTimer.cancel();
    }
}
