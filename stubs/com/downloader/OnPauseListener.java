// Stand-in for the unserved library PRDownloader (com.downloader): called on the main thread when a download is paused.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
