package callback;

/**
 * Told by the local sticker list when no pack is left to show.
 */
public interface EmptyStateListener {
    void onStickersEmpty();
}
