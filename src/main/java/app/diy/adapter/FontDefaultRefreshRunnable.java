/*
 * Runnable posted to the UI thread after the default font is chosen, redrawing the font list so
 * the check icon moves.
 */
package app.diy.adapter;

public class FontDefaultRefreshRunnable implements Runnable {
    public final FontClickListener clickListener;

    public FontDefaultRefreshRunnable(FontClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.notifyDataSetChanged();
    }
}
