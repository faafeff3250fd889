package com.tencent.mtt.hippy.common;

/**
 * Hippy JS 错误的替身: 消息与 js 栈.
 */
public class HippyJsException extends Exception {

    private final String stack;

    public HippyJsException(String message, String stack) {
        super(message);
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }
}
