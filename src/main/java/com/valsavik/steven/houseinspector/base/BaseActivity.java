/*
 * Base class for the app's activities that fixes their start-up order. onCreate stores the
 * context, the application and ActivityUtil singletons and an inflater, and registers the
 * activity. It then calls initInstanceState, beforeSetContentView, setContentView with the
 * subclass's layout id, initView, initData, initEvent and setSystemUi, in that order. onDestroy
 * unregisters the activity.
 */
package com.valsavik.steven.houseinspector.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.global.MyApplication;
import com.valsavik.steven.houseinspector.utils.ActivityUtil;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    protected Context mContext;
    protected MyApplication mApp;
    protected ActivityUtil mActivityUtil;
    protected LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = MyApplication.getInstance();
        mActivityUtil = ActivityUtil.getInstance();
        // Paired with removeActivity in onDestroy, so the activity stays registered for its whole
        // life.
        mActivityUtil.addActivity(this);
        mInflater = LayoutInflater.from(this);
        initInstanceState(savedInstanceState);
        beforeSetContentView();
        setContentView(getContentViewId());
        // Runs after setContentView so that byId can find the layout's views.
        initView();
        initData();
        initEvent();
        setSystemUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityUtil.removeActivity(this);
    }

    protected void setSystemUi() {
        //设置系统样式颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version check.
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorBlue2));
        }
    }

    protected void initInstanceState(Bundle savedInstanceState) {

    }

    protected void beforeSetContentView() {

    }

    protected abstract int getContentViewId();

    /**
     * The cast is unchecked, so asking for the wrong T fails where the result is used.
     */
    protected <T extends View> T byId(int viewId) {
        return (T) findViewById(viewId);
    }

}
