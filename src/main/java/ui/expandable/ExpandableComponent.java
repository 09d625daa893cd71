package ui.expandable;

import h.D_2;

/**
 * Adds an id hint for the expanded component to the Expandable state.
 */
public interface ExpandableComponent extends Expandable {
    @D_2
    int getExpandedComponentIdHint();

    void setExpandedComponentIdHint(@D_2 int idHint);
}
