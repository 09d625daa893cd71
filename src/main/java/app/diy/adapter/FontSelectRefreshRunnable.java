/*
 * Runnable posted after an already downloaded font is applied, redrawing the font list on the UI
 * thread so the check icon moves.
 */
package app.diy.adapter;

public class FontSelectRefreshRunnable implements Runnable {
    public final FontPermissionCallback permissionCallback;

    public FontSelectRefreshRunnable(FontPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void run() {
        permissionCallback.clickListener.adapter.notifyDataSetChanged();
    }
}
