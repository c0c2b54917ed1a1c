/*
 * Feeds a grid of EntityImage entries into cells that each hold a network image view and a local
 * image view, showing one and hiding the other. setData swaps in the list and setItemSize fixes a
 * square cell size, and both redraw the grid through notifyDataSetChanged. getView then applies
 * the current size to every cell it returns. Network images load through the ImageLoader taken
 * from MyVariable at construction. Local thumbnails are decoded by getLocalBitmap right inside
 * getView.
 */
package com.valsavik.steven.houseinspector.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.entities.EntityImage;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.views.ImageViewNetWork;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdapterImageGridNet extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Starts as match-parent in both directions until setItemSize supplies a width; getView stamps
     * it onto every cell it returns.
     */
    private AbsListView.LayoutParams mItemLayoutParams;
    private List<EntityImage> listImage = new ArrayList<>();
    private ImageLoader imageLoader;
    private Context context;
    /**
     * Starts at 0, so the first setItemSize call with any nonzero width takes effect.
     */
    private int itemSize;
    private RequestQueue queue;
    public AdapterImageGridNet(Context context){
        this.context =context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        queue= MyVariable.sRequestQueue;
        imageLoader= MyVariable.sImageLoader;
    }
    public void setData(List<EntityImage> listImage){
        // A non-empty list is held by reference, not copied, so later changes by the caller show
        // on the next redraw. Null or empty clears the list already held, which may be one the
        // caller passed in earlier.
        if(listImage!=null&&listImage.size()>0){
            this.listImage=listImage;
        }else{
            this.listImage.clear();
        }
        notifyDataSetChanged();
    }

    // Set size for every item of grid view.
    public void setItemSize(int columnWidth) {
        // Equal widths are skipped to avoid a needless redraw; e.g. 240 gives 240x240 cells, and a
        // second call with 240 does nothing.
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
        final EntityImage image =listImage.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root drops the XML root's layout params, which is why the cell
            // gets mItemLayoutParams set explicitly before it is returned.
            convertView = inflater.inflate(R.layout.grid_item_image, null);
            viewHolder.ivNet=convertView.findViewById(R.id.iv_net);
            viewHolder.ivLoc=convertView.findViewById(R.id.iv_loc);
            viewHolder.ivNet.setTag(image.pathOriginalImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions before the last handle only the "url" and "local" types; any other type leaves
        // a recycled cell showing what it showed before.
        if (position != listImage.size() - 1) {
            if ("url".equals(image.type)) {
                viewHolder.ivLoc.setVisibility(View.GONE);
                viewHolder.ivNet.setVisibility(View.VISIBLE);
                viewHolder.ivNet.setDefaultImageResId(R.drawable.default_image);
                viewHolder.ivNet.setErrorImageResId(R.drawable.default_image);
                viewHolder.ivNet.setImageUrl(image.pathOriginalImage, imageLoader);
            } else if ("local".equals(image.type)) {
                viewHolder.ivLoc.setVisibility(View.VISIBLE);
                viewHolder.ivNet.setVisibility(View.GONE);
                // A null or empty thumbnail skips decoding, so the cell keeps whatever bitmap it
                // had. getLocalBitmap returns null when the file can't be read, which clears the
                // view.
                if(!"".equals(image.pathThumbnail)&&image.pathThumbnail!=null){
                    viewHolder.ivLoc.setImageBitmap(getLocalBitmap(image.pathThumbnail));
                }
            }
        } else {
            // The last cell treats every non-"url" type alike and loads pathThumbnail as a URI, so
            // resource and content URIs work there as well as file paths.
            if("url".equals(image.type)) {
                viewHolder.ivLoc.setVisibility(View.GONE);
                viewHolder.ivNet.setVisibility(View.VISIBLE);
                viewHolder.ivNet.setDefaultImageResId(R.drawable.default_image);
                viewHolder.ivNet.setErrorImageResId(R.drawable.default_image);
                viewHolder.ivNet.setImageUrl(image.pathOriginalImage, imageLoader);
            }else{
                viewHolder.ivLoc.setVisibility(View.VISIBLE);
                viewHolder.ivNet.setVisibility(View.GONE);
                viewHolder.ivLoc.setImageURI(Uri.parse(image.pathThumbnail));
            }

        }
        // Set item layout parameters.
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
