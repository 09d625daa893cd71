/*
 * Saves and reads boolean flags in a private preferences file named ImagePicker; apply() writes
 * asynchronously, and a key that was never set reads as true.
 */
package imagepicker;

import android.content.Context;

public class ImagePickerPrefs {

    public static final String PREFS_NAME = "ImagePicker";

	public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, true);
    }
}
