/*
 * Refreshes the adapter's whole list when run; PermissionCallback posts it after applying a
 * folder.
 */
package animlist;

public class RefreshRunnable implements Runnable {
    public final PermissionCallback callback;

    public RefreshRunnable(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.adapter.notifyDataSetChanged();
    }
}
