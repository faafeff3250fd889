/*
 * Static access point to the SDK core. get lazily creates the one DradeLor under a lock, and
 * callers use it for the so manager and the SDK version code.
 */
package dradelor.sdk.support.core;

import dradelor.sdk.core.internal.DradeLor;
import dradelor.sdk.support.ISoManager;

/**
 * SDK 的入口, 由核心 DradeLor 实现
 */
public abstract class EsProxy {

    private static EsProxy proxy;

    public static synchronized EsProxy get() {
        if (null == proxy) {
            proxy = new DradeLor();
        }
        return proxy;
    }

    public abstract ISoManager getSoManager();

    /**
     * SDK 版本号
     */
    public abstract int getDradeLorVersionCode();
}
