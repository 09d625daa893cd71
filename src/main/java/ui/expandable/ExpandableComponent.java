/*
 * Adds a resource-id hint to the expanded state of Expandable.
 */
package ui.expandable;

import androidx.annotation.IdRes;

public interface ExpandableComponent extends Expandable {
    @IdRes
    int getExpandedComponentIdHint();

    void setExpandedComponentIdHint(@IdRes int idHint);
}
