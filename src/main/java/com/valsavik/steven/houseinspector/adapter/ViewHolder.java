/*
 * Caches one row's child views by id, so findViewById runs once per id for as long as the row is
 * reused.
 */
package com.valsavik.steven.houseinspector.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 一行的控件缓存，由 MyAdapter 创建并放在行 View 的 tag 里。
 */
public class ViewHolder {
    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View convertView) {
        mConvertView = convertView;
        // The tag lets MyAdapter get this holder back from a recycled convertView.
        convertView.setTag(this);
    }

    public <V extends View> V getChildView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller.
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public void setText(int viewId, String text) {
        ((TextView) getChildView(viewId)).setText(text);
    }
}
