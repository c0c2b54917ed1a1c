/*
 * Shows the current user's collected knowledge items as a paged list with pull-down refresh and
 * pull-up loading. Every load goes through getCollectedKnowledgeData, which posts the user id and
 * page number. On success it either replaces or extends mKnowledgeList, then showKnowledgeListView
 * builds the adapter once and afterwards only pushes the updated list. mPage and
 * mKnowledgeDataState are shared between the listeners and the response callbacks: each listener
 * sets both before a request, and a failed load-more moves the page back. Tapping a row opens the
 * detail screen with that item's id.
 */
package com.valsavik.steven.houseinspector.activity.knowledge;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.KnowledgeBean;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.widget.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectedKnowledgeActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;

    private MyPullLayout mMyPullLayout;
    private ListView mKnowledgeListView;
    private LinearLayout mLoadingLinearLayout;
    private LinearLayout mReloadLinearLayout;
    private TextView mReloadTextView;

    private MyAdapter<KnowledgeBean> mKnowledgeAdapter;
    private List<KnowledgeBean> mKnowledgeList = new ArrayList<>();

    /**
     * 0 means replace the list (first load, reload, refresh); 1 means append the next page. It is
     * read when the response arrives, so it reflects the most recently started request.
     */
    private int mKnowledgeDataState = 0;
    /**
     * One-based page number sent to the server. After pages 1 and 2 have loaded it is 2; a pull-up
     * sets it to 3, and a failure puts it back to 2.
     */
    private int mPage = 1;

    private String TAG = "CollectedKnowledge";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_collected_knowledge;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.my_collected_knowledge));

        mMyPullLayout = byId(R.id.mpl_activity_collected_knowledge);
        mKnowledgeListView = byId(R.id.listview_activity_collected_knowledge);
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);
    }

    @Override
    public void initData() {
        // The loading panel stays visible and the reload panel hidden until the first response
        // arrives.
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);
        getCollectedKnowledgeData();
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 重新加载
        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload starts over from page 1 in replace mode, the same as a pull-down refresh.
                mKnowledgeDataState = 0;
                mPage = 1;
                getCollectedKnowledgeData();
            }
        });

        // 下拉刷新
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout source) {
                mKnowledgeDataState = 0;
                mPage = 1;
                getCollectedKnowledgeData();
            }
        });

        // 上拉加载
        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout source) {
                // The page is advanced before the request because getParams reads mPage when
                // Volley builds the request body.
                mKnowledgeDataState = 1;
                mPage++;
                getCollectedKnowledgeData();
            }
        });
    }

    /**
     * 获取已收藏的知识数据
     */
    public void getCollectedKnowledgeData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.inspection.example/index.php?g=App&m=Servicev1&a=CollectStoryList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgressDialog();
                // Both finish calls run whichever gesture started the load, so whichever indicator
                // is active stops spinning.
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        // In replace mode the list is cleared only after a successful code, so a
                        // failed refresh keeps the rows already shown.
                        if (mKnowledgeDataState == 0) {
                            mKnowledgeList.clear();
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            KnowledgeBean bean = new KnowledgeBean();
                            // A missing key throws JSONException, which jumps to the catch below
                            // and shows the reload panel; rows parsed before it stay in
                            // mKnowledgeList.
                            bean.setId(object.getLong("story_id"));
                            bean.setTitle(object.getString("story_title"));
                            bean.setImgUrl(object.getString("story_image"));
                            bean.setAbstracts(object.getString("story_abstract"));
                            mKnowledgeList.add(bean);
                        }

                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.GONE);

                        showKnowledgeListView();
                    } else {
                        // Rolls back a failed append so the next pull-up asks for the same page
                        // again.
                        if (mKnowledgeDataState == 1) {
                            mPage--;
                        }
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable response is handled like a network error: loading hidden,
                    // reload panel shown.
                    mLoadingLinearLayout.setVisibility(View.GONE);
                    mReloadLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
                mLoadingLinearLayout.setVisibility(View.GONE);
                mReloadLinearLayout.setVisibility(View.VISIBLE);
                if (mKnowledgeDataState == 1) {
                    mPage--;
                }

                // The connectivity check chooses the toast, separating an offline device from a
                // failed request.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The user id comes from the global user bean, and the map is posted in the form
                // ApiUtil.encryptParams returns.
                Map<String, String> map = new HashMap<>();

                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("page", mPage + "");

                return ApiUtil.encryptParams(map);
            }
        };

        // The shared queue sends the request asynchronously; Volley delivers both callbacks on the
        // main thread, which is why they can touch views directly.
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 显示知识listview
     */
    public void showKnowledgeListView() {
        // The adapter is created on the first successful load; later loads pass the same list
        // object to notifyData.
        if (mKnowledgeAdapter == null) {
            mKnowledgeAdapter = new MyAdapter<KnowledgeBean>(mContext, mKnowledgeList, R.layout.item_collected_knowledge_list) {
                @Override
                public void convert(int position, ViewHolder holder, final KnowledgeBean item) {
                    NetworkImageView networkImageView = holder.getChildView(R.id.niv_item_collected_knowledge_list);
                    // The default drawable shows until the network image loads.
                    networkImageView.setDefaultImageResId(R.drawable.list_default);
                    networkImageView.setImageUrl(item.getImgUrl(), MyVariable.sImageLoader);

                    holder.setText(R.id.tv_item_collected_knowledge_list_title, item.getTitle());
                    holder.setText(R.id.tv_item_collected_knowledge_list_abstract, item.getAbstracts());

                    // The listener is set again on every bind because recycled rows would
                    // otherwise open the item they showed before.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, KnowledgeDetailActivity.class);
                            // The id is sent as a long under the key "knowledgeId", the same extra
                            // name the comment screen reads.
                            intent.putExtra("knowledgeId", item.getId());
                            startActivity(intent);
                        }
                    });
                }
            };
            mKnowledgeListView.setAdapter(mKnowledgeAdapter);
        } else {
            mKnowledgeAdapter.notifyData(mKnowledgeList);
        }
    }
}
