// Stand-in for the unserved library Fast Android Networking (com.androidnetworking): one request. startDownload fetches the url over
// HttpURLConnection on a background thread into dirPath/fileName; callbacks run on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads run on one pool of three threads shared by all requests, and each listener call is
 * posted to the main looper.
 */
public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener progressListener;

    ANRequest(DownloadBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        EXECUTOR.execute(() -> {
            File file = new File(dirPath, fileName);
            HttpURLConnection connection = null;
            try {
                File dir = new File(dirPath);
                if (!dir.exists()) dir.mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    ANError error = new ANError(code);
                    MAIN.post(() -> listener.onError(error));
                    return;
                }
                long total = connection.getContentLengthLong();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long soFar = done;
                        if (progressListener != null) MAIN.post(() -> progressListener.onProgress(soFar, total));
                    }
                }
                MAIN.post(listener::onDownloadComplete);
            } catch (Exception e) {
                file.delete();
                ANError error = new ANError("connectionError", e);
                MAIN.post(() -> listener.onError(error));
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }

    public static class DownloadBuilder {
        final String url;
        final String dirPath;
        final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * The tag is ignored in this stub, so it cannot be used to cancel the request, as the
         * library's tag can.
         */
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Priority is ignored too; the library uses it to order queued requests.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
