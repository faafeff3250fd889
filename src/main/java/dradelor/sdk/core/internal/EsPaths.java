/*
 * Returns fresh File objects for the SDK folders under the app's files dir; nothing is created
 * here, so callers make the folders.
 */
package dradelor.sdk.core.internal;

import com.sunrain.toolkit.utils.Utils;

import java.io.File;

/**
 * SDK 的目录, 都在 files/es 下
 */
public class EsPaths {

    public static File getAppRoot() {
        // Per-package folders sit below this one, for example es/apps/demo.up/1.0.10 in the tests.
        return new File(Utils.getApp().getFilesDir(), "es/apps");
    }

    public static File getDebugAppRoot() {
        return new File(Utils.getApp().getFilesDir(), "es/debug");
    }

    public static File getSoRoot() {
        return new File(Utils.getApp().getFilesDir(), "es/so");
    }
}
