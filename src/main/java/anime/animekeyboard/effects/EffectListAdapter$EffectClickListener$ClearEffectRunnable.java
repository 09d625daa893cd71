/*
 * Refreshes the effect list on the UI thread after the "none" row is chosen, so the selected mark
 * moves to that row.
 */
package anime.animekeyboard.effects;

public class EffectListAdapter$EffectClickListener$ClearEffectRunnable implements Runnable {
    public final EffectListAdapter$EffectClickListener clickListener;

    public EffectListAdapter$EffectClickListener$ClearEffectRunnable(EffectListAdapter$EffectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        this.clickListener.adapter.notifyDataSetChanged();
    }
}
