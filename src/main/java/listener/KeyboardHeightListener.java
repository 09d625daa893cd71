package listener;

/**
 * Told the new keyboard height while the user drags the resize bar.
 */
public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int height);
}
