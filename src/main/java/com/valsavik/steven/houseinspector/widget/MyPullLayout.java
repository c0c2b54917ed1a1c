/*
 * Touch handling is a small state machine. In IDLE, a vertical move past the touch slop picks
 * PULL_DOWN or PULL_UP through pullMode. The layout then intercepts the gesture and scrolls itself
 * by half the finger travel. Releasing past the bar height enters REFRESHING or LOADING and calls
 * the listener. Those states last until the caller invokes the matching finish method, which
 * resets the scroll.
 */
package com.valsavik.steven.houseinspector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：XML 里只包一个内容子 View（ListView、GridView 或 ScrollView），
 * 头部和底部由代码加入。头部藏在上方（负的 topMargin），底部在内容下方，拉动时整体滚动露出。
 * 拉动距离取手指移动的一半，超过头部高度（60dp）松手即触发，直到 onXxxFinish 才收回。
 */
public class MyPullLayout extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(MyPullLayout view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(MyPullLayout view);
    }

    /**
     * While the state is REFRESHING or LOADING, onInterceptTouchEvent returns false, so the
     * content keeps receiving touches but no new pull can start.
     */
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private final int mBarHeight, mTouchSlop;
    private TextView mHeaderTv, mFooterTv;
    private View mContent;
    private int mState = IDLE;
    private float mDownY;
    private boolean mEnableRefresh = true, mEnableLoad = true;
    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterLoadListener mFooterListener;

    public MyPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // One value serves as the height of both bars and as the release threshold; at density 2
        // it is 120px.
        mBarHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated content must be child 0. The header is then inserted before it, and its
        // negative top margin places it just above the visible area. reset() runs last because it
        // writes to both bars.
        mContent = getChildAt(0);
        mHeaderTv = newBar();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
        lp.topMargin = -mBarHeight;
        addView(mHeaderTv, 0, lp);
        mFooterTv = newBar();
        addView(mFooterTv, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
        reset();
    }

    private TextView newBar() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff999999);
        return tv;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mFooterListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoad(boolean enable) {
        mEnableLoad = enable;
    }

    /**
     * Acts only in the matching state, so calling the wrong finish method, or calling one twice,
     * does nothing.
     */
    public void onHeaderRefreshFinish() {
        if (mState == REFRESHING) reset();
    }

    public void onFooterLoadFinish() {
        if (mState == LOADING) reset();
    }

    private void reset() {
        mState = IDLE;
        mHeaderTv.setText("下拉刷新");
        mFooterTv.setText("上拉加载更多");
        scrollTo(0, 0);
    }

    // 按手指移动方向判断能否开始拉动：下拉要求内容已在顶部，上拉要求已在底部，且设置了对应的监听
    private int pullMode(float dy) {
        if (mState != IDLE || mContent == null) return IDLE;
        // canScrollVertically(-1) being false means the content is already at its top; pulls are
        // also refused when disabled or when no listener is set.
        if (dy > mTouchSlop && mEnableRefresh && mHeaderListener != null && !mContent.canScrollVertically(-1)) return PULL_DOWN;
        if (dy < -mTouchSlop && mEnableLoad && mFooterListener != null && !mContent.canScrollVertically(1)) return PULL_UP;
        return IDLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A new press records the start point and clears a pull state left over from a gesture
        // whose release never arrived.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            if (mState == PULL_DOWN || mState == PULL_UP) reset();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mState == IDLE) {
            mState = pullMode(ev.getY() - mDownY);
        }
        // True only while pulling, so taps and the content's own scrolling pass through untouched
        // otherwise.
        return mState == PULL_DOWN || mState == PULL_UP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // dy is computed before the switch. ACTION_DOWN then overwrites mDownY, which covers
        // events that reach this method without passing interception.
        float dy = ev.getY() - mDownY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == IDLE) mState = pullMode(dy);
                if (mState == PULL_DOWN) {
                    // Example at density 2: a 150px drag scrolls to -75, which is below the 120px
                    // threshold; a 240px drag reaches -120 and shows the release text. max(0, …)
                    // keeps the view from scrolling the other way when the finger moves back above
                    // its start.
                    scrollTo(0, (int) -Math.max(0, dy / 2));
                    mHeaderTv.setText(dy / 2 >= mBarHeight ? "松开刷新" : "下拉刷新");
                } else if (mState == PULL_UP) {
                    scrollTo(0, (int) Math.max(0, -dy / 2));
                    mFooterTv.setText(-dy / 2 >= mBarHeight ? "松开加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP past the threshold commits; ACTION_CANCEL always falls through to
                // reset. Scrolling by exactly the bar height keeps the header fully visible during
                // the refresh.
                if (mState == PULL_DOWN && dy / 2 >= mBarHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                    mState = REFRESHING;
                    mHeaderTv.setText("刷新中");
                    scrollTo(0, -mBarHeight);
                    if (mHeaderListener != null) mHeaderListener.onHeaderRefresh(this);
                } else if (mState == PULL_UP && -dy / 2 >= mBarHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                    mState = LOADING;
                    mFooterTv.setText("加载中");
                    scrollTo(0, mBarHeight);
                    if (mFooterListener != null) mFooterListener.onFooterLoad(this);
                } else if (mState == PULL_DOWN || mState == PULL_UP) {
                    reset();
                }
                return true;
        }
        // Returning true for every other action keeps the rest of the gesture coming to this
        // layout.
        return true;
    }
}
