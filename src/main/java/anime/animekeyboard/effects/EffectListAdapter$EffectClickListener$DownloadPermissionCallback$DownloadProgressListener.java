/*
 * Shows download progress as a whole percentage on the circular progress bar of the row that was
 * tapped.
 */
package anime.animekeyboard.effects;

import com.downloader.OnProgressListener;

import com.downloader.Progress;

public class EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadProgressListener implements OnProgressListener {
    public final EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback;

    public EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadProgressListener(EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onProgress(Progress progress) {
        // Multiplying before dividing keeps the integer result accurate: 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        long progressPercent = progress.currentBytes * 100L / progress.totalBytes;
        this.permissionCallback.clickListener.holder.progressBar.setProgress((int)progressPercent);
    }
}
