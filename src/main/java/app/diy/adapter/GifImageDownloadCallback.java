/*
 * Download listener for a GIF theme's preview image; both callbacks are empty, so the file is only
 * written to disk and nothing follows it.
 */
package app.diy.adapter;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.error.ANError;

public class GifImageDownloadCallback implements DownloadListener {
    public final GifPermissionCallback permissionCallback;

    public GifImageDownloadCallback(GifPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onDownloadComplete() {

    }

    @Override
    public void onError(ANError anError) {

    }
}
