/*
 * Each setViewUrls call builds a fresh NetworkImageView page for each URL, in list order, and
 * installs a new MyPagerAdapter on the inner ViewPager, replacing any earlier pages. Images load
 * through the global ImageLoader held in MyVariable.
 */
package com.valsavik.steven.houseinspector.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.valsavik.steven.houseinspector.adapter.MyPagerAdapter;
import com.valsavik.steven.houseinspector.global.MyVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：setViewUrls 给出的每张图（绝对地址，Volley 加载）一页，左右滑动切换。
 */
public class BannerLayout extends FrameLayout {

    private final ViewPager mViewPager;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewUrls(List<String> urls) {
        List<View> pages = new ArrayList<>();
        for (String url : urls) {
            NetworkImageView image = new NetworkImageView(getContext());
            // CENTER_CROP fills each page and crops whichever side overflows.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageUrl(url, MyVariable.sImageLoader);
            pages.add(image);
        }
        // An empty list gives an adapter with no pages.
        mViewPager.setAdapter(new MyPagerAdapter(pages));
    }
}
