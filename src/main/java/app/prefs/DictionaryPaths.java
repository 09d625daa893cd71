/*
 * Builds dictionary locations: locale "en" yields the relative file "en/en.dict", inside a dict
 * folder under AppConfig's storage path.
 */
package app.prefs;

import android.content.Context;

import config.AppConfig;

public class DictionaryPaths {
    
    public static String dictionaryFileName(String locale) {
        return locale + "/" + locale + ".dict";
    }

    public static String getDictionaryDir(Context context) {
        return AppConfig.getStoragePath() + "/dict";
    }
}
