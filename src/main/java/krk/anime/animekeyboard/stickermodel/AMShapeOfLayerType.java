/*
 * Lists the layer shape types, parses a type from text regardless of case and maps each type to
 * its thumbnail drawable.
 */
package krk.anime.animekeyboard.stickermodel;

import krk.anime.animekeyboard.R;

import java.util.Locale;

public enum AMShapeOfLayerType {
    CIRCLE, ARC, DIAGONAL, POLYGON, STAR;

    /**
     * Locale.ROOT keeps the upper-casing of names independent of the device locale. An unknown
     * name returns null, and null input throws.
     */
    public static AMShapeOfLayerType from(String direction) {
        AMShapeOfLayerType output = null;
        switch (direction.toUpperCase(Locale.ROOT)) {
            case "CIRCLE": {
                output = AMShapeOfLayerType.CIRCLE;
                break;
            }
            case "ARC": {
                output = AMShapeOfLayerType.ARC;
                break;
            }
            case "DIAGONAL": {
                output = AMShapeOfLayerType.DIAGONAL;
                break;
            }
            case "POLYGON": {
                output = AMShapeOfLayerType.POLYGON;
                break;
            }
            case "STAR": {
                output = AMShapeOfLayerType.STAR;
                break;
            }
        }
        return output;
    }

    public int getThumbnailResource() {
        // 0 would be returned only if a constant had no case, and each of the five constants has
        // one.
        int thumbId = 0;
        switch (this) {
            case ARC: {
                thumbId = R.drawable.am_effect_shape_arc_thumb;
                break;
            }
            case CIRCLE: {
                thumbId = R.drawable.am_effect_shape_circle_thumb;
                break;
            }
            case POLYGON: {
                thumbId = R.drawable.am_effect_shape_polygon_thumb;
                break;
            }
            case STAR: {
                thumbId = R.drawable.am_effect_shape_star_thumb;
                break;
            }
            case DIAGONAL: {
                thumbId = R.drawable.am_effect_shape_diagonal_thumb;
                break;
            }
        }
        return thumbId;
    }

    @Override
    public String toString() {
        // The constant names are already upper case, so this returns name() and from(toString())
        // gives back the same constant.
        return name().toUpperCase();
    }
}
