/*
 * Builds its image index once in onCreate by walking two public folders, then serves every grid
 * view from it. listAll holds every image newest first, listFolder has one entry per folder that
 * directly holds images, and listShown is whichever of the two the spinner points at, with a null
 * camera tile in front when asked. Ticked paths live in listSelected and are keyed by file path,
 * so they survive switching folders. In single mode a tap either answers at once or opens the crop
 * overlay, whose OK writes a new file. A camera shot is kept in cameraFile across recreation, sent
 * to ActivityEditImage, and its saved edit is returned.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.entities.EntityFolder;
import com.valsavik.steven.houseinspector.entities.EntityImage;
import com.valsavik.steven.houseinspector.utils.FileUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.utils.Variable;
import com.valsavik.steven.houseinspector.views.ImageLayoutClip;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picture picker. Extras: "show_camera" (boolean, a camera tile first), "max_select_count" (int),
 * "select_count_mode" (int: 1 = tick several and confirm, anything else = one tap picks one) and
 * "enable_crop" (boolean, single mode: a square crop before answering). Lists the images found on
 * disk under the external storage's DCIM and Pictures folders, grouped by folder. Answers RESULT_OK
 * with "select_result" (and "outputList", for ImageSelectorActivity's callers) = ArrayList<String>
 * of file paths. A camera photo goes through ActivityEditImage and the saved edit is answered.
 */
public class ActivitySelectPicture extends Activity implements View.OnClickListener
{
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Request codes for this screen's own launches; onActivityResult tells the camera step and the
     * edit step apart by them.
     */
    private static final int REQUEST_CAMERA = 100, REQUEST_EDIT = 101;

    private GridView gvImages;
    private Spinner spFolder;
    private TextView tvOk;
    private View llCrop;
    private ImageLayoutClip clipView;
    private MyAdapter<EntityImage> adapter;
    /**
     * Every image found, sorted newest first once scanning ends; the folder views show their own
     * lists in scan order instead.
     */
    private final List<EntityImage> listAll = new ArrayList<>();
    /**
     * One entry per directory that directly holds an image; spinner position n shows
     * listFolder.get(n - 1).
     */
    private final List<EntityFolder> listFolder = new ArrayList<>();
    /** Items on show; null stands for the camera tile. */
    private final List<EntityImage> listShown = new ArrayList<>();
    /**
     * Absolute paths of ticked images, in tick order. They are matched by path, not by entity, so
     * a tick follows the image into any folder view.
     */
    private final ArrayList<String> listSelected = new ArrayList<>();
    private boolean showCamera, multi, crop;
    private int maxCount;
    /**
     * Where the camera is told to write; it is set just before the camera launches and restored
     * from saved state.
     */
    private File cameraFile;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        showCamera = getIntent().getBooleanExtra("show_camera", false);
        // Defaults: at most 9 images, multi-select mode, no camera tile, no crop.
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        // Only a mode of exactly 1 allows ticking several; any other value means a single pick.
        multi = getIntent().getIntExtra("select_count_mode", 1) == 1;
        crop = getIntent().getBooleanExtra("enable_crop", false);
        // A recreated screen gets back the file the camera was writing to, so the camera result
        // can still find it.
        if(savedInstanceState != null && savedInstanceState.getString("camera") != null)
        {
            cameraFile = new File(savedInstanceState.getString("camera"));
        }
        gvImages = findViewById(R.id.gv_activity_select_picture);
        spFolder = findViewById(R.id.sp_activity_select_picture_folder);
        tvOk = findViewById(R.id.tv_activity_select_picture_ok);
        llCrop = findViewById(R.id.ll_activity_select_picture_crop);
        clipView = findViewById(R.id.cil_activity_select_picture);
        findViewById(R.id.tv_activity_select_picture_back).setOnClickListener(this);
        findViewById(R.id.tv_activity_select_picture_crop_cancel).setOnClickListener(this);
        findViewById(R.id.tv_activity_select_picture_crop_ok).setOnClickListener(this);
        tvOk.setOnClickListener(this);
        // The done button serves multi mode only; in single mode the tap itself answers.
        tvOk.setVisibility(multi ? View.VISIBLE : View.GONE);
        updateOk();

