package app.diy.adapter;

/**
 * Preview-image download progress is not shown anywhere.
 */
public class GifImageProgressListener implements g3.e_2 {
    public final GifPermissionCallback permissionCallback;

    public GifImageProgressListener(GifPermissionCallback permissionCallback) {

        this.permissionCallback = permissionCallback;
    }

    @Override
    public void a(long bytesDownloaded, long totalBytes) {

    }
}
