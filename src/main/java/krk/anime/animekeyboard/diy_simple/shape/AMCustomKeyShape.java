/*
 * Stores one key's shape as a style number and three flags, which set background light, background
 * visibility and border visibility; it is serializable.
 */
package krk.anime.animekeyboard.diy_simple.shape;

import java.io.Serializable;

public class AMCustomKeyShape implements Serializable {
    public static final int KEY_SHAPE_CIRCLE = 2;
    public static final int KEY_SHAPE_ROUNDED = 1;
    public static final int KEY_SHAPE_SQUARE = 0;
    public boolean backgroundLight;
    public boolean backgroundVisible;
    public int keyStyleSquare;
    public boolean borderVisible;

    /**
     * keyStyleSquare is stored unchecked.
     */
    public AMCustomKeyShape(boolean backgroundLight, boolean backgroundVisible, int keyStyleSquare, boolean borderVisible) {
        this.backgroundLight = backgroundLight;
        this.backgroundVisible = backgroundVisible;
        this.keyStyleSquare = keyStyleSquare;
        this.borderVisible = borderVisible;
    }

    /**
     * Copies all four primitive fields, so later changes to either object do not reach the other.
     */
    public AMCustomKeyShape(AMCustomKeyShape shape) {
        this.backgroundLight = shape.backgroundLight;
        this.backgroundVisible = shape.backgroundVisible;
        this.keyStyleSquare = shape.keyStyleSquare;
        this.borderVisible = shape.borderVisible;
    }
}
