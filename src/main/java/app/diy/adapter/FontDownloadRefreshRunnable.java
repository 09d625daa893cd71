/*
 * Runnable posted by FontDownloadCallback to the UI thread so the font list redraws and the check
 * moves to the downloaded font.
 */
package app.diy.adapter;

public class FontDownloadRefreshRunnable implements Runnable {
    public final FontDownloadCallback downloadCallback;

    public FontDownloadRefreshRunnable(FontDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        downloadCallback.permissionCallback.clickListener.adapter.notifyDataSetChanged();
    }
}
