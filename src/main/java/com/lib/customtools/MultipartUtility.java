package com.lib.customtools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * multipart/form-data POST over HttpURLConnection: add fields and files, then finish() sends
 * the request and returns the reply body.
 */
public class MultipartUtility {

    private static final String LINE = "\r\n";
    private final String boundary;
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUtility(String requestURL) throws IOException {
        // The boundary must not occur inside any part's content.
        boundary = "----" + System.currentTimeMillis();
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Chunk length 0 selects the default chunk size. Parts stream without a known total
        // length, so files are never buffered whole.
        connection.setChunkedStreamingMode(0);
        // This opens the connection, so every request property must be set above this line. If the
        // host is unreachable, the constructor throws.
        out = connection.getOutputStream();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE);
        // The empty line (two CRLFs) ends the part headers. Content follows it.
        write("Content-Type: text/plain; charset=UTF-8" + LINE + LINE);
        write((value != null ? value : "") + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE);
        write("Content-Type: application/octet-stream" + LINE);
        write("Content-Transfer-Encoding: binary" + LINE + LINE);
        try (InputStream in = new FileInputStream(uploadFile)) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1)
                out.write(chunk, 0, n);
        }
        // The CRLF after the content puts the next boundary on its own line.
        write(LINE);
    }

    /** Closes the request and returns the reply body; throws when the status is not 200. */
    public byte[] finish() throws IOException {
        try {
            // The closing boundary ends with "--" and must be the last thing written. Nothing can
            // be added after finish().
            write("--" + boundary + "--" + LINE);
            out.close();
            int status = connection.getResponseCode();
            // On a non-200 status the reply body is not read.
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("Server returned status " + status);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1)
                    reply.write(chunk, 0, n);
            }
            return reply.toByteArray();
        } finally {
            // The connection is released on success and on error alike. An instance serves one
            // request only.
            connection.disconnect();
        }
    }
}
