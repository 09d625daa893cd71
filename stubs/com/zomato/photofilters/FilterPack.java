// Stand-in for the unserved library PhotoFilters (com.zomato.photofilters): the named filter set,
// each a mix of saturation, contrast, brightness and a per-channel tint.
package com.zomato.photofilters;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Each filter here is one colour matrix and the context argument is ignored, whereas the library
 * builds its filters from sub-filters such as tone curves, vignettes and colour overlays, so
 * results only roughly match the library's.
 */
public final class FilterPack {
    private FilterPack() {
    }

    /** saturation (1 = unchanged, 0 = grey), contrast (1 = unchanged), brightness (added, -255..255), channel gains. */
    private static Filter filter(float saturation, float contrast, float brightness, float r, float g, float b) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float t = (1f - contrast) * 128f + brightness;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast * r, 0, 0, 0, t,
                0, contrast * g, 0, 0, t,
                0, 0, contrast * b, 0, t,
                0, 0, 0, 1, 0}));
        return new Filter(matrix);
    }

    public static Filter getStarLitFilter(Context context) {
        return filter(1.1f, 1.3f, 10f, 1f, 1f, 1.05f);
    }

    public static Filter getBlueMessFilter(Context context) {
        return filter(0.9f, 1.1f, 0f, 0.85f, 0.95f, 1.25f);
    }

    public static Filter getLimeStutterFilter(Context context) {
        return filter(1.1f, 1.05f, 0f, 0.95f, 1.2f, 0.8f);
    }

    public static Filter getAweStruckVibeFilter(Context context) {
        return filter(1.4f, 1.1f, 5f, 1.15f, 0.95f, 1.1f);
    }

    public static Filter getNightWhisperFilter(Context context) {
        return filter(0.5f, 1.1f, -30f, 0.9f, 0.9f, 1.1f);
    }

    public static Filter getClarendon(Context context) {
        return filter(1.35f, 1.25f, 0f, 0.95f, 1f, 1.1f);
    }

    public static Filter getOldManFilter(Context context) {
        return filter(0f, 1.05f, 0f, 1.07f, 0.74f, 0.43f);
    }

    public static Filter getMarsFilter(Context context) {
        return filter(1.1f, 1.15f, 0f, 1.25f, 0.9f, 0.7f);
    }

    public static Filter getRiseFilter(Context context) {
        return filter(0.95f, 0.9f, 20f, 1.1f, 1.03f, 0.9f);
    }

    public static Filter getAprilFilter(Context context) {
        return filter(0.9f, 0.95f, 15f, 1.1f, 0.95f, 1.05f);
    }

    public static Filter getAmazonFilter(Context context) {
        return filter(1.1f, 1.1f, 0f, 0.85f, 1.1f, 1.05f);
    }

    public static Filter getHaanFilter(Context context) {
        return filter(0.85f, 1.2f, 5f, 0.95f, 1.05f, 0.95f);
    }

    public static Filter getAdeleFilter(Context context) {
        return filter(0f, 1.05f, 5f, 1f, 1f, 1f);
    }

    public static Filter getCruzFilter(Context context) {
        return filter(0.3f, 1.3f, 0f, 1f, 1f, 1f);
    }

    public static Filter getMetropolis(Context context) {
        return filter(0f, 1.4f, -10f, 0.95f, 1f, 1.08f);
    }

    public static Filter getAudreyFilter(Context context) {
        return filter(0f, 1.2f, 0f, 1.1f, 1f, 0.92f);
    }
}
