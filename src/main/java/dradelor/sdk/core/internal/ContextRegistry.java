/*
 * A process-wide map of Hippy engine contexts keyed by engine id; ConcurrentHashMap allows
 * registration from any thread.
 */
package dradelor.sdk.core.internal;

import com.tencent.mtt.hippy.HippyEngineContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已注册的引擎上下文, 按引擎 id
 */
public class ContextRegistry {

    private static final ContextRegistry INSTANCE = new ContextRegistry();

    private final Map<Integer, HippyEngineContext> contexts = new ConcurrentHashMap<>();

    public static ContextRegistry get() {
        return INSTANCE;
    }

    public void register(HippyEngineContext engineContext) {
        // A second context with the same id replaces the first.
        contexts.put(engineContext.getEngineId(), engineContext);
    }
}
