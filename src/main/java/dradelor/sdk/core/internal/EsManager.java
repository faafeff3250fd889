/*
 * Process-wide host settings read by the loader, NetVersionFetcher, DebugVersionFetcher and
 * EventBuilder. The values are plain fields that are set before loading, and AppLoaderTest resets
 * them before each case.
 */
package dradelor.sdk.core.internal;

import r3.VersionInfoFetcher;

/**
 * 调用方的设置: 标志位, 版本信息接口方, 服务器地址
 */
public class EsManager {

    private static final EsManager INSTANCE = new EsManager();

    /**
     * 4: 使用动态的so文件
     */
    private int flags;
    /**
     * AppLoaderTest sets this to null in setUp so that each case starts without a replacement
     * fetcher.
     */
    private VersionInfoFetcher versionFetcher;
    /**
     * EventBuilder sends nothing while this is null or empty.
     */
    private String serverUrl;
    private String debugServerUrl;

    public static EsManager get() {
        return INSTANCE;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public VersionInfoFetcher getVersionFetcher() {
        return versionFetcher;
    }

    /**
     * 代替默认的版本信息接口方
     */
    public void setVersionFetcher(VersionInfoFetcher versionFetcher) {
        this.versionFetcher = versionFetcher;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * 版本服务器, 如 http://127.0.0.1:8080, 事件也发到这里
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getDebugServerUrl() {
        return debugServerUrl;
    }

    /**
     * 调试环境的版本服务器
     */
    public void setDebugServerUrl(String debugServerUrl) {
        this.debugServerUrl = debugServerUrl;
    }
}
