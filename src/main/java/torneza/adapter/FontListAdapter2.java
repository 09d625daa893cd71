/*
 * Lists font names as single-choice rows whose check follows AppConstants.currentFontStyle.
 * Tapping a row writes that position to memory and to the shared preferences, then redraws the
 * list so the check moves.
 */
package torneza.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import krk.anime.animekeyboard.AppConstants;

/** The keyboard font list: each name in its own font with a check on the font in use; a tap picks it. */
public class FontListAdapter2 extends ArrayAdapter<String> {

    public FontListAdapter2(Context context, List<String> names) {
        super(context, android.R.layout.simple_list_item_single_choice, names);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        row.setTextColor(Color.BLACK);
        row.setTypeface(FontListAdapter.fontAt(getContext(), position));
        row.setChecked(position == AppConstants.currentFontStyle);
        // The listener is set again on every bind because it captures this row's position. Without
        // that, a reused view would pick the font of an earlier row.
        row.setOnClickListener(v -> {
            AppConstants.currentFontStyle = position;
            final SharedPreferences.Editor editor = getContext().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit();
            // Besides storing the font, this sets flg_lang_change to 0.
            editor.putInt("CurrFontStyle", position).putInt("flg_lang_change", 0).apply();
            notifyDataSetChanged();
        });
        return row;
    }
}
