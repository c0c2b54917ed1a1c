/*
 * Second step of password recovery: the user enters a new password, which is submitted together
 * with the phone and verification code handed over by UserForgetPasswordFirstActivity. Before any
 * request, the password must be non-empty, 6 to 18 characters long and pass CommonUtil.isPassword.
 * On a server code of 0, ActivityUtil is asked to finish the first step and this screen also
 * finishes. Every other response code maps to its own toast.
 */
package com.valsavik.steven.houseinspector.activity.user;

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
import com.valsavik.steven.houseinspector.utils.ActivityUtil;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户忘记密码页面
 */

public class UserForgetPasswordSecondActivity extends BaseActivity {
    private EditText mPasswordEt;
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv, mCompleteTv;

    /**
     * Read from the "phone" and "verifyCode" extras set by the first step. getStringExtra gives
     * null if the screen is opened without them.
     */
    private String mPhone, mCode;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_forget_password_second;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.forget_password));

        mPasswordEt = byId(R.id.et_activity_forget_password_second_password);
        mCompleteTv = byId(R.id.tv_activity_forget_password_second_complete);
    }

    @Override
    public void initData() {
        mPhone = getIntent().getStringExtra("phone");
        mCode = getIntent().getStringExtra("verifyCode");
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {//点击返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCompleteTv.setOnClickListener(new View.OnClickListener() {//点击完成
            @Override
            public void onClick(View view) {
                // Trimmed before the checks, so leading or trailing spaces are neither counted in
                // the length nor sent.
                String password = mPasswordEt.getText().toString().trim();

                //判断密码
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort("请输入密码");
                } else if (password.length() < 6 || password.length() > 18) {
                    ToastUtil.showShort("密码必须是在6-18位之间");
                } else {
                    if (!CommonUtil.isPassword(password)) {
                        ToastUtil.showShort("密码必须是字母数字和特殊符号");
                    } else {
                        forgetPassword(mPhone, password, mCode);
                    }
                }
            }
        });
    }

    /**
     * Posts phone, new_pass and code, then branches on the response's code: 0 success, 1 failure,
     * 2 unregistered phone, 3 no code requested, 4 wrong code, 5 expired code, 6 update failed.
     * Any other value gives a generic error.
     */
    public void forgetPassword(final String phone, final String password, final String verifyCode) {//忘记密码,重设密码
        StringRequest forgetPasswordRequest = new StringRequest(Request.Method.POST, "https://api.example/index.php?g=App&m=Servicev1&a=ForgetPwd", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 0) {//成功
                        ToastUtil.showShort("修改成功");
                        // Finishes the first step through ActivityUtil as well as this screen, so
                        // after a success neither recovery screen is left to navigate back to.
                        ActivityUtil.getInstance().finishActivity(UserForgetPasswordFirstActivity.class);
                        finish();
                    } else if (code == 1) {//失败
                        ToastUtil.showShort("修改失败");
                    } else if (code == 2) {//该手机还没注册
                        ToastUtil.showShort("该手机还没注册");
                    } else if (code == 3) {//请点击获取验证码
                        ToastUtil.showShort("请点击获取验证码");
                    } else if (code == 4) {//验证码错误
                        ToastUtil.showShort("验证码错误");
                    } else if (code == 5) {//验证码过期
                        ToastUtil.showShort("验证码过期");
                    } else if (code == 6) {//修改密码失败
                        ToastUtil.showShort("修改密码失败");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!CommonUtil.isNet()) {//网络未连接
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_phone", phone);
                params.put("new_pass", password);
                params.put("code", verifyCode);
                // The map returned by encryptParams replaces the raw map, so it becomes the posted
                // parameters.
                params = ApiUtil.encryptParams(params);
                return params;
            }
        };

        //添加到请求队列
        MyVariable.sRequestQueue.add(forgetPasswordRequest);
    }
}
