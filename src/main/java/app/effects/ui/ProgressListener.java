/*
 * Shows download progress on the tapped row's circular progress bar.
 */
package app.effects.ui;

import com.downloader.OnProgressListener;
import com.downloader.Progress;

public class ProgressListener implements OnProgressListener {
    public final PermissionCallback permissionCallback;

    public ProgressListener(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onProgress(Progress progress) {
        // Integer percent, e.g. 512 of 2048 bytes gives 25; a zero totalBytes makes the long
        // division throw ArithmeticException.
        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
        permissionCallback.clickListener.holder.progressBar.setProgress((int) progressPercent);
    }
}
