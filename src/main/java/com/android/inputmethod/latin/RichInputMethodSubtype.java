/*
 * Wraps an input method subtype, which may be null, and parses its locale string into a Locale.
 */
package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/** An input method subtype with its locale parsed. */
public class RichInputMethodSubtype {
    private final InputMethodSubtype mSubtype;

    public RichInputMethodSubtype(InputMethodSubtype subtype) {
        mSubtype = subtype;
    }

    public InputMethodSubtype getRawSubtype() {
        return mSubtype;
    }

    public Locale getLocale() {
        final String s = mSubtype == null ? "en_US" : mSubtype.getLocale();
        // Splits into at most three parts. "pt_BR" gives pt and BR, "fr" gives fr alone, and any
        // third part is dropped.
        final String[] parts = s.split("_", 3);
        return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
    }
}
