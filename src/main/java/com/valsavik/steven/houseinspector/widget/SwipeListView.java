/*
 * Touch logic is split between interception and handling. The press is recorded in
 * onInterceptTouchEvent, and startSwipe flips mSwiping once the movement is clearly horizontal.
 * From then on onTouchEvent scrolls the pressed row and feeds ListView a cancel event. Releasing
 * either leaves the row open and records it as mPreItemView, or closes it through hiddenRight.
 */
package com.valsavik.steven.houseinspector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可左滑的 ListView：每行是横向 LinearLayout，左侧占满整行，右侧（删除）宽 getRightViewWidth()
 * 排在屏幕外；左滑行超过右侧一半宽度松手即展开（行 scrollX = 右侧宽度），否则收回。
 * mPreItemView 是当前展开的行，按下别的行时先把它收回。
 */
public class SwipeListView extends ListView {

    /**
     * Holds the row that is open right now; it is set when a swipe releases past half width and
     * cleared by hiddenRight.
     */
    public View mPreItemView;
    private View mTouchView;
    private final int mRightViewWidth, mTouchSlop;
    private float mDownX, mDownY;
    private int mStartScroll;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    public void hiddenRight(View view) {
        if (view != null) view.scrollTo(0, 0);
        if (view == mPreItemView) mPreItemView = null;
    }

    // ViewGroup 总先把 ACTION_DOWN 交给这里，所以按下的处理只放在这里
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            // getChildAt indexes visible rows only, so the adapter position is offset by the first
            // visible one: position 12 with first visible 10 is child 2.
            mTouchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            mStartScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
            // Pressing the row that is already open keeps it open, and its scroll becomes
            // mStartScroll, so dragging right can close it.
            if (mPreItemView != null && mPreItemView != mTouchView) hiddenRight(mPreItemView);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    // 横向移动超过 touchSlop 且大于纵向移动时开始滑动该行
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
        // mSwiping becomes true only when mTouchView is non-null, so onTouchEvent can scroll
        // mTouchView without checking it.
        if (!mSwiping && mTouchView != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events can reach here without passing onInterceptTouchEvent once this list is the touch
        // target, so MOVE checks startSwipe again.
        if (mSwiping || (ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev))) {
            // The scroll is clamped to [0, width]. Example: width 240px (80dp at density 3), an
            // open row starting at 240, and a finger moved 100px right give 140; that is above
            // 120, so on release the row stays open.
            int x = Math.max(0, Math.min(mRightViewWidth, mStartScroll - (int) (ev.getX() - mDownX)));
            mTouchView.scrollTo(x, 0);
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mSwiping = false;
                if (x > mRightViewWidth / 2) {
                    mTouchView.scrollTo(mRightViewWidth, 0);
                    mPreItemView = mTouchView;
                } else {
                    hiddenRight(mTouchView);
                }
            }
            // 让 ListView 取消它自己的按下、长按状态
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
