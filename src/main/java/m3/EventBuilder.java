/*
 * Collects message, type and pkg into a form and POSTs it to the version server's /event path on a
 * background executor. Setting a field twice keeps the last value.
 */
package m3;

import android.text.TextUtils;

import com.sunrain.toolkit.utils.log.L;
import com.sunrain.toolkit.utils.net.HttpRequest;
import com.sunrain.toolkit.utils.thread.Executors;

import java.util.HashMap;
import java.util.Map;

import c4.HttpRequestHelper;
import dradelor.sdk.core.internal.EsManager;

/**
 * 上报事件, 在后台 POST 到服务器的 /event
 */
public class EventBuilder {

    private final Map<String, String> form = new HashMap<>();

    public EventBuilder message(String message) {
        form.put("message", message);
        return this;
    }

    public EventBuilder type(String type) {
        form.put("type", type);
        return this;
    }

    public EventBuilder pkg(String pkg) {
        form.put("pkg", pkg);
        return this;
    }

    public void send() {
        // The URL is read when send is called, so an unset server skips the event silently, and
        // later URL changes affect only later sends.
        String server = EsManager.get().getServerUrl();
        if (TextUtils.isEmpty(server)) {
            return;
        }
        Executors.get().execute(() -> {
            try {
                // code() completes the request. A failed request is only logged, and the caller
                // never learns the outcome.
                HttpRequestHelper.prepare(HttpRequest.post(server + "/event")).form(form).code();
            } catch (HttpRequest.HttpRequestException e) {
                L.logWF("event not sent: " + e.getMessage());
            }
        });
    }
}
