/*
 * Progress listener for the large GIF background download; it holds the permission callback, but
 * its onProgress is empty, so no progress is reported.
 */
package app.diy.adapter;

import com.androidnetworking.interfaces.DownloadProgressListener;

public class GifBigProgressListener implements DownloadProgressListener {
    public final GifPermissionCallback permissionCallback;

    public GifBigProgressListener(GifPermissionCallback permissionCallback) {

        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onProgress(long bytesDownloaded, long totalBytes) {

    }
}
