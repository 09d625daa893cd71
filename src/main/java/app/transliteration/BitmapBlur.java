/*
 * Applies stack blur from the Genius graphics library to a whole bitmap or to one rectangle of it,
 * and copies a rectangle of pixels into a compact array. Region blurs read the rectangle with
 * getPixels, blur that buffer and write it back with setPixels at the same position. blurBitmap
 * and blurRegion work on a mutable copy, while blurRectRegion writes into the bitmap passed in.
 */
package app.transliteration;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import net.qiujuer.genius.graphics.Blur;

import common.Logger;

public class BitmapBlur {

    public final static float MAX_BLUR_RADIUS = 15.0f;
    public final static float DEFAULT_SCALE = 0.6f;

    public static Bitmap blurBitmap(Bitmap bitmap , int radius) {
        // The mutable copy is what gets blurred, so the caller's bitmap is left as it was.
        return Blur.onStackBlur(bitmap.copy(bitmap.getConfig(), true), radius);
    }

    public static Bitmap blurRegion(Bitmap bitmap, Rect rect, int radius) {
        Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
        int width = rect.width();
        int height = rect.height();
        int[] pixels = new int[width * height];
        int newBitmapX = rect.left;
        int newBitmapY = rect.top;
        logBlur("Going to blur : 0 , x : " + newBitmapX + ", y : " + newBitmapY + ", width : " + width + ", ");
        // The row stride equals the rectangle width, so pixels holds the region row by row with no
        // gaps; for example, a 40x20 rect fills 800 ints.
        newBitmap.getPixels(pixels, 0, width, newBitmapX, newBitmapY, width, height);
        int[] result = Blur.onStackBlurPixels(pixels, width, height, radius);
        newBitmap.setPixels(result, 0, width, newBitmapX, newBitmapY, width, height);
        return newBitmap;
    }

    public static Bitmap blurRectRegion(Bitmap bitmap, RectF rect, int radius) {
        // The casts truncate the float bounds toward zero; for example, left 10.7 and width 5.9
        // give x 10 and width 5.
        int width = (int) rect.width();
        int height = (int) rect.height();
        int[] pixels = new int[width * height];
        int newBitmapX = (int) rect.left;
        int newBitmapY = (int) rect.top;
        bitmap.getPixels(pixels, 0, width, newBitmapX, newBitmapY, width, height);
        int[] result = Blur.onStackBlurPixels(pixels, width, height, radius);
        // This writes into the argument itself, so the caller's bitmap changes and must be
        // mutable, since Android's setPixels throws otherwise.
        bitmap.setPixels(result, 0, width, newBitmapX, newBitmapY, width, height);
        return bitmap;
    }

    public static int[] getPixelRegion(Bitmap bitmap, int x, int y, int w, int h) {
        // The buffer is sized for the whole bitmap and read with the bitmap width as stride, so
        // region row i lands at offset i * bitmapWidth. The loop then packs each row of w pixels
        // together. Example: with bitmap width 100, w 10 and h 2, row 1 is read from offset 100
        // and copied to offset 10.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), x, y, w, h);
        int[] result = new int[w * h];
        for (int i = 0; i < h; i++) {
            int startOFset = i * bitmap.getWidth();
            int start = i * w;
            System.arraycopy(pixels, startOFset,result,start, w);
        }
        return result;
    }

    public static void logBlur(String message){
        Logger.log(BitmapBlur.class.getSimpleName() , message);
    }


}
