// Stand-in for the unserved library PRDownloader (com.downloader): called on the main thread as bytes arrive.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
