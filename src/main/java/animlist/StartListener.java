/*
 * Receives start and resume events for an animation download and takes no action on them.
 */
package animlist;

import com.downloader.OnStartOrResumeListener;

public class StartListener implements OnStartOrResumeListener {
    public final PermissionCallback callback;

    public StartListener(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStartOrResume() {
    }
}
