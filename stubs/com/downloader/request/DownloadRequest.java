// Stand-in for the unserved library PRDownloader (com.downloader): one download. start() fetches the url over HttpURLConnection on
// a background thread into dirPath/fileName; every callback runs on the main thread. The app never pauses or cancels a
// download, so its pause and cancel listeners are never called.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger IDS = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId = IDS.getAndIncrement();
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        EXECUTOR.execute(this::run);
        return downloadId;
    }

    private void run() {
        post(() -> { if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume(); });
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
                Error error = new Error();
                error.setServerError(true);
                error.setServerErrorMessage(code + " " + connection.getResponseMessage());
                fail(file, error);
                return;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[8192];
            // Opening the file without append writes it again from byte zero on every start,
            // whereas PRDownloader resumes a partly downloaded file from where it stopped.
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final Progress progress = new Progress(done, total);
                    post(() -> { if (onProgressListener != null) onProgressListener.onProgress(progress); });
                }
            }
            post(() -> { if (onDownloadListener != null) onDownloadListener.onDownloadComplete(); });
        } catch (Exception e) {
            Error error = new Error();
            error.setConnectionException(e);
            fail(file, error);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void fail(File file, Error error) {
        file.delete();
        post(() -> { if (onDownloadListener != null) onDownloadListener.onError(error); });
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
