/*
 * Opens a GET connection and rejects any non-2xx status. It then copies the body in 16 KiB reads,
 * either to a file with progress reports or into memory. Both paths disconnect in finally.
 */
package com.misarel.promotion.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs: a download to a file with progress, and a whole body as bytes.
 */
public class HttpUtils {
    public interface ProgressListener {
        /** @param totalSize the body's length, or -1 when the server does not say */
        void update(long nowSize, long totalSize);
    }

    private static HttpURLConnection open(String url, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        // getResponseCode sends the request, so the status is checked before any body is read.
        // status / 100 groups the codes: 204 gives 2 and passes, 404 gives 4 and throws.
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " from " + url);
        }
        return connection;
    }

    /**
     * Returns the bytes copied. The listener gets the running total after every read, with total
     * passed through unchanged.
     */
    private static long copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        long done = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            done += n;
            if (listener != null) {
                listener.update(done, total);
            }
        }
        return done;
    }

    /** Streams the body into the file at path, calling the listener after each part. */
    public static void downloadFromUrl(String url, String path, ProgressListener listener) throws IOException {
        HttpURLConnection connection = open(url, 30 * 1000);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
            // The length is -1 when the server sends none, so the completeness check runs only for
            // a known length. For example, 1000 bytes declared but 800 received throws.
            long total = connection.getContentLengthLong();
            long done = copy(in, out, total, listener);
            if (total >= 0 && done != total) {
                throw new IOException("got " + done + " of " + total + " bytes from " + url);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static byte[] bytesFromUrl(String url, int timeoutSeconds) throws IOException {
        // The timeout covers connecting and each read, converted here from seconds to
        // milliseconds.
        HttpURLConnection connection = open(url, timeoutSeconds * 1000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, -1, null);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
