/*
 * A process-wide map from engine id to the EsEngineProxy that shows that engine's views, held in a
 * ConcurrentHashMap.
 */
package dradelor.sdk.core.internal;

import com.tencent.mtt.hippy.HippyEngineContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 引擎 id 对应的 EsEngineProxy
 */
public class EngineRegistry {

    private static final EngineRegistry INSTANCE = new EngineRegistry();

    private final Map<Integer, EsEngineProxy> proxies = new ConcurrentHashMap<>();

    public static EngineRegistry get() {
        return INSTANCE;
    }

    public void bindEngine(EsEngineProxy proxy, HippyEngineContext engineContext) {
        // The key is taken from the context, so binding the same engine again replaces the earlier
        // proxy.
        proxies.put(engineContext.getEngineId(), proxy);
    }
}
