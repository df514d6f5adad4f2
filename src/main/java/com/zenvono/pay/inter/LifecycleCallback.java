/*
 * Mirrors the host Activity's lifecycle methods one for one, including the saved-state and
 * outgoing-state Bundles, so SDK parts can react to each stage.
 */
package com.zenvono.pay.inter;

import android.os.Bundle;

/**
 * 宿主 Activity 生命周期回调（SdkManager.registerLifecycleCallbacks 转发）。
 */
public interface LifecycleCallback {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();
}
