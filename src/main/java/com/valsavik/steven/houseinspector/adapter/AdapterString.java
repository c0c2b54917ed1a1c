/*
 * Fills each row of the popup list layout with one string. convert only sets the row's text;
 * MyAdapter handles recycling and the holder lookup.
 */
package com.valsavik.steven.houseinspector.adapter;

import android.content.Context;

import com.valsavik.steven.houseinspector.R;

import java.util.List;

/**
 * 弹出列表里的一列文字，点击由调用者的 OnItemClickListener 处理。
 */
public class AdapterString extends MyAdapter<String> {
    public AdapterString(Context context, List<String> data) {
        super(context, data, R.layout.item_category_popwindow_list);
    }

    @Override
    public void convert(int position, ViewHolder holder, String item) {
        holder.setText(R.id.tv_item_list_category_popupwindow, item);
    }
}
