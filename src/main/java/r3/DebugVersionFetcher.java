/*
 * Uses the same request and parsing as NetVersionFetcher, but sends to EsManager's debug server
 * URL.
 */
package r3;

import dradelor.sdk.core.internal.EsManager;

/**
 * 调试环境的版本服务器
 */
public class DebugVersionFetcher extends NetVersionFetcher {

    @Override
    protected String getServerUrl() {
        return EsManager.get().getDebugServerUrl();
    }
}
