package compat;

import android.content.SharedPreferences;

/**
 * Saves preference edits without blocking the caller.
 */
public class PrefsManager {

    public static class EditorHelper {
        private static final EditorHelper INSTANCE = new EditorHelper();

        public static EditorHelper getInstance() {
            return INSTANCE;
        }

        /**
         * Writes the edits to memory at once and to disk in the background.
         */
        public void apply(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }
}
