package com.sunrain.toolkit.utils.log;

import android.util.Log;

/**
 * 工具库日志 L 的替身: 交给 android.util.Log.
 */
public class L {

    public static boolean DEBUG = false;

    private static final String TAG = "dradelor";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDF(String msg) {
        Log.d(TAG, msg);
    }

    public static void logIF(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWF(String msg) {
        Log.w(TAG, msg);
    }

    public static void logEF(String msg) {
        Log.e(TAG, msg);
    }
}
