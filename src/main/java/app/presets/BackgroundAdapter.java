/*
 * Gives ColorListAdapter the swatch colour and the font colour of each preset background. The list
 * starts with the background index that KeyboardThemeFragment holds marked as selected.
 */
package app.presets;

import android.app.Activity;

import java.util.List;

import app.colors.ColorListAdapter;
import krk.anime.animekeyboard.diy_simple.AMCustomBackground;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

/**
 * Swatches of the preset keyboard backgrounds.
 */
public class BackgroundAdapter extends ColorListAdapter<AMCustomBackground> {
    public BackgroundAdapter(Activity activity, List<AMCustomBackground> items) {
        super(activity, items);
        this.selectedPosition = KeyboardThemeFragment.backgroundIndex;
    }

    public int getColor(AMCustomBackground item) {
        return item.baseColor;
    }

    public int getFontColor(AMCustomBackground item) {
        return item.baseFontColor;
    }
}
