/*
 * Shows one EntityImage passed as the "image" extra and offers to delete it. Its type string picks
 * the source: "url" loads pathOriginalImage over the network through a Volley ImageLoader while a
 * progress dialog is shown. "uri" takes a bitmap from Variable.cache under pathOriginalImage, and
 * "local" decodes the file at pathThumbnail. Delete hands the same entity back with result code
 * 101 for the caller to remove.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.entities.EntityImage;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.BitmapCache;
import com.valsavik.steven.houseinspector.utils.Variable;
import com.valsavik.steven.houseinspector.views.DialogProcess;

import java.io.FileInputStream;
import java.io.IOException;

public class ActivityImageView extends Activity implements View.OnClickListener
{
    /**
     * The entity from the "image" extra; it is also what the delete result carries back.
     */
    private EntityImage image;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    /**
     * Progress dialog shown only for network loads; it is set to null once dismissed, so it is
     * dismissed once.
     */
    private DialogProcess process;
    private ImageView ivBack, ivDelete;
    private ImageView ivContent;
    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(Build.VERSION.SDK_INT >= 19)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_image_view);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.iv_activity_image_view_back:
                finish();
                break;
            case R.id.iv_activity_image_view_delete:
                Intent intent = new Intent();
                intent.putExtra("image", image);
                // Result code 101 and not RESULT_OK, so the caller can tell a delete apart from a
                // plain back press.
                setResult(101, intent);
                finish();
                break;
        }
    }

    private void initView()
    {
        ivBack = findViewById(R.id.iv_activity_image_view_back);
        ivContent = findViewById(R.id.iv_activity_image_view_content_loc);
        ivDelete = findViewById(R.id.iv_activity_image_view_delete);
    }

    private void initData()
    {
        queue = MyVariable.sRequestQueue;
        // The ImageLoader uses the shared request queue from MyVariable and a new BitmapCache as
        // its in-memory cache.
        imageLoader = new ImageLoader(queue, new BitmapCache());

        Intent intent = getIntent();
        image = (EntityImage)intent.getSerializableExtra("image");
        // The delete button is shown unless the caller passes showDelete as false.
        boolean showDelete = intent.getBooleanExtra("showDelete", true);
        if(!showDelete)
        {
            ivDelete.setVisibility(View.GONE);
        }
        // The type is compared with the constant first, so a null type matches none of the
        // branches and the view stays empty.
        if("url".equals(image.type))
        {
            process = new DialogProcess(this);
            process.show();
            imageLoader.get(image.pathOriginalImage, new ImageLoader.ImageListener()
            {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b)
                {
                    Bitmap bitmap = imageContainer.getBitmap();
                    // Volley's ImageLoader can call onResponse at once with a null bitmap when the
                    // image is not cached, and again when it arrives, so the dialog stays up until
                    // a real bitmap comes.
                    if(bitmap != null)
                    {
                        ivContent.setImageBitmap(imageContainer.getBitmap());

                        if(process != null)
                        {
                            process.dismiss();
                            process = null;
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    if(process != null)
                    {
                        process.dismiss();
                        process = null;
                    }
                    // A failed load closes the dialog and shows a short toast, and the view stays
                    // empty.
                    Toast.makeText(ActivityImageView.this, "图片加载失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if("uri".equals(image.type))
        {
            // If nothing is cached under this key, get returns null and setImageBitmap clears the
            // view.
            Bitmap bitmap = Variable.cache.get(image.pathOriginalImage);
            ivContent.setImageBitmap(bitmap);
        }
        else if("local".equals(image.type))
        {
            // Local images show the thumbnail file, not pathOriginalImage.
            ivContent.setImageBitmap(getLocalBitmap(image.pathThumbnail));
        }
    }

    private void initEvent()
    {
        ivBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    /**
     * Decodes the file at url in full, with no scaling. A missing or unreadable file raises an
     * IOException and gives null, and decodeStream also returns null for data it cannot decode.
     */
    private Bitmap getLocalBitmap(String url)
    {
        Bitmap bitmap;
        try
        {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  /**把流转化为Bitmap图片        */
            fis.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
}
