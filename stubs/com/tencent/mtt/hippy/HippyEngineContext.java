package com.tencent.mtt.hippy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hippy 引擎上下文的替身: 引擎 id 与配置, 以及替身引擎收到的调用.
 */
public class HippyEngineContext {

    /** 替身引擎收到的调用, 依次记下 */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final int engineId;
    private final HippyGlobalConfigs globalConfigs;

    /**
     * Hippy declares HippyEngineContext as an interface; this stub is a class built directly.
     */
    public HippyEngineContext(int engineId, HippyGlobalConfigs globalConfigs) {
        this.engineId = engineId;
        this.globalConfigs = globalConfigs;
    }

    public int getEngineId() {
        return engineId;
    }

    public HippyGlobalConfigs getGlobalConfigs() {
        return globalConfigs;
    }
}
