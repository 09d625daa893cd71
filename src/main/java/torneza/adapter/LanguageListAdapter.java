/*
 * Shows languages as single-choice rows, each keyed by a "name.position" string such as
 * "French.2". Only the row whose key sits at AppConstants.selectedLanguageIndex gets the check.
 */
package torneza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import krk.anime.animekeyboard.AppConstants;

/**
 * The keyboard languages with a check on the chosen one; a tap chooses that language: it joins the keyboard's
 * languages (AppConstants.languageList, entries "name.position") and becomes the selected one of them.
 */
public class LanguageListAdapter extends ArrayAdapter<String> {

    public LanguageListAdapter(Context context, List<String> languages) {
        super(context, android.R.layout.simple_list_item_single_choice, languages);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        row.setTextColor(Color.BLACK);
        // The key includes the position, so the same name at another position counts as a
        // different entry.
        final String entry = getItem(position) + "." + position;
        // The size check keeps a stale index from reading past the end of the list.
        row.setChecked(AppConstants.selectedLanguageIndex < AppConstants.languageList.size()
                && entry.equals(AppConstants.languageList.get(AppConstants.selectedLanguageIndex)));
        row.setOnClickListener(v -> {
            if (!AppConstants.languageList.contains(entry)) {
                AppConstants.languageList.add(entry);
                AppConstants.saveLanguages(getContext());
            }
            // indexOf finds the key whether it was just appended or was already present, so no
            // duplicate entries arise.
            AppConstants.selectedLanguageIndex = AppConstants.languageList.indexOf(entry);
            getContext().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("selectedLanguageIndex", AppConstants.selectedLanguageIndex).apply();
            notifyDataSetChanged();
        });
        return row;
    }
}
