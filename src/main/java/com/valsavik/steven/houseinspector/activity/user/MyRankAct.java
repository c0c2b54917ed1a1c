/*
 * Shows the signed-in user's three summary counts and a paged, pull-to-refresh list of comments,
 * both loaded by POST requests on the shared Volley queue. initEvent sends both requests at once:
 * one fills the count labels, the other fetches one page of comments into listMall. A header pull
 * sets mPage to 1 and mPullStatus to 0 so the next response replaces the list. A footer pull
 * raises mPage and sets mPullStatus to 1 so the next response appends to it. Both fields are read
 * again when the request parameters are built and when the response arrives, so they must be set
 * before GetCommonts is called.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.entities.EntityComment;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.UtilCommonAdapter;
import com.valsavik.steven.houseinspector.utils.UtilViewHolder;
import com.valsavik.steven.houseinspector.views.CircleNetworkImage;
import com.valsavik.steven.houseinspector.widget.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRankAct extends BaseActivity {
    private MyPullLayout mMyPullLayout;
    private ListView     listviewMall;
    /**
     * One-based page number sent as "page". Page 1 also means the response rebuilds the adapter
     * and finishes the header indicator, while a higher page notifies the adapter and finishes the
     * footer indicator.
     */
    private int          mPage       = 1;
    /**
     * Backing list shared with the adapter. A response clears it only when mPullStatus is 0, or
     * when a page-1 request returns a non-zero code; otherwise new rows are appended.
     */
    private List<EntityComment> listMall    = new ArrayList();
    // 0: pull-down refresh, 1: load more
    private int mPullStatus;
    private ImageView iv_back;
    /**
     * Stays null until showListViewModeldai first runs, and is replaced each time that method
     * runs.
     */
    private UtilCommonAdapter adapter     = null;
    private TextView  tv_comment_count;
    private TextView  tv_sum_count;
    private TextView  tv_order_count;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_rank;
    }

    @Override
    public void initView() {
        mMyPullLayout = byId(R.id.mpl_fragment_service);
        listviewMall = byId(R.id.listview_fragment_service);
        tv_comment_count = byId(R.id.tv_comment_count);
        tv_sum_count = byId(R.id.tv_sum_count);
        tv_order_count = byId(R.id.tv_order_count);
        iv_back = byId(R.id.iv_back);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRankAct.this.finish();
            }
        });
        // No order is enforced between the two responses. The comment request goes out with the
        // starting values mPage 1 and mPullStatus 0, so its result fills an empty list.
        GetUserinfo();
        GetCommonts();
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout pullLayout) {
                Log.e("tag", "refresh");
                // Set before GetCommonts because getParams reads mPage when the request body is
                // built, and the response reads both fields to decide whether to clear or append.
                mPullStatus = 0;
                mPage = 1;
                GetCommonts();
            }
        });
        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout pullLayout) {
                Log.e("tag", "loadmore");
                mPullStatus = 1;
                // Raised before the request is sent. If the request fails, the error listener
                // lowers it again because mPullStatus is 1, so the next footer pull asks for the
                // same page.
                mPage++;
                GetCommonts();
            }
        });
    }



    /**
     * Builds a new adapter over listMall and attaches it, which redraws the list from its first
     * row. It is used for page-1 results and for the empty page-1 case.
     */
    private void showListViewModeldai() {
        adapter = new UtilCommonAdapter<EntityComment>(this, listMall, R.layout.adapter_comment) {

            @Override
            public void convert(UtilViewHolder holder, EntityComment model) {
                holder.setText(R.id.tv_adapter_comment_nicename, model.getUser_nicename());
                holder.setText(R.id.tv_adapter_comment_create_time, model.getCreate_time());
                holder.setText(R.id.tv_adapter_comment_content, model.getContent());
                CircleNetworkImage iv_img = holder.getView(R.id.ivc_adapter_comment_head);
                iv_img.setTag(model.getUser_img());
                // The default head image shows until the network image at the user's image URL has
                // loaded.
                iv_img.setDefaultImageResId(R.drawable.defalut_photo);
                if (iv_img.getTag().equals(model.getUser_img())) {
                    iv_img.setImageUrl(model.getUser_img(), MyVariable.sImageLoader);
                }
                ImageView iv_star1 = holder.getView(R.id.iv_star1);
                ImageView iv_star2 = holder.getView(R.id.iv_star2);
                ImageView iv_star3 = holder.getView(R.id.iv_star3);
                ImageView iv_star4 = holder.getView(R.id.iv_star4);
                ImageView iv_star5 = holder.getView(R.id.iv_star5);
                NetworkImageView iv_net1 = holder.getView(R.id.iv_net1);
                NetworkImageView iv_net2 = holder.getView(R.id.iv_net2);
                NetworkImageView iv_net3 = holder.getView(R.id.iv_net3);
                NetworkImageView iv_net4 = holder.getView(R.id.iv_net4);
                // Splits the pipe-separated image names, so "a|b|c" gives three names. Each name
                // is appended to ApiUtil.imageUrl to form a URL.
                String[] judgement = model.getJudgement_image().split("\\|");
                if (judgement.length > 4) {

                }
                // Shows one image view per name and hides the rest, so a reused row does not keep
                // the previous row's pictures. For example, "a|b" takes case 2: the first two
                // views load imageUrl+"a" and imageUrl+"b", and views 3 and 4 are hidden.
                switch (judgement.length){
                    case 0:
                        iv_net1.setVisibility(View.GONE);
                        iv_net2.setVisibility(View.GONE);
                        iv_net3.setVisibility(View.GONE);
                        iv_net4.setVisibility(View.GONE);
                        break;
                    case 1:
                        iv_net1.setImageUrl(ApiUtil.imageUrl + judgement[0], MyVariable.sImageLoader);
                        iv_net1.setVisibility(View.VISIBLE);
                        iv_net2.setVisibility(View.GONE);
                        iv_net3.setVisibility(View.GONE);
                        iv_net4.setVisibility(View.GONE);
                        break;
                    case 2:
                        iv_net1.setImageUrl(ApiUtil.imageUrl + judgement[0], MyVariable.sImageLoader);
                        iv_net2.setImageUrl(ApiUtil.imageUrl + judgement[1], MyVariable.sImageLoader);
                        iv_net1.setVisibility(View.VISIBLE);
                        iv_net2.setVisibility(View.VISIBLE);
                        iv_net3.setVisibility(View.GONE);
                        iv_net4.setVisibility(View.GONE);
                        break;
                    case 3:
                        iv_net1.setImageUrl(ApiUtil.imageUrl + judgement[0], MyVariable.sImageLoader);
                        iv_net2.setImageUrl(ApiUtil.imageUrl + judgement[1], MyVariable.sImageLoader);
                        iv_net3.setImageUrl(ApiUtil.imageUrl + judgement[2], MyVariable.sImageLoader);
                        iv_net1.setVisibility(View.VISIBLE);
                        iv_net2.setVisibility(View.VISIBLE);
                        iv_net3.setVisibility(View.VISIBLE);
                        iv_net4.setVisibility(View.GONE);
                        break;
                    case 4:
                        iv_net1.setVisibility(View.VISIBLE);
                        iv_net2.setVisibility(View.VISIBLE);
                        iv_net3.setVisibility(View.VISIBLE);
                        iv_net4.setVisibility(View.VISIBLE);
                        iv_net1.setImageUrl(ApiUtil.imageUrl + judgement[0], MyVariable.sImageLoader);
                        iv_net2.setImageUrl(ApiUtil.imageUrl + judgement[1], MyVariable.sImageLoader);
                        iv_net3.setImageUrl(ApiUtil.imageUrl + judgement[2], MyVariable.sImageLoader);
                        iv_net4.setImageUrl(ApiUtil.imageUrl + judgement[3], MyVariable.sImageLoader);

                        break;
                }
               // The level sets how many stars are visible, counting from the left. For example,
               // level 3 shows stars 1 to 3 and hides 4 and 5. Values outside 1 to 5 match no case
               // and change no star.
               switch (model.getLevel()){
                   case 1:
                       iv_star1.setVisibility(View.VISIBLE);
                       iv_star2.setVisibility(View.GONE);
                       iv_star3.setVisibility(View.GONE);
                       iv_star4.setVisibility(View.GONE);
                       iv_star5.setVisibility(View.GONE);
                       break;
                   case 2:
                       iv_star1.setVisibility(View.VISIBLE);
                       iv_star2.setVisibility(View.VISIBLE);
                       iv_star3.setVisibility(View.GONE);
                       iv_star4.setVisibility(View.GONE);
                       iv_star5.setVisibility(View.GONE);
                       break;
                   case 3:
                       iv_star1.setVisibility(View.VISIBLE);
                       iv_star2.setVisibility(View.VISIBLE);
                       iv_star3.setVisibility(View.VISIBLE);
                       iv_star4.setVisibility(View.GONE);
                       iv_star5.setVisibility(View.GONE);
                       break;
                   case 4:
                       iv_star1.setVisibility(View.VISIBLE);
                       iv_star2.setVisibility(View.VISIBLE);
                       iv_star3.setVisibility(View.VISIBLE);
                       iv_star4.setVisibility(View.VISIBLE);
                       iv_star5.setVisibility(View.GONE);
                       break;
                   case 5:
                       iv_star1.setVisibility(View.VISIBLE);
                       iv_star2.setVisibility(View.VISIBLE);
                       iv_star3.setVisibility(View.VISIBLE);
                       iv_star4.setVisibility(View.VISIBLE);
                       iv_star5.setVisibility(View.VISIBLE);
                       break;
               }
            }
        };
        listviewMall.setAdapter(adapter);
    }
    /**
     * Posts the user id. When the code is 0, it reads comment_count, sum_count and order_count
     * from the "data" object into the three labels, each after a fixed prefix. Any other code
     * leaves the labels as they were, and network errors are only logged.
     */
    private void GetUserinfo() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=GetUserinfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "ServiceList onResponse() called with: " + "s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        tv_comment_count.setText("评论数 "+jsonObject1.getString("comment_count"));
                        tv_sum_count.setText("评分 "+jsonObject1.getString("sum_count"));
                        tv_order_count.setText("下单数 "+jsonObject1.getString("order_count"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: " + "volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // When no user is signed in, user_id is left out but the request is still sent.
                if (MyVariable.sUserBean != null) {
                    map.put("user_id", MyVariable.sUserBean.getId() + "");
                }
                Log.e("tag", map.toString());
                // Volley posts the map returned by ApiUtil.encryptParams, not the raw map built
                // here.
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * Fetches page mPage of comments for the user. The response either replaces or extends
     * listMall and then finishes whichever pull indicator matches the page.
     */
    private void GetCommonts() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=GetCommonts", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "ServiceList onResponse() called with: " + "s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        // The list is cleared only when the new data arrives, so the old rows stay
                        // on screen while a refresh is in progress.
                        if (mPullStatus == 0) {
                            listMall.clear();
                        }
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        // Each array element becomes one EntityComment. If a key is missing,
                        // getInt or getString throws JSONException, which the catch below only
                        // prints; rows added before that element remain in listMall.
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntityComment mall = new EntityComment();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            mall.setId(jsonObjectModel.getInt("id"));
                            mall.setUser_id(jsonObjectModel.getInt("user_id"));
                            mall.setUser_nicename(jsonObjectModel.getString("user_nicename"));
                            mall.setUser_img(jsonObjectModel.getString("user_img"));
                            mall.setContent(jsonObjectModel.getString("content"));
                            mall.setCreate_time(jsonObjectModel.getString("create_time"));
                            mall.setJudgement_image(jsonObjectModel.getString("judgement_image"));
                            mall.setLevel(jsonObjectModel.getInt("level"));
                            listMall.add(mall);
                        }
                        // An empty page changes nothing on screen. For example, if page 3 returns
                        // [] then listMall is unchanged and neither the adapter nor the list is
                        // touched. Non-empty page 1 rebuilds the adapter; later pages go through
                        // onDataChange.
                        if (jsonArrayData.length() != 0) {
                            if (mPage != 1) {
                                adapter.onDataChange(listMall);
                            } else {
                                showListViewModeldai();
                            }
                        }
                        // The header indicator belongs to page 1 and the footer indicator to later
                        // pages, matching how the two listeners set mPage.
                        if (mPage == 1) {
                            mMyPullLayout.onHeaderRefreshFinish();
                        } else {
                            mMyPullLayout.onFooterLoadFinish();
                        }

                    } else {
                        // Both indicators are finished because either one may be running. On page
                        // 1 the list is emptied and the adapter rebuilt, so an empty list is shown
                        // instead of stale rows.
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();
                        if (mPage == 1){
                            listMall.clear();
                            showListViewModeldai();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: " + "volleyError = [" + volleyError + "]");
                // Ends both pull indicators. Only a failed load-more rolls back mPage; a failed
                // refresh leaves it at 1.
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
                if (mPullStatus == 1) {
                    mPage--;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (MyVariable.sUserBean != null) {
                    // The user id is sent as post_id, together with a fixed post_table value.
                    map.put("post_id", MyVariable.sUserBean.getId() + "");
                }
                // Read when Volley builds the body, so this uses the mPage value set by the
                // listener that triggered the request.
                map.put("page", mPage+"");
                map.put("post_table", "inspector");
                Log.e("tag", map.toString());
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }
}
