package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;

/**
 * Hippy 全局配置的替身: 图片加载和异常处理适配器.
 */
public class HippyGlobalConfigs {

    private final HippyImageLoader imageLoader;
    private final HippyExceptionHandlerAdapter exceptionHandler;

    /**
     * Carries just two adapters; Hippy's configs also hold http, storage and others.
     */
    public HippyGlobalConfigs(HippyImageLoader imageLoader, HippyExceptionHandlerAdapter exceptionHandler) {
        this.imageLoader = imageLoader;
        this.exceptionHandler = exceptionHandler;
    }

    public HippyImageLoader getImageLoaderAdapter() {
        return imageLoader;
    }

    public HippyExceptionHandlerAdapter getExceptionHandler() {
        return exceptionHandler;
    }
}
