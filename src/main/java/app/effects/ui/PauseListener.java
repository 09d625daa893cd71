/*
 * PRDownloader pause callback that keeps the PermissionCallback it was built with; onPause does
 * nothing.
 */
package app.effects.ui;

import com.downloader.OnPauseListener;

public class PauseListener implements OnPauseListener {
    public final PermissionCallback permissionCallback;

    public PauseListener(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }


    @Override
    public void onPause() {

    }
}
