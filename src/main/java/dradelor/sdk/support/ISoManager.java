/*
 * The contract behind SoManager, reached through EsProxy.getSoManager; results arrive through
 * Callback rather than a return value.
 */
package dradelor.sdk.support;

/**
 * so 库管理
 */
public interface ISoManager {

    /**
     * 准备一组 so 文件, 结果交给 callback
     */
    void prepareSoFiles(String name, boolean force, Callback callback);

    interface Callback {
        void onError(EsException ex);

        void onSuccess();
    }
}
