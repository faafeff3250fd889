/*
 * POSTs postData as a form to serverUrl + "/version" with the HttpRequestHelper timeouts and maps
 * the JSON answer into an InfoEntity. Subclasses change only the base URL, through getServerUrl.
 */
package r3;

import com.sunrain.toolkit.utils.net.HttpRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import c4.HttpRequestHelper;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.core.internal.EsManager;

/**
 * 向版本服务器 POST 表单, 读 JSON 应答
 */
public class NetVersionFetcher implements VersionInfoFetcher {

    @Override
    public InfoEntity fetch(Map<String, String> postData) throws JSONException {
        HttpRequest request = HttpRequestHelper.prepare(HttpRequest.post(getServerUrl() + "/version"));
        // body() waits for the whole answer. A body that is not a JSON object throws JSONException
        // to the caller.
        JSONObject json = new JSONObject(request.form(postData).body());
        InfoEntity info = new InfoEntity();
        // optString and optBoolean give "" and false for missing keys, so absent fields arrive as
        // empty strings, not null.
        info.esUrl = json.optString("esUrl");
        info.esPackage = json.optString("esPackage");
        info.esVersion = json.optString("esVersion");
        info.es_enc = json.optBoolean("es_enc");
        info.esMd5 = json.optString("esMd5");
        info.refresh = json.optBoolean("refresh");
        info.esMinRpkVer = json.optString("esMinRpkVer");
        info.esMinSdk = json.optString("esMinSdk");
        return info;
    }

    protected String getServerUrl() {
        return EsManager.get().getServerUrl();
    }
}
