/*
 * Turns a subtype locale string into a readable locale name.
 */
package com.android.inputmethod.latin.utils;

import java.util.Locale;

public final class SubtypeLocaleUtils {
    private SubtypeLocaleUtils() {
    }

    /** "en_US" gives "English (United States)" in the system language. */
    public static String getSubtypeLocaleDisplayNameInSystemLocale(String localeString) {
        // The string is split into at most language, country and variant, and the variant is
        // ignored.
        final String[] parts = localeString.split("_", 3);
        final Locale locale = parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
        final String name = locale.getDisplayName(Locale.getDefault());
        // Only the first letter is capitalised; an empty display name falls back to the raw locale
        // string.
        return name.isEmpty() ? localeString : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
