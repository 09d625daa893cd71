/*
 * Redraws every row of the adapter after a finished download; DownloadCallback posts it to the UI
 * thread.
 */
package app.effects.ui;

public class NestedRefreshRunnable implements Runnable {
    public final DownloadCallback downloadCallback;

    public NestedRefreshRunnable(DownloadCallback callback) {
        this.downloadCallback = callback;
    }

    @Override
    public void run() {
        downloadCallback.permissionCallback.clickListener.adapter.notifyDataSetChanged();
    }
}
