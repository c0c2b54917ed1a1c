/*
 * Feeds a grid of EntityImage entries into cells holding a network image view and a local image
 * view, showing one and hiding the other. Local thumbnails are decoded at 150 by 150. When a
 * thumbnail file is missing, the cell switches to the network view for the server copy. A second
 * Volley request then downloads the same image and writes it to the thumbnail path, so later
 * redraws find it on disk. The last position is handled apart: it may be the camera placeholder,
 * and its local view is hidden once the list holds four or more entries.
 */
package com.valsavik.steven.houseinspector.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.entities.EntityImage;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.BitmapCache;
import com.valsavik.steven.houseinspector.utils.UtilMethord;
import com.valsavik.steven.houseinspector.utils.Variable;
import com.valsavik.steven.houseinspector.views.ImageViewNetWork;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdapterImageGridSingle extends BaseAdapter {
    private LayoutInflater inflater;
    private AbsListView.LayoutParams mItemLayoutParams;
    /**
     * Replaced by the caller's own list in setData, or emptied in place, so getView and getCount
     * always read whatever setData last left here.
     */
    private List<EntityImage> listImage = new ArrayList<>();
    private ImageLoader imageLoader;
    private Context context;
    /**
     * Starts at 0, so the first setItemSize call with a nonzero width always rebuilds the layout
     * params.
     */
    private int itemSize;
    private RequestQueue queue;

    public AdapterImageGridSingle(Context context){
        this.context =context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        queue= MyVariable.sRequestQueue;
        // This adapter builds its own loader with a BitmapCache on the app's queue, rather than
        // sharing the loader in MyVariable.
        imageLoader= new ImageLoader(queue,new BitmapCache());
    }
    public void setData(List<EntityImage> listImage){
        // A non-empty list is held by reference, not copied. Null or empty clears the list already
        // held, which may be one the caller passed in earlier.
        if(listImage!=null&&listImage.size()>0){
            this.listImage=listImage;
        }else{
            this.listImage.clear();
        }
        notifyDataSetChanged();
    }

    // Set size for every item of grid view.
    public void setItemSize(int columnWidth) {
        // Only a changed width rebuilds the params and redraws; e.g. 200 makes 200x200 cells, and
        // repeating 200 does nothing.
        if (itemSize != columnWidth) {
            itemSize = columnWidth;
            mItemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return listImage.size();
    }

    @Override
    public EntityImage getItem(int position) {
        return listImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 先到这个里面找找，找到了就显示，找不到就从网络下载
        final EntityImage image =listImage.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root the XML root's layout params are dropped, so mItemLayoutParams is
            // applied before returning the cell.
            convertView = inflater.inflate(R.layout.grid_item_image, null);
            viewHolder.ivNet = convertView.findViewById(R.id.iv_net);
            viewHolder.ivLoc = convertView.findViewById(R.id.iv_loc);
            viewHolder.ivNet.setTag(image.pathOriginalImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position != listImage.size() - 1) {
            // The "uri" type shows whatever Variable.cache returns for pathOriginalImage, with no
            // network fallback; types other than "uri" and "local" leave a recycled cell as it
            // was.
            if ("uri".equals(image.type)) {
                viewHolder.ivLoc.setVisibility(View.VISIBLE);
                viewHolder.ivNet.setVisibility(View.GONE);
                Bitmap bitmap=Variable.cache.get(image.pathOriginalImage);
                viewHolder.ivLoc.setImageBitmap(bitmap);
            } else if ("local".equals(image.type)) {
                viewHolder.ivLoc.setVisibility(View.VISIBLE);
                viewHolder.ivNet.setVisibility(View.GONE);
                // The camera placeholder is a resource URI rather than a file path, so without
                // this exclusion the existence check below would treat it as missing and start a
                // download.
                if(!"".equals(image.pathThumbnail)&&image.pathThumbnail!=null &&!image.pathThumbnail.equals("android.resource://com.valsavik.steven.houseinspector/drawable/camre")){
                    viewHolder.ivLoc.setImageBitmap(UtilMethord.decodeBitmap(image.pathThumbnail,150,150));
                    File file=new File(image.pathThumbnail);
                    // A missing thumbnail file leaves only the server copy. ivNet shows it while
                    // the ImageRequest below fetches it again to save under pathThumbnail.
                    if(!file.exists()){
                        viewHolder.ivLoc.setVisibility(View.GONE);
                        viewHolder.ivNet.setVisibility(View.VISIBLE);
                        viewHolder.ivNet.setDefaultImageResId(R.drawable.default_image);
                        viewHolder.ivNet.setErrorImageResId(R.drawable.default_image);
                        viewHolder.ivNet.setImageUrl(ApiUtil.imageUrl + image.getImageurl(), imageLoader);
                        // Sizes 0, 0 tell Volley not to scale the download, and RGB_565 uses two
                        // bytes per pixel. Errors are dropped, so until a save succeeds every
                        // redraw of this cell starts another download.
                        ImageRequest imageRequest = new ImageRequest(ApiUtil.imageUrl + image.getImageurl(),
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        UtilMethord.saveBitmap(response,image.pathThumbnail);
                                    }
                                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {}
                        });
                        MyVariable.sRequestQueue.add(imageRequest);
                    }
                }
            }
        } else {
            viewHolder.ivLoc.setVisibility(View.VISIBLE);
            viewHolder.ivNet.setVisibility(View.GONE);
            // pathOriginalImage must be non-null here. The placeholder is matched on
            // pathOriginalImage, while the other branch works on pathThumbnail. A recycled cell
            // may hold a photo, so the placeholder sets the camera icon itself.
            if (image.pathOriginalImage.equals("android.resource://com.valsavik.steven.houseinspector/drawable/camre")) {
                viewHolder.ivLoc.setImageResource(R.drawable.camre);
            }else{
                // Same decode-then-download path as the earlier positions, for a last entry that
                // is a real photo.
                viewHolder.ivLoc.setImageBitmap(UtilMethord.decodeBitmap(image.pathThumbnail,150,150));
                File file=new File(image.pathThumbnail);
                if(!file.exists()){
                    viewHolder.ivLoc.setVisibility(View.GONE);
                    viewHolder.ivNet.setVisibility(View.VISIBLE);
                    viewHolder.ivNet.setDefaultImageResId(R.drawable.default_image);
                    viewHolder.ivNet.setErrorImageResId(R.drawable.default_image);
                    viewHolder.ivNet.setImageUrl(ApiUtil.imageUrl + image.getImageurl(), imageLoader);
                    ImageRequest imageRequest = new ImageRequest(ApiUtil.imageUrl + image.getImageurl(),
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    UtilMethord.saveBitmap(response,image.pathThumbnail);
                                }
                            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {}
                    });
                    MyVariable.sRequestQueue.add(imageRequest);
                }
            }
            // Runs after the image is set, so it overrides the VISIBLE above. With three photos
            // plus the placeholder (size 4), the local view is hidden. ivNet stays as set, visible
            // only when the thumbnail file was missing.
            if(listImage.size()>=4){
                viewHolder.ivLoc.setVisibility(View.GONE);
            }
        }
        convertView.setLayoutParams(mItemLayoutParams);

        return convertView;
    }

    //读取本地资源的图片
    public static Bitmap getLocalBitmap(String url) {
        Bitmap bitmap=null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    class ViewHolder {
        public ImageViewNetWork ivNet;
        public ImageView ivLoc;
    }
}
