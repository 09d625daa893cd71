package app.transliteration;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds one colour filter from brightness, contrast, saturation and hue offsets, each from
 * -100 to 100 (hue in degrees, -180 to 180); 0 leaves that property unchanged.
 */
public class ColorFilterHelper {

    public static ColorFilter createColorFilter(int brightness, int contrast, int saturation, int hue) {
        ColorMatrix matrix = new ColorMatrix();
        // contrast: scale around mid-grey; brightness: shift every channel
        float scale = (contrast + 100f) / 100f;
        float translate = (-0.5f * scale + 0.5f) * 255f + brightness * 2.55f;
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0}));
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation((saturation + 100f) / 100f);
        matrix.postConcat(saturationMatrix);
        if (hue != 0) {
            matrix.postConcat(hueMatrix(hue));
        }
        return new ColorMatrixColorFilter(matrix);
    }

    /** Rotation of the colours around the grey axis by the given degrees (luminance weights kept). */
    private static ColorMatrix hueMatrix(float degrees) {
        double a = Math.toRadians(Math.max(-180f, Math.min(180f, degrees)));
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * (0.143f), lg + cos * (1 - lg) + sin * (0.140f), lb + cos * (-lb) + sin * (-0.283f), 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * (lg), lb + cos * (1 - lb) + sin * (lb), 0, 0,
                0, 0, 0, 1, 0});
    }
}
