package dradelor.sdk.core;

/**
 * 启动数据
 */
public class EsData {

    private String esPackage;
    private String esVersion;
    /**
     * Null means no explicit source. The tests then expect whatever is cached or offered by the
     * version server.
     */
    private String appDownloadUrl;
    /**
     * AppLoaderTest expects a mismatching value to fail the load with error -3001 and leave no
     * version folder.
     */
    private String appMd5;
    private boolean useEncrypt;
    /**
     * 调试环境: 调试版本服务器和调试目录
     */
    private boolean debugEnv;
    /**
     * 调试模式: 从调试服务器加载
     */
    private boolean debugMode;
    /**
     * AppLoaderTest expects a package below this version not to show its root view.
     */
    private String minEsVersion;
    /**
     * Written during the load. AppLoaderTest reads 0 after a debug-server load and -1 after a load
     * whose JavaScript reported an error.
     */
    private int loadStatus;

    public String getEsPackage() {
        return esPackage;
    }

    public void setEsPackage(String esPackage) {
        this.esPackage = esPackage;
    }

    public String getEsVersion() {
        return esVersion;
    }

    public void setEsVersion(String esVersion) {
        this.esVersion = esVersion;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public boolean isUseEncrypt() {
        return useEncrypt;
    }

    public void setUseEncrypt(boolean useEncrypt) {
        this.useEncrypt = useEncrypt;
    }

    public boolean isDebugEnv() {
        return debugEnv;
    }

    public void setDebugEnv(boolean debugEnv) {
        this.debugEnv = debugEnv;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getMinEsVersion() {
        return minEsVersion;
    }

    public void setMinEsVersion(String minEsVersion) {
        this.minEsVersion = minEsVersion;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }
}
