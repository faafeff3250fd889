/*
 * Sets a 10 s connect timeout and a 30 s read timeout, and returns the same request for chaining.
 */
package c4;

import com.sunrain.toolkit.utils.net.HttpRequest;

/**
 * 网络请求的超时
 */
public class HttpRequestHelper {

    public static HttpRequest prepare(HttpRequest request) {
        request.connectTimeout(10000).readTimeout(30000);
        return request;
    }
}
