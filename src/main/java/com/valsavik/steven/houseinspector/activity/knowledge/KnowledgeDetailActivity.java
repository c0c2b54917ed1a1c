/*
 * Shows one knowledge article: its header (image, title, time, like and collect counts), HTML
 * body, visit and comment counts, and a paged list of comments, all loaded with Volley POST
 * requests whose parameters go through ApiUtil.encryptParams. initData starts the detail and
 * comment requests together, and their callbacks fill the views, so neither depends on the other
 * finishing first. Like and collect actions flip the local mIsLiked/mIsCollected flags and counts
 * only after the server answers code 0, then restyle both the header and the sliding title bar
 * icons. A touch listener on the scroll view slides the title bar in or out by vertical drag
 * direction. EventBus events for login changes and new comments trigger reloads, and the
 * subscription made in initData is undone in onDestroy.
 */
package com.valsavik.steven.houseinspector.activity.knowledge;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.CommentBean;
import com.valsavik.steven.houseinspector.event.UpdateKnowledgeCommentEvent;
import com.valsavik.steven.houseinspector.event.UpdateLoginStateEvent;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.DisplayUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.widget.CircleImageView;
import com.valsavik.steven.houseinspector.widget.MyListView;
import com.valsavik.steven.houseinspector.widget.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KnowledgeDetailActivity extends BaseActivity {

    /**
     * Back control in the article header; it and the sliding title bar's back control both just
     * finish the activity.
     */
    private LinearLayout mBackLinearLayout;
    private ImageView mShareIv;
    /**
     * Sliding title bar that is moved with translationY by startBarAnimator; the views below it
     * are its back, like, collect and share controls.
     */
    private LinearLayout mSlidTitleBarll;
    private LinearLayout mSlideBarBackll;
    private ImageView mSlideBarLikeIv;
    private ImageView mSlideBarCollectIv;
    private ImageView mSlideBarShareIv;
    private ScrollView mScrollView;

    private NetworkImageView mKnowledgeNiv;
    private TextView mTitleTv;
    private TextView mCreateTimeTv;
    private LinearLayout mLikell;
    private ImageView mLikeIv;
    private TextView mLikeNumTv;
    private LinearLayout mCollectll;
    private ImageView mCollectIv;
    private TextView mCollectNumTv;

    /**
     * Article id read from the "knowledgeId" intent extra and sent as story_id or post_id in every
     * request.
     */
    private long mKnowledgeId;

    /**
     * Like flag from the server field "zan": 0 means not liked, 1 means liked; setLikeStyle and
     * like() only act on these two values.
     */
    private int mIsLiked;
    /**
     * Collect flag from the server field "collect", with the same 0/1 meaning as mIsLiked.
     */
    private int mIsCollected;

    /**
     * Like count, first taken from "zans" and then moved by one per successful like or unlike,
     * without refetching.
     */
    private int mLikeNum;
    /**
     * Collect count, first taken from "collects" and moved by one per successful collect toggle.
     */
    private int mCollectNum;

    private MyPullLayout mMyPullLayout;

    private MyListView mCommentListView;
    private MyAdapter<CommentBean> mCommentAdapter;
    /**
     * Every comment page loaded so far, in arrival order; the adapter is built over this same
     * list, and it is only cleared when a new comment event resets the paging.
     */
    private List<CommentBean> mCommentList = new ArrayList<>();
    /**
     * Page number sent as "page"; starts at 1, goes up by one per footer pull, and goes back to 1
     * when the list is reloaded.
     */
    private int mCommentPage = 1;

    private TextView mDiscussTv;

    /**
     * Raw X of the last ACTION_DOWN; unlike mLastY it is not updated during moves, so the
     * horizontal distance is always measured from where the touch started.
     */
    private float mLastX;
    /**
     * Raw Y of the previous touch event, updated on every move, so each move is compared only with
     * the step before it.
     */
    private float mLastY;

    /**
     * Flags passed to startBarAnimator; any other value creates no new animator.
     */
    private final static int BAR_SHOW = 0;
    private final static int BAR_HIDE = 1;
    /**
     * Animator currently moving the sliding title bar, kept so a running one can be cancelled
     * before a new one starts.
     */
    private ObjectAnimator mBarAnimator;
    /**
     * Bar height in pixels (45dp); hiding the bar translates it up by exactly this amount, which
     * moves it fully above its own top edge.
     */
    private int mSlidTitleBarHeight = (int) DisplayUtil.dpToPx(45);
    private boolean mIsShow = true;   //true:显示ActionBar和工具栏；false:隐藏ActionBar和工具栏

    private WebView mDetailWebView;
    private TextView mVisitNumTv;
    private TextView mCommentNumTv;

    /**
     * Log tag for the raw response bodies printed by the request callbacks.
     */
    private String TAG = "KnowledgeDetailActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_knowledge_detail;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_knowledge_detail_introduce_back);
        mShareIv = byId(R.id.iv_layout_knowledge_detail_introduce_share);

        mSlidTitleBarll = byId(R.id.ll_layout_slid_title_bar);
        mSlideBarBackll = byId(R.id.ll_layout_slide_title_bar_back);
        mSlideBarLikeIv = byId(R.id.iv_layout_slide_title_bar_like);
        mSlideBarCollectIv = byId(R.id.iv_layout_slide_title_bar_collect);
        mSlideBarShareIv = byId(R.id.iv_layout_slide_title_bar_share);
        mScrollView = byId(R.id.scrollview_activity_knowledge_detail);

        mKnowledgeNiv = byId(R.id.niv_layout_knowledge_detail_introduce);
        mTitleTv = byId(R.id.tv_layout_knowledge_detail_introduce_title);
        mCreateTimeTv = byId(R.id.tv_layout_knowledge_detail_introduce_time);
        mLikell = byId(R.id.ll_layout_knowledge_detail_introduce_like);
        mLikeIv = byId(R.id.iv_layout_knowledge_detail_introduce_like);
        mLikeNumTv = byId(R.id.tv_layout_knowledge_detail_introduce_like);
        mCollectll = byId(R.id.ll_layout_knowledge_detail_introduce_collect);
        mCollectIv = byId(R.id.iv_layout_knowledge_detail_introduce_collect);
        mCollectNumTv = byId(R.id.tv_layout_knowledge_detail_introduce_collect);

        //详情
        mDetailWebView = byId(R.id.wb_activity_knowledge_detail);
        mVisitNumTv = byId(R.id.tv_activity_knowledge_detail_visit_num);
        mCommentNumTv = byId(R.id.tv_activity_knowledge_detail_comment_num);

        mMyPullLayout = byId(R.id.mpl_activity_knowledge_detail);
        // Pull-to-refresh is turned off, so the pull layout is only used to load more comments
        // from the footer.
        mMyPullLayout.setEnableRefresh(false);

        mCommentListView = byId(R.id.listview_activity_knowledge_detail_comment);

        mDiscussTv = byId(R.id.tv_activity_knowledge_detail_discuss);
    }

    @Override
    public void initData() {
        //注册评论发表成功EventBus
        EventBus.getDefault().register(mContext);

        // With no extra the id defaults to 0, and that 0 is then sent to the server as the article
        // id.
        mKnowledgeId = getIntent().getLongExtra("knowledgeId", 0);

        // The progress dialog is hidden only by the detail request's success or error callback;
        // the comment request does not touch it.
        DialogUtil.showProgressDialog(mContext, "正在加载数据");

        // Both requests are queued right away and run at the same time, so either callback may run
        // first.
        getKnowledgeDetailData();

        getCommentData();
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort("分享");
            }
        });

        mSlideBarBackll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSlideBarLikeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a signed-in user, because like() reads MyVariable.sUserBean.getId()
                // when it builds its parameters; without one the login screen opens instead.
                if (MyVariable.sUserBean == null) {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                } else {
                    like();
                }
            }
        });

        // Collecting has the same login check as liking, because collect() also reads the user id.
        mSlideBarCollectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean == null) {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                } else {
                    collect();
                }
            }
        });

        mSlideBarShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort("分享");
            }
        });

        // The header like control behaves exactly like the sliding bar's like icon, so both paths
        // end in like() and share the same state.
        mLikell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean == null) {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                } else {
                    like();
                }
            }
        });

        mCollectll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean == null) {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                } else {
                    collect();
                }
            }
        });

        // Moves to the next page before requesting it; the response appends to mCommentList and
        // ends the footer loading state.
        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout myPullLayout) {
                mCommentPage++;
                getCommentData();
            }
        });

        mDiscussTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing a comment also needs a signed-in user; the comment screen is given the
                // article id, and the list here reloads when an UpdateKnowledgeCommentEvent
                // arrives.
                if (MyVariable.sUserBean == null) {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                } else {
                    Intent intent = new Intent(mContext, KnowledgeDetailCommentActivity.class);
                    intent.putExtra("knowledgeId", mKnowledgeId);

                    startActivity(intent);
                }
            }
        });

        // Shows or hides the sliding title bar from the drag direction, and uses mIsShow so each
        // direction starts only one animation until the direction changes.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // Only mostly vertical drags count; for example, a move from Y 500 to 530
                        // with X 5 pixels from the down point is vertical, and since 30 is larger
                        // than a slop smaller than 30, it is a downward drag and shows the bar.
                        if (Math.abs(y - mLastY) > Math.abs(x - mLastX)) {
                            if (y - mLastY > DisplayUtil.getTouchSlop()) {
                                if (!mIsShow) {
                                    startBarAnimator(BAR_SHOW);
                                    mIsShow = !mIsShow;
                                }
                            } else if (mLastY - y > DisplayUtil.getTouchSlop()){
                                if (mIsShow) {
                                    startBarAnimator(BAR_HIDE);
                                    mIsShow = !mIsShow;
                                }
                            }
                        }
                        // mLastY is updated even when the move was mostly horizontal or too small,
                        // so the slop has to be passed within one move event and is not added up
                        // over several.
                        mLastY = y;
                        break;
                    default:
                        // Any other action, such as up or cancel, hides the bar when the scroll
                        // view is at its top and the bar is showing.
                        if (mScrollView.getScrollY() == 0 && mIsShow) {
                            startBarAnimator(BAR_HIDE);
                            mIsShow = !mIsShow;
                        }
                        break;
                }
                // Returning false lets the ScrollView handle the same events, so normal scrolling
                // still works.
                return false;
            }
        });
    }

    /**
     * actionBar和toolBar动画
     */
    private void startBarAnimator(int flag) {
        // Cancelling first stops the old animation from going on moving the bar while the new one
        // runs.
        if (mBarAnimator != null && mBarAnimator.isRunning()) {
            mBarAnimator.cancel();
        }

        switch (flag) {
            case BAR_SHOW:
                // Starting from the current translationY lets a reversed animation carry on from
                // where the bar is now, without jumping to an end position.
                mBarAnimator = ObjectAnimator.ofFloat(mSlidTitleBarll, "translationY", new float[]{mSlidTitleBarll.getTranslationY(), 0});
                break;
            case BAR_HIDE:
                mBarAnimator = ObjectAnimator.ofFloat(mSlidTitleBarll, "translationY", new float[]{mSlidTitleBarll.getTranslationY(), -mSlidTitleBarHeight});
                break;
        }

        if (mBarAnimator != null) {
            mBarAnimator.setDuration(400);
            mBarAnimator.start();
        }
    }

    /**
     * 设置点赞样式
     */
    private void setLikeStyle() {
        // Both the header icon and the sliding bar icon are updated, so the two stay in the same
        // state; a value other than 0 or 1 leaves the icons as they are.
        switch (mIsLiked) {
            case 0:
                mLikeIv.setImageResource(R.drawable.like_white_circle);
                mSlideBarLikeIv.setImageResource(R.drawable.like);
                break;
            case 1:
                mLikeIv.setImageResource(R.drawable.like_blue_circle);
                mSlideBarLikeIv.setImageResource(R.drawable.likeb2x);
                break;
        }
    }

    /**
     * 设置收藏样式
     */
    private void setCollectStyle() {
        switch (mIsCollected) {
            case 0:
                mSlideBarCollectIv.setImageResource(R.drawable.collect);
                mCollectIv.setImageResource(R.drawable.collect_white_circle);
                break;
            case 1:
                mSlideBarCollectIv.setImageResource(R.drawable.collect_solid);
                mCollectIv.setImageResource(R.drawable.collect_blue_circle);
                break;
        }
    }

    /**
     * 获取详情数据
     */
    public void getKnowledgeDetailData() {
        // The response fills the header, like and collect state, and body; the user id is sent
        // only when someone is signed in, so the returned zan and collect flags belong to that
        // user.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=GetstoryDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String object) {
                // The dialog is hidden before parsing, so it also closes when parsing fails.
                DialogUtil.hideProgressDialog();
                Log.e(TAG, object);

                try {
                    JSONObject jsonObject = new JSONObject(object);
                    int code = jsonObject.getInt("code");

                    // A missing "data" object, or any missing field read below, throws
                    // JSONException; this ends the filling at that point and shows the error
                    // toast.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    mKnowledgeNiv.setImageUrl(dataObject.getString("story_image"), MyVariable.sImageLoader);
                    mTitleTv.setText(dataObject.getString("story_title"));
                    mCreateTimeTv.setText(dataObject.getString("create_time"));

                    mIsLiked = dataObject.getInt("zan");
                    mLikeNum = dataObject.getInt("zans");
                    mLikeNumTv.setText("" + mLikeNum);

                    mIsCollected = dataObject.getInt("collect");
                    mCollectNum = dataObject.getInt("collects");
                    mCollectNumTv.setText("" + mCollectNum);

                    // Styles are applied only after both flags have been read from the response.
                    setLikeStyle();
                    setCollectStyle();

                    // "story_info" holds the body as HTML; jsoup parses it into a document so it
                    // can be changed before display.
                    Document document = Jsoup.parse(dataObject.getString("story_info"));

                    Elements eleImg = document.getElementsByTag("img");
                    if (eleImg.size() != 0) {
                        for (Element item : eleImg) {
                            // attr replaces any existing style on each image with max-width 100%
                            // and automatic height, so images shrink to the WebView width and keep
                            // their aspect ratio.
                            item.attr("style", "max-width:100%;height:auto");
                        }
                    }

                    Elements eleTab = document.getElementsByTag("table");
                    if (eleTab.size() != 0) {
                        for (Element item : eleTab) {
                            // Tables are given the same style so that wide tables also fit the
                            // WebView width.
                            item.attr("style", "max-width:100%;height:auto");
                        }
                    }

                    String newHtml = document.toString();
                    // Loads the rewritten HTML as UTF-8 text with a null base URL, so no page
                    // address is used to resolve relative links.
                    mDetailWebView.loadDataWithBaseURL(null, newHtml, "text/html", "utf-8", null);
                    mVisitNumTv.setText("" + dataObject.getInt("story_browse"));
                    mCommentNumTv.setText("" + dataObject.getInt("comments"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("请求结果出错");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();

                // Tells a missing connection, as judged by CommonUtil.isNet, apart from other
                // request failures.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();

                if (MyVariable.sUserBean != null) {
                    paramsMap.put("user_id", "" + MyVariable.sUserBean.getId());
                }
                paramsMap.put("story_id", "" + mKnowledgeId);

                Map<String, String> encodedParamsMap = ApiUtil.encryptParams(paramsMap);
                return encodedParamsMap;
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }

    public void getCommentData() {
        // Each successful response with code 0 appends one page of comments to mCommentList and
        // refreshes the list; any other code only shows a toast and leaves the list as it is.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=GetCommonts", new Response.Listener<String>() {
            @Override
            public void onResponse(String object) {
                Log.e(TAG, object);

                // Ends the footer loading state before parsing, so the footer is released even
                // when the body cannot be parsed.
                mMyPullLayout.onFooterLoadFinish();

                try {
                    JSONObject jsonObject = new JSONObject(object);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // An empty data array adds nothing, but showCommentListView is still
                        // called.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObject = dataArray.getJSONObject(i);

                            CommentBean commentBean = new CommentBean();

                            commentBean.setId(dataObject.getLong("id"));
                            commentBean.setUserId(dataObject.getLong("user_id"));
                            commentBean.setUserNickname(dataObject.getString("user_nicename"));
                            commentBean.setContent(dataObject.getString("content"));
                            commentBean.setHeadPhotoUrl(dataObject.getString("user_img"));
                            commentBean.setCreateTime(dataObject.getString("create_time"));

                            // Comments are appended in server order after those already loaded, so
                            // page 2 follows page 1.
                            mCommentList.add(commentBean);
                        }

                        showCommentListView();
                    } else {
                        ToastUtil.showShort("获取评论数据失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mMyPullLayout.onFooterLoadFinish();

                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();

                // The comment list is looked up by table name "story" and the article id, one page
                // at a time.
                paramsMap.put("post_table", "story");
                paramsMap.put("post_id", "" + mKnowledgeId);
                paramsMap.put("page", "" + mCommentPage);

                Map<String, String> encodedParamsMap = ApiUtil.encryptParams(paramsMap);
                return encodedParamsMap;
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * The first call builds the adapter over mCommentList and attaches it; later calls pass the
     * same list to notifyData, because the list already holds all loaded pages.
     */
    public void showCommentListView() {
        if (mCommentAdapter == null) {
            mCommentAdapter = new MyAdapter<CommentBean>(mContext, mCommentList, R.layout.item_activity_knowledge_detail_comment_list) {
                @Override
                public void convert(int position, ViewHolder holder, CommentBean item) {
                    CircleImageView circleImageView = holder.getChildView(R.id.civ_item_activity_knowledge_detail_comment_list);
                    // Glide loads each commenter's head photo URL into the round image view for
                    // that row.
                    Glide.with(mContext).load(item.getHeadPhotoUrl()).into(circleImageView);
                    holder.setText(R.id.tv_item_activity_knowledge_detail_comment_list_name, item.getUserNickname());
                    holder.setText(R.id.tv_item_activity_knowledge_detail_comment_list_time, item.getCreateTime());
                    holder.setText(R.id.tv_item_activity_knowledge_detail_comment_list_content, item.getContent());
                }
            };

            mCommentListView.setAdapter(mCommentAdapter);
        } else {
            mCommentAdapter.notifyData(mCommentList);
        }
    }

    /**
     * 点赞
     * user_id 用户id
     * post_table 表的名称
     * post_id 知识id
     */
    private void like() {
        // The same endpoint serves both liking and unliking, and the local flag is flipped only
        // when the server answers code 0.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=Zan", new Response.Listener<String>() {
            @Override
            public void onResponse(String object) {
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        // For example, mIsLiked 0 with mLikeNum 5 becomes 1 and 6 with a success
                        // toast, while 1 with 6 goes back to 0 and 5.
                        if (mIsLiked == 0) {
                            mIsLiked = 1;
                        } else if (mIsLiked == 1){
                            mIsLiked = 0;
                        }

                        if (mIsLiked == 0) {
                            mLikeNum--;
                            ToastUtil.showShort("已取消点赞");
                        } else if (mIsLiked == 1) {
                            mLikeNum++;
                            ToastUtil.showShort("点赞成功");
                        }
                        setLikeStyle();
                        mLikeNumTv.setText("" + mLikeNum);
                    } else if (code == 1) {
                        ToastUtil.showShort("没有数据");
                    } else if (code == 2) {
                        ToastUtil.showShort("操作失败");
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
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();
                // sUserBean is only checked by the callers before like() is queued; this line
                // reads it again when Volley builds the request body.
                paramsMap.put("user_id", "" + MyVariable.sUserBean.getId());
                paramsMap.put("post_table", "story");
                paramsMap.put("post_id", "" + mKnowledgeId);
                Map<String, String> encryptParams = ApiUtil.encryptParams(paramsMap);
                return encryptParams;
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 收藏
     * user_id 用户id
     * post_table 表名
     * post_id 知识id
     */
    public void collect() {
        // Works the same way as like() but toggles mIsCollected and mCollectNum through the
        // collect endpoint.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=Collect", new Response.Listener<String>() {
            @Override
            public void onResponse(String object) {
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        // For example, mIsCollected 1 with mCollectNum 3 becomes 0 and 2 and shows
                        // the cancelled toast.
                        if (mIsCollected == 0) {
                            mIsCollected = 1;
                        } else if (mIsCollected == 1){
                            mIsCollected = 0;
                        }

                        if (mIsCollected == 0) {
                            mCollectNum--;
                            ToastUtil.showShort("已取消收藏");
                        } else if (mIsCollected == 1) {
                            mCollectNum++;
                            ToastUtil.showShort("收藏成功");
                        }
                        setCollectStyle();
                        mCollectNumTv.setText("" + mCollectNum);
                    } else if (code == 1) {
                        ToastUtil.showShort("没有数据");
                    } else if (code == 2) {
                        ToastUtil.showShort("操作失败");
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
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();
                // The user id is read here when the request is built, so a user has to be signed
                // in at that point.
                paramsMap.put("user_id", "" + MyVariable.sUserBean.getId());
                paramsMap.put("post_table", "story");
                paramsMap.put("post_id", "" + mKnowledgeId);
                Map<String, String> encryptParams = ApiUtil.encryptParams(paramsMap);
                return encryptParams;
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * EventBus登录状态更新后刷新详情
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateLoginStateEvent(UpdateLoginStateEvent event){
        // Reloading the detail after a login change sends the new user id, or none, so the like
        // and collect flags and icons match the current user.
        getKnowledgeDetailData();
    }

    /**
     * EventBus评论发表成功
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateKnowledgeCommentEvent(UpdateKnowledgeCommentEvent event){
        // Clearing and going back to page 1 before the fetch reloads the whole list from the
        // start, so the new comment appears without duplicating earlier pages.
        mCommentList.clear();
        mCommentPage = 1;
        getCommentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so the subscription ends along with the activity.
        EventBus.getDefault().unregister(mContext);
    }
}
