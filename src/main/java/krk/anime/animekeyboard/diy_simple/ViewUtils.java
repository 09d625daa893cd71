/*
 * Small static wrappers that resolve a color or drawable from a resource id, check whether a view
 * is attached to a window, and set a view background.
 */
package krk.anime.animekeyboard.diy_simple;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * Static helpers for resolving resources and updating views.
 */
public class ViewUtils {

    public static int resolveColor(Context context, @ColorRes int color) {
        return context.getColor(color);
    }

    public static Drawable resolveDrawable(Context context, @DrawableRes int drawable) {
        return context.getDrawable(drawable);
    }

    public static boolean isAttached(View v) {
        return v.isAttachedToWindow();
    }

    /**
     * Passing null clears the background.
     */
    public static void setViewBackground(View v, Drawable backgroundImage) {
        v.setBackground(backgroundImage);
    }
}
