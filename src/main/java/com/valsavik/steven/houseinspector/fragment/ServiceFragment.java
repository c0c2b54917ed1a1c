/*
 * Shows service orders from a POST endpoint in a pull-to-refresh list, split across three status
 * tabs that map tab index 0, 1 and 2 to server status 2, 3 and 4. A tab tap, or the fragment
 * becoming visible, slides a cursor image under the chosen tab, recolours the tab labels and calls
 * ServiceList for page 1 of that status. ServiceList sends the status and page, then its response
 * handler uses mPullStatus, mPage and oldBids_type to decide whether listMall is replaced or
 * extended before a new adapter is attached. Pull-to-refresh restarts at page 1, a footer pull
 * asks for the next page, and a failed request steps the page back. Three header rows open
 * drop-down popups over fixed string lists, and row taps or row buttons open other screens keyed
 * by service_unid.
 */
package com.valsavik.steven.houseinspector.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.service.OrderDetialAct;
import com.valsavik.steven.houseinspector.activity.service.UploadAnAct;
import com.valsavik.steven.houseinspector.activity.service.UploadZmAct;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseFragment;
import com.valsavik.steven.houseinspector.entities.EntityService;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.DisplayUtil;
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

/**
 * The listeners set in initEvent and the cursor code in initData use views found in initView, so
 * initView has to run first; the fields below are shared between the tab handlers and the
 * asynchronous response callback.
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener{

    private TextView mTopBarTitleTv;
    private LinearLayout mCityCategoryll;
    private LinearLayout mTypeCategoryll;
    private LinearLayout mSortCategoryll;
    private TextView mCityCategoryTv;
    private TextView mTypeCategoryTv;
    private TextView mSortCategoryTv;
    /**
     * Each popup field holds the window last opened from its header and is set back to null when
     * this code dismisses it, so the next header tap builds a fresh window.
     */
    private PopupWindow mCityCategoryPopWindow;
    private PopupWindow mTypeCategoryPopWindow;
    private PopupWindow mSortCategoryPopWindow;
    private MyAdapter<String> mTestCityAdapter;
    private MyAdapter<String> mTestTypeAdapter;
    private MyAdapter<String> mTestSortAdapter;
    /**
     * Filled by initTestData; each popup's adapter is built over one of these lists.
     */
    private List<String> mTestCityData = new ArrayList<>();
    private List<String> mTestTypeData = new ArrayList<>();
    private List<String> mTestSortData = new ArrayList<>();
    private MyPullLayout mMyPullLayout;
    /**
     * 0 means the next successful response replaces listMall (tab change, resume or
     * pull-to-refresh); 1 marks a footer load whose page is appended.
     */
    private int mPullStatus;
    /**
     * 1-based page number sent as the page parameter; footer loads increment it and
     * onErrorResponse undoes the increment.
     */
    private int mPage;

    private ImageView ivCursor;
    private LinearLayout ll_left;
    private TextView tv_mall_middle;
    private TextView tv_mall_right;
    private LinearLayout ll_middle;
    private LinearLayout ll_right;
    private TextView tv_mall_type;
    private int bmpW;// 动画图片宽度
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private final String TAG = "ServiceFragment";
    /**
     * Current server status as a string, set to currIndex + 2 on each tab change, so "2", "3" or
     * "4". Row binding and row button clicks read this field at the moment they run, not the
     * status a response was for.
     */
    private String Bids_type = "2";
    /**
     * Status whose rows the response handler last put into listMall; a code-0 response for any
     * other status clears the list and records its own status here.
     */
    private String oldBids_type = "2";

    private ListView listviewMall;
    /**
     * Shared by the adapter, the row click listener and the response handler; it is cleared and
     * refilled in place and never reassigned.
     */
    private List<EntityService> listMall = new ArrayList<EntityService>();
    /**
     * Replaced by a new adapter each time showListViewModeldai runs.
     */
    private UtilCommonAdapter adapter = null;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_service;
    }

    @Override
    public void initView() {
        // Each lookup is used later without a null check, so these ids have to exist in the
        // inflated layout.
        mTopBarTitleTv = byId(R.id.tv_layout_main_top_bar_title);
        mTopBarTitleTv.setText(getResources().getString(R.string.service));

        mCityCategoryll = byId(R.id.ll_fragment_service_city_category);
        mTypeCategoryll = byId(R.id.ll_fragment_service_type_category);
        mSortCategoryll = byId(R.id.ll_fragment_my_service_sort_category);
        ll_left = byId(R.id.ll_left);
        ll_middle = byId(R.id.ll_middle);
        ll_right = byId(R.id.ll_right);

        ivCursor = byId(R.id.iv_activity_want_buy_specification_list_cursor);

        mMyPullLayout = byId(R.id.mpl_fragment_service);
        listviewMall = byId(R.id.listview_fragment_service);
        tv_mall_right = byId(R.id.tv_mall_right);
        tv_mall_type = byId(R.id.tv_mall_type);
        tv_mall_middle = byId(R.id.tv_mall_middle);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume refetches page 1 of the current tab; mPullStatus keeps its last value, but
        // the page-1 check in the response handler clears the list regardless.
        mPage = 1;
        ServiceList(Integer.valueOf(Bids_type));

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible replays the cursor move and refetch for tabs 1 and 2; when currIndex is
        // 0, resumeani matches no case and does nothing.
        if(isVisibleToUser){
            resumeani();
        }
    }

    @Override
    public void initData() {
        initTestData();

        // Needs ivCursor from initView and an attached activity to read the display metrics.
        InitImageView();
    }

    @Override
    public void initEvent() {
        mCityCategoryll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "mCityCategoryll:onclick");
                showCityCategoryPopupWindow();
            }
        });

        mTypeCategoryll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeCategoryPopupWindow();
            }
        });

        mSortCategoryll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortCategoryPopupWindow();
            }
        });
        // The three tab headers share this fragment's onClick, which tells them apart by view id.
        ll_left.setOnClickListener(this);
        ll_middle.setOnClickListener(this);
        ll_right.setOnClickListener(this);

        // The reply is handled later on the main thread, after this method returns, so by then
        // both status fields below already hold "2" and the response is treated as the same
        // status.
        ServiceList(2);
        oldBids_type = "2";
        Bids_type = "2";

        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout source) {
                Log.e("tag", "refresh");
                // Refresh: page 1 and mode 0 make the response replace the list with the first
                // page.
                mPullStatus = 0;
                mPage = 1;
                ServiceList(Integer.valueOf(Bids_type));

            }
        });

        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout source) {
                Log.e("tag", "loadmore");
                // Mode 1 keeps the current rows; mPage is advanced before the request so getParams
                // sends the new page, and onErrorResponse steps it back if the request fails.
                mPullStatus = 1;
                //加载更多
                mPage = mPage + 1;
                ServiceList(Integer.valueOf(Bids_type));

            }
        });

        listviewMall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetialAct.class);
                // position is used directly as an index into listMall.
                intent.putExtra("service_unid", listMall.get(position).getService_unid());
                startActivity(intent);
            }
        });
    }

    /**
     * Appends four city entries, four type entries and three sort entries to the popup lists; each
     * call appends them again.
     */
    public void initTestData() {
        mTestCityData.add("全部");
        mTestCityData.add("苏州");
        mTestCityData.add("上海");
        mTestCityData.add("南京");

        mTestTypeData.add("全部");
        mTestTypeData.add("房屋检测");
        mTestTypeData.add("环境检测");
        mTestTypeData.add("工程监理");

        mTestSortData.add("默认");
        mTestSortData.add("评分");
        mTestSortData.add("服务单数");
    }

    /**
     * 初始化动画
     */
    private void InitImageView() {
        // The bitmap is decoded only to read its width in pixels, which sets both the cursor
        // offset and the tab spacing.
        bmpW= BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();// 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor within one third of the screen: with a 1080-pixel screen and a
        // 60-pixel cursor, (1080 / 3 - 60) / 2 = 150.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // The matrix shifts the bitmap 20 pixels past the centred offset inside the ImageView;
        // later tab moves use TranslateAnimation on the whole view instead.
        matrix.postTranslate(offset+20,0);// 将图片移动到初始位置
        ivCursor.setImageMatrix(matrix);
    }

    /**
     * Toggles the city popup: a header tap while it is showing closes it, otherwise a new content
     * view, adapter and window are built from scratch.
     */
    public void showCityCategoryPopupWindow() {
        // Clearing the field after dismiss keeps this check correct; if the window was dismissed
        // some other way, the field stays set but isShowing() is false, so the else branch still
        // builds a new one.
        if (mCityCategoryPopWindow != null && mCityCategoryPopWindow.isShowing()) {
            mCityCategoryPopWindow.dismiss();
            mCityCategoryPopWindow = null;
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.category_popupwindow,null);
            ListView mCityListView = view.findViewById(R.id.listview_category_popupwindow);
            mTestCityAdapter = new MyAdapter<String>(mActivity, mTestCityData, R.layout.item_category_popwindow_list) {
                @Override
                public void convert(int position, ViewHolder holder, String item) {
                    holder.setText(R.id.tv_item_list_category_popupwindow, item);
                    // Each row's click listener only closes the window and clears the field.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCityCategoryPopWindow != null && mCityCategoryPopWindow.isShowing()) {
                                mCityCategoryPopWindow.dismiss();
                                mCityCategoryPopWindow = null;
                            }
                            }
                    });
                }
            };
            mCityListView.setAdapter(mTestCityAdapter);
            // Width is one third of the screen, truncated to an int (1080 gives 360); the last
            // argument makes the window focusable.
            mCityCategoryPopWindow = new PopupWindow(view, (int)(DisplayUtil.getScreenWidth()*1.0/3), ViewGroup.LayoutParams.WRAP_CONTENT,true);
            // Placed directly below the city header row.
            mCityCategoryPopWindow.showAsDropDown(mCityCategoryll);

            // A touch that reaches the content view itself closes the window; returning false
            // leaves the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mCityCategoryPopWindow != null && mCityCategoryPopWindow.isShowing()) {
                        mCityCategoryPopWindow.dismiss();
                        mCityCategoryPopWindow = null;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Same toggle-and-rebuild pattern as the city popup, using the type list and anchored under
     * the type header.
     */
    public void showTypeCategoryPopupWindow() {
        if (mTypeCategoryPopWindow != null && mTypeCategoryPopWindow.isShowing()) {
            mTypeCategoryPopWindow.dismiss();
            mTypeCategoryPopWindow = null;
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.category_popupwindow,null);
            ListView mTypeListView = view.findViewById(R.id.listview_category_popupwindow);
            mTestTypeAdapter = new MyAdapter<String>(mActivity, mTestTypeData, R.layout.item_category_popwindow_list) {
                @Override
                public void convert(int position, ViewHolder holder, String item) {
                    holder.setText(R.id.tv_item_list_category_popupwindow, item);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mTypeCategoryPopWindow != null && mTypeCategoryPopWindow.isShowing()) {
                                mTypeCategoryPopWindow.dismiss();
                                mTypeCategoryPopWindow = null;
                            }
                        }
                    });
                }
            };
            mTypeListView.setAdapter(mTestTypeAdapter);
            mTypeCategoryPopWindow = new PopupWindow(view, (int)(DisplayUtil.getScreenWidth()*1.0/3), ViewGroup.LayoutParams.WRAP_CONTENT,true);
            mTypeCategoryPopWindow.showAsDropDown(mTypeCategoryll);

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mTypeCategoryPopWindow != null && mTypeCategoryPopWindow.isShowing()) {
                        mTypeCategoryPopWindow.dismiss();
                        mTypeCategoryPopWindow = null;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Same toggle-and-rebuild pattern as the city popup, using the sort list and anchored under
     * the sort header.
     */
    public void showSortCategoryPopupWindow() {
        if (mSortCategoryPopWindow != null && mSortCategoryPopWindow.isShowing()) {
            mSortCategoryPopWindow.dismiss();
            mSortCategoryPopWindow = null;
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.category_popupwindow,null);
            ListView mSortListView = view.findViewById(R.id.listview_category_popupwindow);
            mTestSortAdapter = new MyAdapter<String>(mActivity, mTestSortData, R.layout.item_category_popwindow_list) {
                @Override
                public void convert(int position, ViewHolder holder, String item) {
                    holder.setText(R.id.tv_item_list_category_popupwindow, item);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mSortCategoryPopWindow != null && mSortCategoryPopWindow.isShowing()) {
                                mSortCategoryPopWindow.dismiss();
                                mSortCategoryPopWindow = null;
                            }
                        }
                    });
                }
            };
            mSortListView.setAdapter(mTestSortAdapter);
            mSortCategoryPopWindow = new PopupWindow(view, (int)(DisplayUtil.getScreenWidth()*1.0/3), ViewGroup.LayoutParams.WRAP_CONTENT,true);
            mSortCategoryPopWindow.showAsDropDown(mSortCategoryll);

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mSortCategoryPopWindow != null && mSortCategoryPopWindow.isShowing()) {
                        mSortCategoryPopWindow.dismiss();
                        mSortCategoryPopWindow = null;
                    }
                    return false;
                }
            });
        }
    }



    /**
     * Re-runs the move to the current tab for tabs 1 and 2: resets to page 1 in replace mode,
     * fetches status currIndex + 2, and makes that tab's label blue and the other two gray.
     */
    private void resumeani(){
        // Tab spacing equals one third of the screen: in the earlier example 150 * 2 + 60 = 360,
        // so two is 720.
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        Animation animation = null;
        boolean ifanimation = false;//是否执行动画
        switch (currIndex) {
            case 1:
                animation = new TranslateAnimation(offset, one, 0, 0);
                ifanimation = true;
                currIndex = 1;
                // Middle tab is status 3.
                Bids_type =  currIndex+2+"";
                mPage = 1;
                mPullStatus = 0;
                ServiceList(currIndex+2);
                tv_mall_type.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorGray1));
                tv_mall_middle.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlue));
                tv_mall_right.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorGray1));

                break;
            case 2:
                animation = new TranslateAnimation(offset, two, 0, 0);
                ifanimation = true;
                currIndex = 2;
                // Right tab is status 4.
                Bids_type =  currIndex+2+"";
                mPage = 1;
                mPullStatus = 0;
                ServiceList(currIndex+2);
                tv_mall_type.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorGray1));
                tv_mall_middle.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorGray1));
                tv_mall_right.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlue));


                break;
        }


        // ifanimation is true only when a case built an animation, so animation is non-null here;
        // the move takes 300 ms.
        if (ifanimation) {
            // 执行动画
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivCursor.startAnimation(animation);
        }

    }


    @Override
    public void onClick(View v) {

        // Same spacing as in resumeani; one and two are the second and third tab positions
        // relative to the first.
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        Animation animation = null;
        boolean ifanimation = false;//是否执行动画
        // Reset before the switch, so any tab tap, even on the tab already selected, fetches page
        // 1 and replaces the list.
        mPage = 1;
        mPullStatus = 0;
        switch (v.getId()) {
            case R.id.ll_left:
                if (currIndex == 1) {
                    // Moves from the current tab back to position 0; when already on tab 0, no
                    // animation is built, but the list is still refetched and recoloured.
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    ifanimation = true;
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                    ifanimation = true;
                }
                currIndex = 0;
                // Left tab is status 2.
                Bids_type = currIndex + 2 + "";
                ServiceList(currIndex + 2);
                tv_mall_type.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlue));
                tv_mall_middle.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGray1));
                tv_mall_right.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGray1));

                break;
            case R.id.ll_middle:
                if (currIndex == 0) {
                    // From tab 0 the move starts at offset; from tab 2 it runs back from two to
                    // one.
                    animation = new TranslateAnimation(offset, one, 0, 0);
                    ifanimation = true;
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                    ifanimation = true;
                }
                currIndex = 1;
                Bids_type = currIndex + 2 + "";
                ServiceList(currIndex + 2);
                tv_mall_type.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGray1));
                tv_mall_middle.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlue));
                tv_mall_right.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGray1));

                break;
            case R.id.ll_right:
                if (currIndex == 0) {
                    // From tab 0 the move starts at offset; from tab 1 it runs from one to two.
                    animation = new TranslateAnimation(offset, two, 0, 0);
                    ifanimation = true;
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                    ifanimation = true;
                }
                currIndex = 2;
                Bids_type = currIndex + 2 + "";
                ServiceList(currIndex + 2);
                tv_mall_type.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGray1));
                tv_mall_middle.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGray1));
                tv_mall_right.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlue));

                break;
            default:
                break;
        }

        if (ifanimation) {
            // 执行动画
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivCursor.startAnimation(animation);
        }


    }


    /**
     * Builds a new adapter over listMall with the adapter_dai row layout and attaches it, so the
     * list view is rebound after every response that reaches here.
     */
    private void showListViewModeldai() {
        adapter = new UtilCommonAdapter<EntityService>(
                getActivity(),listMall, R.layout.adapter_dai) {

            @Override
            public void convert(UtilViewHolder holder,
                                final EntityService model) {
                // The row button's visibility, label and target screen all depend on Bids_type,
                // read at bind time for the label and again at click time for the action.
                final TextView tv_cancelorder = holder.getView(R.id.tv_cancel);
                tv_cancelorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Bids_type.equals("2")){

                        }
                        // Status 3: when renzheng_info is 0 the button opens UploadZmAct,
                        // otherwise OrderDetialAct; either screen gets service_unid as a string.
                        if (Bids_type.equals("3")){
                            Intent intent;
                            if (model.getRenzheng_info()==0){
                                intent = new Intent(getActivity(), UploadZmAct.class);
                            }else {
                                intent = new Intent(getActivity(), OrderDetialAct.class);
                            }

                            intent.putExtra("service_unid", model.getService_unid()+"");
                            startActivity(intent);
                        }
                        if (Bids_type.equals("4")){

                            // Status 4: opens UploadAnAct with service_unid and the row's current
                            // service_anli value.
                            Intent intent = new Intent(getActivity(), UploadAnAct.class);
                            intent.putExtra("service_unid", model.getService_unid()+"");
                            intent.putExtra("service_anli", model.getService_anli());
                            startActivity(intent);
                        }

                    }
                });
                holder.setText(R.id.tv_adapter_mall_title, model.getCustomer_nicename());
                holder.setText(R.id.tv_service_title, model.getService_title());
                holder.setText(R.id.tv_time, model.getCreate_time());

                CircleNetworkImage iv_img = holder.getView(R.id.iv_img);
                // The tag holds this row's image URL; the default resource is set first, then
                // setImageUrl hands the URL and the shared MyVariable.sImageLoader to the view.
                iv_img.setTag(model.getCustomer_image());
                iv_img.setDefaultImageResId(R.drawable.defalut_photo);
                if (iv_img.getTag().equals(model.getCustomer_image())) {
                    iv_img.setImageUrl(model.getCustomer_image(), MyVariable.sImageLoader);
                }

                // Labels follow the same split as the click handler: hidden for status 2; for 3
                // one of two labels, chosen by whether renzheng_info is 0; for 4 one of two,
                // chosen by whether service_anli is 0.
                if (Bids_type.equals("2")){
                    tv_cancelorder.setVisibility(View.GONE);
                }
                if (Bids_type.equals("3")){
                    tv_cancelorder.setVisibility(View.VISIBLE);
                    if (model.getRenzheng_info()==0){
                        tv_cancelorder.setText("上传证明");
                    }else {
                        tv_cancelorder.setText("查看证明");
                    }

                }
                if (Bids_type.equals("4")){
                    tv_cancelorder.setVisibility(View.VISIBLE);
                    if (model.getService_anli()==0){
                        tv_cancelorder.setText("生成案例");
                    }else {
                        tv_cancelorder.setText("查看案例");
                    }

                }

            }
        };

        listviewMall.setAdapter(adapter);
    }



    /**
     * Sends one POST for the given status and page. On code 0 the handler merges the data array
     * into listMall and rebinds the list, and every outcome finishes both pull animations.
     */
    private void ServiceList(final int order_status) {
        // The anonymous listeners read fragment fields such as mPage, mPullStatus and oldBids_type
        // when the reply arrives, not when the request is queued.
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=ServiceList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "ServiceList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getInt throws when code is missing or not numeric, which lands in
                            // the catch below with the list untouched.
                            int code = jsonObject.getInt("code");
                            //是否加载成功
                            if (code == 0) {

                                // 切换状态的时候，清空上一个状态的数据，接收新状态的数据
                                if (oldBids_type.equals("" + order_status)) {

                                    // Same status: only a pull-to-refresh (mPullStatus 0) replaces
                                    // the list; a footer load (mPullStatus 1) appends the new page
                                    // to it.
                                    if (mPullStatus == 0) {
                                        listMall.clear();
                                    }

                                } else {

                                    // A new status takes over: record it and drop the previous
                                    // status's rows, whatever mPullStatus is.
                                    oldBids_type = "" + order_status;
                                    listMall.clear();

                                }

                                // Page 1 always starts from an empty list. Example: a footer load
                                // for page 2 of the same status with mode 1 clears nothing and
                                // appends; a refresh, tab tap or resume on page 1 clears.
                                if (mPage == 1) {
                                    listMall.clear();
                                }

                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                // Each field is read with getString/getInt, which throw when a key
                                // is missing. One bad item stops the loop, leaving the earlier
                                // items of this page in listMall without a new adapter; the catch
                                // below still finishes the pull animations.
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    EntityService mall = new EntityService();
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);

                                    mall.setService_unid(jsonObjectModel.getString("service_unid"));
                                    mall.setCustomer_id(jsonObjectModel.getString("customer_id"));
                                    mall.setCustomer_image(jsonObjectModel.getString("customer_image"));
                                    mall.setCustomer_nicename(jsonObjectModel.getString("customer_nicename"));
                                    mall.setService_status(jsonObjectModel.getInt("service_status"));
                                    mall.setService_price(jsonObjectModel.getString("service_price"));
                                    mall.setService_title(jsonObjectModel.getString("service_title"));
                                    mall.setCreate_time(jsonObjectModel.getString("create_time"));
                                    mall.setService_judgement(jsonObjectModel.getString("service_judgement"));
                                    mall.setService_anli(jsonObjectModel.getInt("service_anli"));
                                    mall.setRenzheng_info(jsonObjectModel.getInt("renzheng_info"));


                                    listMall.add(mall);

                                }
                                // A new adapter is attached even when the data array is empty.
                                showListViewModeldai();


                                // Both finish calls are made on every path, so neither the header
                                // animation nor the footer animation is left running whichever
                                // pull started the request.
                                mMyPullLayout.onHeaderRefreshFinish();
                                mMyPullLayout.onFooterLoadFinish();


                            } else {
                                // 没有加载到数据，停止刷新和加载更多动画
                                mMyPullLayout.onHeaderRefreshFinish();
                                mMyPullLayout.onFooterLoadFinish();
                                // 切换状态的时候，显示空列表
                                if (oldBids_type.equals("" + order_status)) {
                                    if (mPage == 1) {
                                        listMall.clear();
                                        showListViewModeldai();
                                    }
                                } else {
                                    oldBids_type = "" + order_status;
                                    listMall.clear();
                                    showListViewModeldai();

                                }

                            }


                        } catch (JSONException e) {
                            // A missing code key ends here with listMall untouched; a missing data
                            // key ends here after the clears above, with no new adapter attached.
                            e.printStackTrace();
                            mMyPullLayout.onHeaderRefreshFinish();
                            mMyPullLayout.onFooterLoadFinish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // listMall and the adapter are left as they were; the pull is finished, and a
                // failed footer load asks for the same page next time.
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
                // The decrement is skipped on page 1, so mPage never drops below 1.
                if (mPage > 1) {
                    mPage--;
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Called when the request body is built, so mPage is read at that point, after any
                // increment made by the footer listener.
                Map<String, String> map = new HashMap<String, String>();
                // user_id is left out when no user is stored in MyVariable.
                if (MyVariable.sUserBean!=null){
                    map.put("user_id", MyVariable.sUserBean.getId() + "");
                }

                // status is the captured order_status argument, not the Bids_type field.
                map.put("status", order_status+"");
                map.put("page", mPage+"");

                Log.e("tag",map.toString());


                // The map returned by ApiUtil.encryptParams, not the plain map, is what gets
                // posted.
                return ApiUtil.encryptParams(map);
            }

        };

        // Queued on the shared request queue; the response and error listeners run later on the
        // main thread.
        MyVariable.sRequestQueue.add(request);
    }
}
