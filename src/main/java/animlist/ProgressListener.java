/*
 * Turns download byte counts into a whole percent on the row's progress ring.
 */
package animlist;

import com.downloader.OnProgressListener;

import com.downloader.Progress;

public class ProgressListener implements OnProgressListener {
    public final PermissionCallback callback;

    public ProgressListener(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(Progress progress) {
        // Multiplying before dividing keeps the integer result: 512 of 2048 bytes gives 51200 /
        // 2048 = 25.
        long progressPercent = (progress.currentBytes * 100) / progress.totalBytes;
        callback.listener.holder.progressBar.setProgress((int) progressPercent);
    }
}
