/*
 * Walks the older theme list screen. click() polls the list's fragments until the page of a given
 * class has a grid row showing a name, then clicks that row. One test recreates the screen as a
 * rotation does and opens the installed themes. Another downloads the served Classic theme, finds
 * it listed offline beside the bundled kitty1, and applies it while a KeyboardSession of
 * AnimeSimpleIME is showing, then checks the stored preferences and the keyboard's background. The
 * last points BASE_URL at a broken zip and checks no pack folder is left. Each test calls
 * AppConstants.loadPreferences before building the list.
 */
package torneza.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import krk.anime.animekeyboard.AnimeApplyDownloadedSingleThemeActivity;
import krk.anime.animekeyboard.AnimeApplySingleThemeActivity;
import krk.anime.animekeyboard.AnimeSimpleIME;
import krk.anime.animekeyboard.AppConstants;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The older flow's theme list: a served theme downloaded, listed as installed beside the bundled one, applied to the old keyboard. */
@RunWith(RobolectricTestRunner.class)
public class AnimeListThemeActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** The row of the page's grid that shows this name, clicked once the grid has laid it out. */
    private static void click(AnimeListThemeActivity list, Class<? extends Fragment> page, String name) throws InterruptedException {
        // One-element arrays let the polling lambda write the grid and the matched index, since
        // captured locals must be effectively final.
        RecyclerView[] row = new RecyclerView[1];
        int[] at = {-1};
        TestSupport.idleUntil(() -> {
            // The page's grid is looked up again on every poll, so a page attached after the first
            // poll is still found.
            for (Fragment f : list.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f)) row[0] = f.getView().findViewById(R.id.old_theme_grid);
            }
            for (int i = 0; row[0] != null && i < row[0].getChildCount(); i++) {
                // Only children already laid out are checked, so at[0] is a child index, not an
                // adapter position; with duplicate names the last match wins.
                if (name.equals(((TextView) row[0].getChildAt(i).findViewById(R.id.old_theme_name)).getText().toString())) at[0] = i;
            }
            return at[0] >= 0;
        }, 10000);
        row[0].getChildAt(at[0]).performClick();
    }

    @Test
    public void afterARotationTheOfflineButtonShowsTheInstalledThemes() throws Exception {
        AppConstants.loadPreferences(RuntimeEnvironment.getApplication());
        ActivityController<AnimeListThemeActivity> controller = Robolectric.buildActivity(AnimeListThemeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as a configuration change does; the new
        // instance must still switch to the offline page.
        AnimeListThemeActivity list = controller.recreate().get();
        list.findViewById(R.id.btnOffline).performClick();
        click(list, OfflineThemeFragment.class, "kitty1");
        assertEquals(AnimeApplySingleThemeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServedThemeIsDownloadedListedAsInstalledAndApplied() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppConstants.loadPreferences(app); // as the home screen did before opening the list
        AnimeListThemeActivity list = Robolectric.buildActivity(AnimeListThemeActivity.class).setup().get();
        for (String word : new String[]{"Back", "Menu"}) TestSupport.assertSeen(list.getWindow().getDecorView(), word);
        list.findViewById(R.id.btnOnline).performClick();
        click(list, OnlineThemeFragment.class, "Classic");
        // The theme unpacks into a folder named after it under THEME_DIR_PATH; both
        // theme0/colorcode.png and themethumb/thumb.png must exist before the download counts as
        // finished.
        File pack = new File(AppConstants.THEME_DIR_PATH, "Classic");
        TestSupport.idleUntil(() -> new File(pack, "theme0/colorcode.png").isFile() && new File(pack, "themethumb/thumb.png").isFile(), 10000);

        list.findViewById(R.id.btnOffline).performClick();
        click(list, OfflineThemeFragment.class, "kitty1");
        Intent bundled = shadowOf(list).getNextStartedActivity();
        assertEquals(AnimeApplySingleThemeActivity.class.getName(), bundled.getComponent().getClassName());
        // A bundled theme opens the plain apply screen with folderName 0kitty1, while a downloaded
        // one opens AnimeApplyDownloadedSingleThemeActivity.
        assertEquals("0kitty1", bundled.getStringExtra("folderName"));
        click(list, OfflineThemeFragment.class, "Classic");
        Intent downloaded = shadowOf(list).getNextStartedActivity();
        assertEquals(AnimeApplyDownloadedSingleThemeActivity.class.getName(), downloaded.getComponent().getClassName());

        // Built from the started intent so the apply screen gets the downloaded theme's extras.
        AnimeApplyDownloadedSingleThemeActivity apply = Robolectric.buildActivity(AnimeApplyDownloadedSingleThemeActivity.class, downloaded).setup().get();
        KeyboardSession keyboard = new KeyboardSession(AnimeSimpleIME.class); // the older flow's keyboard, showing
        apply.findViewById(R.id.ApplyTheme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences(AppConstants.PREFS_NAME, 0);
        // selectedTheme holds the thumbnail's path; both sides go through File.getPath so they
        // compare in the same form.
        assertEquals(new File(pack, "themethumb/thumb.png").getPath(), new File(prefs.getString("selectedTheme", "")).getPath());
        // the KEYBOARD_THEME_CHANGED broadcast reached the theme receiver
        assertTrue(prefs.getBoolean("onlineThemeSelected", false));
        assertEquals(pack.getPath(), new File(prefs.getString("packName", "")).getPath());
        // and the keyboard redrew itself over the theme's picture file
        Drawable background = ReflectionHelpers.getField(keyboard.inputView.keyboardView, "keyboardBackground");
        assertEquals(BitmapFactory.decodeFile(new File(pack, "themethumb/thumb.png").getPath()).getWidth(), background.getIntrinsicWidth());
    }

    @Test
    public void aServedThemeThatFailsToUnpackLeavesNoPackBehind() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppConstants.loadPreferences(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "broken/").commit(); // its one theme's zip is cut short
        AnimeListThemeActivity list = Robolectric.buildActivity(AnimeListThemeActivity.class).setup().get();
        list.findViewById(R.id.btnOnline).performClick();
        click(list, OnlineThemeFragment.class, "Torn");
        // Waits for the art_download_failed toast; after it, the Torn folder must not exist, so a
        // partly unpacked pack has been removed.
        TestSupport.idleUntil(() -> list.getString(R.string.art_download_failed).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(new File(AppConstants.THEME_DIR_PATH, "Torn").exists());
    }
}
