/*
 * Lets the user write a comment on one knowledge item and submit it. initData reads the item id
 * from the launching intent. The submit button trims and checks the text, then hands it to
 * submitComment, which posts the user id, a table name, the item id and the content. On code 0 it
 * posts an UpdateKnowledgeCommentEvent on the default EventBus and closes the screen. Any other
 * outcome shows a toast and leaves the screen open with the typed text intact, so the user can try
 * again.
 */
package com.valsavik.steven.houseinspector.activity.knowledge;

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
import com.valsavik.steven.houseinspector.event.UpdateKnowledgeCommentEvent;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeDetailCommentActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;
    private TextView mSubmitTv;

    private EditText mContentEt;

    /**
     * Id of the item being commented on; it is 0 when the launching intent carries no
     * "knowledgeId" extra.
     */
    private long mKnowledgeId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_knowledge_detail_comment;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        // The top bar's operate text view is reused as the submit button.
        mSubmitTv = byId(R.id.tv_layout_back_top_bar_operate);
        mSubmitTv.setText(getString(R.string.submit));
        mContentEt = byId(R.id.et_activity_knowledge_detail_comment);
    }

    @Override
    public void initData() {
        mKnowledgeId = getIntent().getLongExtra("knowledgeId", 0);
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces becomes "", which shows the prompt
                // toast and sends no request.
                String content = mContentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showShort("请输入评论内容");
                } else {
                    submitComment(content);
                }
            }
        });
    }

    /**
     * content is final so the anonymous getParams override can read it when Volley builds the
     * request body.
     */
    private void submitComment(final String content) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.inspection.example/index.php?g=App&m=Servicev1&a=SubmitCommont", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Result codes: 0 means success, 1 no data, 2 submit failed, and any other
                    // value gets the generic error toast.
                    if (code == 0) {
                        ToastUtil.showShort("提交评论成功");

                        // 发送事件通知评论已更新
                        EventBus.getDefault().post(new UpdateKnowledgeCommentEvent());

                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("没有数据");
                    } else if (code == 2) {
                        ToastUtil.showShort("提交评论失败");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    // A malformed response gets the same toast as an unknown code, and the screen
                    // stays open.
                    e.printStackTrace();
                    ToastUtil.showShort("请求结果出错");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The connectivity check chooses between an offline message and a generic request
                // error; nothing is retried automatically.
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

                map.put("user_id", MyVariable.sUserBean.getId() + "");
                // post_table is fixed to "story", and post_id ties the comment to mKnowledgeId.
                map.put("post_table", "story");
                map.put("post_id", mKnowledgeId + "");
                map.put("content", content);

                // The map is posted in the form ApiUtil.encryptParams returns rather than as the
                // raw fields.
                return ApiUtil.encryptParams(map);
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }
}
