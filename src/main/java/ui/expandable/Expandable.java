/*
 * Declares a readable and settable expanded state whose setter returns a boolean.
 */
package ui.expandable;

public interface Expandable {
    boolean isExpanded();

    boolean setExpanded(boolean expanded);
}
