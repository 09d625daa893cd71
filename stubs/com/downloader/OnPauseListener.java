// Stand-in for the unserved library PRDownloader (com.downloader): told when a download is paused (nothing pauses one).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
