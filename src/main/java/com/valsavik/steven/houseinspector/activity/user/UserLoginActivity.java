/*
 * Runs the phone-and-password login screen. A button handler checks the inputs, and login posts
 * them; on success it fills the shared MyVariable.sUserBean, saves it through SPUtil and posts
 * UpdateLoginStateEvent. Next, control goes through savePhoto when the server sent an avatar URL,
 * or straight on when it did not. Both routes then post UpdateUserInfoEvent and call RenZhengList.
 * RenZhengList reads the id stored by login and either opens ApplyInAct or just closes this
 * screen.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.UserBean;
import com.valsavik.steven.houseinspector.event.UpdateLoginStateEvent;
import com.valsavik.steven.houseinspector.event.UpdateUserInfoEvent;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.DisplayUtil;
import com.valsavik.steven.houseinspector.utils.ImageUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {


    private EditText mPhoneEt;
    private EditText mPasswordEt;
    private TextView mLoginTextView;
    /**
     * Tapping this row only shows a toast; no login request is made from it.
     */
    private LinearLayout mWechatLoginll;
    private LinearLayout mRegisterAccountll;
    private LinearLayout mForgetPwdll;
    private String TAG = "UserLoginActivity";

    /**
     * Back press stores wantexit 1. The paths in RenZhengList that close this screen without
     * opening ApplyInAct store 0, so a later reader of that key gets different values for the two
     * exits.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SPUtil.put("wantexit", 1);
        finish();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_login;
    }

    @Override
    public void initView() {
        mPhoneEt = byId(R.id.et_activity_user_login_phone);
        mPasswordEt = byId(R.id.et_activity_user_login_password);
        mLoginTextView = byId(R.id.tv_activity_user_login_login);
        mWechatLoginll = byId(R.id.ll_activity_user_login_wechat_login);
        mRegisterAccountll = byId(R.id.ll_activity_user_login_register_account);
        mForgetPwdll = byId(R.id.ll_activity_user_login_forget_pwd);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a field holding only spaces counts as empty, and a
                // password is sent without leading or trailing spaces.
                String phone = mPhoneEt.getText().toString().trim();
                String password = mPasswordEt.getText().toString().trim();

                // Checks run in order and stop at the first failure, so each tap shows at most one
                // toast. login is reached only with a non-empty phone that CommonUtil.isPhone
                // accepts and a non-empty password.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("请输入手机号码");
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("请求输入正确的手机号码");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort("请输入密码");
                } else {
                    login(phone, password);
                }
            }
        });

        mWechatLoginll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort("微信登录");
            }
        });

        mRegisterAccountll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen is not finished here, so returning from registration lands back
                // on it.
                startActivity(new Intent(mContext, UserRegisterFirstActivity.class));
            }
        });

        mForgetPwdll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UserForgetPasswordFirstActivity.class));
            }
        });
    }

    //登陆
    public void login(final String phone, final String password) {
        // Posts the credentials asynchronously, and the result arrives in the listeners below
        // rather than as a return value. Code 0 is success, 1 shows the wrong-password toast, and
        // any other code shows a generic failure toast.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://app.example/index.php?g=App&m=Servicev1&a=Login", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG, s);
                try {
                    // If the body is not JSON or lacks a field read below, the JSONException is
                    // only printed and the user sees no message.
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("登陆成功");
                        SPUtil.put("needget", true);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The shared user object is reused when it already exists, so any field
                        // not set below keeps its earlier value.
                        if (MyVariable.sUserBean == null) {
                            MyVariable.sUserBean = new UserBean();
                        }
                        MyVariable.sUserBean.setId(data.getInt("user_id"));
                        MyVariable.sUserBean.setPhone(data.getString("user_phone"));
                        MyVariable.sUserBean.setName(data.getString("user_nicename"));
                        MyVariable.sUserBean.setProvince(data.getString("user_province"));
                        MyVariable.sUserBean.setCity(data.getString("user_city"));
                        // Only 0, 1 and 2 are mapped, to the labels for undisclosed, male and
                        // female. Any other value leaves the sex field unchanged; for example, 5
                        // on a reused bean keeps the previous label.
                        int sex = data.getInt("user_sex");
                        if (sex == 0) {
                            MyVariable.sUserBean.setSex("保密");
                        } else if (sex == 1) {
                            MyVariable.sUserBean.setSex("男");
                        } else if (sex == 2) {
                            MyVariable.sUserBean.setSex("女");
                        }
                        final String photoUrl = data.getString("user_img");
                        MyVariable.sUserBean.setPhotoUrl(photoUrl);
                        MyVariable.sUserBean.setPhotoUrl(photoUrl);
                        // The bean is turned into a Base64 string by CommonUtil.objectToBase64 and
                        // stored under the key user, before the avatar download starts.
                        String userInfo = CommonUtil.objectToBase64(MyVariable.sUserBean);
                        SPUtil.put("user", userInfo);
                        // Login-state listeners are told here, before the avatar is fetched.
                        // UpdateUserInfoEvent comes later, once the avatar outcome is known.
                        EventBus.getDefault().post(new UpdateLoginStateEvent());
                        // On API 23 and up, the storage read permission is requested if it is
                        // missing. The request does not block, so the code below runs before the
                        // user answers, and 2 is the request code returned with the result.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) mContext,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);//自定义的code
                            }
                        }
                        // With an avatar URL, the event and RenZhengList are deferred to
                        // savePhoto's callbacks; without one they run at once. Either way, each
                        // runs once per successful login.
                        if (!TextUtils.isEmpty(photoUrl)) {
                            Log.e("loglogin","savephoto");
                            savePhoto(photoUrl);
                        } else {
                            EventBus.getDefault().post(new UpdateUserInfoEvent());
                            RenZhengList();
                        }
                    } else if (code == 1) {
                        ToastUtil.showShort("密码错误");
                    } else {
                        ToastUtil.showShort("登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are split only by connectivity: no network gives one toast, and every
                // other failure, including error HTTP statuses, gives the generic request-error
                // toast.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            // Volley calls this when it builds the POST body. The map is passed through
            // ApiUtil.encryptParams, and the map it returns is what gets sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //参数
                Map<String, String> map = new HashMap<>();
                map.put("user_phone", phone);
                map.put("user_pass", password);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }


    /**
     * Fetches the user's renzheng records using the id that login stored in MyVariable.sUserBean,
     * so it must run only after that bean is filled. The list length, and the renzheng_status of a
     * single entry, decide where the user goes next.
     */
    public void RenZhengList() {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "http://app.example/index.php?g=App&m=Servicev1&a=RenZhengList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // A non-zero code is ignored: no toast appears and the login screen stays
                    // open.
                    if (code == 0) {
                        JSONArray jsonArraydata = jsonObject.getJSONArray("data");
                        // An empty list sets haverenzhen to false and replaces this screen with
                        // ApplyInAct, with applytype 1 and no status extras.
                        if (jsonArraydata.length() == 0) {
                            SPUtil.put("haverenzhen", false);
                            Intent intent = new Intent(UserLoginActivity.this, ApplyInAct.class);
                            intent.putExtra("applytype", 1);
                            startActivity(intent);
                            finish();
                        } else if (jsonArraydata.length() == 1) {
                            JSONObject json = jsonArraydata.getJSONObject(0);
                            int renzheng_status = json.getInt("renzheng_status");
                            // Status 0 or 2 opens ApplyInAct with both values as extras; for
                            // example, renzheng_status 2 and renzheng_id 7 give extras status 2
                            // and renzheng_id 7. Any other status just closes the screen with
                            // wantexit 0.
                            if (renzheng_status == 2 | renzheng_status == 0) {
                                SPUtil.put("haverenzhen", false);
                                Intent intent = new Intent(UserLoginActivity.this, ApplyInAct.class);
                                intent.putExtra("applytype", 1);
                                intent.putExtra("status", renzheng_status);
                                intent.putExtra("renzheng_id", json.getInt("renzheng_id"));
                                startActivity(intent);
                                finish();
                            } else {
                                SPUtil.put("wantexit", 0);
                                finish();
                            }
                        } else {
                            // When there are two or more entries, none is inspected, and the
                            // screen closes with wantexit 0, as for a single entry with another
                            // status.
                            SPUtil.put("wantexit", 0);
                            finish();
                        }
                    }
                } catch (JSONException e) {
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
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //参数
                Map<String, String> map = new HashMap<>();
                // The id is read when Volley builds the body, not when RenZhengList is called. An
                // int id such as 15 is sent as the string 15.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Downloads the avatar scaled to an 80 dp square, with center-crop and ARGB_8888. On either
     * outcome it hides the progress dialog, posts UpdateUserInfoEvent and calls RenZhengList, so a
     * failed download does not stop the login flow.
     */
    private void savePhoto(String url) {
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                DialogUtil.hideProgressDialog();
                MyVariable.sUserBitmap = bitmap;
                // The bitmap is kept in MyVariable.sUserBitmap and written under the user id; for
                // example, id 42 gives 42.jpg inside MyVariable.sImagePath.
                ImageUtil.saveBitmapToPath(bitmap, MyVariable.sImagePath + File.separator + MyVariable.sUserBean.getId() + ".jpg");
                EventBus.getDefault().post(new UpdateUserInfoEvent());
                RenZhengList();
            }
        }, (int) DisplayUtil.dpToPx(80), (int) DisplayUtil.dpToPx(80), ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                // Clearing the shared bitmap on error drops any avatar left from an earlier login.
                MyVariable.sUserBitmap = null;
                ToastUtil.showShort("获取头像异常");
                EventBus.getDefault().post(new UpdateUserInfoEvent());
                RenZhengList();
            }
        });
        MyVariable.sRequestQueue.add(request);
    }
}
