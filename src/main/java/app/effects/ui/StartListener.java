/*
 * PRDownloader start-or-resume callback that keeps the PermissionCallback it was built with;
 * onStartOrResume does nothing.
 */
package app.effects.ui;

import com.downloader.OnStartOrResumeListener;

public class StartListener implements OnStartOrResumeListener {
    public final PermissionCallback permissionCallback;

    public StartListener(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onStartOrResume() {

    }
}
