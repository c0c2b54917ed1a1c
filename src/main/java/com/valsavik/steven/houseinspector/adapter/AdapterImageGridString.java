/*
 * Feeds a grid of image paths, given as plain strings, into cells with a single ImageView. Each
 * path before the last is turned into a scaled bitmap by UtilBitmap.getBitmapAfterScale. The last
 * position may instead hold one of two camera placeholder resource URIs, which are loaded by URI.
 * setData and setItemSize store the list and a square cell size and trigger redraws, and getView
 * applies that size to every cell it returns.
 */
package com.valsavik.steven.houseinspector.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.valsavik.steven.houseinspector.utils.UtilBitmap;

import java.util.ArrayList;
import java.util.List;

public class AdapterImageGridString extends BaseAdapter {
    private LayoutInflater inflater;
    private AbsListView.LayoutParams mItemLayoutParams;
    private List<String> listImageUrl = new ArrayList<>();
    private ImageLoader imageLoader;
    private Context context;
    private int itemSize;
    private RequestQueue queue;
    public AdapterImageGridString(Context context){
        this.context =context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    public void setData(List<String> listImageUrl){
        // A non-empty list is held by reference. Null or empty clears the list already held, which
        // may be one the caller passed in earlier.
        if(listImageUrl!=null&&listImageUrl.size()>0){
            this.listImageUrl=listImageUrl;
        }else{
            this.listImageUrl.clear();
        }
        notifyDataSetChanged();
    }

    // Set size for every item of grid view.
    public void setItemSize(int columnWidth) {
        // Only a changed width rebuilds the params; e.g. 180 gives 180x180 cells, and a repeat of
        // 180 skips the redraw.
        if (itemSize != columnWidth) {
            itemSize = columnWidth;
            mItemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
            notifyDataSetChanged();
        }
    }



    @Override
    public int getCount() {
        return listImageUrl.size();
    }

    @Override
    public String getItem(int position) {
        return listImageUrl.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String imageUrl =listImageUrl.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A null root drops the XML root's layout params, so the cell gets mItemLayoutParams
            // set explicitly before it is returned.
            convertView = inflater.inflate(R.layout.view_item_image, null);
            viewHolder.imageView=convertView.findViewById(R.id.iv_view_item_image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions before the last never test for the placeholders, so a placeholder string there
        // goes to getBitmapAfterScale like any path.
        if (position != listImageUrl.size() - 1) {
            Bitmap bitmap= UtilBitmap.getBitmapAfterScale(imageUrl);
            viewHolder.imageView.setImageBitmap(bitmap);
        }else{
            // Each flag is 0 when the path equals that placeholder and 1 otherwise. E.g. the
            // "cam3x" URI gives camera=1 and camera2=0, so the AND below is 0 and the URI branch
            // runs.
            int camera = (listImageUrl.get(position).equals("android.resource://com.valsavik.steven.houseinspector/drawable/camre")?0:1);
            int camera2=(listImageUrl.get(position).equals("android.resource://com.valsavik.steven.houseinspector/drawable/cam3x")?0:1);
            // Neither camera placeholder: load the image from its path
            if((camera&camera2)!=0){
                Bitmap bitmap=UtilBitmap.getBitmapAfterScale(imageUrl);
                viewHolder.imageView.setImageBitmap(bitmap);
            }else {
                // setImageURI resolves the android.resource URI to the drawable itself.
                viewHolder.imageView.setImageURI(Uri.parse(imageUrl));
            }
        }
        // Set item layout parameters.
        convertView.setLayoutParams(mItemLayoutParams);

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;

    }
}
