/*
 * Implemented by EsEngineProxy, which places either result into the host's container.
 */
package dradelor.sdk.core.internal;

import android.view.View;

import dradelor.sdk.support.EsException;

/**
 * 加载结果的回调, 在主线程
 */
public interface LoadListener {
    void onViewCreated(View rootView);

    void onLoadError(EsException ex);
}
