package com.tencent.mtt.hippy;

import android.content.Context;

import com.tencent.mtt.hippy.common.HippyJsException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hippy JS 引擎的替身: 真引擎带原生代码, 在这里跑不起来.
 * 它只看 js 文件在不在(调试引擎向调试服务器要 index.android.js), 据此报告加载状态;
 * js 不在时把 JS 错误先报给监听者, 再报给异常适配器; 收到的暂停、恢复、返回和事件都记下并打印.
 */
public class HippyEngine {

    private static final AtomicInteger IDS = new AtomicInteger();

    private final Context context;
    private final HippyEngineContext engineContext;
    /** 调试服务器, 非调试引擎为 null */
    private final String debugServer;

    public HippyEngine(Context context, HippyGlobalConfigs configs, String debugServer) {
        this.context = context;
        this.debugServer = debugServer;
        this.engineContext = new HippyEngineContext(IDS.incrementAndGet(), configs);
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }

    /** 用公共 js 初始化 */
    public ModuleLoadStatus initEngine(String vendorJs, boolean fromAssets) {
        return status(vendorJs, fromAssets);
    }

    /** 加载业务 js, 返回根视图 */
    public HippyRootView loadModule(Context ctx, String indexJs, boolean fromAssets, ModuleListener listener) {
        // Unlike Hippy, which runs the bundle on its JS thread and reports back later, this stub
        // calls the listener synchronously, before it returns the root view, and that view always
        // stays empty.
        HippyRootView rootView = new HippyRootView(ctx);
        ModuleLoadStatus status = status(indexJs, fromAssets);
        if (status != ModuleLoadStatus.STATUS_OK) {
            HippyJsException e = new HippyJsException("cannot load " + indexJs, "at loadModule");
            listener.onJsException(e);
            engineContext.getGlobalConfigs().getExceptionHandler().handleJsException(e);
        }
        listener.onLoadCompleted(status, status.name(), rootView);
        return rootView;
    }

    /** js 在时为 STATUS_OK */
    private ModuleLoadStatus status(String path, boolean fromAssets) {
        return exists(path, fromAssets) ? ModuleLoadStatus.STATUS_OK : ModuleLoadStatus.STATUS_NO_JS;
    }

    private boolean exists(String path, boolean fromAssets) {
        if (null != debugServer) {
            try {
                URL url = new URL("http://" + debugServer + "/index.android.js");
                return ((HttpURLConnection) url.openConnection()).getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                return false;
            }
        }
        if (!fromAssets) {
            return new File(path).isFile();
        }
        try (InputStream ignored = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void onEnginePause() {
        record("pause");
    }

    public void onEngineResume() {
        record("resume");
    }

    /** 替身没有 js 处理返回, 直接交回调用方 */
    public boolean onBackPressed(BackPressHandler handler) {
        record("back");
        handler.handleBackPress();
        return true;
    }

    public void sendEvent(String name, Object params) {
        record("event " + name + " " + params);
    }

    /**
     * Hippy releases the engine here, and the engine cannot be used afterwards; this stub only
     * records the call, so later loads, events and back presses still go through.
     */
    public void destroyEngine() {
        record("destroy");
    }

    private void record(String what) {
        engineContext.received.add(what);
        System.out.println("hippy engine " + engineContext.getEngineId() + ": " + what);
    }

    public enum ModuleLoadStatus {
        STATUS_OK(0), STATUS_NO_JS(-1);

        private final int value;

        ModuleLoadStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public interface ModuleListener {
        boolean onJsException(HippyJsException exception);

        void onLoadCompleted(ModuleLoadStatus statusCode, String msg, HippyRootView rootView);
    }

    public interface BackPressHandler {
        void handleBackPress();
    }
}
