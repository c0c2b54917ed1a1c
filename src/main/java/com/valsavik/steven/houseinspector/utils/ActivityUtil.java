/*
 * Keeps a list of live activities so that code anywhere can close every open screen of one class.
 */
package com.valsavik.steven.houseinspector.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存活 Activity 的登记表，BaseActivity 在 onCreate/onDestroy 中登记和注销。
 */
public class ActivityUtil {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final ActivityUtil sInstance = new ActivityUtil();
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityUtil getInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    //关闭该类的所有实例
    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy, so removeActivity calls that finishing triggers cannot change
        // the list during iteration.
        for (Activity a : new ArrayList<>(mActivities)) {
            // The match is on the exact class, so an instance of a subclass of cls is not
            // finished.
            if (a.getClass() == cls) {
                a.finish();
            }
        }
    }
}
