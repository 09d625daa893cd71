package touch;

/**
 * A row that is told when a drag picks it up and when it is dropped.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
