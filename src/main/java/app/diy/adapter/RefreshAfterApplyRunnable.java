/*
 * Rebinds every row of the pack list so the check marks follow a pack that was just applied from
 * its existing folder; StoragePermissionCallback posts it to the UI thread.
 */
package app.diy.adapter;

public class RefreshAfterApplyRunnable implements Runnable {

    public final StoragePermissionCallback callback;

    public RefreshAfterApplyRunnable(StoragePermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.clickListener.adapter.notifyDataSetChanged();
    }
}
