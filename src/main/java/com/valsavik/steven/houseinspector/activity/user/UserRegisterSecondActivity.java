/*
 * Second step of phone registration. The phone number and verification code come from the starting
 * Intent, the typed password is checked locally, and all three are posted to the Register endpoint
 * through the shared Volley queue in MyVariable. The integer "code" in the JSON reply decides the
 * outcome: 0 closes both this screen and UserRegisterFirstActivity, and other values only show a
 * toast so the user can try again. initView must run before initEvent, because the listeners are
 * attached to the views it looks up.
 */
package com.valsavik.steven.houseinspector.activity.user;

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
import com.valsavik.steven.houseinspector.utils.ActivityUtil;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterSecondActivity extends BaseActivity {

    private String TAG = "UserRegisterSecond";
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private EditText mPasswordEt;
    private TextView mRegisterCompleteTv;
    private String mPhone;
    private String mCode;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_register_second;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.register));
        mPasswordEt = byId(R.id.et_activity_user_register_second);
        mRegisterCompleteTv = byId(R.id.tv_activity_register_second_complete);
    }

    @Override
    public void initData() {
        // Both extras are null if the starting Intent lacks them; they are kept as they are and
        // forwarded to register on submit.
        mPhone = getIntent().getStringExtra("phone");
        mCode = getIntent().getStringExtra("verifyCode");
        Log.e(TAG, mPhone);
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRegisterCompleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means surrounding spaces do not count, so "  abc123  " is checked as
                // the six-character "abc123".
                String password = mPasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort("请输入密码");
                    return;
                }
                // Both bounds are inclusive: lengths 6 and 18 pass, while 5 and 19 are rejected.
                if (password.length() < 6 || password.length() > 18) {
                    ToastUtil.showShort("密码必须是在6-18位之间");
                    return;
                }

                // The allowed character set is decided by CommonUtil.isPassword. The checks run in
                // order, so only the first failing rule's toast is shown.
                if (!CommonUtil.isPassword(password)){
                    ToastUtil.showShort("密码只能是字母数字和特殊字符");
                    return;
                }

                // The phone and code read once in initData are sent, together with the freshly
                // validated password.
                register(mPhone, password, mCode);

            }
        });
    }

    /**
     * Builds the POST and queues it. Volley asks getParams for the form body when it sends the
     * request, and it delivers the reply to one of the two listeners.
     */
    public void  register(final String phone, final String password, final String code) {
         StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/index.php?g=App&m=Servicev1&a=Register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Inside this listener, code is the server's result and hides the
                            // verification-code parameter. A missing or non-numeric "code" jumps
                            // to the catch block, which shows no toast.
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort("注册成功");
                                // Closing the first registration step as well means Back does not
                                // lead into the finished registration flow.
                                ActivityUtil.getInstance().finishActivity(UserRegisterFirstActivity.class);
                                UserRegisterSecondActivity.this.finish();
                            } else if (code == 1) {
                                ToastUtil.showShort("注册失败");
                            } else if (code == 2) {
                                ToastUtil.showShort("该手机已注册");
                            }else if (code == 3) {
                                ToastUtil.showShort("注册失败");
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is chosen by CommonUtil.isNet(): false gives the not-connected
                // message, and true gives the generic request error.
                if (!CommonUtil.isNet()){
                    ToastUtil.showShort("网络未连接");
                }else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_phone", phone);
                params.put("user_pass", password);
                params.put("code", code);
                // Only the key names are logged, not the values.
                Log.e(TAG, params.keySet().toString());
                // The map returned by ApiUtil.encryptParams replaces the plain one and is what
                // Volley sends.
                params = ApiUtil.encryptParams(params);
                return params;
            }
        };
        // The call returns at once. The reply arrives later through the listeners above.
        MyVariable.sRequestQueue.add(stringRequest);
    }
}
