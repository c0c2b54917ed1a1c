/*
 * Shows the order-submission layout with only a back control bound, which closes the screen.
 */
package com.valsavik.steven.houseinspector.activity.service;

import android.view.View;
import android.widget.LinearLayout;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;

public class ServiceSubmitOrderActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_service_submit_order;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
    }

    @Override
    public void initData() {
        
    }

    @Override
    public void initEvent() {
        // The bar was found in initView, so initEvent must run after it.
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }
}
