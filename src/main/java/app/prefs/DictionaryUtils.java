package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.service.DownloadService;

/**
 * Dictionaries and keyboard layouts per subtype locale. A dictionary is named by the locale's
 * language ("en_US" gives "en"); the server offers those in R.array.dictionary_languages as
 * Dictionaries/<name>.zip, which DownloadService unpacks into <dictionary dir>/<name>.
 */
public class DictionaryUtils {
    /** Locale to its layout names (uppercase), read from this keyboard's subtypes until release(). */
    private static Map<String, List<String>> layouts;

    public static String getDictionaryBaseName(Context context, String locale) {
        return locale.split("_")[0].toLowerCase();
    }

    public static boolean isDictionaryAvailable(Context context, String locale) {
        return Arrays.asList(context.getResources().getStringArray(R.array.dictionary_languages))
                .contains(getDictionaryBaseName(context, locale));
    }

    /** The same test DownloadService makes before it downloads. */
    public static boolean isDictionaryDownloaded(Context context, String locale) {
        final String name = getDictionaryBaseName(context, locale);
        return new File(DictionaryPaths.getDictionaryDir(context), name + "/" + name).exists();
    }

    public static void startDownload(Context context, String locale) {
        context.startService(new Intent(context, DownloadService.class).putExtra("local", locale));
    }

    public static synchronized List<String> getLayouts(Context context, String locale) {
        if (layouts == null) {
            layouts = new HashMap<>();
            RichInputMethodManager.init(context);
            final InputMethodInfo imi = RichInputMethodManager.getInstance().getInputMethodInfoOfThisIme();
            for (int i = 0; imi != null && i < imi.getSubtypeCount(); i++) {
                final InputMethodSubtype subtype = imi.getSubtypeAt(i);
                if (!layouts.containsKey(subtype.getLocale())) layouts.put(subtype.getLocale(), new ArrayList<String>());
                final String layout = AdditionalSubtypeUtils.getKeyboardLayoutName(subtype).toUpperCase();
                if (!layouts.get(subtype.getLocale()).contains(layout)) layouts.get(subtype.getLocale()).add(layout);
            }
        }
        return layouts.containsKey(locale) ? layouts.get(locale) : new ArrayList<String>();
    }

    public static synchronized void release() {
        layouts = null;
    }
}
