/*
 * Lets the user pick up to two card images in a grid whose last cell is a camera drawable Uri that
 * serves as the add tile. Tapping the grid opens ActivitySelectPicture for a result under request
 * 103, after storage and camera permissions are granted on API 23 and above. onActivityResult
 * merges the returned paths into listImageUrl and hands the list to the adapter. Save drops the
 * camera Uri and returns the rest under EXTRA_RESULT.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.AdapterImageGridString;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.utils.UtilDisplay;

import java.util.ArrayList;

public class CardImguploadAct extends BaseActivity{
        private ImageView iv_back;
        private TextView tv_save;
        private GridView gridView;
        private ArrayList<String> listImageUrl = new ArrayList<String>(); // 显示在gridview上面的Url路径
        private ArrayList<String> listImageUrlcopy = new ArrayList<String>(); // 新选择的图片Url路径

        private AdapterImageGridString adapter;
        // 扩展属性
        private int to_imageview = 102;
        /**
         * Request code used for every picker launch in this class; its result goes through the
         * merge in onActivityResult.
         */
        private int to_camera = 103;
        /**
         * Uri string of the camera drawable. It is put in the list as a grid cell and removed
         * again before results are returned.
         */
        private String cameraUrl;
public static final String EXTRA_RESULT = "select_result";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_card_imgupload;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//当和摄像头交互返回后，将会在这里看到效果。
        //在流中，通过拍照，获取到的数据返回
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == to_camera && resultCode == RESULT_OK) {
            listImageUrlcopy=data.getStringArrayListExtra(EXTRA_RESULT);
            // Drops the last entry, which is the camera tile whenever fewer than two images are
            // shown. A result arriving while the list is empty would throw here.
            listImageUrl.remove(listImageUrl.size() - 1);
            if(listImageUrl.size()==0){ //判读当前数据大小，是否等于0，。等于0，那就是等于新清单
                Log.e("tag","size0");
                listImageUrl=listImageUrlcopy;
            }else{ //不等于0，那就应该将新数据加入旧数据中
                // Two new images replace the old ones outright, because two is the picker's
                // maximum. Fewer are appended instead.
                if(listImageUrlcopy.size()==2){ //如果两次数据等于2了。就不用加了
                    listImageUrl=listImageUrlcopy;
                }else{
                    listImageUrl.addAll(listImageUrlcopy);
                }

            }
            // A single image gets the camera tile back, while two do not. Starting from [cam],
            // picking a gives [a, cam]; then picking b removes cam, appends it and leaves [a, b]
            // with no add tile.
            if(listImageUrl.size()==1){
                listImageUrl.add(cameraUrl);
            }
            adapter.setData(listImageUrl);
        } else if (requestCode == to_imageview && resultCode == RESULT_OK) {
            listImageUrl =data.getStringArrayListExtra("images");
            adapter.setData(listImageUrl);
        }
    }

    @Override
    public void initView() {

        gridView = findViewById(R.id.gv_activity_question);
        tv_save=byId(R.id.tv_save);
        iv_back=byId(R.id.iv_back);
    }



    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 将listImageUrl中的图片作为结果返回，相机图标不是选中的图片。
                listImageUrl.remove(cameraUrl);


                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRA_RESULT, listImageUrl);
                CardImguploadAct.this.setResult(RESULT_OK, intent);
                CardImguploadAct.this.finish();
            }
        });

        getResources().getDrawable(
                R.drawable.cam3x);
        Uri uri = Uri
                .parse("android.resource://"
                        + getResources().getResourcePackageName(
                        R.drawable.cam3x) + "/"
                        + getResources().getResourceTypeName(R.drawable.cam3x) + "/"
                        + getResources().getResourceEntryName(R.drawable.cam3x));
        cameraUrl = uri.toString();
        listImageUrl.add(cameraUrl);

        adapter = new AdapterImageGridString(this);
        adapter.setData(listImageUrl);
        // Item size and column width are half the screen width less 60 px; a 1080 px wide screen
        // gives 480 px.
        adapter.setItemSize(UtilDisplay.screenWidth / 2 - 60);
        gridView.setColumnWidth(UtilDisplay.screenWidth / 2 - 60);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (Build.VERSION.SDK_INT >= 23) {
                    // Either missing permission requests both together under request code 2, and
                    // that tap opens nothing.
                    if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) mContext,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA},
                                2);
                    } else if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) mContext,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA},
                                2);
                    } else {
                        // 以下步骤，当前已经有权限了。



                        if (position == listImageUrl.size() - 1) {
                            Intent intent = new Intent(CardImguploadAct.this, ActivitySelectPicture.class);
                            intent.putExtra("show_camera", true);
                            intent.putExtra("max_select_count", 2);
                            intent.putExtra("select_count_mode", 1);
                            startActivityForResult(intent, to_camera);
                        }

                    }
                } else {
                    // 以下步骤，当前已经有权限了。

                    if (position == listImageUrl.size() - 1) {
                        Intent intent = new Intent(CardImguploadAct.this, ActivitySelectPicture.class);
                        intent.putExtra("show_camera", true);
                        intent.putExtra("max_select_count", 2);
                        intent.putExtra("select_count_mode", 1);
                        startActivityForResult(intent, to_camera);
                    } else {
                        Intent intent = new Intent(CardImguploadAct.this, ActivitySelectPicture.class);
                        intent.putExtra("show_camera", true);
                        intent.putExtra("max_select_count", 2);
                        intent.putExtra("select_count_mode", 1);
                        startActivityForResult(intent, to_camera);

                    }


                }

            }
        });
     }
}
