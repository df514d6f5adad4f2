/*
 * Eagerly created singleton that keeps the last set activity through a weak reference, so the
 * holder never keeps it alive; getActivity returns null when none was set or it was collected.
 */
package com.zenvono.pay.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityHolder {
    private static ActivityHolder instance = new ActivityHolder();
    private WeakReference activityRef;

    private ActivityHolder() {
    }

    public static ActivityHolder getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activityRef != null ? (Activity) activityRef.get() : null;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference(activity);
    }
}
