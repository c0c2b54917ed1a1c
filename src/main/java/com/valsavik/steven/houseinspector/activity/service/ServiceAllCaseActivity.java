/*
 * Shows the "all cases" screen under a shared back top bar whose title is set from a string
 * resource. The only behaviour is closing the screen from the back bar.
 */
package com.valsavik.steven.houseinspector.activity.service;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;

public class ServiceAllCaseActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_service_all_case;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);

        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.all_case));
    }

    @Override
    public void initData() {
        // The back handler is bound in initData, and initEvent is left empty. The binding relies
        // on initView having already found the view.
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initEvent() {
    
    }
    
    
}
