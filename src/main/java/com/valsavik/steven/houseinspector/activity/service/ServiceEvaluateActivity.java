/*
 * Shows the evaluation screen under the shared back top bar, titled from a string resource. The
 * back bar is the only control that gets a handler.
 */
package com.valsavik.steven.houseinspector.activity.service;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;

public class ServiceEvaluateActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_service_evaluate;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);

        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        // The title comes from a string resource, so it follows the device locale.
        mTopBarTitleTv.setText(getString(R.string.evaluate));

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

}
