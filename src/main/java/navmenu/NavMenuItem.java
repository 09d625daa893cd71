package navmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of the sliding menu: it makes its own view and shows its checked state.
 */
public abstract class NavMenuItem {
    public boolean checked;

    public NavMenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /** Whether a tap on this row selects it; a spacer is not selectable. */
    public boolean isSelectable() {
        return true;
    }

    public abstract View createView(ViewGroup parent);

    public abstract void bindView(View view);
}
