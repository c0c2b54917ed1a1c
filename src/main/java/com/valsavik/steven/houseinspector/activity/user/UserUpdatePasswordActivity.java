/*
 * Lets a user reset the account password with a phone number and an SMS verification code. Tapping
 * the send-code text checks the phone number, starts a 30-second countdown that locks that button,
 * and posts the number to the server. Tapping confirm checks the phone and password, then posts
 * the phone, code and new password. Both requests go through the shared Volley queue in MyVariable
 * and turn the server's integer result code into a toast. A successful change wipes the stored
 * login, announces it on EventBus and hands over to the login screen.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.event.UpdateLoginStateEvent;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 *
 */
public class UserUpdatePasswordActivity extends BaseActivity {

    private TextView mTopBarTitleTv;
    private LinearLayout mBackLinearLayout;
    private EditText mPhoneEt, mCodeEt, mPasswordEt;
    private TextView mSendCodeTv, mConfirmTv;
    private ImageView mShowPwdIv;

    /**
     * Whether the password field currently shows plain text; it starts false, so the first tap on
     * the switch reveals the password.
     */
    private boolean mIsShowPwd;
    /**
     * Countdown that locks the send-code button; built in initData, started by the send-code click
     * and cancelled in onDestroy.
     */
    private CountDownTimer mTimer;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_update_password;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.update_password));
        mPhoneEt = byId(R.id.et_activity_user_update_password_phone);
        mCodeEt = byId(R.id.et_activity_user_update_password_code);
        mSendCodeTv = byId(R.id.tv_activity_user_update_password_send_code);
        mPasswordEt = byId(R.id.et_activity_user_update_password_password);
        mShowPwdIv = byId(R.id.iv_activity_user_update_password_show);
        mConfirmTv = byId(R.id.tv_activity_user_update_password_confirm);
    }

    @Override
    public void initData() {
        // Runs 30 s and ticks every second. Each tick keeps the button unclickable and shows the
        // whole seconds left, truncated by integer division: 12400 ms shows "12 秒". The lock lasts
        // the full 30 s whatever the request outcome.
        mTimer = new CountDownTimer(30000, 1000) {    // 防止连续点击
            @Override
            public void onTick(long millisUntilFinished) {
                mSendCodeTv. setClickable(false);
                mSendCodeTv.setText((millisUntilFinished / 1000)  + " 秒");
            }

            @Override
            public void onFinish() {
                // When time runs out the button becomes tappable again and gets back its original
                // label.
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
                // The number is trimmed before the checks, so surrounding spaces don't fail
                // CommonUtil.isPhone. Only a non-empty number that passes that check starts the
                // timer and sends the request; otherwise a toast asks for a valid number and
                // nothing is locked.
                String phone = mPhoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("请输入手机号码");
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("请输入正确的手机号码");
                } else {
                    mTimer.start();
                    sendCode2(phone);
                }
            }
        });

        mShowPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PasswordTransformationMethod masks the text and goes with the gray switch.
                // HideReturnsTransformationMethod shows the text and goes with the blue one.
                if (mIsShowPwd) {
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowPwdIv.setImageResource(R.drawable.switch_gray);
                } else {
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowPwdIv.setImageResource(R.drawable.switch_blue);
                }
                mIsShowPwd = !mIsShowPwd;
                // Puts the cursor back at the end of the text after the transformation is swapped,
                // so further typing appends.
                mPasswordEt.setSelection(mPasswordEt.getText().toString().length());
            }
        });

        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty phone, invalid phone,
                // empty password, length outside 6..18, then CommonUtil.isPassword. The password
                // is trimmed first, so " abcdef " counts as 6 characters. The verification code is
                // sent as typed, and problems with it come back as server reply codes.
                String phone = mPhoneEt.getText().toString().trim();
                String code = mCodeEt.getText().toString().trim();
                String password = mPasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("请输入手机号");
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("请输入正确的手机号");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort("请输入密码");
                } else if (password.length() < 6 || password.length() > 18) {
                    ToastUtil.showShort("密码必须是在6-18位之间");
                } else if (!CommonUtil.isPassword(password)) {
                    ToastUtil.showShort("密码只能是字母数字和特殊字符");
                } else {
                    updatePassword(phone, code, password);
                }
            }
        });
    }

    /**
     * 发送验证码
     * @param userPhone
     */
    public void sendCode2(final String userPhone) {
        // Volley hands the listener the raw body, which must be JSON with an integer "code". 0
        // means sent, 1 means sending failed, 2 means the phone is not registered, and any other
        // value gives a generic result-error toast.
        StringRequest request = new StringRequest(Method.POST,
                "http://inspection.example/index.php?g=App&m=Servicev1&a=GetCode2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort("发送成功");
                            } else if (code == 1) {
                                ToastUtil.showShort("验证码发送失败");
                            } else if (code == 2) {
                                ToastUtil.showShort("该手机还未注册");
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            // A body that isn't JSON or lacks "code" only prints the stack trace;
                            // the user sees no toast.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // CommonUtil.isNet picks the message: no connection, or any other request
                        // failure.
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends the returned map as the form body. The user_phone pair goes through
                // ApiUtil.encryptParams, and that call's result is what goes out.
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_phone", userPhone);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * 修改密码
     * @param phone
     * @param code
     * @param password
     */
    public void updatePassword(final String phone, final String code, final String password) {
        // Reply codes: 0 success, 2 phone not registered, 3 asks the user to request a code, 4
        // wrong code, 5 expired code. 1 and 6 both show the failure message, and anything else
        // shows a result error.
        StringRequest request = new StringRequest(Method.POST,
                "https://inspection.example/index.php?g=App&m=Servicev1&a=ChangePwd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // This int code shadows the String code parameter only inside
                            // onResponse; getParams still reads the parameter.
                            int code = json.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort("修改密码成功");
                                // The in-memory user, the avatar and the saved "user" preference
                                // are cleared so the old session is gone. The event then lets
                                // subscribers refresh their login display before the login screen
                                // opens and this one closes.
                                MyVariable.sUserBean = null;
                                MyVariable.sUserBitmap = null;
                                SPUtil.remove("user");
                                EventBus.getDefault().post(new UpdateLoginStateEvent());
                                startActivity(new Intent(mContext, UserLoginActivity.class));
                                finish();
                            } else if (code == 1) {
                                ToastUtil.showShort("修改密码失败");
                            } else if (code == 2) {
                                ToastUtil.showShort("该手机还没注册");
                            } else if (code == 3) {
                                ToastUtil.showShort("请点击获取验证码");
                            } else if (code == 4) {
                                ToastUtil.showShort("验证码错误");
                            } else if (code == 5) {
                                ToastUtil.showShort("验证码已过期");
                            } else if (code == 6) {
                                ToastUtil.showShort("修改密码失败");
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The form fields are user_phone, new_pass and code. They are built when Volley
                // asks for them and passed through ApiUtil.encryptParams.
                map.put("user_phone", phone);
                map.put("new_pass", password);
                map.put("code", code);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching mSendCodeTv after the activity is gone.
        mTimer.cancel();
    }
}
