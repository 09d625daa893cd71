/*
 * PRDownloader cancel callback that keeps the PermissionCallback it was built with; onCancel does
 * nothing.
 */
package app.effects.ui;

import com.downloader.OnCancelListener;

public class CancelListener implements OnCancelListener {
    public final PermissionCallback permissionCallback;

    public CancelListener(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onCancel() {

    }
}
