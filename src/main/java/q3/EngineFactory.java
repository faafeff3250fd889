/*
 * Builds Hippy engines with a fresh ImageLoaderImpl and ExceptionHandlerImpl for each engine and
 * wraps each engine in EngineHost. createEngine initialises from a vendor script and fails at once
 * on a bad status. createDebugEngine passes the debug server to the engine and hands the engine to
 * the caller's setup before returning.
 */
package q3;

import com.sunrain.toolkit.utils.Utils;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyGlobalConfigs;

import java.io.File;
import java.util.function.Consumer;

import c4.ExceptionHandlerImpl;
import dradelor.sdk.core.internal.ImageLoaderImpl;
import dradelor.sdk.support.EsException;
import dradelor.sdk.support.args.EsMap;

/**
 * 创建 Hippy 引擎
 */
public class EngineFactory {

    private static final EngineFactory INSTANCE = new EngineFactory();

    public static EngineFactory get() {
        return INSTANCE;
    }

    /**
     * 用公共 js 创建引擎, 相对路径是 assets 中的路径
     */
    public EngineHost createEngine(int engineType, File vendorJs, EsMap packageJson) {
        HippyEngine engine = newEngine(null);
        HippyEngine.ModuleLoadStatus status = engine.initEngine(vendorJs.getPath(), !vendorJs.isAbsolute());
        if (status != HippyEngine.ModuleLoadStatus.STATUS_OK) {
            // The engine status value becomes the reason code. AppLoaderTest expects the event
            // message "-1 engine init failed" when the rpk lacks vendor.android.js.
            throw new EsException(-1002, status.value(), "engine init failed: " + vendorJs);
        }
        return new EngineHost(engine);
    }

    /**
     * 从调试服务器加载的引擎, 就绪后交给 setup
     */
    public EngineHost createDebugEngine(String debugServer, Consumer<HippyEngine> setup) {
        HippyEngine engine = newEngine(debugServer);
        // setup runs synchronously on the calling thread, before the EngineHost exists.
        setup.accept(engine);
        return new EngineHost(engine);
    }

    private static HippyEngine newEngine(String debugServer) {
        HippyGlobalConfigs configs = new HippyGlobalConfigs(new ImageLoaderImpl(), new ExceptionHandlerImpl());
        return new HippyEngine(Utils.getApp(), configs, debugServer);
    }
}
