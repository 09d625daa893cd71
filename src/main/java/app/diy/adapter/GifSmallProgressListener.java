package app.diy.adapter;

/**
 * Small-GIF download progress is not shown anywhere.
 */
public class GifSmallProgressListener implements g3.e_2 {
    public final GifPermissionCallback permissionCallback;

    public GifSmallProgressListener(GifPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void a(long bytesDownloaded, long totalBytes) {
    }
}
