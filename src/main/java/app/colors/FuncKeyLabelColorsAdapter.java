package app.colors;

import android.content.Context;

import java.util.List;

import krk.anime.animekeyboard.diy_simple.AMCustomFuncKeyLabelColors;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;

public class FuncKeyLabelColorsAdapter extends ColorListAdapter<AMCustomFuncKeyLabelColors> {
    public FuncKeyLabelColorsAdapter(Context context, List<AMCustomFuncKeyLabelColors> items) {
        super(context, items);
        // The initial selection is read once from the static funcKeyLabelColorIndex when the adapter is
        // built.
        this.selectedPosition = KeyboardThemeFragment.funcKeyLabelColorIndex;
    }

    public int getColor(AMCustomFuncKeyLabelColors item) {
        return item.baseColor;
    }

    public int getFontColor(AMCustomFuncKeyLabelColors item) {
        // Always 0, whatever the item, so the badge tint never varies.
        return 0;
    }
}
