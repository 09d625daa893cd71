/*
 * Runs on the UI thread when the tapped sound is already on disk, rebinding every row so the
 * checkmark moves.
 */
package app.sound;

public class DownloadNotifyRunnable implements Runnable {
    public final StoragePermissionCallback callback;

    public DownloadNotifyRunnable(StoragePermissionCallback storagePermissionCallback) {
        this.callback = storagePermissionCallback;
    }

    @Override
    public void run() {
        this.callback.listener.adapter.notifyDataSetChanged();
    }
}
