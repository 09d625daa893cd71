/*
 * Posted to the UI thread after the default sound is chosen, so every row rebinds and the
 * checkmark moves.
 */
package app.sound;

public class DefaultNotifyRunnable implements Runnable {
    public final ItemClickListener listener;

    public DefaultNotifyRunnable(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public void run() {
        this.listener.adapter.notifyDataSetChanged();
    }
}
