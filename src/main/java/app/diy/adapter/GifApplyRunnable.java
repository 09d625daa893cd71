/*
 * Runnable posted after the large GIF finishes downloading, redrawing the GIF list on the UI
 * thread so the new selection shows its check.
 */
package app.diy.adapter;

public class GifApplyRunnable implements Runnable {
    public final GifBigDownloadCallback bigDownloadCallback;

    public GifApplyRunnable(GifBigDownloadCallback bigDownloadCallback) {
        this.bigDownloadCallback = bigDownloadCallback;
    }

    @Override
    public void run() {
        bigDownloadCallback.permissionCallback.clickListener.adapter.notifyDataSetChanged();
    }
}
