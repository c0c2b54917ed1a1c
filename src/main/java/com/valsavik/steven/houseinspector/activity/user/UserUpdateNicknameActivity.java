/*
 * Nickname editing screen. It validates the typed name, shows a progress dialog, and posts the
 * user id with the new name to the ChangeUserInformation endpoint through the shared Volley queue.
 * When the reply's code is 0, it updates the in-memory MyVariable.sUserBean, rewrites the stored
 * "user" entry from it, posts UpdateUserInfoEvent so other screens can refresh, and closes. Both
 * getParams and the success path call methods on sUserBean directly, so a user must be set before
 * submitting.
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
import com.valsavik.steven.houseinspector.event.UpdateUserInfoEvent;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateNicknameActivity extends BaseActivity {

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private TextView mSubmitTv;
    private EditText mNicknameEt;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_update_nickname;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.nickname));
        mSubmitTv = byId(R.id.tv_layout_back_top_bar_operate);
        mSubmitTv.setText(getString(R.string.submit));
        mNicknameEt = byId(R.id.et_activity_user_update_nickname);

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

        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toast appears on every tap, before any validation.
                ToastUtil.showShort("提交");
                // The name is trimmed, so input made only of whitespace counts as empty and is
                // rejected.
                final String name = mNicknameEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort("请输入昵称");
                    return;
                }

                // The dialog is opened only once input is valid. Both the response and the error
                // listener hide it, whatever the result.
                DialogUtil.showProgressDialog(mContext, "正在提交");
                updateNickname(name);

            }
        });
    }

    public void updateNickname(final String name) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://api.example/index.php?g=App&m=Servicev1&a=ChangeUserInformation",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hiding the dialog before parsing keeps it from staying on screen when
                        // the JSON cannot be read.
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort("修改成功");
                                // The local bean changes only on success, so a failed update
                                // leaves the old name both in memory and in storage.
                                MyVariable.sUserBean.setName(name);
                                // Stored under the same "user" key that UserSetActivity removes on
                                // logout, as the string CommonUtil.objectToBase64 makes from the
                                // bean.
                                SPUtil.put("user", CommonUtil.objectToBase64(MyVariable.sUserBean));
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                                finish();
                            } else if (code == 1) {
                                ToastUtil.showShort("修改失败");
                            } else if (code == 2) {
                                ToastUtil.showShort("修改失败");
                            } else {
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                // The toast is chosen by CommonUtil.isNet(): false gives the not-connected
                // message, and true gives the generic request error.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Appending "" turns the id into its string form, for example 42 becomes "42".
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                params.put("user_nicename", name);
                // The map returned by ApiUtil.encryptParams replaces the plain one and is what
                // Volley sends as the form body.
                params = ApiUtil.encryptParams(params);
                return params;
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }
}
