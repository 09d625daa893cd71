/*
 * Runs on the UI thread after a finished download, so every row rebinds and the checkmark follows
 * the new sound.
 */
package app.sound;

public class DownloadDoneNotifyRunnable implements Runnable {
    public final DownloadCallback downloadCallback;

    public DownloadDoneNotifyRunnable(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        this.downloadCallback.permissionCallback.listener.adapter.notifyDataSetChanged();
    }
}
