/*
 * Applies the bundled 0kitty1 theme while preferences record a downloaded theme and a keyboard
 * photo, confirms the dialog, and checks the stored result. The setup writes the preferences and
 * the photo file and reloads AppConstants before the activity is built. After "Yes", the
 * preferences point at the bundled image, the photo flag and file are gone, and the apply button
 * is disabled.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** A bundled theme applied over the user's keyboard photo: the user is asked, and "Yes" drops the photo. */
@RunWith(RobolectricTestRunner.class)
public class AnimeApplySingleThemeActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void applyingOverAPhotoAsksAndYesDropsThePhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE. This is the same preferences file the assertions below
        // read back.
        SharedPreferences prefs = app.getSharedPreferences(AppConstants.PREFS_NAME, 0);
        // an earlier downloaded theme, with the user's photo on the keyboard
        prefs.edit().putString("selectedTheme", "/data/Themes/Classic/themethumb/thumb.png").putBoolean("onlineThemeSelected", true)
                .putBoolean("isPhotoSet", true).commit();
        // The photo lives at filesDir/keyboard_image.png. createNewFile returning true shows this
        // test created it, so its later absence comes from applying the theme.
        File photo = new File(app.getFilesDir(), "keyboard_image.png");
        assertTrue(photo.createNewFile());
        // Reloads AppConstants after the commit, so the activity sees the values just written.
        AppConstants.loadPreferences(app);

        // as the installed-themes page starts it for the bundled theme
        Intent intent = new Intent(app, AnimeApplySingleThemeActivity.class).putExtra("folderName", "0kitty1")
                .putExtra("staticTheme", false).putExtra("folderPosition", 0);
        // folderName names the asset folder, and staticTheme false with position 0 matches how the
        // installed-themes page starts it.
        AnimeApplySingleThemeActivity apply = Robolectric.buildActivity(AnimeApplySingleThemeActivity.class, intent).setup().get();
        TestSupport.assertSeen(apply.findViewById(R.id.ivTheme));
        TestSupport.assertSeen(apply.getWindow().getDecorView(), apply.getString(R.string.apply));
        apply.findViewById(R.id.ApplyTheme).performClick();
        // Taps the positive button of the newest alert dialog. The idle afterwards lets work
        // posted from that click finish before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A bundled theme is stored as folder plus image name, here 0kitty1/kitty1 1.png, unlike
        // the file path stored for the earlier theme.
        assertEquals("0kitty1/kitty1 1.png", prefs.getString("selectedTheme", null));
        assertFalse(prefs.getBoolean("onlineThemeSelected", true));
        // The text colour becomes the first palette entry. The default 1 differs from it, so a
        // missing value fails.
        assertEquals(AnimeSimpleIME.colorPalette[0], prefs.getInt("textColorCode", 1));
        assertFalse(prefs.getBoolean("isPhotoSet", true));
        assertFalse(photo.exists());
        // After applying, the apply button stays disabled.
        assertFalse(apply.findViewById(R.id.ApplyTheme).isEnabled());
    }
}
