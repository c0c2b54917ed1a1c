/*
 * Shows the user's superior orders as four swipeable pages: pending payment, pending shipment,
 * pending receipt and completed. Each page has a tab header whose title turns blue and whose
 * underline appears when that page is current. initView binds the header views. initData inflates
 * one page per status, hands the pages to the pager adapter and highlights the tab at
 * mCurrentPosition. initEvent makes each tab tap move the pager. Every page change, whether from a
 * tap or a swipe, comes back through onPageSelected into setCurrentStyle, so mCurrentPosition and
 * the highlighted tab stay in step with the pager.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.MyPagerAdapter;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.SuperiorBean;
import com.valsavik.steven.houseinspector.bean.SuperiorOrderBean;
import com.valsavik.steven.houseinspector.widget.MyPullLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 上级订货订单页面
 */

public class SuperiorOrderActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;
    private TextView mTopTitleTv;

    /**
     * Tab headers for the four statuses. Index 0 to 3 is no-paid, wait-send, wait-receipt,
     * completed, which matches the pager positions used in initEvent and setCurrentStyle.
     */
    private RelativeLayout mNoPaidRl, mWaitSendRl, mWaitReceiptRl, mCompletedRl;
    private TextView mNoPaidTitleTv, mWaitSendTitleTv, mWaitReceiptTitleTv, mCompletedTitleTv;
    private View mNoPaidUnderLine, mWaitSendUnderLine, mWaitReceiptUnderLine, mCompletedUnderLine;

    private ViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Pages handed to MyPagerAdapter. The order of this list defines the pager positions, so it
     * must stay aligned with the tab indices 0 to 3.
     */
    private List<View> mViewList = new ArrayList<>();

    /**
     * Each page is a separate inflation of the same layout, so the same view ids resolve to
     * distinct widgets on each page.
     */
    private View mNoPaidOrderView, mWaitSendOrderView, mWaitReceiptOrderView, mCompletedOrderView;

    /**
     * Pull layout and list of each page. They are looked up from that page's own inflated root,
     * not from the activity through byId.
     */
    private MyPullLayout mNoPaidOrderMpl, mWaitSendOrderMpl, mWaitReceiptOrderMpl, mCompletedOrderMpl;
    private ListView mNoPaidOrderListView, mWaitSendOrderListView, mWaitReceiptOrderListView, mCompletedOrderListView;
    private List<SuperiorOrderBean> mNoPaidOrderList = new ArrayList<>();
    private int mNoPaidOrderState = 0;
    private int mNoPaidOrderPage = 1;
    private MyAdapter<SuperiorBean> mNoPaidOrderAdapter;

    private List<SuperiorOrderBean> mWaitSendOrderList = new ArrayList<>();
    private int mWaitSendOrderState = 0;
    private int mWaitSendOrderPage = 1;
    private MyAdapter<SuperiorBean> mWaitSendOrderAdapter;

    private List<SuperiorOrderBean> mWaitReceiptOrderList = new ArrayList<>();
    private int mWaitReceiptOrderState = 0;
    private int mWaitReceiptOrderPage = 1;
    private MyAdapter<SuperiorBean> mWaitReceiptOrderAdapter;

    private List<SuperiorOrderBean> mCompletedOrderList = new ArrayList<>();
    private int mCompletedOrderState = 0;
    private int mCompletedOrderPage = 1;
    private MyAdapter<SuperiorBean> mCompletedOrderAdapter;

    /**
     * Index of the selected page. It starts at 0, so the first tab is highlighted before any page
     * change happens, and onPageSelected keeps it updated afterwards.
     */
    private int mCurrentPosition = 0;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_superior_order;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopTitleTv.setText(getString(R.string.my_superior_order));

        mNoPaidRl = byId(R.id.rl_activity_superior_order_no_paid);
        mNoPaidTitleTv = byId(R.id.tv_activity_superior_order_no_paid_title);
        mNoPaidUnderLine = byId(R.id.view_activity_superior_order_no_paid_underline);

        mWaitSendRl = byId(R.id.rl_activity_superior_order_wait_send);
        mWaitSendTitleTv = byId(R.id.tv_activity_superior_order_wait_send_title);
        mWaitSendUnderLine = byId(R.id.view_activity_superior_order_wait_send_underline);

        mWaitReceiptRl = byId(R.id.rl_activity_superior_wait_receipt);
        mWaitReceiptTitleTv = byId(R.id.tv_activity_superior_order_wait_receipt_title);
        mWaitReceiptUnderLine = byId(R.id.view_activity_superior_order_wait_receipt_underline);

        mCompletedRl = byId(R.id.rl_activity_superior_order_completed);
        mCompletedTitleTv = byId(R.id.tv_activity_superior_order_completed_title);
        mCompletedUnderLine = byId(R.id.view_activity_superior_order_completed_underline);

        mViewPager = byId(R.id.vp_activity_superior_order);
    }

    /**
     * Relies on initView having already bound the title and underline views, because its first
     * step styles them. It then builds the four pages in pager order.
     */
    @Override
    public void initData() {
        //设置默认
        setCurrentStyle(mCurrentPosition);

        initNoPaidOrderView();
        initWaitSendOrderView();
        initWaitReceiptOrderView();
        initCompletedOrderView();

        // The order of these add calls fixes pages 0 to 3. Reordering them would pair each tab
        // with the wrong page.
        mViewList.add(mNoPaidOrderView);
        mViewList.add(mWaitSendOrderView);
        mViewList.add(mWaitReceiptOrderView);
        mViewList.add(mCompletedOrderView);
        mPagerAdapter = new MyPagerAdapter(mViewList);
        mViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {//点击返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mNoPaidRl.setOnClickListener(new View.OnClickListener() {//点击待付款
            @Override
            public void onClick(View view) {
                // Only moves the pager. The tab styling is changed afterwards by onPageSelected,
                // not here.
                mViewPager.setCurrentItem(0);
            }
        });

        mWaitSendRl.setOnClickListener(new View.OnClickListener() {//点击待发货
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(1);
            }
        });

        mWaitReceiptRl.setOnClickListener(new View.OnClickListener() {//点击待收货
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(2);
            }
        });

        mCompletedRl.setOnClickListener(new View.OnClickListener() {//点击已完成
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(3);
            }
        });

        // The one place where a selection change is reflected in the header. Both swipes and tab
        // taps reach onPageSelected.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                setCurrentStyle(mCurrentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public void initNoPaidOrderView() { //初始化待付款订单的视图
        // Inflated with a null root, so no parent layout params are resolved here. findViewById is
        // called on this page root, so each page gets its own pull layout and list.
        mNoPaidOrderView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_superior_order_page, null);
        mNoPaidOrderMpl = mNoPaidOrderView.findViewById(R.id.mpl_item_activity_superior_order_page);
        mNoPaidOrderListView = mNoPaidOrderView.findViewById(R.id.listview_activity_superior_order_page);
    }

    public void initWaitSendOrderView() { //初始化待发货订单的视图
        mWaitSendOrderView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_superior_order_page, null);
        mWaitSendOrderMpl = mWaitSendOrderView.findViewById(R.id.mpl_item_activity_superior_order_page);
        mWaitSendOrderListView = mWaitSendOrderView.findViewById(R.id.listview_activity_superior_order_page);
    }

    public void initWaitReceiptOrderView() { //初始化待收货订单的视图
        mWaitReceiptOrderView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_superior_order_page, null);
        mWaitReceiptOrderMpl = mWaitReceiptOrderView.findViewById(R.id.mpl_item_activity_superior_order_page);
        mWaitReceiptOrderListView = mWaitReceiptOrderView.findViewById(R.id.listview_activity_superior_order_page);
    }

    public void initCompletedOrderView() { //初始化已完成订单的视图
        mCompletedOrderView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_superior_order_page, null);
        mCompletedOrderMpl = mCompletedOrderView.findViewById(R.id.mpl_item_activity_superior_order_page);
        mCompletedOrderListView = mCompletedOrderView.findViewById(R.id.listview_activity_superior_order_page);
    }

    /**
     * Resets all four tabs to the unselected look: dark title and underline gone. setCurrentStyle
     * calls this first and then highlights a single tab on top of it.
     */
    public void setDefaultStyle() {//设置默认样式
        mNoPaidTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark1));
        mNoPaidUnderLine.setVisibility(View.GONE);
        mWaitSendTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark1));
        mWaitSendUnderLine.setVisibility(View.GONE);
        mWaitReceiptTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark1));
        mWaitReceiptUnderLine.setVisibility(View.GONE);
        mCompletedTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorDark1));
        mCompletedUnderLine.setVisibility(View.GONE);
    }

    /**
     * Highlights the tab for a page index. Each case first resets every tab, then turns one title
     * blue and shows its underline. Example: position 2 leaves only the wait-receipt title blue.
     * An index outside 0 to 3 matches no case and leaves the header unchanged.
     */
    public void setCurrentStyle(int currentPagePosition) {//设置当前的样式
        switch (currentPagePosition) {
            case 0:
                setDefaultStyle();
                mNoPaidTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                mNoPaidUnderLine.setVisibility(View.VISIBLE);
                break;

            case 1:
                setDefaultStyle();
                mWaitSendTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                mWaitSendUnderLine.setVisibility(View.VISIBLE);
                break;

            case 2:
                setDefaultStyle();
                mWaitReceiptTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                mWaitReceiptUnderLine.setVisibility(View.VISIBLE);
                break;

            case 3:
                setDefaultStyle();
                mCompletedTitleTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                mCompletedUnderLine.setVisibility(View.VISIBLE);
                break;
        }
    }
}
