/*
 * Turns download byte counts into a 0 to 100 percentage on the tapped tile's circular progress
 * bar.
 */
package app.diy.adapter;

import com.androidnetworking.interfaces.DownloadProgressListener;

public class FontDownloadProgressListener implements DownloadProgressListener {
    public final FontPermissionCallback permissionCallback;

    public FontDownloadProgressListener(FontPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onProgress(long bytesDownloaded, long totalBytes) {
        // An unknown or zero total size is skipped, which also avoids dividing by zero; for
        // example, 512 of 2048 bytes gives 51200 / 2048 = 25.
        if (totalBytes > 0) {
            permissionCallback.clickListener.holder.progressBar.setProgress((int) ((bytesDownloaded * 100) / totalBytes));
        }
    }
}
