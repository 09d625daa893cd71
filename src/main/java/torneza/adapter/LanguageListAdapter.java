package torneza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import krk.anime.animekeyboard.AppConstants;

/** The keyboard languages with a check on the chosen one; a tap chooses that language. */
public class LanguageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> languages;

    public LanguageListAdapter(Context context, List<String> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : (CheckedTextView) View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
        row.setText(languages.get(position));
        row.setTextColor(Color.BLACK);
        row.setChecked(position == AppConstants.selectedLanguageIndex);
        row.setOnClickListener(v -> {
            AppConstants.selectedLanguageIndex = position;
            context.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putInt("selectedLanguageIndex", position).apply();
            notifyDataSetChanged();
        });
        return row;
    }
}
