package krk.anime.animekeyboard.diy_simple.keyboard_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;
import krk.anime.animekeyboard.diy_simple.AMCustomThemeScheme;
import krk.anime.animekeyboard.diy_simple.shape.AMCustomKeyShape;

/**
 * Turns a simple DIY scheme into the drawables and colours the keyboard views draw with.
 * Transparencies are 0 (opaque) to 100 (invisible).
 */
public class ThemeResourcesFactory {

    public static AMKeyboardThemeResources create(Context context, AMCustomThemeScheme scheme) {
        float density = context.getResources().getDisplayMetrics().density;
        AMKeyboardThemeResources res = new AMKeyboardThemeResources();
        res.keyboardBackground = scheme.background.getBackground();
        res.KeyTrans = alpha(scheme.transparency);
        res.TopTrans = alpha(scheme.top_transparency);
        res.keyBackground = new AMKeyboardThemeResources.KeyBackgroundTheme();
        res.keyBackground.normal = keyDrawable(scheme.keyShape, scheme.keyColor.baseColor, scheme.keyColor.lightColor, scheme.keyColor.darkColor, density);
        res.keyBackground.noPreview = keyDrawable(scheme.keyShape, scheme.keyColor.baseColor, scheme.keyColor.lightColor, scheme.keyColor.darkColor, density);
        res.keyBackground.space = res.keyBackground.normal;
        res.keyLabel = new AMKeyboardThemeResources.KeyLabelTheme();
        res.keyLabel.normal = ColorStateList.valueOf(scheme.getLabelColor());
        res.keyLabel.noPreview = ColorStateList.valueOf(scheme.getFuncLabelColor());
        res.keyLabel.space = ColorStateList.valueOf(scheme.getNormalFont());
        res.topbar = new AMKeyboardThemeResources.TopbarTheme();
        // the top bar and menu colours as the slot saves them (topColor and topMenuColor copy them, but are not
        // restored when the slot's scheme is built again)
        res.topbar.background = new ColorDrawable(scheme.background.darkColor);
        res.topbar.topbarTextColor = scheme.background.darkFontColor;
        res.topbar.topbarFunctionsColor = scheme.background.darkFontColor;
        res.swipeTrailColor = scheme.getLabelColor();
        res.led_type = scheme.led_effect_type;
        res.led_speed = scheme.led_effect_speed;
        res.led_angle = scheme.led_effect_angle;
        res.led_color_range = scheme.led_effect_color_range;
        res.led_mode = scheme.led_effect_mode;
        res.al_rgb_colors = scheme.al_rbg_colors;
        return res;
    }

    /** 0..100 transparency as a 255..0 alpha. */
    public static int alpha(int transparency) {
        return (100 - Math.max(0, Math.min(100, transparency))) * 255 / 100;
    }

    /**
     * One key: filled with the light or dark key colour unless the shape hides the fill, with an
     * optional border, square, rounded or round; the pressed state uses the base colour.
     */
    public static Drawable keyDrawable(AMCustomKeyShape shape, int baseColor, int lightColor, int darkColor, float density) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable(shape, baseColor, darkColor, density));
        states.addState(new int[0], shapeDrawable(shape, shape.backgroundLight ? lightColor : darkColor, baseColor, density));
        return states;
    }

    private static GradientDrawable shapeDrawable(AMCustomKeyShape shape, int fill, int border, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(shape.keyStyleSquare == AMCustomKeyShape.KEY_SHAPE_CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        if (shape.keyStyleSquare == AMCustomKeyShape.KEY_SHAPE_ROUNDED) d.setCornerRadius(6 * density);
        d.setColor(shape.backgroundVisible ? fill : Color.TRANSPARENT);
        if (shape.borderVisible) d.setStroke((int) (1.5f * density), border);
        return d;
    }
}
