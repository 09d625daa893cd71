package com.android.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/** Places floating views (key animations) inside their parent. */
public final class ViewLayoutUtils {
    private ViewLayoutUtils() {
    }

    public static ViewGroup.MarginLayoutParams newLayoutParam(ViewGroup placer, int width, int height) {
        if (placer instanceof FrameLayout) return new FrameLayout.LayoutParams(width, height);
        if (placer instanceof RelativeLayout) return new RelativeLayout.LayoutParams(width, height);
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    /** Sets the view's size and top-left corner, keeping it inside the given width and height. */
    public static void placeAnimViewAt(View view, int x, int y, int w, int h, int parentWidth, int parentHeight) {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.width = w;
        lp.height = h;
        lp.setMargins(Math.max(0, Math.min(x, parentWidth - w)), Math.max(0, Math.min(y, parentHeight - h)), 0, 0);
        view.setLayoutParams(lp);
    }
}
