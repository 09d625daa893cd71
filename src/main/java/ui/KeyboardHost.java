package ui;

/**
 * The screen that hosts the keyboard search bar and the list fragments: fragments tell it when
 * the content changed or the user scrolled, and it opens or hides the search field.
 */
public interface KeyboardHost {
    boolean isKeyboardVisible();

    void openSearch();

    void hideSearch();

    /** The shown content changed (for example a theme was applied). */
    void refreshContent();

    /** The user scrolled a list: the search button moves aside for a moment. */
    void nudgeSearchButton();
}
