/*
 * Shows the comments posted on one item, whose id arrives as the intent extra "superiorId", as a
 * paged list that can be refreshed or extended through a pull layout. Page 1 is fetched at start,
 * by the reload button and by a header pull, while a footer pull asks for the next page.
 * getCommentData sends the current page and the id as encrypted form fields on the shared Volley
 * queue. Its success handler parses the JSON "data" array into CommentBean objects, updates the
 * count in the title and passes the list to showEvaluateListView. mPage and mEvaluateDataState are
 * shared by the listeners and the callbacks, so each listener sets both before calling
 * getCommentData.
 */
package com.valsavik.steven.houseinspector.activity.superior;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.CommentBean;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.widget.CircleImageView;
import com.valsavik.steven.houseinspector.widget.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperiorDetailEvaluateActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;

    private TextView mTopBarTitle;

    private MyPullLayout mMyPullLayout;
    private ListView mEvaluateListView;

    private TextView mReloadTextView;

    private LinearLayout mLoadingLinearLayout;
    private LinearLayout mReloadLinearLayout;

    /**
     * Created on the first successful response and reused after that, so each later load only
     * notifies it.
     */
    private MyAdapter<CommentBean> mEvaluateAdapter;
    /**
     * Backing list handed to the adapter; replace loads clear it and more-loads append to it.
     */
    private List<CommentBean> mEvaluateList = new ArrayList<>();

    /**
     * Item id sent as "post_id"; it is 0 when the extra is absent.
     */
    private long mSuperiorId;
    /**
     * 0 means replace (first page or refresh) and 1 means append (load more); the callbacks read
     * it to decide whether to clear the list and whether to roll back mPage.
     */
    private int mEvaluateDataState = 0;
    /**
     * One-based page number sent as "page"; the footer listener raises it before the request is
     * made.
     */
    private int mPage = 1;

    private String TAG = "SuperiorDetailEvaluate";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_superior_detail_evaluate;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitle = byId(R.id.tv_layout_back_top_bar_title);
        // The count starts at 0 until the first successful response replaces it.
        mTopBarTitle.setText(getString(R.string.evaluate) + "(" + 0 + ")");
        mMyPullLayout = byId(R.id.mpl_activity_superior_detail_evaluate);
        mEvaluateListView = byId(R.id.listview_activity_superior_detail_evaluate);
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);
    }

    @Override
    public void initData() {
        // The loading panel stays up until either callback hides it.
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);

        mSuperiorId = getIntent().getLongExtra("superiorId", 0l);

        getCommentData();

    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to page 1 in replace mode makes a successful reload clear any older
                // items before adding new ones.
                mPage = 1;
                mEvaluateDataState = 0;
                getCommentData();
            }
        });

        //刷新
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout pullLayout) {

                mEvaluateDataState = 0;
                mPage = 1;
                getCommentData();
            }
        });
        //加载更多
        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout pullLayout) {

                // Example: with page 1 shown, a footer pull sends page 2 in append mode; if that
                // request fails, both callbacks step mPage back to 1 so the next pull asks for
                // page 2 again.
                mEvaluateDataState = 1;
                mPage++;
                getCommentData();
            }
        });

    }

    /**
     * Posts one page request; the outcome is applied asynchronously in the listeners below, not
     * when this method returns.
     */
    public void getCommentData() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/index.php?g=App&m=Servicev1&a=GetCommonts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        DialogUtil.hideProgressDialog();
                        // Both indicators are closed whichever gesture started the request, since
                        // the response does not record which one it was.
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            if (code != 0) {
                                // A failed page is asked for again by the next pull, and a failed
                                // first load offers the reload panel, as a network error does.
                                if (mEvaluateDataState == 1) {
                                    mPage--;
                                }
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.VISIBLE);
                            }
                            if (code == 0) {
                                if (mEvaluateDataState == 0) {
                                    // Clearing only in replace mode lets an empty first page empty
                                    // the list, while an empty later page leaves it as it was.
                                    mEvaluateList.clear();
                                }

                                JSONArray dataArray = res.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject item = dataArray.getJSONObject(i);
                                    CommentBean commentBean = new CommentBean();

                                    // A missing field throws JSONException and skips the rest of
                                    // the array; items added before it stay in the list, but the
                                    // title and adapter are not updated.
                                    commentBean.setId(item.getInt("id"));
                                    commentBean.setUserId(item.getInt("user_id"));
                                    commentBean.setUserNickname(item.getString("user_nicename"));
                                    commentBean.setHeadPhotoUrl(item.getString("user_img"));
                                    commentBean.setContent(item.getString("content"));
                                    commentBean.setCreateTime(item.getString("create_time"));

                                    mEvaluateList.add(commentBean);
                                }

                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.GONE);

                                // The count is the number of items loaded so far, so two pages of
                                // 10 show 20.
                                mTopBarTitle.setText(getString(R.string.evaluate) + "(" + mEvaluateList.size() + ")");
                                showEvaluateListView();

                            } else if (code == 1) {
                                ToastUtil.showShort("获取评论失败");

                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            // On a parse error the panels and the title keep their current state.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgressDialog();
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();

                        // The reload panel appears even when earlier pages are already in the
                        // list.
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.VISIBLE);
                        if (mEvaluateDataState == 1) {
                            mPage--;
                        }

                        // CommonUtil.isNet separates a missing connection from other request
                        // errors in the message shown.
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网路未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("post_table", "product");
                map.put("post_id", "" + mSuperiorId);
                map.put("page", "" + mPage);

                Log.e(TAG, map.toString());
                // The map returned by encryptParams is the one actually sent as the form body.
                return ApiUtil.encryptParams(map);
            }
        };

        MyVariable.sRequestQueue.add(request);
    }

    /**
     * Builds the adapter over mEvaluateList on the first call and afterwards only refreshes it.
     */
    public void showEvaluateListView() {
        if (mEvaluateAdapter == null) {
            mEvaluateAdapter = new MyAdapter<CommentBean>(mContext, mEvaluateList, R.layout.item_superior_evaluate_list) {
                @Override
                public void convert(int position, ViewHolder holder, CommentBean item) {
                    CircleImageView civ = holder.getChildView(R.id.civ_item_superior_evaluate_list);
                    // Glide loads each avatar from its URL asynchronously into the circular image
                    // view.
                    Glide.with(mContext).load(item.getHeadPhotoUrl()).into(civ);
                    holder.setText(R.id.tv_item_superior_evaluate_list_name, item.getUserNickname());
                    holder.setText(R.id.tv_item_superior_evaluate_list_time, item.getCreateTime());
                    holder.setText(R.id.tv_item_superior_evaluate_list_content, item.getContent());
                }
            };
            mEvaluateListView.setAdapter(mEvaluateAdapter);
        } else {
            mEvaluateAdapter.notifyData(mEvaluateList);
        }
    }

}
