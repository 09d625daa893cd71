package app.britenix;

import compat.PrefsManager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Recently used britenix, stored in preferences as one string with the oldest first, each entry
 * followed by a line break (a comma in what older versions stored, which is still read).
 */
public class BritenixHistory {

    public static final String HISTORY_RECORDS_NAME = "BritenixHistoryRecords";
    /**
     * When a new entry would push the count past 30, the oldest entries are dropped.
     */
    private static final int MAX_LENGTH = 30;
    public final List<String> records = new ArrayList<>(MAX_LENGTH);
    public final SharedPreferences preferences;

    public BritenixHistory(final SharedPreferences preferences) {
        this.preferences = preferences;
        // A missing or empty stored value leaves the list empty.
        String history = preferences.getString("Britenix_history_key", null);
        if (!TextUtils.isEmpty(history)) {
            splitInto(history, records);
        }
    }

    /**
     * split drops trailing empty strings, so the trailing separator written by join adds no blank
     * entry. For example, "a\nb\n" gives [a, b], and so does the older "a,b,"; a britenix with a
     * comma, such as "(,,>_<,,)", stays whole in the first form.
     */
    public static void splitInto(String value, List<String> outList) {
        List<String> val = Arrays.asList(value.split(value.contains("\n") ? "\n" : ","));
        outList.addAll(val);
    }

    /**
     * Every item gets a line break after it. For example, [a, b] gives "a\nb\n".
     */
    public static String join(List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            stringBuilder.append(list.get(i)).append("\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Reloads from preferences on every call. The view returned is backed by records, so a later
     * add or getRecords changes what it shows.
     */
    public List<String> getRecords() {
        records.clear();
        String history = preferences.getString("Britenix_history_key", null);
        if (!TextUtils.isEmpty(history)) {
            splitInto(history, records);
        }
        return Collections.unmodifiableList(records);
    }

    /**
     * Moves an existing entry to the end instead of duplicating it, then trims from the front and
     * persists.
     */
    public void add(final String britenix) {
        records.remove(britenix);
        records.add(britenix);
        while (records.size() > MAX_LENGTH) {
            records.remove(0);
        }
        String val = join(records);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Britenix_history_key", val);
        PrefsManager.EditorHelper.getInstance().apply(editor);
    }
}
