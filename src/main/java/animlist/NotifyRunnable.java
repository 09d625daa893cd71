/*
 * Refreshes the adapter's whole list when run; ItemClickListener posts it to the UI thread.
 */
package animlist;

public class NotifyRunnable implements Runnable {
    public final ItemClickListener listener;

    public NotifyRunnable(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.adapter.notifyDataSetChanged();
    }
}
