/*
 * Rebinds every row of the pack list after the "none" entry is chosen; PackClickListener posts it
 * to the UI thread.
 */
package app.diy.adapter;

public class RefreshRunnable implements Runnable {

    public final PackClickListener clickListener;

    public RefreshRunnable(PackClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.notifyDataSetChanged();
    }
}
