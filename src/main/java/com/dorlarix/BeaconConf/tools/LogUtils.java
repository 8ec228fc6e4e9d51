package com.dorlarix.BeaconConf.tools;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "BeaconSET";

    public static void e(String message) {
        Log.e(TAG, "" + message);
    }
}
