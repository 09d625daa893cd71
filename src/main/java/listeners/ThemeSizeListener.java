package listeners;

/**
 * Told each time the key text size factor of the theme changes.
 */
public interface ThemeSizeListener {
    void onSizeChanged(float factor);
}
