/*
 * Wraps one HippyEngine for its whole life: the entry script is loaded into a root view, events
 * are forwarded, and the engine is destroyed at the end. Only EngineFactory creates it, through
 * the package-private constructor.
 */
package q3;

import android.content.Context;

import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyRootView;

import java.io.File;

import dradelor.sdk.core.EsData;
import dradelor.sdk.support.args.EsMap;
import o3.AppVersion;

/**
 * 一个引擎: 创建根视图, 转发事件和销毁
 */
public class EngineHost {

    private final HippyEngine engine;

    EngineHost(HippyEngine engine) {
        this.engine = engine;
    }

    public HippyEngine getEngine() {
        return engine;
    }

    /**
     * 加载入口目录的 index.android.js, 相对路径是 assets 中的路径
     */
    public HippyRootView createRootView(Context context, AppVersion appInfo, EsData esData, EsMap packageJson,
                                        HippyEngine.ModuleListener listener) {
        // The entry is entryDir/index.android.js, for example …/1.0.0/entry/index.android.js; the
        // boolean tells the engine whether the path is relative.
        File index = new File(appInfo.entryDir, "index.android.js");
        return engine.loadModule(context, index.getPath(), !index.isAbsolute(), listener);
    }

    public void sendEvent(int engineId, String eventName, Object params) {
        // Events for another engine id are dropped. AppLoaderTest sends "b" to id+1 and expects it
        // to be missing from what the engine received.
        if (engine.getEngineContext().getEngineId() == engineId) {
            engine.sendEvent(eventName, params);
        }
    }

    public void broadcastEvent(String eventName, Object params) {
        engine.sendEvent(eventName, params);
    }

    public void destroy() {
        engine.destroyEngine();
    }
}
