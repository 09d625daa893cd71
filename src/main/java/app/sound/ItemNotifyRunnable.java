/*
 * Runs on the UI thread after the silent row is chosen, rebinding every row.
 */
package app.sound;

public class ItemNotifyRunnable implements Runnable {
    public final ItemClickListener listener;

    public ItemNotifyRunnable(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public void run() {
        this.listener.adapter.notifyDataSetChanged();
    }
}
