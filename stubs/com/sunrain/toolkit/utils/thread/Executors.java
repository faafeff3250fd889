package com.sunrain.toolkit.utils.thread;

import java.util.concurrent.Executor;

/**
 * 工具库 Executors 的替身: 一个后台线程池.
 */
public class Executors {

    private static final Executor POOL = java.util.concurrent.Executors.newCachedThreadPool();

    public static Executor get() {
        return POOL;
    }
}
