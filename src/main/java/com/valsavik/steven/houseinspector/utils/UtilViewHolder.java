/*
 * Adds a generic getView(id) that forwards to the inherited getChildView, so callers receive the
 * view already cast to the type they ask for.
 */
package com.valsavik.steven.houseinspector.utils;

import android.view.View;

import com.valsavik.steven.houseinspector.adapter.ViewHolder;

/**
 * UtilCommonAdapter 的行缓存：就是 adapter.ViewHolder，getView 即 getChildView。
 */
public class UtilViewHolder extends ViewHolder {
    public UtilViewHolder(View convertView) {
        super(convertView);
    }

    public <V extends View> V getView(int viewId) {
        return getChildView(viewId);
    }
}
