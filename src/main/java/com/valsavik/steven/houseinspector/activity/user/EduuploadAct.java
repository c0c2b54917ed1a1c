/*
 * Lets the user pick up to three images in a grid and returns their URI strings to the caller.
 * listImageUrl holds the picked images and, while fewer than three are picked, a trailing
 * placeholder entry, which is the URI of the camera drawable; the adapter draws whatever that list
 * holds. Tapping a cell opens ActivitySelectPicture, and the field location records whether the
 * result should be appended or should replace one cell. onActivityResult merges the returned URIs
 * and refreshes the adapter. Save strips the placeholder and hands the list back under
 * EXTRA_RESULT. cameraUrl and the adapter are set in initEvent, which onActivityResult relies on.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.AdapterImageGridString;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.utils.UtilDisplay;

import java.util.ArrayList;

public class EduuploadAct extends BaseActivity {

    private AdapterImageGridString adapter;
    private TextView tv_save;

    /**
     * Ordered image URIs shown in the grid; its last entry may be cameraUrl, the add-photo cell,
     * which is present only while fewer than three real images exist.
     */
    private ArrayList<String> listImageUrl=new ArrayList<String>();

    /**
     * URI string of the camera drawable, used as a sentinel that tells the add cell apart from
     * picked images.
     */
    private String cameraUrl;
    private GridView gridView;
    /**
     * Extra key used both to read the picker's result and to return the final list to the caller.
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Request codes that onActivityResult compares against to tell which screen returned.
     */
    private int to_imageview=0x66;
    private int to_camera=0x67;
    private ArrayList<String> listImageUrlcopy=new ArrayList<String>();
    /**
     * Target of the next picker result: 0 means append, and n greater than 0 means overwrite entry
     * n-1, because the tapped cell index i is stored as i+1.
     */
    private int location=0;

    /**
     * For to_camera, the trailing placeholder is removed first so indices match the real images.
     * The returned URIs are then appended or written over entry location-1, and the placeholder is
     * added back only if fewer than three images remain. Example: with [a, cam], tapping cam at
     * index 1 sets location 0; the picker returns [b, c], so the list goes from [a] to [a, b, c],
     * and at size 3 no placeholder is added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == to_camera && resultCode == RESULT_OK) {

            if(listImageUrl.size()>0){
                if(listImageUrl.get(listImageUrl.size()-1).equals(cameraUrl)){
                    listImageUrl.remove(listImageUrl.size()-1);
                }
            }
            ArrayList<String> listImagenow = data.getStringArrayListExtra(EXTRA_RESULT);
            if(location==0){
                listImageUrl.addAll(listImagenow);
            }else{
                // Only the first returned URI is used; the replacing branches open the picker with
                // max_select_count 1.
                listImageUrl.set(location-1,listImagenow.get(0).toString());
            }

            if(listImageUrl.size()<3){
                listImageUrl.add(cameraUrl);
            }
            adapter.setData(listImageUrl);
        }else if(requestCode == to_imageview && resultCode == RESULT_OK){

            // The whole list is replaced by the returned one as given, and no placeholder is added
            // back here.
            listImageUrl=data.getStringArrayListExtra("images");
            adapter.setData(listImageUrl);


        }
    }
    @Override
    protected int getContentViewId() {
        return R.layout.activity_eduupload;
    }

    @Override
    public void initView() {
        gridView=findViewById(R.id.gv_activity_question);
        tv_save=byId(R.id.tv_save);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // 相机图标不是选中的图片
                listImageUrl.remove(cameraUrl);
                // remove(Object) drops the first placeholder if there is one, so the caller gets
                // only picked URIs, zero to three of them.
                intent.putStringArrayListExtra(EXTRA_RESULT,listImageUrl);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
        getResources().getDrawable(R.drawable.cam3x);
        Uri uri = Uri.parse("android.resource://"+ getResources().getResourcePackageName(R.drawable.cam3x)
                + "/" + getResources().getResourceTypeName(R.drawable.cam3x) + "/" + getResources().getResourceEntryName(R.drawable.cam3x) );
        cameraUrl = uri.toString();

        listImageUrl.add(cameraUrl);
        adapter=new AdapterImageGridString(this);
        adapter.setData(listImageUrl);
        // The same size, a third of the screen width minus 60, goes to the adapter items and the
        // grid columns; with a 1080-pixel width each is 300.
        adapter.setItemSize(UtilDisplay.screenWidth/3-60);
        gridView.setColumnWidth(UtilDisplay.screenWidth/3-60);
        gridView.setAdapter(adapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {




                // From API 23 on, the picker opens only if storage read and camera permissions are
                // both held; otherwise both are requested and this tap ends there, so the user
                // must tap again. Below 23 the same branching runs without checks.
                if(Build.VERSION.SDK_INT>=23){
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2);
                    } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2);
                    } else {
                        // The last cell is either the placeholder, which means append, or, once
                        // three images fill the grid, the third image itself.
                        if (i == listImageUrl.size() - 1) {//添加照片
                            if(listImageUrl.get(i).equals(cameraUrl)){
                                location=0;
                                Intent intent = new Intent(EduuploadAct.this, ActivitySelectPicture.class);
                                intent.putExtra("show_camera", true);
                                // The placeholder's index equals the number of picked images, so
                                // 3-i is how many may still be added; for example, i=0 allows 3.
                                intent.putExtra("max_select_count", 3-i);
                                intent.putExtra("select_count_mode", 1);
                                EduuploadAct.this.startActivityForResult(intent, to_camera);
                            }else{
                                // The grid is full, as in [a, b, c]; location 3 makes
                                // onActivityResult overwrite index 2.
                                location=3;
                                Intent intent = new Intent(EduuploadAct.this, ActivitySelectPicture.class);
                                intent.putExtra("show_camera", true);
                                intent.putExtra("max_select_count", 1);
                                intent.putExtra("select_count_mode", 1);
                                EduuploadAct.this.startActivityForResult(intent, to_camera);
                            }

                        } else {
                            // Any earlier cell is a real image; storing i+1 keeps 0 free to mean
                            // append.
                            location = i + 1;
                            Intent intent = new Intent(EduuploadAct.this, ActivitySelectPicture.class);
                            intent.putExtra("show_camera", true);
                            intent.putExtra("max_select_count", 1);
                            intent.putExtra("select_count_mode", 1);
                            EduuploadAct.this.startActivityForResult(intent, to_camera);
                        }
                    }
                }else{
                    // Same choice of picker mode as above, used where runtime permissions are not
                    // checked.
                    if (i == listImageUrl.size() - 1) {//添加照片
                        if(listImageUrl.get(i).equals(cameraUrl)){
                            location=0;
                            Intent intent = new Intent(EduuploadAct.this, ActivitySelectPicture.class);
                            intent.putExtra("show_camera", true);
                            intent.putExtra("max_select_count", 3-i);
                            intent.putExtra("select_count_mode", 1);
                            EduuploadAct.this.startActivityForResult(intent, to_camera);
                        }else{
                            location=3;
                            Intent intent = new Intent(EduuploadAct.this, ActivitySelectPicture.class);
                            intent.putExtra("show_camera", true);
                            intent.putExtra("max_select_count", 1);
                            intent.putExtra("select_count_mode", 1);
                            EduuploadAct.this.startActivityForResult(intent, to_camera);
                        }

                    } else {
                        location=i+1;
                        Intent intent = new Intent(EduuploadAct.this, ActivitySelectPicture.class);
                        intent.putExtra("show_camera", true);
                        intent.putExtra("max_select_count", 1);
                        intent.putExtra("select_count_mode", 1);
                        EduuploadAct.this.startActivityForResult(intent, to_camera);
                    }
                }
            }
        });


    }

}
