package callbacks;

/**
 * Outcome of converting an exported editor image to a sticker (webp) file.
 */
public interface ConversionCallback {
    void onSuccess();

    void onError(String message);
}
