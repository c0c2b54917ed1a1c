/*
 * Adapts MyAdapter for subclasses that bind a row without its position. newHolder makes each row
 * cache a UtilViewHolder, and the base convert casts to it and drops the position.
 */
package com.valsavik.steven.houseinspector.utils;

import android.content.Context;
import android.view.View;

import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;

import java.util.List;

/**
 * MyAdapter 的另一个名字：convert 不带位置，行缓存是 UtilViewHolder，刷新叫 onDataChange。
 */
public abstract class UtilCommonAdapter<T> extends MyAdapter<T> {

    public UtilCommonAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
    }

    public abstract void convert(UtilViewHolder holder, T item);

    @Override
    public void convert(int position, ViewHolder holder, T item) {
        // The cast holds because newHolder creates every holder as a UtilViewHolder.
        convert((UtilViewHolder) holder, item);
    }

    @Override
    protected ViewHolder newHolder(View convertView) {
        return new UtilViewHolder(convertView);
    }

    /**
     * Same effect as notifyData; it only gives the refresh another name.
     */
    public void onDataChange(List<T> data) {
        notifyData(data);
    }
}
