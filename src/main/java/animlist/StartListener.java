package animlist;

import download.OnStartListener;

/**
 * Receives start events for the row's download and takes no action.
 */
public class StartListener implements OnStartListener {
    public final PermissionCallback callback;

    public StartListener(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }
}
