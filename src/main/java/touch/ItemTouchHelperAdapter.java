package touch;

/**
 * An adapter whose rows can be moved and swiped away by SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
