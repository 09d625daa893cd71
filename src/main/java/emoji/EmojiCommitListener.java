/*
 * Keeps the history as one preference string and rewrites it on every commit. getCandidates parses
 * it line by line. onEmojiCommitted drops entries with the same text, puts the new one first and
 * writes back at most 35 entries.
 */
package emoji;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recently committed emoji (the keyboard's first emoji page), most recent first, in
 * preferences: one "text\ttag" entry per line.
 */
public class EmojiCommitListener {

    private static final String HISTORY_KEY = "Emoji_history_key";
    private static final int MAX_LENGTH = 35;
    private final SharedPreferences preferences;

    public EmojiCommitListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static class Candidate {
        public final String text;
        public final String tag;

        public Candidate(String text, String tag) {
            this.text = text;
            this.tag = tag;
        }
    }

    public List<Candidate> getCandidates() {
        List<Candidate> candidates = new ArrayList<>();
        String history = preferences.getString(HISTORY_KEY, "");
        for (String line : history.split("\n")) {
            if (!TextUtils.isEmpty(line)) {
                int tab = line.indexOf('\t');
                // A line without a tab is taken whole as the text, with an empty tag.
                candidates.add(tab < 0 ? new Candidate(line, "") : new Candidate(line.substring(0, tab), line.substring(tab + 1)));
            }
        }
        return candidates;
    }

    /**
     * Moves the emoji to the front of the history; a blank tag is stored as none.
     */
    public void onEmojiCommitted(String emoji, String text, String tag) {
        List<Candidate> candidates = getCandidates();
        // Walks backwards, so removing an entry does not shift the ones still to be checked.
        for (int i = candidates.size() - 1; i >= 0; i--) {
            if (candidates.get(i).text.equals(text)) {
                candidates.remove(i);
            }
        }
        candidates.add(0, new Candidate(text, tag == null ? "" : tag.trim()));
        StringBuilder history = new StringBuilder();
        // Keeps the 35 newest entries: with 35 stored, committing a new emoji drops the oldest.
        for (int i = 0; i < candidates.size() && i < MAX_LENGTH; i++) {
            history.append(candidates.get(i).text).append('\t').append(candidates.get(i).tag).append('\n');
        }
        // apply() writes to disk in the background, but the in-memory value is updated at once, so
        // the next getCandidates sees it.
        preferences.edit().putString(HISTORY_KEY, history.toString()).apply();
    }
}
