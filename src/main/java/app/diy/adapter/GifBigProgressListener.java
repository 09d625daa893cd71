package app.diy.adapter;

/**
 * Big-GIF progress is not shown. Only the loading dialog marks the download.
 */
public class GifBigProgressListener implements g3.e_2 {
    public final GifPermissionCallback permissionCallback;

    public GifBigProgressListener(GifPermissionCallback permissionCallback) {

        this.permissionCallback = permissionCallback;
    }

    @Override
    public void a(long bytesDownloaded, long totalBytes) {

    }
}
