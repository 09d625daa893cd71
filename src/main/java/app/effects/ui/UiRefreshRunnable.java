/*
 * Redraws every row of the adapter after an already-downloaded effect is applied;
 * PermissionCallback posts it to the UI thread so the selection mark moves.
 */
package app.effects.ui;

public class UiRefreshRunnable implements Runnable {

    public final PermissionCallback permissionCallback;

    public UiRefreshRunnable(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void run() {

        permissionCallback.clickListener.adapter.notifyDataSetChanged();


    }
}
