package app.diy.adapter;

import com.androidnetworking.interfaces.DownloadProgressListener;

/**
 * Small-GIF download progress is not shown anywhere.
 */
public class GifSmallProgressListener implements DownloadProgressListener {
    public final GifPermissionCallback permissionCallback;

    public GifSmallProgressListener(GifPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onProgress(long bytesDownloaded, long totalBytes) {
    }
}
