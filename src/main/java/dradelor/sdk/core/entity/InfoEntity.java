/*
 * Plain fields filled by NetVersionFetcher, where a missing JSON key leaves an empty string or
 * false.
 */
package dradelor.sdk.core.entity;

/**
 * 版本服务器的应答
 */
public class InfoEntity {
    public String esUrl;
    public String esPackage;
    public String esVersion;
    public boolean es_enc;
    public String esMd5;
    /**
     * 强制刷新
     */
    public boolean refresh;
    /**
     * 可运行的最小 rpk 版本
     */
    public String esMinRpkVer;
    /**
     * 需要的最小 SDK 版本
     */
    public String esMinSdk;
}
