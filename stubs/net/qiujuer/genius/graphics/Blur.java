// Stand-in for the unserved library Genius graphics (net.qiujuer.genius.graphics): blurs a bitmap or
// a pixel array in Java with three box-blur passes in each direction (close to a Gaussian blur).
package net.qiujuer.genius.graphics;

import android.graphics.Bitmap;

public final class Blur {

    private Blur() {
    }

    /** Blurs the (mutable) bitmap in place and returns it. */
    public static Bitmap onStackBlur(Bitmap original, int radius) {
        int w = original.getWidth(), h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        original.setPixels(onStackBlurPixels(pixels, w, h, radius), 0, w, 0, 0, w, h);
        return original;
    }

    /** Blurs w*h ARGB pixels in place and returns the same array. */
    public static int[] onStackBlurPixels(int[] pix, int w, int h, int radius) {
        if (radius < 1 || w < 1 || h < 1) return pix;
        int[] tmp = new int[pix.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        return pix;
    }

    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[start + clamp(i, length) * step];
                a += p >>> 24; red += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            int count = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                int out = src[start + clamp(i - r, length) * step];
                int in = src[start + clamp(i + r + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
