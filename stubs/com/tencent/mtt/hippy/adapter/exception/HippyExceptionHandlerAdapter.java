package com.tencent.mtt.hippy.adapter.exception;

import com.tencent.mtt.hippy.common.HippyJsException;

/**
 * Hippy 异常适配器的替身.
 */
public interface HippyExceptionHandlerAdapter {
    void handleJsException(HippyJsException exception);
}
