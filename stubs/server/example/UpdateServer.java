/*
 * Stand-in of the update server (game.example) and the feedback server (feedback.example): a
 * small HTTP and HTTPS server on 127.0.0.1 for the tests and the example, not the real services.
 * start() points the JVM's http.proxyHost/http.proxyPort at the HTTP server and
 * https.proxyHost/https.proxyPort at a tunnel to the HTTPS server, whose certificate for
 * game.example (game.example.p12 beside this file) it makes HTTPS connections trust, so the URLs
 * in the code stay as they are.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import im.yixin.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class UpdateServer {

    public static final String DOWNLOAD_URL = "http://game.example/download/core.apk";

    private static final File KEY_STORE = new File("stubs/server/example/game.example.p12");
    private static final char[] KEY_STORE_PASSWORD = "update-server".toCharArray();

    /** Each form posted to /ft/commentInner.fb, decoded from GBK. */
    public final List<Map<String, String>> feedbackForms = new CopyOnWriteArrayList<Map<String, String>>();
    /** The scheme, http or https, of each version query. */
    public final List<String> versionQuerySchemes = new CopyOnWriteArrayList<String>();

    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket tunnel;
    private final SSLContext sslContext;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private SSLSocketFactory defaultSocketFactory;
    private volatile String versionAnswer;
    private final AtomicLong downloadStall = new AtomicLong();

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

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, KEY_STORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(keyStore);
        sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        tunnel = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (HttpServer each : new HttpServer[] {server, secureServer}) {
            each.setExecutor(executor);
            each.createContext("/public/query-update-version", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    versionQuerySchemes.add(exchange instanceof HttpsExchange ? "https" : "http");
                    answer(exchange, versionAnswer.getBytes("UTF-8"));
                }
            });
        }
        server.createContext("/download/core.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(downloadStall.getAndSet(0));
                } catch (InterruptedException e) {
                    return;
                }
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

    /** Holds back the answer to the next download by millis, as a stalled server would. */
    public void stallNextDownload(long millis) {
        downloadStall.set(millis);
    }

    public UpdateServer start() {
        server.start();
        secureServer.start();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                acceptTunnels();
            }
        });
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        return this;
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // nothing more is accepted either way
        }
        executor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
    }

    /** Answers each CONNECT request, whatever host it names, with a tunnel to the HTTPS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        relay(client);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(final Socket client) {
        try (Socket target = new Socket("127.0.0.1", secureServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // the client sends nothing more before the answer, so the reader takes the request alone
            BufferedReader request = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
            String line;
            do {
                line = request.readLine();
            } while (line != null && !line.isEmpty());
            if (line == null) {
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
            final InputStream fromTarget = target.getInputStream();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fromTarget.transferTo(client.getOutputStream());
                        client.close();
                    } catch (IOException e) {
                        // the other direction closed both sockets
                    }
                }
            });
            in.transferTo(target.getOutputStream());
        } catch (IOException e) {
            // the client or the HTTPS server went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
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
