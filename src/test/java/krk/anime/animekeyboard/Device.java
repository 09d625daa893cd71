/*
 * Sets up two pieces of device state that the tests then read back through the framework. keyboard
 * builds one InputMethodInfo and writes both the input method manager's enabled list and the
 * secure DEFAULT_INPUT_METHOD setting from it, so both describe the same id. contacts stores the
 * names in a static field and registers Contacts as the provider for the contacts authority, and
 * that provider's query returns the names as display names.
 */
package krk.anime.animekeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** What a device has: this app's keyboard (LatinIME, or the older flow's AnimeSimpleIME) in the system's input method lists, and contacts. */
public final class Device {
    private Device() { }

    /** The keyboard service enabled in the system settings and/or the default; a device always has some default keyboard. */
    public static void keyboard(Class<? extends android.inputmethodservice.InputMethodService> service, boolean enabled, boolean isDefault) {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), service.getName(), "Keyboard", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(enabled ? Collections.singletonList(ime) : Collections.emptyList());
        // ime.getId() gives the package and class id of this app's service; when that service is
        // not the default, another keyboard's id is stored, so the setting is never left empty.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? ime.getId() : "com.android.inputmethod.latin/.LatinIME");
    }

    /** The phone's contacts, by display name. */
    public static void contacts(String... names) {
        // The names are set before the provider is registered, and every query reads this static
        // field, so a later call replaces the names for all queries.
        Contacts.names = names;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    public static class Contacts extends ContentProvider {
        /**
         * Empty by default, so a provider used before any contacts() call yields no rows.
         */
        static String[] names = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME});
            // Each name becomes one row with only the DISPLAY_NAME column, whatever projection,
            // selection or sort order the caller passes; no names gives an empty cursor.
            for (String name : names) cursor.addRow(new Object[]{name});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The remaining operations change nothing, so the code under test can only read from this
         * provider.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
