/*
 * Keeps the caller's list by reference, so a caller may refill that same list and just notify.
 * Subclasses implement only convert, which receives a cached ViewHolder for each row.
 */
package com.valsavik.steven.houseinspector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用 layoutId 生成（或复用）并交给 convert 填充。
 */
public abstract class MyAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutId;

    public MyAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
    }

    public abstract void convert(int position, ViewHolder holder, T item);

    //换成新数据并刷新（可以是同一个已重新填充的列表）
    public void notifyData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated against parent without attaching, because the AdapterView attaches
        // them. Recycled rows give back the holder that ViewHolder's constructor stored in their
        // tag.
        ViewHolder holder = convertView == null
                ? newHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false))
                : (ViewHolder) convertView.getTag();
        convert(position, holder, mData.get(position));
        return holder.getConvertView();
    }

    protected ViewHolder newHolder(View convertView) {
        return new ViewHolder(convertView);
    }
}
