/*
 * One downloaded or cached version of a package. equals and hashCode use only pkg and version, the
 * same pair that keys VersionDao rows. The File fields come from initFiles, except entryDir, which
 * is stored and may point outside dir.
 */
package o3;

import java.io.File;
import java.util.Objects;

/**
 * 一个包的一个版本
 */
public class AppVersion {
    public String pkg;
    public String url;
    public String version;
    public int versionCode;
    public String md5;
    public boolean encrypted;
    public boolean refresh;
    public int minVersionCode;
    /**
     * 由指定地址加载, 不检查更新
     */
    public boolean special;
    /**
     * 已下载还未显示, 下次加载时显示
     */
    public boolean checking = true;
    public File dir;
    public File archive;
    public File decoded;
    public File entryDir;
    private long firstLoadTime;
    private long lastLoadTime;

    /**
     * 版本目录 appDir/version, 包、解密后的包和入口目录 entry 都在其中; 已有的入口目录不变
     */
    public void initFiles(File appDir) {
        // With appDir es/apps/demo and version "1.0.0": dir is es/apps/demo/1.0.0, archive is
        // 1.0.0/1.0.0.rpk, decoded is 1.0.0/1.0.0.zip and entry is 1.0.0/entry. mkdirs creates the
        // folder as a side effect.
        dir = new File(appDir, version);
        dir.mkdirs();
        archive = new File(dir, version + ".rpk");
        decoded = new File(dir, version + ".zip");
        if (null == entryDir) {
            entryDir = new File(dir, "entry");
        }
    }

    /**
     * 入口目录在磁盘上时可用
     */
    public static boolean isAvailable(File appDir, AppVersion v) {
        if (null == v) {
            return false;
        }
        // initFiles runs even when the entry folder is missing, so this check creates the version
        // folder either way.
        v.initFiles(appDir);
        return v.entryDir.isDirectory();
    }

    public long getFirstLoadTime() {
        return firstLoadTime;
    }

    public void setFirstLoadTime(long firstLoadTime) {
        this.firstLoadTime = firstLoadTime;
    }

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppVersion && Objects.equals(pkg, ((AppVersion) o).pkg)
                && Objects.equals(version, ((AppVersion) o).version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pkg, version);
    }

    @Override
    public String toString() {
        return pkg + "-" + version;
    }
}
