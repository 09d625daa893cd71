/*
 * Progress listener for the GIF preview image download; onProgress is empty, so progress is not
 * reported anywhere.
 */
package app.diy.adapter;

import com.androidnetworking.interfaces.DownloadProgressListener;

public class GifImageProgressListener implements DownloadProgressListener {
    public final GifPermissionCallback permissionCallback;

    public GifImageProgressListener(GifPermissionCallback permissionCallback) {

        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onProgress(long bytesDownloaded, long totalBytes) {

    }
}
