/*
 * Builds, on first request, static lists of preset backgrounds, key colours, key label colours and
 * function key label colours, one entry per palette colour in palette order. It also builds a
 * fixed list of twelve key shapes. Each list is cached in a static field for the life of the
 * process, so the Context of the first call decides its content. Later calls return the same list
 * object, so a change made to a returned list is seen by every later caller.
 */
package krk.anime.animekeyboard.diy_simple;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import app.background.NetworkUtils;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy_simple.shape.AMCustomKeyShape;

/**
 * The presets of the simple DIY editor, one per colour of the preset palette (array
 * simple_diy_presets), and the key shapes. Slots store positions in these lists, so the lists are
 * built once and keep their order.
 */
public class PresetRegistry {
    /**
     * Null until first requested and never rebuilt afterwards, so a later change to the palette
     * resource does not reach a cached list.
     */
    private static List<AMCustomBackground> backgrounds;
    private static List<AMCustomKeyColors> keyColors;
    private static List<AMCustomKeyLabelColors> keyLabelColors;
    private static List<AMCustomFuncKeyLabelColors> funcKeyLabelColors;
    private static List<AMCustomKeyShape> keyShapes;

    private static int[] palette(Context context) {
        TypedArray array = context.getResources().obtainTypedArray(R.array.simple_diy_presets);
        int[] colors = new int[array.length()];
        // Entries with no value become black.
        for (int i = 0; i < colors.length; i++) colors[i] = array.getColor(i, Color.BLACK);
        array.recycle();
        return colors;
    }

    /** Text colour readable on the given colour. */
    private static int font(int color) {
        // White on colours that NetworkUtils.isDarkColor reports as dark, black otherwise.
        return NetworkUtils.isDarkColor(color) ? Color.WHITE : Color.BLACK;
    }

    public static List<AMCustomBackground> getBackgrounds(Context context) {
        if (backgrounds == null) {
            backgrounds = new ArrayList<>();
            // For each palette colour it passes: the colour, its NetworkUtils.lightenColor and
            // darkenColor at 0.8, the readable font colour, then black and white.
            for (int c : palette(context))
                backgrounds.add(new AMCustomBackground("preset", c, NetworkUtils.lightenColor(c, 0.8f), NetworkUtils.darkenColor(c, 0.8f), font(c), Color.BLACK, Color.WHITE));
        }
        return backgrounds;
    }

    public static List<AMCustomKeyColors> getKeyColors(Context context) {
        if (keyColors == null) {
            keyColors = new ArrayList<>();
            for (int c : palette(context))
                keyColors.add(new AMCustomKeyColors(c, NetworkUtils.lightenColor(c, 0.8f), NetworkUtils.darkenColor(c, 0.8f), font(c), Color.BLACK, Color.WHITE));
        }
        return keyColors;
    }

    public static List<AMCustomKeyLabelColors> getKeyLabelColors(Context context) {
        if (keyLabelColors == null) {
            keyLabelColors = new ArrayList<>();
            // Unlike the other lists, the last three values are the colour itself and its
            // darkenColor and lightenColor at 1.0, not fixed font colours.
            for (int c : palette(context))
                keyLabelColors.add(new AMCustomKeyLabelColors(c, NetworkUtils.lightenColor(c, 0.8f), NetworkUtils.darkenColor(c, 0.8f), c, NetworkUtils.darkenColor(c, 1.0f), NetworkUtils.lightenColor(c, 1.0f)));
        }
        return keyLabelColors;
    }

    public static List<AMCustomFuncKeyLabelColors> getFuncKeyLabelColors(Context context) {
        if (funcKeyLabelColors == null) {
            funcKeyLabelColors = new ArrayList<>();
            for (int c : palette(context)) funcKeyLabelColors.add(new AMCustomFuncKeyLabelColors(c));
        }
        return funcKeyLabelColors;
    }

    /**
     * Twelve shapes: rounded, square and circle keys, each dark, light, dark with a border, and
     * border only.
     */
    public static List<AMCustomKeyShape> getKeyShapes() {
        if (keyShapes == null) {
            keyShapes = new ArrayList<>();
            // A shape's position is style index * 4 + variant. For example, the square key with a
            // border sits at 1 * 4 + 2 = 6, so reordering styles or variants changes what saved
            // slots point to.
            for (int style : new int[]{AMCustomKeyShape.KEY_SHAPE_ROUNDED, AMCustomKeyShape.KEY_SHAPE_SQUARE, AMCustomKeyShape.KEY_SHAPE_CIRCLE}) {
                keyShapes.add(new AMCustomKeyShape(false, true, style, false));
                keyShapes.add(new AMCustomKeyShape(true, true, style, false));
                keyShapes.add(new AMCustomKeyShape(false, true, style, true));
                keyShapes.add(new AMCustomKeyShape(false, false, style, true));
            }
        }
        return keyShapes;
    }
}
