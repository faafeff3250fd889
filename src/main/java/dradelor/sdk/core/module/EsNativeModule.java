/*
 * Native functions offered to the JavaScript side.
 */
package dradelor.sdk.core.module;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sunrain.toolkit.utils.Utils;

/**
 * 提供给 js 的原生功能
 */
public class EsNativeModule {

    /**
     * 在主线程给用户显示加载中的消息
     */
    public static void toSuspendLoadingView(String msg) {
        // Posting to the main looper lets the toast be shown from any thread. AppLoaderTest
        // expects "wait", the splash msg of its package.json, to appear here.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_LONG).show());
    }
}
