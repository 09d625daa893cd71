/*
 * Runnable posted when the large GIF file already exists locally, redrawing the GIF list on the UI
 * thread so the check icon updates.
 */
package app.diy.adapter;

public class GifBigReadyRunnable implements Runnable {
    public final GifPermissionCallback permissionCallback;

    public GifBigReadyRunnable(GifPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void run() {
        permissionCallback.clickListener.adapter.notifyDataSetChanged();
    }
}