        // DCIM is scanned before Pictures, so its folders come first in the spinner.
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // Newest first: compare reads b before a, so a photo modified at 200 ms sorts before one
        // modified at 100 ms. lastModified is read from disk on every comparison.
        Collections.sort(listAll, new Comparator<EntityImage>()
        {
            @Override
            public int compare(EntityImage a, EntityImage b)
            {
                return Long.valueOf(new File(b.pathOriginalImage).lastModified()).compareTo(new File(a.pathOriginalImage).lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        // Entry 0 is all images with the total count. The folder entries follow in listFolder
        // order, which keeps spinner position n matched to listFolder.get(n - 1).
        names.add("所有图片(" + listAll.size() + ")");
        for(EntityFolder folder : listFolder)
        {
            names.add(folder.name + "(" + folder.images.size() + ")");
        }
        ArrayAdapter<String> folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFolder.setAdapter(folderAdapter);
        spFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                showFolder(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        adapter = new MyAdapter<EntityImage>(this, listShown, R.layout.picker_item_image)
        {
            @Override
            public void convert(int position, ViewHolder holder, EntityImage item)
            {
                ImageView ivImage = holder.getChildView(R.id.iv_picker_item_image);
                CheckBox cbCheck = holder.getChildView(R.id.cb_picker_item_image);
                // This is the null camera tile. Glide.clear drops any load still pending on a
                // recycled view, which would otherwise paint a photo over the icon.
                if(item == null)
                {
                    Glide.clear(ivImage);
                    ivImage.setScaleType(ImageView.ScaleType.CENTER);
                    ivImage.setImageResource(android.R.drawable.ic_menu_camera);
                    cbCheck.setVisibility(View.GONE);
                }
                else
                {
                    // A recycled camera tile was left with CENTER, so photo rows set their scale
                    // type back on every bind.
                    ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(ActivitySelectPicture.this).load(new File(item.pathThumbnail)).into(ivImage);
                    cbCheck.setVisibility(multi ? View.VISIBLE : View.GONE);
                    // The checked state comes from listSelected on each bind, because a recycled
                    // row still carries the previous row's box state.
                    cbCheck.setChecked(listSelected.contains(item.pathOriginalImage));
                }
            }
        };
        gvImages.setAdapter(adapter);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes listShown, so with the camera tile on, position 0 is the
                // camera (null) and photos start at 1.
                onImageClick(listShown.get(position));
            }
        });
        // Fills the grid now that the adapter exists; showFolder notifies the adapter and needs it
        // to be set.
        showFolder(0);
    }

    /**
     * Adds the images under dir (its sub folders too, hidden ones skipped) to listAll and to
     * the EntityFolder of the folder holding them.
     */
    private void scan(File dir)
    {
        // A missing storage folder, or one that listFiles cannot read, yields null and ends this
        // branch quietly.
        File[] files = dir == null ? null : dir.listFiles();
        if(files == null)
        {
            return;
        }
        EntityFolder folder = null;
        for(File file : files)
        {
            // Lower-cased so that .JPG, .Jpeg and .PNG also match. The dot check skips hidden
            // directories only, not hidden files.
            String name = file.getName().toLowerCase();
            if(file.isDirectory() && !name.startsWith("."))
            {
                // Depth first: a subfolder's images and its folder entry are added before the rest
                // of this directory's files.
                scan(file);
            }
            else if(file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
            {
                EntityImage image = new EntityImage();
                image.type = "local";
                image.pathOriginalImage = file.getAbsolutePath();
                // The grid loads the full file as its thumbnail; no smaller copy is made.
                image.pathThumbnail = file.getAbsolutePath();
                listAll.add(image);
                // The folder entry is made lazily on the first image found directly in dir. A
                // directory holding only subfolders gets no entry, and the first image becomes the
                // cover.
                if(folder == null)
                {
                    folder = new EntityFolder();
                    folder.name = dir.getName();
                    folder.path = dir.getAbsolutePath();
                    folder.cover = image;
                    folder.images = new ArrayList<>();
                    listFolder.add(folder);
                }
                folder.images.add(image);
            }
        }
    }

    /**
     * Position 0 of the folder list is all images, then one per folder.
     */
    private void showFolder(int position)
    {
        listShown.clear();
        if(showCamera)
        {
            // The camera tile leads every view, both the all-images view and each folder's view.
            listShown.add(null);
        }
        // Refills the same listShown that the adapter holds, so the adapter keeps its list and
        // only needs notifying.
        listShown.addAll(position == 0 ? listAll : listFolder.get(position - 1).images);
        adapter.notifyDataSetChanged();
    }

    private void onImageClick(EntityImage image)
    {
        if(image == null)
        {
            openCamera();
        }
        else if(!multi)
        {
            // Single pick: with crop on, the overlay takes over, and its OK or cancel button
            // decides what happens.
            if(crop)
            {
                llCrop.setVisibility(View.VISIBLE);
                clipView.setmZoomImageView(image.pathOriginalImage);
            }
            else
            {
                answer(image.pathOriginalImage);
            }
        }
        else if(listSelected.contains(image.pathOriginalImage))
        {
            listSelected.remove(image.pathOriginalImage);
        }
        else if(listSelected.size() >= maxCount)
        {
            // At the cap, for example 9 of 9 ticked, a new tap only shows a toast. Unticking still
            // works because that branch is checked first.
            ToastUtil.showShort("最多只能选择" + maxCount + "张图片");
        }
        else
        {
            listSelected.add(image.pathOriginalImage);
        }
        // Refreshes the count and the checkboxes after every branch, including the toggles above.
        updateOk();
        adapter.notifyDataSetChanged();
    }

    private void updateOk()
    {
        // Reads, for example, 3/9. It is disabled at 0, so the done button cannot answer an empty
        // list.
        tvOk.setText("完成(" + listSelected.size() + "/" + maxCount + ")");
        tvOk.setEnabled(listSelected.size() > 0);
    }

    private void openCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // As in ActivityEditImage: with no camera app the launch would throw.
        if(intent.resolveActivity(getPackageManager()) == null)
        {
            ToastUtil.showShort("没有系统相机");
            return;
        }
        // Set only once a camera app is known to exist, so a failed launch leaves any earlier
        // cameraFile as it was.
        cameraFile = FileUtil.createCameraFile(this);
        // With EXTRA_OUTPUT the camera writes the full photo to this file, and the result is read
        // from the file rather than from data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The camera app may push this screen out of memory; the photo's path must survive.
        if(cameraFile != null)
        {
            outState.putString("camera", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A null cameraFile means there is no file to act on, so the result is dropped.
        if(requestCode == REQUEST_CAMERA && cameraFile != null)
        {
            if(resultCode == RESULT_OK && cameraFile.exists())
            {
                Intent intent = new Intent(this, ActivityEditImage.class);
                intent.putExtra("path", cameraFile.getAbsolutePath());
                startActivityForResult(intent, REQUEST_EDIT);
            }
            else if(cameraFile.exists())
            {
                // A cancelled or failed shot leaves no stray file behind.
                cameraFile.delete();
            }
        }
        else if(requestCode == REQUEST_EDIT && resultCode == RESULT_OK)
        {
            // ActivityEditImage leaves the edited image in Variable.cache under the path it answers.
            String path = data.getStringExtra("path");
            // With no cached bitmap, the file at path is answered as it is.
            Bitmap edited = Variable.cache == null ? null : Variable.cache.get(path);
            if(edited != null)
            {
                FileUtil.saveBitmap2File(edited, path);
            }
            answer(path);
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.tv_activity_select_picture_back)
        {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }
        else if(id == R.id.tv_activity_select_picture_ok)
        {
            answer(null);
        }
        else if(id == R.id.tv_activity_select_picture_crop_cancel)
        {
            // Hides the overlay and returns to the grid; nothing is answered.
            llCrop.setVisibility(View.GONE);
        }
        else if(id == R.id.tv_activity_select_picture_crop_ok)
        {
            // The clipped bitmap is written to the file that createCropFile gives, and that path,
            // not the original's, is answered.
            File file = FileUtil.createCropFile(this);
            FileUtil.saveBitmap2File(clipView.clip(), file.getAbsolutePath());
            answer(file.getAbsolutePath());
        }
    }

    /**
     * Answers the one path given, or the ticked ones when path is null.
     */
    private void answer(String path)
    {
        // Starts from the ticked paths. A given path replaces them, so a crop answers only its own
        // file even if nothing or several were ticked.
        ArrayList<String> result = new ArrayList<>(listSelected);
        if(path != null)
        {
            result.clear();
            result.add(path);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, result);
        // The same list object goes under both keys, so either kind of caller reads identical
        // paths.
        intent.putStringArrayListExtra("outputList", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open crop overlay and only then leaves the screen.
        if(llCrop.getVisibility() == View.VISIBLE)
        {
            llCrop.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }
}
