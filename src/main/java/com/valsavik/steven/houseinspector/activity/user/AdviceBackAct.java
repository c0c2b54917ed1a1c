/*
 * Feedback form built on BaseActivity's hooks: initView finds the views and titles the bar,
 * initData does nothing, and initEvent wires the back and submit buttons. Submit trims the text,
 * refuses it when empty, shows a progress dialog and posts through submitFeedback on the shared
 * Volley queue. The queue's listeners hide the dialog again and then either finish the screen or
 * show a toast.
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
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈（设置页只让已登录用户进入）：提交 user_id 和 content 到 a=Feedback。
 */
public class AdviceBackAct extends BaseActivity {

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private EditText mContentEt;
    private TextView mSubmitTv;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_advice_back;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText("意见反馈");
        mContentEt = byId(R.id.et_activity_advice_back);
        mSubmitTv = byId(R.id.tv_activity_advice_back_submit);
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
                // Trimmed, so text made only of spaces counts as empty and is never sent.
                final String content = mContentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showShort("请输入反馈内容");
                    return;
                }

                // Shown before the request; both the response listener and the error listener hide
                // it.
                DialogUtil.showProgressDialog(mContext, "正在提交");
                submitFeedback(content);
            }
        });
    }

    public void submitFeedback(final String content) {
        // Volley delivers both listeners on the main thread, so finish and the toasts run there.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://api.example/index.php?g=App&m=Servicev1&a=Feedback",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only code 0 counts as success. A body without code throws
                            // JSONException, as any malformed body does.
                            if (jsonObject.getInt("code") == 0) {
                                ToastUtil.showShort("提交成功");
                                // Finishes only on success, so on failure the typed text stays for
                                // another try.
                                finish();
                            } else {
                                ToastUtil.showShort("提交失败");
                            }
                        } catch (JSONException e) {
                            // A body that is not the expected JSON is only logged; the dialog is
                            // already hidden and no toast is shown.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                // Tells a missing connection apart from any other failure, such as a timeout or a
                // server error.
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
                // Needs a logged-in user in MyVariable.sUserBean; the numeric id is turned into a
                // string.
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                params.put("content", content);
                // The map is passed through ApiUtil.encryptParams, and whatever it returns is what
                // gets sent.
                return ApiUtil.encryptParams(params);
            }
        };
        // Sending happens off the main thread, so this call returns at once and the listeners run
        // later.
        MyVariable.sRequestQueue.add(stringRequest);
    }
}
