/*
 * Concrete EsProxy: sends load_success and load_error events and hands out one SoManager per
 * instance. EsProxy.get creates the single instance in use.
 */
package dradelor.sdk.core.internal;

import dradelor.sdk.core.EsData;
import dradelor.sdk.support.ISoManager;
import dradelor.sdk.support.core.EsProxy;
import m3.EventBuilder;

/**
 * SDK 核心: 上报加载结果, 提供 so 管理
 */
public class DradeLor extends EsProxy {

    private static final int VERSION_CODE = 1;

    private final ISoManager soManager = new SoManager();

    public void notifyLoadSuccess(EsData esData) {
        // The message carries the loaded version string.
        new EventBuilder().type("load_success").pkg(esData.getEsPackage()).message(esData.getEsVersion()).send();
    }

    public void notifyLoadError(EsData esData, int code, String msg) {
        // The message is "code msg", for example "-1002 engine init failed".
        new EventBuilder().type("load_error").pkg(esData.getEsPackage()).message(code + " " + msg).send();
    }

    @Override
    public ISoManager getSoManager() {
        return soManager;
    }

    @Override
    public int getDradeLorVersionCode() {
        return VERSION_CODE;
    }
}
