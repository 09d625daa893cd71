package torneza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import krk.anime.animekeyboard.AppConstants;

/**
 * The keyboard languages with a check on the chosen one; a tap chooses that language: it joins the keyboard's
 * languages (AppConstants.languageList, entries "name.position") and becomes the selected one of them.
 */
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
        final String entry = languages.get(position) + "." + position;
        row.setChecked(AppConstants.selectedLanguageIndex < AppConstants.languageList.size()
                && entry.equals(AppConstants.languageList.get(AppConstants.selectedLanguageIndex)));
        row.setOnClickListener(v -> {
            if (!AppConstants.languageList.contains(entry)) {
                AppConstants.languageList.add(entry);
                AppConstants.saveLanguages(context);
            }
            AppConstants.selectedLanguageIndex = AppConstants.languageList.indexOf(entry);
            context.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putInt("selectedLanguageIndex", AppConstants.selectedLanguageIndex).apply();
            notifyDataSetChanged();
        });
        return row;
    }
}
