/*
 * A single-method callback with no arguments and no result.
 */
package dradelor.sdk.support;

/**
 * 无参数的回调
 */
public interface EsEmptyCallback {
    void onCallback();
}
