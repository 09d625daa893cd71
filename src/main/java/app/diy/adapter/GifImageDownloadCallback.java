package app.diy.adapter;

import com.androidnetworking.error.ANError;

/**
 * Nothing follows the preview-image download, on success or on error.
 */
public class GifImageDownloadCallback implements g3.d_2 {
    public final GifPermissionCallback permissionCallback;

    public GifImageDownloadCallback(GifPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void a() {

    }

    @Override
    public void onError(ANError anError) {

    }
}
