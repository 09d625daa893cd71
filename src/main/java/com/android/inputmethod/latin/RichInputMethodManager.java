/*
 * Keeps one process-wide wrapper around the system input method manager. init must run before the
 * other methods, because they read the context and manager it stores. The wrapper finds this app's
 * input method entry by package name and gives the current subtype wrapped in
 * RichInputMethodSubtype, falling back to that entry's first subtype.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

/** This keyboard's entry in the system input method manager. */
public class RichInputMethodManager {
    private static final RichInputMethodManager sInstance = new RichInputMethodManager();
    private Context mContext;
    private InputMethodManager mImm;

    public static void init(Context context) {
        // Stores the application context rather than the context passed in.
        sInstance.mContext = context.getApplicationContext();
        sInstance.mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static RichInputMethodManager getInstance() {
        return sInstance;
    }

    public InputMethodInfo getInputMethodInfoOfThisIme() {
        for (InputMethodInfo imi : mImm.getInputMethodList()) {
            // Returns the first entry whose package matches this app's, or null if none does.
            if (imi.getPackageName().equals(mContext.getPackageName())) return imi;
        }
        return null;
    }

    public RichInputMethodSubtype getCurrentSubtype() {
        final InputMethodSubtype subtype = mImm.getCurrentInputMethodSubtype();
        if (subtype != null) return new RichInputMethodSubtype(subtype);
        final InputMethodInfo imi = getInputMethodInfoOfThisIme();
        // With no current subtype and no subtype on this entry, the wrapper holds null, and its
        // locale then falls back to en_US.
        return new RichInputMethodSubtype(imi != null && imi.getSubtypeCount() > 0 ? imi.getSubtypeAt(0) : null);
    }
}
