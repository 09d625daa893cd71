/*
 * A blank row of fixed height that taps never select.
 */
package navmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * An empty, unselectable gap in the menu; the height is in dp.
 */
public class SpaceNavMenuItem extends NavMenuItem {
    public int heightDp;

    public SpaceNavMenuItem(int heightDp) {
        this.heightDp = heightDp;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = new View(parent.getContext());
        // dp times density, truncated: 8 dp at density 2.75 gives 22 px, 9 dp gives 24 (24.75 cut
        // down).
        int height = (int) (heightDp * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /**
     * Nothing to rebind; the height is fixed when the view is created.
     */
    @Override
    public void bindView(View view) {
    }
}
