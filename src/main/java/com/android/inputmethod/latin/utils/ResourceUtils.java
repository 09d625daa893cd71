/*
 * Each reader peeks at the attribute's type before converting it, and only a value of the expected
 * kind is converted; a missing or differently typed attribute gives the default, or -1.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/** Reads dimensions and fractions from theme attributes; -1 stands for "not set". */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The keyboard height: 4 rows of 50dp keys plus the 40dp top bar. */
    public static int getDefaultKeyboardHeight(Resources res) {
        // At density 2.0 this is 480 pixels; the product is truncated.
        return (int) (240 * res.getDisplayMetrics().density);
    }

    public static float getDimensionOrFraction(TypedArray a, int index, int base, float defValue) {
        final TypedValue value = a.peekValue(index);
        if (value == null) return defValue;
        // Both "%" and "%p" fractions resolve against base, so "50%" with base 200 gives 100.
        if (value.type == TypedValue.TYPE_FRACTION) return a.getFraction(index, base, base, defValue);
        if (value.type == TypedValue.TYPE_DIMENSION) return a.getDimension(index, defValue);
        return defValue;
    }

    public static int getDimensionPixelSize(TypedArray a, int index) {
        final TypedValue value = a.peekValue(index);
        return value != null && value.type == TypedValue.TYPE_DIMENSION ? a.getDimensionPixelSize(index, -1) : -1;
    }

    public static float getFraction(TypedArray a, int index, float defValue) {
        final TypedValue value = a.peekValue(index);
        // With base 1 the bare ratio comes back, so "25%" gives 0.25.
        return value != null && value.type == TypedValue.TYPE_FRACTION ? a.getFraction(index, 1, 1, defValue) : defValue;
    }

    public static float getFraction(TypedArray a, int index) {
        return getFraction(a, index, -1.0f);
    }
}
