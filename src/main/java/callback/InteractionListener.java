package callback;

/**
 * Told by the local sticker list when the user taps a pack or scrolls the list.
 */
public interface InteractionListener {
    void onUserInteraction();

    void onListScrolled();
}
