/*
 * Shows a service detail screen with a blurred copy of the default photo as the header background,
 * plus a back control that closes the screen.
 */
package com.valsavik.steven.houseinspector.activity.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.utils.ImageUtil;

public class ServiceDetailActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;
    private ImageView mBlurHeadPhotoIv;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_service_detail;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_activity_service_detail_back);
        mBlurHeadPhotoIv = byId(R.id.iv_activity_service_detail_blur_head_photo);

        // The default photo is decoded from resources and passed through ImageUtil.blurBitmap each
        // time initView runs. Only the blurred result is shown.
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defalut_photo);
        mBlurHeadPhotoIv.setImageBitmap(ImageUtil.blurBitmap(mBitmap));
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
