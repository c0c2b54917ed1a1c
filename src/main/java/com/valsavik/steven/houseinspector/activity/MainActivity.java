/*
 * Hosts five fragments in a ViewPager and keeps a custom bottom tab bar and the status bar in step
 * with the current page. initView finds the pager and tab bar and lets content draw under the
 * status bar. initData builds the fragment list in page order and attaches it through the pager
 * adapter. initEvent links the two views both ways: page changes restyle the tabs and status bar,
 * and tab clicks move the pager. initData and initEvent both use the views that initView looks up,
 * so initView has to run first.
 */
package com.valsavik.steven.houseinspector.activity;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.MyFragmentPagerAdapter;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.fragment.JianliFragment;
import com.valsavik.steven.houseinspector.fragment.KnowledgeFragment;
import com.valsavik.steven.houseinspector.fragment.MyFragment;
import com.valsavik.steven.houseinspector.fragment.ServiceFragment;
import com.valsavik.steven.houseinspector.fragment.SuperiorFragment;
import com.valsavik.steven.houseinspector.widget.MainTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private MainTabLayout mMainTabLayout;
    private ViewPager mViewPager;

    private MyFragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * List order fixes the page indices: 0 is KnowledgeFragment and 4 is MyFragment, so the
     * position check in onPageSelected depends on MyFragment staying fifth.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        // LAYOUT_FULLSCREEN lets the layout extend behind the status bar while the bar itself
        // stays visible.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        mViewPager = byId(R.id.vp_activity_main);
        mMainTabLayout = byId(R.id.mtl_activity_main);
    }

    @Override
    public void initData() {
        // Starts the tab bar on style 0 to match the pager's first page, because no page-selected
        // callback runs for the initial page.
        mMainTabLayout.setCurrentStyle(0);

        mFragmentList.add(new KnowledgeFragment());
        mFragmentList.add(new ServiceFragment());
        mFragmentList.add(new SuperiorFragment());
        mFragmentList.add(new JianliFragment());
        mFragmentList.add(new MyFragment());
        mFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mFragmentPagerAdapter);
    }

    @Override
    public void initEvent() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The fifth page gets the flags without LIGHT_STATUS_BAR, so status-bar icons keep
                // their default light colour; every other page switches them to dark.
                if (position == 4) {
                    // LIGHT_STATUS_BAR needs API 23, so older devices skip both branches and keep
                    // the flags set in initView.
                    if (Build.VERSION.SDK_INT >= 23) {
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // setSystemUiVisibility replaces the whole flag set, so LAYOUT_FULLSCREEN
                        // is repeated here; without it the content would drop below the status
                        // bar.
                        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        getWindow().getDecorView().setSystemUiVisibility(flags);
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                }
                mMainTabLayout.setCurrentStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mMainTabLayout.setmOnTabItemClickListener(new MainTabLayout.OnTabItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tab bar is not restyled directly here; setCurrentItem fires onPageSelected
                // when the page changes, and that updates both the tab style and the status bar.
                mViewPager.setCurrentItem(position);
            }
        });
    }
}
