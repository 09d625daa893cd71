package com.android.inputmethod.keyboard;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** One key of the keyboard: its label, the code it sends and where it is drawn. */
public class Key {
    public static final int TYPE_NORMAL = 0, TYPE_FUNCTIONAL = 1, TYPE_SPACE = 2;
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_NORMAL = {};

    public final String label;
    public final int code;
    public final int type;
    public final float widthWeight;
    public final Rect bounds = new Rect();
    public boolean pressed;

    public Key(String label, int code, int type, float widthWeight) {
        this.label = label;
        this.code = code;
        this.type = type;
        this.widthWeight = widthWeight;
    }

    /** The background for this key's type, with its pressed state set. */
    public Drawable selectBackgroundDrawable(Drawable keyBackground, Drawable functionalKeyBackground, Drawable spacebarBackground) {
        final Drawable background = type == TYPE_SPACE ? spacebarBackground : type == TYPE_FUNCTIONAL ? functionalKeyBackground : keyBackground;
        background.setState(pressed ? STATE_PRESSED : STATE_NORMAL);
        return background;
    }
}
