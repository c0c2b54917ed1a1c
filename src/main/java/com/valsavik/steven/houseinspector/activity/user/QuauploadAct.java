/*
 * Lets the user pick up to three photos in a grid and returns their URI strings to the caller. The
 * grid shows listImageUrl, whose last entry is a camera placeholder URI while fewer than three
 * photos are chosen. Tapping that placeholder opens ActivitySelectPicture to add photos, and
 * tapping a photo opens it to replace that one. The index to fill is kept in location between the
 * launch and onActivityResult, which strips the placeholder, merges the returned paths and puts it
 * back if room remains. The save button drops the placeholder and sends the list back under
 * EXTRA_RESULT.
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

public class QuauploadAct extends BaseActivity {

    private GridView gridView;
    private TextView tv_save;

    /**
     * Holds photo paths in grid order, plus cameraUrl as the last item while there are fewer than
     * three photos; the adapter is refreshed from it after each change.
     */
    private ArrayList<String> listImageUrl=new ArrayList<>();
    private ArrayList<String> listImageUrlcopy=new ArrayList<>();
    private AdapterImageGridString adapter;

    /**
     * Key for the path list both in results from ActivitySelectPicture and in this activity's own
     * result.
     */
    public final static String  EXTRA_RESULT = "select_result";
    private int to_imageview=102;
    private int to_camera=103;
    /**
     * 0 means the picked photos are appended; a value n from 1 to 3 means the first returned photo
     * replaces the item at index n-1.
     */
    private int location=0;
    /**
     * URI string of the cam3x drawable, set in initEvent and compared with equals to find the
     * placeholder in the list.
     */
    private String cameraUrl;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==to_camera&&resultCode==RESULT_OK){

            // The placeholder is removed before merging so new photos land before it rather than
            // after. Example: [a, cam] with photos b and c returned and location 0 becomes [a],
            // then [a, b, c], and with size 3 no placeholder is re-added.
            if(listImageUrl.size()>0&&listImageUrl.get(listImageUrl.size()-1).equals(cameraUrl)) {
                listImageUrl.remove(listImageUrl.size()-1);
            }
            ArrayList<String> listImagenow=data.getStringArrayListExtra(EXTRA_RESULT);
            if(location==0) {
                listImageUrl.addAll(listImagenow);
            }else{
                // Replacement uses only the first returned path, matching the max_select_count of
                // 1 sent for replace taps.
                listImageUrl.set(location-1,listImagenow.get(0).toString());
            }
            // The placeholder is restored only while the grid has room, which caps the grid at
            // three cells.
            if(listImageUrl.size()<3) {
                listImageUrl.add(cameraUrl);
            }
            adapter.setData(listImageUrl);
        }else if(requestCode==to_imageview&&resultCode==RESULT_OK){
            // A to_imageview result replaces the whole list with the returned images extra.
            listImageUrl=data.getStringArrayListExtra("images");
            adapter.setData(listImageUrl);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_quaupload;
    }

    @Override
    public void initView() {
        gridView= findViewById(R.id.gv_activity_question);
        tv_save= byId(R.id.tv_save);

    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // 相机图标不是选中的图片
                listImageUrl.remove(cameraUrl);
                data.putStringArrayListExtra(EXTRA_RESULT, listImageUrl);
                setResult(RESULT_OK, data);
                finish();

            }
        });

        getResources().getDrawable(R.drawable.cam3x);
        // An android.resource URI built from the drawable's package, type and entry names lets the
        // placeholder travel through the same string list and adapter as photo paths.
        Uri uri=Uri.parse("android.resource://"+this.getResources().getResourcePackageName(R.drawable.cam3x)+"/"
                +this.getResources().getResourceTypeName(R.drawable.cam3x)+"/"
                +this.getResources().getResourceEntryName(R.drawable.cam3x));
        cameraUrl=uri.toString();
        listImageUrl.add(cameraUrl);
        adapter=new AdapterImageGridString(this);
        adapter.setData(listImageUrl);
        // Cells are a third of the screen width minus 60 pixels, e.g. 300 on a 1080-wide screen,
        // giving three columns.
        adapter.setItemSize(UtilDisplay.screenWidth/3-60);
        gridView.setColumnWidth(UtilDisplay.screenWidth/3-60);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // If storage or camera permission is missing, both are requested and the
                    // picker is not opened on this tap; the user must tap again once they are
                    // granted.
                    if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions((Activity) mContext,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},2);
                    }else if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions((Activity) mContext,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},2);
                    }
                    else{
                        // A tap on the last cell either adds photos (it is the placeholder) or
                        // replaces the third photo (the grid is full).
                        if(position==listImageUrl.size()-1){
                            if(listImageUrl.get(position).equals(cameraUrl)){
                                location=0;
                                Intent intent = new Intent(QuauploadAct.this, ActivitySelectPicture.class);
                                intent.putExtra("show_camera",true);
                                // The placeholder's position equals the number of photos, so
                                // 3-position is how many more may be chosen: at position 1, up to
                                // 2.
                                intent.putExtra("max_select_count",3-position);
                                intent.putExtra("select_count_mode",1);

                                startActivityForResult(intent, to_camera);
                            }else
                            {
                                // With the placeholder gone the grid holds three photos and the
                                // last is index 2, so location 3 replaces it.
                                location=3;
                                Intent intent = new Intent(QuauploadAct.this, ActivitySelectPicture.class);
                                intent.putExtra("show_camera",true);
                                intent.putExtra("max_select_count",1);
                                intent.putExtra("select_count_mode",1);

                                startActivityForResult(intent, to_camera);
                            }
                        }
                        else {
                            // Stores the index plus one so that 0 stays free for the add case;
                            // tapping position 0 sets 1 and later replaces index 0.
                            location=position+1;
                            Intent intent = new Intent(QuauploadAct.this, ActivitySelectPicture.class);
                            intent.putExtra("show_camera",true);
                            intent.putExtra("max_select_count",1);
                            intent.putExtra("select_count_mode",1);

                            startActivityForResult(intent, to_camera);
                        }
                    }
                    return;
                }
                else {
                    // Same tap handling as above, for versions that grant permissions at install
                    // time.
                    if(position==listImageUrl.size()-1){
                        if(listImageUrl.get(position).equals(cameraUrl)){
                            location=0;
                            Intent intent = new Intent(QuauploadAct.this, ActivitySelectPicture.class);
                            intent.putExtra("show_camera",true);
                            intent.putExtra("max_select_count",3-position);
                            intent.putExtra("select_count_mode",1);

                            startActivityForResult(intent, to_camera);
                        }else
                        {
                            location=3;
                            Intent intent = new Intent(QuauploadAct.this, ActivitySelectPicture.class);
                            intent.putExtra("show_camera",true);
                            intent.putExtra("max_select_count",1);
                            intent.putExtra("select_count_mode",1);

                            startActivityForResult(intent, to_camera);
                        }
                    }
                    else {
                        location=position+1;
                        Intent intent = new Intent(QuauploadAct.this, ActivitySelectPicture.class);
                        intent.putExtra("show_camera",true);
                        intent.putExtra("max_select_count",1);
                        intent.putExtra("select_count_mode",1);

                        startActivityForResult(intent, to_camera);
                    }
                }
            }
        });

    }
}
