/*
 * Shows the about screen. getContentViewId supplies its layout, and initView sets the title bar
 * text and shows the version from MyApplication.sVersionName. initEvent closes the screen when the
 * back bar is tapped.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.global.MyApplication;

/**
 * 关于我们
 */

public class AboutUsAct extends BaseActivity {

	private TextView mTopBarTitleTv;
	private LinearLayout ll_layout_back_top_bar;
	private TextView tv_versionname;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_about_us;
	}

	@Override
	public void initView() {
		mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
		mTopBarTitleTv.setText("关于我们");
		ll_layout_back_top_bar=byId(R.id.ll_layout_back_top_bar);
		tv_versionname = byId(R.id.tv_versionname);
		// The stored version name gets a "v" prefix, so a version name of "1.2" shows as "v1.2".
		tv_versionname.setText("v"+MyApplication.sVersionName);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		// The whole back bar container takes the tap, not just an icon in it, and finish() returns
		// to the previous screen.
		ll_layout_back_top_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
