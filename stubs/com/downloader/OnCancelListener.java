// Stand-in for the unserved library PRDownloader (com.downloader): told when a download is cancelled (nothing cancels one).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
