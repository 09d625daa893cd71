package app.diy.adapter;

import com.androidnetworking.error.ANError;

/**
 * Nothing follows the small-GIF download, because its path was stored before the download started.
 */
public class GifSmallDownloadCallback implements g3.d_2 {
    public final GifPermissionCallback permissionCallback;

    public GifSmallDownloadCallback(GifPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void a() {

    }

    @Override
    public void onError(ANError anError) {

    }
}
