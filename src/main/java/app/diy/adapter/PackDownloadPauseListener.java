/*
 * Pause callback for a pack download; it keeps a reference to the permission callback but does
 * nothing when the download pauses.
 */
package app.diy.adapter;

import com.downloader.OnPauseListener;

public class PackDownloadPauseListener implements OnPauseListener {

    public final StoragePermissionCallback callback;

    public PackDownloadPauseListener(StoragePermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPause() {

    }
}
