/*
 * Receives pause events for an animation download and takes no action on them.
 */
package animlist;

import com.downloader.OnPauseListener;

public class PauseListener implements OnPauseListener {
    public final PermissionCallback callback;

    public PauseListener(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPause() {
    }
}
