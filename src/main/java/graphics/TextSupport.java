package graphics;

import android.graphics.Paint;

/**
 * Whether the system fonts can draw a text, so emoji a device cannot show are left out.
 */
public class TextSupport {

    public static boolean canDisplay(Paint paint, String text) {
        return paint.hasGlyph(text);
    }
}
