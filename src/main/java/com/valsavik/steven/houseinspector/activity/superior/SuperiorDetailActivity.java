/*
 * Shows one product by the id it is launched with. Opening the screen queues two POST requests
 * back to back: one fills the title, price, sales count, banner and HTML description, and the
 * other fills up to two comment previews. Their listeners write straight into this activity's
 * fields and views, so mCurrentSuperior stays null and the banner list stays empty until a detail
 * response parses. The collect icon and buy button send logged-out users to the login screen. A
 * logged-in collect sends a third request and flips mIsCollected, which setCollectStyle turns into
 * an icon.
 */
package com.valsavik.steven.houseinspector.activity.superior;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.CommentBean;
import com.valsavik.steven.houseinspector.bean.SuperiorBean;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.widget.BannerLayout;
import com.valsavik.steven.houseinspector.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SuperiorDetailActivity extends BaseActivity {

    private LinearLayout mBackLinearLayout;
    private BannerLayout mBannerLayout;
    private ImageView mCollectIv;
    private ImageView mShareIv;
    private TextView mTitleTv;
    private TextView mPriceTv;
    private TextView mSaleNumTv;
    private LinearLayout mMoreEvaluatell;
    private TextView mEvaluateNumTv;
    private LinearLayout mEvaluateContainer;
    private WebView mDetailWebView;
    private TextView mBuyNowTv;

    /**
     * Read from the launching intent, and 0 when the extra is absent; it goes as a string into the
     * parameters of all three requests.
     */
    private long mSuperiorId;
    /**
     * Filled by the detail response, then handed both to the bean and to the banner widget.
     */
    private List<String> mBannerList = new ArrayList<>();
    private List<View> mEvaluateViewList = new ArrayList<>();
    /**
     * Holds every comment parsed from the first page, though at most two of them are rendered
     * here.
     */
    private List<CommentBean> mEvaluateList = new ArrayList<>();
    /**
     * Holds the server's collect flag, where 0 means not collected and 1 means collected; any
     * other value leaves the icon unchanged and makes collect() skip the flip.
     */
    private int mIsCollected;

    /**
     * Stays null until a detail response with code 0 starts parsing; the buy button passes it on
     * as it is.
     */
    private SuperiorBean mCurrentSuperior;

    private String TAG = "SuperiorDetailActivity";


    @Override
    protected int getContentViewId() {
        return R.layout.activity_superior_detail;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_superior_detail_introduce_back);
        mBannerLayout = byId(R.id.bl_layout_superior_detail_introduce);
        mCollectIv = byId(R.id.iv_layout_superior_detail_introduce_collect);
        mShareIv = byId(R.id.iv_layout_superior_detail_introduce_share);
        mTitleTv = byId(R.id.tv_layout_superior_detail_introduce_title);
        mPriceTv = byId(R.id.tv_layout_superior_detail_introduce_price);
        mSaleNumTv = byId(R.id.tv_layout_superior_detail_introduce_sale_num);
        mMoreEvaluatell = byId(R.id.ll_layout_activity_superior_detail_comment_more);
        mEvaluateNumTv = byId(R.id.tv_layout_activity_superior_detail_comment_num);
        mEvaluateContainer = byId(R.id.ll_layout_activity_superior_detail_comment_container);
        mDetailWebView = byId(R.id.wb_activity_superior_detail);
        mBuyNowTv = byId(R.id.tv_activity_superior_detail_buy_now);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A missing extra gives 0, which is then sent as the product id.
        mSuperiorId = intent.getLongExtra("superiorId", 0);
        // Only the detail request's listeners hide this dialog; the comment request never touches
        // it.
        DialogUtil.showProgressDialog(mContext, "正在加载数据");
        // Neither request waits for the other, so they can finish in either order; each writes to
        // separate views, so the order does not change the result.
        getSuperiorDetailData();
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

        mCollectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check matters: getParams in collect() calls sUserBean.getId() with no
                // null check of its own.
                if (MyVariable.sUserBean == null) {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                } else {
                    collect();
                }

            }
        });

        mShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort("分享");
            }
        });

        mMoreEvaluatell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SuperiorDetailEvaluateActivity.class);
                intent.putExtra("superiorId", mSuperiorId);
                Log.e(TAG, "" + mSuperiorId);
                startActivity(intent);
            }
        });

        mBuyNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean == null) {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                } else {
                    Intent intent = new Intent(mContext, SuperiorSubmitOrderActivity.class);
                    // putExtra with this bean compiles only because SuperiorBean is Serializable
                    // or Parcelable. Tapping before the detail loads, or after it failed with a
                    // non-zero code, passes null.
                    intent.putExtra("superior", mCurrentSuperior);
                    startActivity(intent);
                }

            }
        });
    }

    public void getSuperiorDetailData() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://api.example/index.php?g=App&m=Servicev1&a=GetProductDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden before parsing, so it closes on every response,
                        // even one that later throws.
                        DialogUtil.hideProgressDialog();
                        Log.e(TAG, response);

                        try {
                            JSONObject res = new JSONObject(response);

                            int resultCode = res.getInt("code");
                            // Code 0 means success and code 1 means the server reports a failure;
                            // any other code gets the generic error toast.
                            if (resultCode == 0) {
                                JSONObject data = res.getJSONObject("data");

                                mCurrentSuperior = new SuperiorBean();
                                // Each getXxx throws JSONException on a missing key and the catch
                                // only prints it. A missing later key therefore leaves
                                // mCurrentSuperior non-null but only partly filled, with the views
                                // below never updated.
                                mCurrentSuperior.setId(data.getLong("product_id"));
                                mCurrentSuperior.setCreateTime(data.getString("create_time"));
                                mCurrentSuperior.setSaleCount(data.getInt("product_count"));
                                mCurrentSuperior.setPrice(data.getDouble("product_price"));
                                mCurrentSuperior.setTitle(data.getString("product_title"));
                                mCurrentSuperior.setStock(data.getInt("product_number"));
                                mCurrentSuperior.setDetail(data.getString("product_info"));
                                mCurrentSuperior.setCommentNum(data.getInt("comments"));

                                // The flag is applied before the images are parsed, so the icon is
                                // right even if the image array later throws.
                                mIsCollected = data.getInt("collect");
                                setCollectStyle();

                                JSONArray bannerArray = data.getJSONArray("product_images");
                                for (int i = 0; i < bannerArray.length(); i++) {
                                    JSONObject item = bannerArray.getJSONObject(i);
                                    // URLs are appended and the list is never cleared, so a
                                    // repeated call would place new images after the old ones.
                                    mBannerList.add(item.getString("image"));
                                }
                                mCurrentSuperior.setBannerImgUrlList(mBannerList);
                                showBanner();

                                mTitleTv.setText(mCurrentSuperior.getTitle());
                                // The double is concatenated with Java's default formatting, so a
                                // price of 12 shows as "￥12.0" and 12.5 shows as "￥12.5".
                                mPriceTv.setText("￥" + mCurrentSuperior.getPrice());
                                mSaleNumTv.setText("" + mCurrentSuperior.getSaleCount());
                                // The count goes in brackets, so 8 comments shows as "(8)".
                                mEvaluateNumTv.setText("(" + mCurrentSuperior.getCommentNum() + ")");

                                //webview显示简介
                                Document document = Jsoup.parse(mCurrentSuperior.getDetail());
                                // Setting style replaces any style attribute the element already
                                // had. The max-width rule shrinks a wide image to the WebView's
                                // width, and auto height keeps its aspect ratio.
                                Elements eleImg = document.getElementsByTag("img");
                                if (eleImg.size() != 0) {
                                    for (Element item : eleImg) {
                                        item.attr("style", "max-width:100%;height:auto");
                                    }
                                }
                                Elements eleTab = document.getElementsByTag("table");
                                // The size checks are not needed for correctness, because a loop
                                // over an empty Elements does nothing.
                                if (eleTab.size() != 0) {
                                    for (Element item : eleTab) {
                                        item.attr("style", "max-width:100%;height:auto");
                                    }
                                }

                                // Jsoup.parse wraps a fragment in html, head and body elements, so
                                // this string is a full document.
                                String newHtml = document.toString();
                                // No base URL is given, and the markup is passed as text with a
                                // UTF-8 encoding.
                                mDetailWebView.loadDataWithBaseURL(null, newHtml, "text/html", "utf-8", null);

                            } else if (resultCode == 1) {
                                ToastUtil.showShort("获取优品详情失败");
                            } else {
                                ToastUtil.showShort("请求出错");
                            }

                        } catch (JSONException e) {
                            // JSON errors are only printed: the user sees no toast, and the dialog
                            // is already gone.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgressDialog();
                        // CommonUtil.isNet picks the message: false gives the offline toast, and
                        // anything else gives the generic request error.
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
                Map<String, String> map = new HashMap<>();
                // An anonymous request leaves out user_id, but the response's collect field is
                // still read as required.
                if (MyVariable.sUserBean != null) {
                    map.put("user_id", MyVariable.sUserBean.getId() + "");
                }
                map.put("product_id", mSuperiorId + "");
                // Volley form-encodes the map returned by ApiUtil.encryptParams as the POST body,
                // not the plain map built here.
                return ApiUtil.encryptParams(map);
            }
        };
        // The request goes onto the shared queue, and its result arrives later through the
        // listeners above.
        MyVariable.sRequestQueue.add(stringRequest);
    }

    public void getCommentData() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://api.example/index.php?g=App&m=Servicev1&a=GetCommonts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This listener has no dialog call, because the dialog belongs to the
                        // detail request.
                        Log.e(TAG, response);

                        try {
                            JSONObject res = new JSONObject(response);

                            int code = res.getInt("code");
                            if (code == 0) {
                                JSONArray dataArray = res.getJSONArray("data");
                                // A missing key in any item throws and aborts the whole loop:
                                // beans added before it stay in the list, but showEvaluate is not
                                // called.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject item = dataArray.getJSONObject(i);

                                    CommentBean commentBean = new CommentBean();
                                    commentBean.setId(item.getInt("id"));
                                    commentBean.setUserId(item.getInt("user_id"));
                                    commentBean.setUserNickname(item.getString("user_nicename"));
                                    commentBean.setHeadPhotoUrl(item.getString("user_img"));
                                    commentBean.setContent(item.getString("content"));
                                    commentBean.setCreateTime(item.getString("create_time"));

                                    // Comments are appended and the list is never cleared, so a
                                    // second load would add its items after the first.
                                    mEvaluateList.add(commentBean);
                                }
                                showEvaluate();
                            } else if (code == 1) {
                                ToastUtil.showShort("获取评论失败");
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
                            ToastUtil.showShort("网路未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("post_table", "product");
                map.put("post_id", mSuperiorId + "");
                // Only page 1 is requested. The full list is reached through the "more" row, which
                // opens SuperiorDetailEvaluateActivity with the same id.
                map.put("page", "1");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    public void showBanner() {
        // The widget receives the whole list each time, including any URLs appended by earlier
        // responses.
        mBannerLayout.setViewUrls(mBannerList);
    }

    public void showEvaluate() {
        int totalCommentCount = mEvaluateList.size();
        // This caps the preview at two: 5 comments render 2 rows, 1 renders 1, and 0 renders
        // nothing.
        int showCommentCount = totalCommentCount <= 2 ? totalCommentCount : 2;
        for (int i = 0; i < showCommentCount; i++) {
            CommentBean commentBean = mEvaluateList.get(i);
            // With a null parent, the item root's layout attributes are not applied, so addView
            // gives the row the container's default layout params.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_superior_evaluate_list, null);

            CircleImageView civ = view.findViewById(R.id.civ_item_superior_evaluate_list);
            // Glide loads the avatar asynchronously into the circular view after the row is
            // already shown.
            Glide.with(mContext).load(commentBean.getHeadPhotoUrl()).into(civ);

            TextView nickNameTv = view.findViewById(R.id.tv_item_superior_evaluate_list_name);
            nickNameTv.setText(commentBean.getUserNickname());

            TextView createTimeTv = view.findViewById(R.id.tv_item_superior_evaluate_list_time);
            createTimeTv.setText(commentBean.getCreateTime());

            TextView contentTv = view.findViewById(R.id.tv_item_superior_evaluate_list_content);
            contentTv.setText(commentBean.getContent());

            mEvaluateViewList.add(view);
            // Rows are appended after whatever the container already holds, so calling this twice
            // would show duplicate rows.
            mEvaluateContainer.addView(view);
        }
    }

    public void collect() {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "http://api.example/index.php?g=App&m=Servicev1&a=Collect",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            if (code == 0) {
                                // The same request is sent whether adding or removing, and the
                                // local flag decides which way it went. For example, 0 becomes 1
                                // with the success toast, and setCollectStyle then shows the solid
                                // icon.
                                if (mIsCollected == 0) {
                                    mIsCollected = 1;
                                    ToastUtil.showShort("收藏成功");
                                } else if (mIsCollected == 1) {
                                    mIsCollected = 0;
                                    ToastUtil.showShort("已取消收藏");
                                }
                                setCollectStyle();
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // This line needs sUserBean to be non-null, which only the click handler's login
                // check ensures.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("post_table", "product");
                map.put("post_id", mSuperiorId + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    public void setCollectStyle() {
        // 0 shows the outline icon and 1 shows the solid icon; any other flag keeps whatever image
        // the view already has.
        switch (mIsCollected) {
            case 0:
                mCollectIv.setImageResource(R.drawable.collect);
                break;
            case 1:
                mCollectIv.setImageResource(R.drawable.collect_solid);
                break;
            default:
                break;
        }
    }
}
