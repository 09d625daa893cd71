package torneza.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import krk.anime.animekeyboard.AppConstants;

/** The keyboard font list: each name in its own font with a check on the font in use; a tap picks it. */
public class FontListAdapter2 extends BaseAdapter {
    private final Context context;
    private final List<String> names;

    public FontListAdapter2(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : (CheckedTextView) View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
        row.setText(names.get(position));
        row.setTextColor(Color.BLACK);
        row.setTypeface(FontListAdapter.fontAt(context, position));
        row.setChecked(position == AppConstants.currentFontStyle);
        row.setOnClickListener(v -> {
            AppConstants.currentFontStyle = position;
            final SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit();
            editor.putInt("CurrFontStyle", position).putInt("flg_lang_change", 0).apply();
            notifyDataSetChanged();
        });
        return row;
    }
}
