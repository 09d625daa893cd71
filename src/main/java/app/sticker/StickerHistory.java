/*
 * Keeps up to eight recently used stickers in SharedPreferences under one key as a comma-joined
 * list of code,name,path triples. The constructor and getEntries both reparse that string into the
 * same shared list. add moves an entry with a matching code to the end, drops the oldest from the
 * front, then writes the whole list back. Because the list is shared, a view returned by
 * getEntries changes whenever add or getEntries runs again.
 */
package app.sticker;

import compat.PrefsManager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerHistory{
    public static final String RECORDS_NAME = "StickerHistoryRecords";

    /**
     * Ordered oldest first, newest last; capped at eight by parse and add.
     */
    public final List<HistoryEntry> entries = new ArrayList<HistoryEntry>(8);
    public final SharedPreferences prefs;

    public StickerHistory(SharedPreferences prefs) {
        this.prefs = prefs;

        String line = this.prefs.getString("sticker_history_key", "") ;
        if(!TextUtils.isEmpty(line)) {
            StickerHistory.parse(line, entries);
        }
    }

    /**
     * Reads code,name,path triples, e.g. "5,cat,/a.png," gives one entry. It stops at 8 entries or
     * when fewer than 3 parts remain. A non-numeric code is skipped one part at a time, and a comma
     * inside name or path shifts every later field.
     */
    public static void parse(String line, List<HistoryEntry> entries) {
        String[] parts = line.split(",");

        int idx = 0;
        while(idx + 2 < parts.length && entries.size() < 8) {
            int code;
            try {
                code = Integer.valueOf(parts[idx]);
            } catch (NumberFormatException ex) {
                idx++;
                continue;
            }
            String name = parts[idx + 1];
            String path = parts[idx+2];
            entries.add(new HistoryEntry(name, code,path));

            idx += 3;
        }
    }

    /**
     * Each entry is written as code,name,path plus a trailing comma, for example "5,cat,/a.png,";
     * the trailing empty part is dropped again by split in parse.
     */
    public static String serialize(List<HistoryEntry> entries) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < entries.size(); i++) {
            HistoryEntry e = entries.get(i);
            sb.append(e.code);
            sb.append(",");
            sb.append(e.name);
            sb.append(",");
            sb.append(e.path);
            sb.append(",");
        }

        return sb.toString();
    }

    public List<HistoryEntry> getEntries() {
        // Clears and reparses from preferences, then returns a read-only view of the shared list
        // rather than a copy.
        entries.clear();
        String line = this.prefs.getString("sticker_history_key", "") ;
        if(!TextUtils.isEmpty(line)) {
            StickerHistory.parse(line, entries);
        }
        return Collections.unmodifiableList(entries);
    }

    public void add(String path,int code,String name) {
        HistoryEntry e = new HistoryEntry(name, code,path);
        // Removal uses the code-only equals, so reusing a sticker moves it to the end instead of
        // adding a duplicate.
        entries.remove(e);
        entries.add(e);

        // Trims from index 0, the oldest, for example a ninth distinct add drops the first entry.
        while(entries.size() > 8) {
            entries.remove(0);
        }

        String serialized = StickerHistory.serialize(entries);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("sticker_history_key", serialized);
        PrefsManager.EditorHelper.getInstance().apply(ed);

    }
}
