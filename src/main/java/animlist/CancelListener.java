/*
 * Receives cancel events for an animation download and takes no action on them.
 */
package animlist;

import com.downloader.OnCancelListener;

public class CancelListener implements OnCancelListener {
    public final PermissionCallback callback;

    public CancelListener(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
    }
}
