package com.sunrain.toolkit.utils;

import android.app.ActivityThread;
import android.app.Application;

/**
 * 工具库 Utils 的替身: 当前进程的 Application.
 */
public class Utils {

    public static Application getApp() {
        return ActivityThread.currentApplication();
    }
}
