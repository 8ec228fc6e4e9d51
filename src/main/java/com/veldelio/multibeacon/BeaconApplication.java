/*
 * Initialises the toast helper and MMKV key-value storage once per process, before any activity is
 * created.
 */
package com.veldelio.multibeacon;

import android.app.Application;

import com.tencent.mmkv.MMKV;

import app.toast.ToastHelper;

public class BeaconApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ToastHelper.init(this);
        MMKV.initialize(this);
    }
}
