/*
 * Bridges the so manager's callback to the TaskCompletionSource that AppLoader.prepareSo waits on,
 * completing it with the error or with an empty-string result.
 */
package dradelor.sdk.core.internal;

import com.sunrain.toolkit.bolts.tasks.TaskCompletionSource;

import dradelor.sdk.support.EsException;
import dradelor.sdk.support.ISoManager;

class SoPrepareCallback implements ISoManager.Callback {

    final TaskCompletionSource source;
    final AppLoader appLoader;

    SoPrepareCallback(AppLoader appLoader, TaskCompletionSource source) {
        this.appLoader = appLoader;
        this.source = source;
    }

    @Override
    public void onError(EsException ex) {
        source.setError(ex);
    }

    @Override
    public void onSuccess() {
        source.setResult("");
    }
}
