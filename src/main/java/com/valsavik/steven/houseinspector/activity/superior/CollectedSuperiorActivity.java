/*
 * Shows the signed-in user's collected products as a paged, pull-to-refresh list fetched by POST
 * through the shared Volley queue. Both pull gestures, the retry button and the first load go
 * through getCollectedSuperiorData, which sends mPage and the user id. mPage and
 * mSuperiorDataState together decide which page is asked for and whether its rows replace or
 * extend mSuperiorList. The response listener parses each row into a SuperiorBean and hands the
 * list to showSuperiorListView. That method builds the adapter on first use and afterwards only
 * refreshes it. Tapping a row opens the detail screen with that product's id.
 */
package com.valsavik.steven.houseinspector.activity.superior;

import android.content.Intent;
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
import com.valsavik.steven.houseinspector.bean.SuperiorBean;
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

public class CollectedSuperiorActivity extends BaseActivity {

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private MyPullLayout mMyPullLayout;
    private ListView mSuperiorListView;
    private MyAdapter<SuperiorBean> mSuperiorAdapter;
    /**
     * The one list instance shown by the adapter. It is cleared in place rather than replaced, so
     * the adapter and the list keep referring to the same object.
     */
    private List<SuperiorBean> mSuperiorList = new ArrayList<>();
    private LinearLayout mLoadingLinearLayout;
    private LinearLayout mReloadLinearLayout;
    private TextView mReloadTextView;

    /**
     * 0 means the next successful response replaces the list (first load, retry, header refresh).
     * 1 means it appends a further page (footer load).
     */
    private int mSuperiorDataState = 0;
    /**
     * 1-based page number sent to the server. It is read when the request body is built, so it
     * must be set before getCollectedSuperiorData is called.
     */
    private int mPage = 1;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_collected_superior;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.my_collected_superior));
        mMyPullLayout = byId(R.id.mpl_activity_collected_superior);
        mSuperiorListView = byId(R.id.listview_activity_collected_superior);
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);
    }

    @Override
    public void initData() {
        //显示正在加载，隐藏错误重试布局
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);
        // The first load uses the field defaults, page 1 and replace mode.
        getCollectedSuperiorData();
    }

    @Override
    public void initEvent() {
        //返回按钮监听
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //重试按钮监听
        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always restarts from page 1 in replace mode, even if the failed request
                // was an appended page. The reload layout stays visible until the response
                // switches it.
                mSuperiorDataState = 0;
                mPage = 1;
                getCollectedSuperiorData();
            }
        });

        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout pullableView) {
                mSuperiorDataState = 0;
                mPage = 1;
                getCollectedSuperiorData();
            }
        });

        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout pullableView) {
                // Advances the page before the request. For example, after pages 1 to 3 are shown,
                // mPage becomes 4. If that request fails, the error handling steps it back to 3,
                // so the next footer pull asks for 4 again.
                mSuperiorDataState = 1;
                mPage += 1;
                getCollectedSuperiorData();
            }
        });

    }


    //获取收藏的宝贝
    public void getCollectedSuperiorData() {
        String url = "http://api.example/index.php?g=App&m=Servicev1&a=CollectProductList";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        // One response path serves both gestures, so both pull indicators are
                        // closed whichever one started the request.
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // Clearing happens only after a code of 0 is read. In replace mode
                                // a failed refresh therefore keeps the old rows.
                                if (mSuperiorDataState == 0) {
                                    mSuperiorList.clear();
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // jsonObject is reused for each element. Any missing key
                                    // throws JSONException, ending the loop, and rows added before
                                    // it stay in mSuperiorList.
                                    jsonObject = jsonArray.getJSONObject(i);
                                    SuperiorBean superiorBean = new SuperiorBean();
                                    superiorBean.setId(jsonObject.getLong("product_id"));
                                    superiorBean.setTitle(jsonObject.getString("product_title"));
                                    superiorBean.setPrice(jsonObject.getDouble("product_price"));
                                    superiorBean.setImgUrl(jsonObject.getString("product_image"));
                                    superiorBean.setVisitNum(jsonObject.getInt("product_browse"));
                                    superiorBean.setCreateTime(jsonObject.getString("create_time"));
                                    mSuperiorList.add(superiorBean);
                                }

                                //隐藏加载，隐藏错误重试布局
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.GONE);
                                // Called only after a successful parse, so the adapter sees the
                                // complete updated list.
                                showSuperiorListView();
                            } else {
                                // With a non-zero code, or when a field is missing and
                                // JSONException is thrown, the failed page is asked for again by
                                // the next pull, and the reload layout is shown.
                                if (mSuperiorDataState == 1) {
                                    mPage--;
                                }
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.VISIBLE);
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            // Unlike the non-zero-code branch, this path leaves mPage and the pull
                            // state unchanged and shows no toast.
                            e.printStackTrace();
                            mLoadingLinearLayout.setVisibility(View.GONE);
                            mReloadLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgressDialog();
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();

                        //隐藏加载，显示错误重试
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.VISIBLE);
                        // Undoes the increment from the footer listener so the same page can be
                        // requested again. In replace mode mPage is already 1 and stays so.
                        if (mSuperiorDataState == 1) {
                            mPage--;
                        }
                        // The toast tells no connection apart from a failure that happened while
                        // online.
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Needs MyVariable.sUserBean to be set, since getId is called on it when the body
                // is built.
                params.put("user_id", "" + MyVariable.sUserBean.getId());
                // Volley calls getParams when it builds the POST body, so the mPage value at that
                // moment is the one sent.
                params.put("page", "" + mPage);
                return ApiUtil.encryptParams(params);
            }
        };
        // The request runs asynchronously. Both listeners come back later, and neither guards
        // against a second request already being in flight.
        MyVariable.sRequestQueue.add(stringRequest);
    }

    //显示收藏的宝贝
    public void showSuperiorListView() {
        // The adapter is built once and bound to mSuperiorList. Later calls only hand it the same
        // list again so it redraws.
        if (mSuperiorAdapter == null) {
            mSuperiorAdapter = new MyAdapter<SuperiorBean>(mContext, mSuperiorList, R.layout.item_collected_superior_list) {
                @Override
                public void convert(int position, ViewHolder holder, final SuperiorBean item) {
                    NetworkImageView networkImageView = holder.getChildView(R.id.niv_item_collected_superior_list);
                    networkImageView.setDefaultImageResId(R.drawable.list_default);
                    // The default drawable is shown until the image at the URL has loaded through
                    // the shared image loader.
                    networkImageView.setImageUrl(item.getImgUrl(), MyVariable.sImageLoader);
                    holder.setText(R.id.tv_item_collected_superior_list_title, item.getTitle());
                    holder.setText(R.id.tv_item_collected_superior_list_time, item.getCreateTime());
                    holder.setText(R.id.tv_item_collected_superior_list_visit_num, "" + item.getVisitNum());
                    // The double is concatenated as Java prints it. For example, 12.5 shows as
                    // ￥12.5 and 12.0 as ￥12.0.
                    holder.setText(R.id.tv_item_collected_superior_list_price, "￥" + item.getPrice());

                    // The listener is set again on every bind because row views can be reused. The
                    // captured item makes the click open the product of the row currently shown.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SuperiorDetailActivity.class);
                            intent.putExtra("superiorId", item.getId());
                            startActivity(intent);
                        }
                    });
                }
            };
            mSuperiorListView.setAdapter(mSuperiorAdapter);
        } else {
            // Reached on every load after the first, including appended pages and header
            // refreshes.
            mSuperiorAdapter.notifyData(mSuperiorList);
        }
    }

}
