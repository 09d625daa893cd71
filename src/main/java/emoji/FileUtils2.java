package emoji;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.List;

import krk.anime.animekeyboard.addons.emoji.AMQuickTextKey;

/** Remembers the emoji category last shown, so the panel opens on it again. */
public class FileUtils2 {
    private static final String KEY = "last_selected_emoji_category";
    private final SharedPreferences prefs;

    public FileUtils2(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void recordSelection(CharSequence categoryId) {
        prefs.edit().putString(KEY, categoryId.toString()).apply();
    }

    /** The position of the remembered category among categories, or 0. */
    public int findSelectedIndex(List<?> categories) {
        final String id = prefs.getString(KEY, "");
        for (int i = 0; i < categories.size(); i++) {
            if (id.equals(((AMQuickTextKey) categories.get(i)).getId().toString())) return i;
        }
        return 0;
    }
}
