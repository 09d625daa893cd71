/*
 * Shows download progress as a percentage on the tapped row's circular bar.
 */
package app.sound;

import com.androidnetworking.interfaces.DownloadProgressListener;

public class DownloadProgressUpdater implements DownloadProgressListener {
    public final StoragePermissionCallback permissionCallback;

    public DownloadProgressUpdater(StoragePermissionCallback storagePermissionCallback) {
        this.permissionCallback = storagePermissionCallback;
    }

    @Override
    public void onProgress(long bytesDownloaded, long bytesTotal) {
        // A zero or negative total is skipped, so there is no division by zero. Multiplying before
        // dividing keeps the percentage exact in long arithmetic: 512 of 2048 bytes gives 51200 /
        // 2048 = 25.
        if (bytesTotal > 0L) this.permissionCallback.listener.holder.progressBar.setProgress((int)(100L * bytesDownloaded / bytesTotal));
    }
}
