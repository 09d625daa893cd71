package app.colors;

import android.content.Context;

import java.util.List;

import krk.anime.animekeyboard.diy_simple.AMCustomKeyColors;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

public class KeyColorsAdapter extends ColorListAdapter<AMCustomKeyColors> {
    public KeyColorsAdapter(Context context, List<AMCustomKeyColors> items) {
        super(context, items);
        // The starting selection is read once from the static keyColorIndex. Later changes to
        // it are not picked up.
        this.selectedPosition = KeyboardThemeFragment.keyColorIndex;
    }

    public int getColor(AMCustomKeyColors item) {
        return item.baseColor;
    }

    public int getFontColor(AMCustomKeyColors item) {
        return item.baseFontColor;
    }
}
