/*
 * Redraws every row of the adapter after row 0 turns the effect off; EffectClickListener posts it
 * to the UI thread.
 */
package app.effects.ui;

public class RefreshRunnable implements Runnable {
    public final EffectClickListener clickListener;

    public RefreshRunnable(EffectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.notifyDataSetChanged();

    }
}
