/*
 * First step of password recovery: the user enters a phone number, the server is asked to send a
 * verification code, and the phone and code are checked by the server before the second step
 * opens. Tapping send with a valid phone starts a 30-second countdown on the send button, which
 * stays unclickable until the timer finishes. The next button validates locally first, then
 * verifyCode posts. Only a server code of 0 opens UserForgetPasswordSecondActivity, carrying the
 * phone and code as extras. Both requests post the map returned by ApiUtil.encryptParams and are
 * queued on the shared MyVariable.sRequestQueue.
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

public class UserForgetPasswordFirstActivity extends BaseActivity {
    private String TAG="UserForgetPasswordFirst";
    private EditText mPhoneEt, mCodeEt;
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv, mSendCodeTv, mNextTv;

    /**
     * Created once in initData and reused for every send; cancelled in onDestroy.
     */
    private CountDownTimer mTimer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_forget_password_first;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.forget_password));
        mPhoneEt= byId(R.id.et_activity_forget_password_first_phone);
        mSendCodeTv= byId(R.id.tv_activity_forget_password_first_send_code);
        mCodeEt= byId(R.id.et_activity_forget_password_first_code);
        mNextTv= byId(R.id.tv_activity_forget_password_first_next);
    }

    /**
     * Only builds the timer. It does not start until the send handler accepts a phone number.
     */
    @Override
    public void initData() {
        //验证码倒计时
        mTimer=new CountDownTimer(30*1000,1000) {
            // Receives the remaining milliseconds about once a second. l/1000 is integer division,
            // so 29,400 ms is shown as 29 seconds.
            @Override
            public void onTick(long l) {
                mSendCodeTv.setClickable(false);
                mSendCodeTv.setText(l/1000+ " 秒");
            }

            // Makes the button clickable again and restores its original label once the 30 seconds
            // have run out.
            @Override
            public void onFinish() {
                mSendCodeTv.setClickable(true);
                mSendCodeTv.setText(R.string.send_vertify_code);
            }
        };
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {//点击返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSendCodeTv.setOnClickListener(new View.OnClickListener() {//点击发送验证码
            @Override
            public void onClick(View view) {
                // Trimmed so that surrounding spaces neither fail the phone check nor reach the
                // server.
                String phone=mPhoneEt.getText().toString().trim();
                //判断手机号码
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.showShort("请输入手机号码");
                }else if(!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("请输入正确的手机号码");
                }else {
                    // The countdown starts before the request is sent and does not depend on its
                    // result. The button stays locked for the full 30 seconds whether the send
                    // succeeds or fails.
                    mTimer.start();
                    sendCode2(phone);
                }
            }
        });

        mNextTv.setOnClickListener(new View.OnClickListener() {//点击下一步
            @Override
            public void onClick(View view) {
                // Runs the same phone checks as the send button. The code is only checked for
                // being non-empty; whether it is correct is left to the server in verifyCode.
                String phone=mPhoneEt.getText().toString().trim();
                String code=mCodeEt.getText().toString().trim();

                //判断手机号码
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.showShort("请输入手机号码");
                }else if(!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("请输入正确的手机号码");
                }else {

                    //判断验证码
                    if(TextUtils.isEmpty(code)){
                        ToastUtil.showShort("请输入验证码");
                    }else {
                        verifyCode(phone, code);
                    }
                }

            }
        });
    }

    //发送验证码
    public void sendCode2(final String phone){
        // Posts the phone number and toasts the response's code field: 0 means sent, 1 means
        // failed, 2 means the phone is not registered. Any other value shows nothing. A body that
        // is not JSON, or has no code field, is caught and only printed.
        StringRequest sendPasswordRequest=new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=GetCode2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    int code=object.getInt("code");

                    if(code==0){//发送成功
                        ToastUtil.showShort("发送成功");
                    }else if(code==1){//发送失败
                        ToastUtil.showShort("发送失败");
                    }else if(code==2){//该手机号未注册
                        ToastUtil.showShort("该手机号未注册");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a transport failure, CommonUtil.isNet separates having no connectivity from
                // other request errors.
                if(!CommonUtil.isNet()){//网络未连接
                    ToastUtil.showShort("网络未连接");
                }else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params= new HashMap<>();
                params.put("user_phone",phone);
                // The map returned by encryptParams replaces the raw one, so that map is what
                // Volley posts as the form body.
                params= ApiUtil.encryptParams(params);
                return params;
            }
        };

        //添加到请求序列
        MyVariable.sRequestQueue.add(sendPasswordRequest);
    }

    //验证手机号码和验证码
    public void verifyCode(final String phone, final String verifyCode){
        // Only code 0 advances. It opens the second step with phone and verifyCode, which that
        // screen sends back along with the new password, and this activity stays open underneath.
        // Codes 1, 2 and 3 mean the code was not requested, has expired or is wrong. Any other
        // value gives a generic error.
        StringRequest sendPasswordRequest=new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=CheckPhone", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    int code=object.getInt("code");

                    if(code==0){//验证成功进入下一步
                        Intent intent=new Intent(mContext,UserForgetPasswordSecondActivity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("verifyCode",verifyCode);
                        startActivity(intent);
                    }else if(code==1) {//未获取验证码
                        ToastUtil.showShort("未获取验证码");
                    }else if(code==3){//验证码错误
                        ToastUtil.showShort("验证码错误");
                    }else if(code==2){//验证码过期
                        ToastUtil.showShort("验证码过期");
                    }else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    Log.e(TAG,e.getMessage());
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(!CommonUtil.isNet()){//网络未连接
                    ToastUtil.showShort("网络未连接");
                }else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params= new HashMap<>();
                params.put("user_phone",phone);
                params.put("code",verifyCode);
                params= ApiUtil.encryptParams(params);
                return params;
            }
        };

        //添加到请求序列
        MyVariable.sRequestQueue.add(sendPasswordRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so they no longer update the send button once the screen
        // is destroyed.
        mTimer.cancel();
    }
}
