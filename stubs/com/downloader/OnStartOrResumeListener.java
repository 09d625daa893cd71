// Stand-in for the unserved library PRDownloader (com.downloader): called on the main thread when a download starts.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
