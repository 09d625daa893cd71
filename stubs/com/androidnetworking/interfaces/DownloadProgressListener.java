// Stand-in for the unserved library Fast Android Networking (com.androidnetworking): told on the main thread as bytes arrive.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
