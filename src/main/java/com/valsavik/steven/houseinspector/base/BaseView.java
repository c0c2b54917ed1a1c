/*
 * Setup hooks that BaseActivity calls after setContentView, in the order view, data, events.
 */
package com.valsavik.steven.houseinspector.base;

public interface BaseView {

    void initView();

    void initData();

    void initEvent();

}
