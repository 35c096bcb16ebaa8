/*
 * Fetches a URL's body as UTF-8 text off the main thread and delivers the result on the main
 * thread. Each call to load starts a new thread. That thread runs fetch, then posts either
 * onSuccess with the text or onFailure with the IOException through a Handler bound to the main
 * Looper, so the callbacks may touch views. Calls can overlap, and they share nothing but that
 * Handler.
 */
package obnonia.qlmobile.cert;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import obnonia.qlmobile.tools.AppLog;

/**
 * Loads the text at a URL on a background thread and hands it, or the failure, to the callback
 * on the main thread (the callers go on to send trade requests from there).
 */
public class AsyncLoader {
    private static final String TAG = "AsyncLoader";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Bound to the main Looper at construction, so every callback runs on the UI thread whichever
     * thread called load.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void load(final String url, final KeyCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = fetch(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(text);
                        }
                    });
                } catch (final IOException e) {
                    AppLog.warn(TAG, "load " + url + ": " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }, "url-loader").start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read may wait at most 10 seconds; a timeout throws
        // SocketTimeoutException, an IOException.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int status = connection.getResponseCode();
            // Any status other than 200, such as 404 or 500, becomes an IOException and so reaches
            // onFailure.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
