/*
 * A source of version answers that EsManager.setVersionFetcher can replace. The decrypt hook lets
 * an implementation unpack encrypted rpk files itself.
 */
package r3;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import dradelor.sdk.core.entity.InfoEntity;

/**
 * 取版本信息
 */
public interface VersionInfoFetcher {

    InfoEntity fetch(Map<String, String> postData) throws Exception;

    /**
     * 解密 rpk, 返回 1 表示用默认解密
     */
    default int decrypt(File archive, File decoded) throws IOException {
        // AppLoaderTest's override writes decoded and returns 0, and the load then shows that
        // file.
        return 1;
    }
}
