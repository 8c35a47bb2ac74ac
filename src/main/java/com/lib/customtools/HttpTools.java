package com.lib.customtools;

import android.content.Context;

import com.lib.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP helpers; call them from worker threads.
 */
public class HttpTools {

    private static final String TAG = "HttpTools";
    /**
     * Both timeouts are in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Form-encoded POST. Returns the reply body (trimmed), or "" on any failure or non-200 reply.
     */
    public static String get_https_post_response(Context context, String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A separator goes before every pair except the first. An empty map sends an empty
                // body with length 0.
                if (form.length() != 0)
                    form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
            }
            // The body is encoded to bytes before the length is set, because the fixed length
            // counts bytes, not characters.
            byte[] data = form.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // This sends a Content-Length header with no chunking. The bytes written must equal
            // data.length exactly, or the write fails.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "POST " + url + " answered " + code, true);
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in).trim();
            }
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "POST " + url + " failed", e, true);
            return "";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * True when the web-service base address (WebApi, pref "web_api_host") answers at all.
     */
    public static boolean isURLReachable(Context context) {
        String url = WebApi.getHttpsDomainPath(context);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // These are shorter than the POST timeouts, so the check gives up within about 10 s.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            Logger.v(TAG, "Ping " + url + ": " + code, false);
            // Any HTTP status counts as reachable, 404 and 500 included. Only -1 (no valid HTTP
            // reply) or an I/O failure counts as unreachable.
            return code > 0;
        } catch (IOException e) {
            Logger.v(TAG, "Ping " + url + " failed: " + e.getMessage(), false);
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Reads to end of stream and holds the whole body in memory. Decoding happens once at the end,
     * so a multi-byte UTF-8 character split across two chunks stays intact.
     */
    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
            buffer.write(chunk, 0, n);
        return buffer.toString("UTF-8");
    }
}
