// Stand-in for the unserved library PRDownloader (com.downloader): called on the main thread when a download ends.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
