/*
 * Runs a host app end to end under Robolectric. It configures EsManager and an EsData from system
 * properties, loads into a FrameLayout, prints what the container shows, drives the loaded app,
 * then destroys it and loads the same package again without a URL. load, await and shown are
 * static so AppLoaderTest can reuse them. Every load has to be followed by await, because loading
 * work runs on ExecutorHolder.worker and posts results to the main looper, which Robolectric only
 * runs when it is idled.
 */
package dradelor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import c4.ExecutorHolder;
import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.AppLoader;
import dradelor.sdk.core.internal.EsEngineProxy;
import dradelor.sdk.core.internal.EsManager;
import dradelor.sdk.core.internal.EsPaths;
import i4.ResIds;

/**
 * 示例: 在 Robolectric 中做宿主应用的事. 输入由 -D 给出, 见 README.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoApp {

    /**
     * 在容器上创建 EsEngineProxy 和 AppLoader, 加载, 等到加载结束
     */
    public static AppLoader load(EsData esData, FrameLayout container) throws Exception {
        AppLoader loader = new AppLoader(esData, new EsEngineProxy(container));
        loader.load(RuntimeEnvironment.getApplication());
        await();
        return loader;
    }

    /**
     * 工作线程和主线程都没有事可做时加载结束; 工作线程的队列由它自己来看
     */
    public static void await() throws Exception {
        // The probe is queued on the single worker thread, so it runs after every task submitted
        // before it; an empty queue seen from inside means nothing is waiting behind it. The loop
        // repeats while either side has work, because idling the main looper can queue new worker
        // tasks and a worker task can post to the main looper.
        while (!ExecutorHolder.worker.submit(() -> ExecutorHolder.worker.getQueue().isEmpty()).get()
                || !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * 容器中的根视图及其版本, 或错误
     */
    public static String shown(FrameLayout container) {
        View view = container.getChildAt(0);
        // This is checked first because EsEngineProxy shows errors as a TextView. Any other child
        // is taken as the root view, whose tag under es_rooview_version holds its version, giving
        // for example "root view 1.0.0".
        if (view instanceof TextView) {
            return "error " + ((TextView) view).getText();
        }
        return null == view ? "nothing" : "root view " + view.getTag(ResIds.es_rooview_version);
    }

    private static EsData esData(String url) {
        EsData esData = new EsData();
        // An unset property gives null from getProperty and false from Boolean.getBoolean.
        esData.setEsPackage(System.getProperty("pkg"));
        esData.setAppDownloadUrl(url);
        esData.setDebugEnv(Boolean.getBoolean("debugEnv"));
        esData.setMinEsVersion(System.getProperty("minVer"));
        return esData;
    }

    @Test
    public void run() throws Exception {
        // flags defaults to 0, and the one server property serves as both the normal and the debug
        // version server.
        EsManager.get().setFlags(Integer.getInteger("flags", 0));
        EsManager.get().setServerUrl(System.getProperty("server"));
        EsManager.get().setDebugServerUrl(System.getProperty("server"));
        EsData esData = esData(System.getProperty("url"));
        esData.setEsVersion(System.getProperty("ver"));
        esData.setAppMd5(System.getProperty("md5"));
        esData.setUseEncrypt(Boolean.getBoolean("enc"));
        esData.setDebugMode(Boolean.getBoolean("debugMode"));
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        AppLoader loader = load(esData, container);
        System.out.println("load: " + shown(container) + ", status " + esData.getLoadStatus() + ", splash "
                + ShadowToast.getTextOfLatestToast() + ", so " + Arrays.toString(EsPaths.getSoRoot().list()));
        // The engine context is null when the load failed, so the app is driven only after a
        // successful load.
        if (null != loader.getEngineContext2()) {
            loader.onPause();
            loader.onResume();
            loader.sendEvent(loader.getEngineContext2().getEngineId(), "demo", "hello");
            loader.broadcastEvent("demo_all", "hi");
            loader.onBackPressed2(() -> System.out.println("back handed back"));
        }
        loader.destroy();
        // 可在这段时间里往版本服务器的文件夹放入新版本
        Thread.sleep(1000 * Long.getLong("pause", 0));
        FrameLayout reopened = new FrameLayout(RuntimeEnvironment.getApplication());
        // The reopen passes no download URL, version, MD5 or encryption flag, so what it shows
        // comes from what the first run left on disk and what the server answers.
        loader = load(esData(null), reopened);
        File appDir = new File(EsPaths.getAppRoot(), System.getProperty("pkg"));
        System.out.println("reopen: " + shown(reopened) + ", entry " + loader.getEntryDir() + ", versions "
                + Arrays.toString(appDir.list()));
        loader.clearCache();
        // Allows up to 50 × 100 ms, about 5 s, for the folder to disappear, since the folder is
        // not expected to be gone the moment clearCache returns.
        for (int i = 0; i < 50 && appDir.exists(); i++) {
            Thread.sleep(100);
        }
        System.out.println("cache cleared: " + !appDir.exists());
    }
}
