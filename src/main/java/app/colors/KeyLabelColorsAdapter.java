package app.colors;

import android.content.Context;

import java.util.List;

import krk.anime.animekeyboard.diy_simple.AMCustomKeyLabelColors;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

public class KeyLabelColorsAdapter extends ColorListAdapter<AMCustomKeyLabelColors> {
    public KeyLabelColorsAdapter(Context context, List<AMCustomKeyLabelColors> items) {
        super(context, items);
        // The initial selection is read once from the static keyLabelColorIndex at construction. Later
        // changes to it are not seen.
        this.selectedPosition = KeyboardThemeFragment.keyLabelColorIndex;
    }

    public int getColor(AMCustomKeyLabelColors item) {
        return item.baseColor;
    }

    public int getFontColor(AMCustomKeyLabelColors item) {
        return item.baseFontColor;
    }
}
