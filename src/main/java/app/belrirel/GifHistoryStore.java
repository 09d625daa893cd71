/*
 * Keeps the last 30 shared GIF addresses in one comma-joined preference string. getRecent refills
 * the shared records list from preferences and returns a read-only view of it; addRecent reloads
 * through getRecent, moves or appends the address at the end, trims the oldest and writes the list
 * back.
 */
package app.belrirel;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import compat.PrefsManager;

/**
 * Recently shared GIF addresses, stored in preferences as one comma-joined string with the oldest
 * first (the same shape as BritenixHistory).
 */
public class GifHistoryStore {

    private static final String HISTORY_KEY = "Gif_history_key";
    private static final int MAX_LENGTH = 30;
    public final List<String> records = new ArrayList<>(MAX_LENGTH);
    public final SharedPreferences preferences;

    public GifHistoryStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Reloads from preferences on every call.
     */
    public List<String> getRecent() {
        records.clear();
        String history = preferences.getString(HISTORY_KEY, null);
        if (!TextUtils.isEmpty(history)) {
            records.addAll(Arrays.asList(history.split(",")));
        }
        return Collections.unmodifiableList(records);
    }

    public void addRecent(String url) {
        // Reloads records so the edit starts from what is stored.
        getRecent();
        // Removing first moves a repeated address to the end instead of listing it twice.
        records.remove(url);
        records.add(url);
        // With 30 stored, a new address makes 31 and the oldest one is dropped.
        while (records.size() > MAX_LENGTH) {
            records.remove(0);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(HISTORY_KEY, TextUtils.join(",", records));
        PrefsManager.EditorHelper.getInstance().apply(editor);
    }
}
