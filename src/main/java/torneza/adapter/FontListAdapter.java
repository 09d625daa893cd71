/*
 * Shows font names as text cells, each drawn in the typeface for its position and tinted pink when
 * that position equals AppConstants.currentFontStyle. fontAt is shared with FontListAdapter2, so
 * both lists map positions to fonts in the same way.
 */
package torneza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import krk.anime.animekeyboard.AppConstants;

/** Font names in a row, each written in its own font; the font in use is highlighted. */
public class FontListAdapter extends ArrayAdapter<String> {

    public FontListAdapter(Context context, List<String> names) {
        super(context, 0, names);
    }

    /**
     * Position 0 loads rob.ttf instead of its table entry. Any failure, such as a missing asset or
     * a position beyond AppConstants.fontAssetPaths, falls back to Typeface.DEFAULT instead of
     * throwing.
     */
    static Typeface fontAt(Context context, int position) {
        try {
            return Typeface.createFromAsset(context.getAssets(), position == 0 ? "rob.ttf" : AppConstants.fontAssetPaths[position]);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = getContext();
        final TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Side padding is 12 dp, e.g. 36 px at density 3.0.
        final int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT));
        text.setPadding(pad, 0, pad, 0);
        text.setGravity(Gravity.CENTER);
        text.setText(getItem(position));
        text.setTypeface(fontAt(context, position));
        text.setTextColor(position == AppConstants.currentFontStyle ? Color.rgb(0xE9, 0x1E, 0x63) : Color.BLACK);
        return text;
    }
}
