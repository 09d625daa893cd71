package app.diy.adapter;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.error.ANError;

/**
 * Nothing follows the small-GIF download, because its path was stored before the download started.
 */
public class GifSmallDownloadCallback implements DownloadListener {
    public final GifPermissionCallback permissionCallback;

    public GifSmallDownloadCallback(GifPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onDownloadComplete() {

    }

    @Override
    public void onError(ANError anError) {

    }
}
