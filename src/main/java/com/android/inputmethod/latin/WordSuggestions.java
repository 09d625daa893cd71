package com.android.inputmethod.latin;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.inputmethod.InputConnection;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.prefs.DictionaryPaths;
import app.prefs.DictionaryUtils;

/**
 * The words the strip above the keys offers for the word being typed (the letters before the cursor): those of the
 * dictionary that AMLanguageManageActivity downloads for the keyboard's current language (a word a line), after the
 * contact names when that setting is on.
 */
public class WordSuggestions {
    private static final int MAX_OFFERED = 3;
    private final Context mContext;
    private String mLanguage;
    private List<String> mDictionary = new ArrayList<>();
    private List<String> mContacts;

    public WordSuggestions(Context context) {
        mContext = context;
    }

    /** Forgets what was read: the next look-up reads the dictionary (a download may have come) and the contacts again. */
    public void reload() {
        mLanguage = null;
        mContacts = null;
    }

    /** The dictionary words of the locale's language, in the dictionary's order; none until it is downloaded. */
    public List<String> getDictionaryWords(String locale) {
        final String language = DictionaryUtils.getDictionaryBaseName(mContext, locale);
        if (language.equals(mLanguage) && !mDictionary.isEmpty()) return mDictionary;
        mLanguage = language;
        mDictionary = new ArrayList<>();
        try {
            for (String line : FileUtils.readLines(new File(DictionaryPaths.getDictionaryDir(mContext),
                    language + "/" + DictionaryPaths.dictionaryFileName(language)), "UTF-8")) {
                if (!line.trim().isEmpty()) mDictionary.add(line.trim());
            }
        } catch (IOException ignored) { // not downloaded
        }
        return mDictionary;
    }

    /** The words of the contacts' names (as the older flow splits them) when withContacts, then the dictionary's. */
    public List<String> getWords(String locale, boolean withContacts) {
        if (!withContacts) return getDictionaryWords(locale);
        if (mContacts == null) {
            mContacts = new ArrayList<>();
            try (Cursor c = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    final String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    for (String part : name == null ? new String[0] : name.split(" ")) {
                        if (!part.isEmpty() && !mContacts.contains(part)) mContacts.add(part);
                    }
                }
            } catch (Exception ignored) { // no permission to read them
            }
        }
        final List<String> words = new ArrayList<>(mContacts);
        words.addAll(getDictionaryWords(locale));
        return words;
    }

    /** The letters just before the cursor. */
    public static String getTypedWord(InputConnection ic) {
        final CharSequence before = ic == null ? null : ic.getTextBeforeCursor(48, 0);
        if (before == null) return "";
        int start = before.length();
        while (start > 0 && Character.isLetter(before.charAt(start - 1))) start--;
        return before.subSequence(start, before.length()).toString();
    }

    /** The first few words that begin with typed (case ignored), with its first letter's case. */
    public static List<String> suggest(List<String> words, String typed) {
        final List<String> offered = new ArrayList<>();
        if (typed.isEmpty()) return offered;
        for (String word : words) {
            if (!word.regionMatches(true, 0, typed, 0, typed.length())) continue;
            final String shown = inCaseOf(typed.charAt(0), word);
            if (!offered.contains(shown)) offered.add(shown);
            if (offered.size() == MAX_OFFERED) break;
        }
        return offered;
    }

    /**
     * Gesture typing's best fit for the letter keys a slide passed (in order): of the words that begin with the first
     * key passed, end with the last and have all their letters in order among the keys passed (a doubled letter on one
     * key), the longest, the first of equally long ones; with the first key's case. Null when none fits.
     */
    public static String gestureWord(List<String> words, String keys) {
        final String passed = keys.toLowerCase();
        String best = null;
        for (String word : words) {
            final String w = word.toLowerCase();
            if (w.isEmpty() || w.charAt(0) != passed.charAt(0) || w.charAt(w.length() - 1) != passed.charAt(passed.length() - 1)) continue;
            int k = 0;
            for (int i = 0; i < w.length() && k < passed.length(); i++) {
                while (k < passed.length() && passed.charAt(k) != w.charAt(i)) k++;
            }
            if (k < passed.length() && (best == null || w.length() > best.length())) best = w;
        }
        return best == null ? null : inCaseOf(keys.charAt(0), best);
    }

    /**
     * Puts in place of the word being typed, when words lack it (case ignored), the first of them one letter from it
     * (one changed, added or dropped, or two neighbours swapped), with the typed first letter's case; else leaves it.
     */
    public static void autoCorrect(InputConnection ic, List<String> words) {
        final String typed = getTypedWord(ic), lower = typed.toLowerCase();
        String nearest = null;
        for (String word : words) {
            if (word.equalsIgnoreCase(typed)) return;
            if (nearest == null && !typed.isEmpty() && isOneLetterApart(word.toLowerCase(), lower)) nearest = word;
        }
        if (nearest != null) replaceTypedWord(ic, inCaseOf(typed.charAt(0), nearest));
    }

    /** The word with its first letter upper case when first is. */
    private static String inCaseOf(char first, String word) {
        return Character.isUpperCase(first) ? Character.toUpperCase(word.charAt(0)) + word.substring(1) : word;
    }

    /** Whether two different words differ by one letter changed, added or dropped, or by two neighbours swapped. */
    private static boolean isOneLetterApart(String a, String b) {
        int start = 0, endA = a.length(), endB = b.length();
        while (start < endA && start < endB && a.charAt(start) == b.charAt(start)) start++;
        while (endA > start && endB > start && a.charAt(endA - 1) == b.charAt(endB - 1)) {
            endA--;
            endB--;
        }
        // what differs once the common start and end are left out
        if (endA - start <= 1 && endB - start <= 1) return true;
        return endA - start == 2 && endB - start == 2 && a.charAt(start) == b.charAt(start + 1) && a.charAt(start + 1) == b.charAt(start);
    }

    /** Puts word in place of the word being typed. */
    public static void replaceTypedWord(InputConnection ic, CharSequence word) {
        ic.deleteSurroundingText(getTypedWord(ic).length(), 0);
        ic.commitText(word, 1);
    }
}
