package app.diy.adapter;

import com.downloader.OnProgressListener;
import com.downloader.Progress;

/**
 * Moves the row's circular progress bar as the download advances.
 */
public class PackDownloadProgressListener implements OnProgressListener {

    public final StoragePermissionCallback callback;

    public PackDownloadProgressListener(StoragePermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(Progress progress) {
        // Multiplies before dividing in long, so 512 of 2048 bytes gives 25. A zero total leaves the bar as it is.
        if (progress.totalBytes == 0) {
            return;
        }
        long percent = progress.currentBytes * 100 / progress.totalBytes;
        callback.clickListener.holder.progressBar.setProgress((int) percent);
    }
}
