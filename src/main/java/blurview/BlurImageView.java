package blurview;

import android.content.Context;
import android.graphics.Bitmap;

import app.transliteration.BitmapBlur;

import drawing.EraseCanvasView;

/**
 * The blur editor's canvas: the eraser canvas whose erased pixels take the blurred image instead of
 * becoming transparent (brush, colour area and lasso blur; restore brings the original back). A
 * closed lasso blurs its inside at once.
 */
public class BlurImageView extends EraseCanvasView {
    private int blurRadius = 10;
    private Bitmap blurred;

    public BlurImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap image) {
        super.setImageBitmap(image);
        blurred = null;
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
        blurred = null;
    }

    @Override
    protected Bitmap effectSource() {
        if (blurred == null && original != null) blurred = BitmapBlur.blurBitmap(original, blurRadius);
        return blurred;
    }

    @Override
    protected void onLassoClosed() {
        super.onLassoClosed();
        setTopAligned(true);
    }
}
