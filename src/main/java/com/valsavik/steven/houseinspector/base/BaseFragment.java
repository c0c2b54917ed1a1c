package com.valsavik.steven.houseinspector.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for the tab fragments. The layout is inflated once per instance and initView, initData,
 * initEvent run once in that order, as in BaseActivity; when the ViewPager asks for the view
 * again the same root comes back, so initData (which may register on EventBus) never reruns.
 */
public abstract class BaseFragment extends Fragment implements BaseView {
    protected Activity mActivity;
    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getInflateViewId(), container, false);
            initView();
            initData();
            initEvent();
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    protected abstract int getInflateViewId();

    /**
     * Looks in the inflated layout; an id not in it gives null.
     */
    protected <V extends View> V byId(int viewId) {
        return (V) mRootView.findViewById(viewId);
    }
}
