package drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Bitmap helpers of the blur and eraser editors.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap up or down to the largest size that fits in maxWidth x maxHeight, keeping
     * its aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The original's pixels, kept only where the edited bitmap (stretched to the same size) still
     * has alpha: the erased areas are cut out of the full-quality original.
     */
    public static Bitmap mergeBitmaps(Bitmap original, Bitmap edited) {
        Bitmap result = original.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(result).drawBitmap(edited, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    public static Bitmap decodeScaledResource(Context context, int resId, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return bitmap == null ? null : resizeBitmap(bitmap, maxWidth, maxHeight);
    }
}
