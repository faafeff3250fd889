/*
 * Copies an asset folder into the so folder once and reports through ISoManager.Callback on the
 * calling thread. Every IOException, including a missing folder, becomes EsException -4001.
 */
package dradelor.sdk.core.internal;

import com.sunrain.toolkit.utils.FileUtils;
import com.sunrain.toolkit.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import dradelor.sdk.support.EsException;
import dradelor.sdk.support.ISoManager;

/**
 * so 管理: 把宿主 assets 中名为 name 的文件夹复制到 SDK 的 so 目录 es/so/name
 */
class SoManager implements ISoManager {

    @Override
    public void prepareSoFiles(String name, boolean force, Callback callback) {
        // The target is es/so/name, for example es/so/dradelor.so.hp.v1 in AppLoaderTest.
        File dir = new File(EsPaths.getSoRoot(), name);
        try {
            // An existing folder is reused without checking its contents unless force is set, and
            // onSuccess is still called.
            if (force || !dir.isDirectory()) {
                String[] files = Utils.getApp().getAssets().list(name);
                // A missing or empty asset folder lists no files, which ends in onError with -4001
                // through the catch below.
                if (files.length == 0) {
                    throw new FileNotFoundException("so not found: " + name);
                }
                FileUtils.createOrExistsDir(dir);
                for (String f : files) {
                    // Files are copied flat. With force, files of the same name are overwritten
                    // and other files already in the folder stay.
                    FileUtils.copy(Utils.getApp().getAssets().open(name + "/" + f), new FileOutputStream(new File(dir, f)));
                }
            }
            callback.onSuccess();
        } catch (IOException e) {
            callback.onError(new EsException(-4001, e.getMessage()));
        }
    }
}
