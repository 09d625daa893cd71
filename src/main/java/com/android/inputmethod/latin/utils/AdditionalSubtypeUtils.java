/*
 * Converts between the stored subtype string and system input-method subtypes. getLayoutMap parses
 * "en_US:qwerty;fr:azerty" into an ordered locale-to-layout map, createAdditionalSubtypesArray
 * builds one subtype per entry of that map, and createPrefSubtypes writes subtypes back in the
 * same form, reading each layout out of the subtype's extra value.
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import java.util.LinkedHashMap;
import java.util.Map;

import krk.anime.animekeyboard.R;

/** Subtypes the user added, stored as "locale:layout" entries joined by ';'. */
public final class AdditionalSubtypeUtils {
    public static final String KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";

    private AdditionalSubtypeUtils() {
    }

    public static InputMethodSubtype createAsciiEmojiCapableAdditionalSubtype(String localeString, String layoutName) {
        // The id is the hash of "locale:layout", so the same pair gives the same id each time it
        // is built.
        return new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeNameResId(R.string.subtype_generic)
                .setSubtypeLocale(localeString)
                .setSubtypeMode("keyboard")
                .setSubtypeExtraValue(KEYBOARD_LAYOUT_SET + "=" + layoutName + ",AsciiCapable,EmojiCapable,isAdditionalSubtype")
                .setIsAsciiCapable(true)
                .setSubtypeId((localeString + ":" + layoutName).hashCode())
                .build();
    }

    public static String getKeyboardLayoutName(InputMethodSubtype subtype) {
        for (String extra : subtype.getExtraValue().split(",")) {
            // "KeyboardLayoutSet=azerty" gives "azerty", because the substring skips the key and
            // its '='; a subtype without such an entry falls back to "qwerty".
            if (extra.startsWith(KEYBOARD_LAYOUT_SET + "=")) return extra.substring(KEYBOARD_LAYOUT_SET.length() + 1);
        }
        return "qwerty";
    }

    public static String createPrefSubtypes(InputMethodSubtype[] subtypes) {
        final StringBuilder sb = new StringBuilder();
        for (InputMethodSubtype subtype : subtypes) {
            // The separator goes only between entries, so one subtype gives "en_US:qwerty" with no
            // trailing ';'.
            if (sb.length() > 0) sb.append(';');
            sb.append(subtype.getLocale()).append(':').append(getKeyboardLayoutName(subtype));
        }
        return sb.toString();
    }

    public static InputMethodSubtype[] createAdditionalSubtypesArray(String prefSubtypes) {
        final Map<String, String> map = getLayoutMap(prefSubtypes);
        final InputMethodSubtype[] subtypes = new InputMethodSubtype[map.size()];
        int i = 0;
        for (Map.Entry<String, String> e : map.entrySet()) {
            subtypes[i++] = createAsciiEmojiCapableAdditionalSubtype(e.getKey(), e.getValue());
        }
        return subtypes;
    }

    /** Locale to layout name. */
    public static Map<String, String> getLayoutMap(String prefSubtypes) {
        final Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(prefSubtypes)) return map;
        for (String entry : prefSubtypes.split(";")) {
            final String[] parts = entry.split(":");
            // An entry that doesn't split into exactly two parts, such as "en_US", "a:b:c" or an
            // empty one, is skipped; a repeated locale keeps its first position but takes the
            // later layout.
            if (parts.length == 2) map.put(parts[0], parts[1]);
        }
        return map;
    }
}
