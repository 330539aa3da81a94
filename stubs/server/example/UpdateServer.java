/*
 * Stand-in of the update server (game.example) and the feedback server (feedback.example): a
 * small HTTP server on 127.0.0.1 for the tests and the example, not the real services. start()
 * points the JVM's http.proxyHost/http.proxyPort at it, so the URLs in the code stay as they are.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import im.yixin.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UpdateServer {

    public static final String DOWNLOAD_URL = "http://game.example/download/core.apk";

    /** Each form posted to /ft/commentInner.fb, decoded from GBK. */
    public final List<Map<String, String>> feedbackForms = new CopyOnWriteArrayList<Map<String, String>>();

    private final HttpServer server;
    private volatile String versionAnswer;

    /**
     * Serves coreApk at DOWNLOAD_URL and answers the version query with code 200 and an
     * updateVersion naming it as coreVersion, with its MD5 as androidKey.
     */
    public UpdateServer(File coreApk, String coreVersion) throws Exception {
        final byte[] apk = Files.readAllBytes(coreApk.toPath());
        JSONObject updateVersion = new JSONObject()
                .put("downloadUrl", DOWNLOAD_URL)
                .put("coreSdk", coreVersion)
                .put("androidKey", FileUtil.getFileMD5(coreApk));
        versionAnswer = new JSONObject().put("code", 200).put("updateVersion", updateVersion).toString();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/public/query-update-version", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, versionAnswer.getBytes("UTF-8"));
            }
        });
        server.createContext("/download/core.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, apk);
            }
        });
        server.createContext("/ft/commentInner.fb", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                feedbackForms.add(decodeForm(new String(exchange.getRequestBody().readAllBytes(), "US-ASCII")));
                answer(exchange, "{\"code\":200}".getBytes("UTF-8"));
            }
        });
    }

    /** Replaces the whole answer to the version query. */
    public void setVersionAnswer(String json) {
        versionAnswer = json;
    }

    public UpdateServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> decodeForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), "GBK"), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
        }
        return form;
    }
}
