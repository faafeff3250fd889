package versionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 版本服务器(也收事件)的替身, 在 JDK 的 HttpServer 上, 只听本机.
 * POST /version: 文件夹中该包最新的 rpk(文件名 包名-版本[-enc].rpk), 答它的下载地址、版本和解密后的 md5;
 * GET /文件名: 下载文件夹中的文件; POST /event: 打印并记下事件.
 * 用法: VersionServer 文件夹 端口
 */
public class VersionServer {

    /** 收到的事件 */
    public final List<String> events = new CopyOnWriteArrayList<>();

    private final File folder;
    private HttpServer server;

    public VersionServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        new VersionServer(new File(args[0])).start(Integer.parseInt(args[1]));
    }

    /** 端口为 0 时任选, 返回所用端口 */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = "ok".getBytes();
        int code = HttpURLConnection.HTTP_OK;
        if (path.endsWith("/version")) {
            body = version(form(exchange).get("es_package"), exchange.getRequestHeaders().getFirst("Host"));
        } else if (path.equals("/event")) {
            String event = form(exchange).toString();
            events.add(event);
            System.out.println("event: " + event);
        } else {
            File file = new File(folder, path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = HttpURLConnection.HTTP_NOT_FOUND;
                body = "not found".getBytes();
            }
        }
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private byte[] version(String pkg, String host) throws IOException {
        File newest = null;
        String newestVer = null;
        for (File f : folder.listFiles()) {
            String[] parts = f.getName().replace(".rpk", "").split("-");
            if (f.getName().endsWith(".rpk") && parts.length > 1 && parts[0].equals(pkg)
                    && (null == newest || code(parts[1]) > code(newestVer))) {
                newest = f;
                newestVer = parts[1];
            }
        }
        if (null == newest) {
            return "{}".getBytes();
        }
        boolean enc = newest.getName().contains("-enc");
        byte[] data = Files.readAllBytes(newest.toPath());
        for (int i = 0; enc && i < data.length; i++) {
            data[i] ^= 0x5A;
        }
        return String.format("{\"esUrl\":\"http://%s/%s\",\"esPackage\":\"%s\",\"esVersion\":\"%s\",\"es_enc\":%b,\"esMd5\":\"%s\"}",
                host, newest.getName(), pkg, newestVer, enc, DigestUtils.md5Hex(data)).getBytes();
    }

    private static int code(String version) {
        int code = 0;
        for (String part : version.split("\\.")) {
            code = code * 1000 + Integer.parseInt(part);
        }
        return code;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
