// Stand-in for the unserved library PRDownloader (com.downloader): one download. start() fetches the url over HttpURLConnection on
// a background thread into dirPath/fileName (resuming a paused file with a Range request); every
// callback runs on the main thread.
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
import com.downloader.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger IDS = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> REQUESTS = new ConcurrentHashMap<>();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId = IDS.getAndIncrement();
    private volatile Status status = Status.UNKNOWN;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
    }

    public static DownloadRequest find(int downloadId) {
        return REQUESTS.get(downloadId);
    }

    public static void cancelAll() {
        for (DownloadRequest request : REQUESTS.values()) request.cancel();
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        REQUESTS.put(downloadId, this);
        submit();
        return downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Status getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void pause() {
        if (status == Status.RUNNING || status == Status.QUEUED) status = Status.PAUSED;
    }

    public void resume() {
        if (status == Status.PAUSED) submit();
    }

    public void cancel() {
        Status before = status;
        status = Status.CANCELLED;
        REQUESTS.remove(downloadId);
        if (before != Status.RUNNING && before != Status.QUEUED) {
            new File(dirPath, fileName).delete();
            post(() -> { if (onCancelListener != null) onCancelListener.onCancel(); });
        }
    }

    private void submit() {
        status = Status.QUEUED;
        EXECUTOR.execute(this::run);
    }

    private void run() {
        if (status != Status.QUEUED) return;
        status = Status.RUNNING;
        post(() -> { if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume(); });
        File file = new File(dirPath, fileName);
        HttpURLConnection connection = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) dir.mkdirs();
            long done = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Error error = new Error();
                error.setServerError(true);
                error.setServerErrorMessage(code + " " + connection.getResponseMessage());
                fail(file, error);
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) done = 0;
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : length + done;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (status != Status.RUNNING) break;
                    out.write(buffer, 0, n);
                    done += n;
                    final Progress progress = new Progress(done, total);
                    post(() -> { if (onProgressListener != null) onProgressListener.onProgress(progress); });
                }
            }
            if (status == Status.PAUSED) {
                post(() -> { if (onPauseListener != null) onPauseListener.onPause(); });
            } else if (status == Status.CANCELLED) {
                file.delete();
                post(() -> { if (onCancelListener != null) onCancelListener.onCancel(); });
            } else {
                status = Status.COMPLETED;
                REQUESTS.remove(downloadId);
                post(() -> { if (onDownloadListener != null) onDownloadListener.onDownloadComplete(); });
            }
        } catch (Exception e) {
            Error error = new Error();
            error.setConnectionError(true);
            error.setConnectionException(e);
            fail(file, error);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void fail(File file, Error error) {
        status = Status.FAILED;
        REQUESTS.remove(downloadId);
        file.delete();
        post(() -> { if (onDownloadListener != null) onDownloadListener.onError(error); });
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
