/*
 * Shared HTTP helper over HttpURLConnection. getByParams builds the query and sets headers, and
 * post streams an HttpEntity as the body. Both go through open for the timeouts and through
 * readBody, which sends the request, reads the whole body as UTF-8 and disconnects. Request
 * properties must be set before readBody, because getInputStream is what sends the request.
 */
package im.yixin.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * HTTP calls of the SDK over HttpURLConnection, so the JVM's proxy settings apply. Each call
 * gives the response body, and throws IOException for a status of 400 or more.
 */
public class SDKHttpUtils {

    private static final SDKHttpUtils INSTANCE = new SDKHttpUtils();

    public static SDKHttpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * GETs url with params appended to its query and headers set on the request; both may be null.
     */
    public String getByParams(String url, Map<String, String> params, Map<String, String> headers)
            throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&');
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = open(sb.toString());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers can still be set here because nothing is sent until getInputStream runs
                // in readBody.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return readBody(connection);
    }

    public String post(String url, String contentType, HttpEntity entity) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        // setDoOutput allows getOutputStream. Writing the entity starts the request before
        // readBody reads the answer.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            entity.writeTo(out);
        }
        return readBody(connection);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connect waits up to 5 s and each read up to 10 s; running out throws
        // SocketTimeoutException, an IOException.
        connection.setConnectTimeout(5 * 1000);
        connection.setReadTimeout(10 * 1000);
        return connection;
    }

    private String readBody(HttpURLConnection connection) throws IOException {
        // For a status of 400 or more, getInputStream throws, so an error body is never returned.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                body.write(buffer, 0, read);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // Disconnect runs even when reading fails.
            connection.disconnect();
        }
    }
}
