/*
 * Robolectric tests of the download sheet that a theme card opens on the online themes screen.
 * openCard builds AMThemesActivity, waits for its FANCY grid to hold two cards, clicks one and
 * returns the newest dialog. label reads the sheet's action text, whose value (QUICK DOWNLOAD,
 * APPLY, APPLIED) is the state each test tracks. Outcomes are read from the themes dir on disk,
 * the keyboard theme factory in MyKeyboardApplication, the started-activity queue and toasts. One
 * test builds a ThemeDownloadDialog directly from a ThemeItem whose zip download fails.
 */
package app.theme.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.background.BackgroundUtils;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.ui.themes.AMKeyboardOpenTestActivity;
import krk.anime.animekeyboard.ui.themes.online_themes.AMThemesActivity;
import krk.anime.animekeyboard.Device;
import com.android.inputmethod.latin.LatinIME;

/** A theme card of the online themes screen: download, unpack, install and apply. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadDialogTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** The themes screen with its FANCY tab (Neon free, Ocean premium) loaded; opens the card at position. */
    private static Dialog openCard(int position) throws InterruptedException {
        // A fresh activity on each call, so a second openCard sees what earlier actions left on
        // disk and in the factory.
        AMThemesActivity themes = Robolectric.buildActivity(AMThemesActivity.class).setup().get();
        // Cards arrive asynchronously; waiting for exactly two children means both themes are in
        // the grid before a position is picked.
        TestSupport.idleUntil(() -> themes.fancyFragment.grid.getChildCount() == 2, 10000);
        themes.fancyFragment.grid.getChildAt(position).findViewById(R.id.card).performClick();
        // Relies on the card click having shown the sheet as the newest dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String label(Dialog sheet) {
        return ((TextView) sheet.findViewById(R.id.action_text)).getText().toString();
    }


    @Test
    public void downloadsUnpacksInstallsAndAppliesTheTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.keyboard(LatinIME.class, true, true);
        Dialog sheet = openCard(0);
        // A theme not yet on disk offers a download first.
        assertEquals("QUICK DOWNLOAD", label(sheet));
        TestSupport.assertSeen(sheet.getWindow().getDecorView(), "Close");

        // The same button downloads first; once the theme is installed its label turns to APPLY
        // and the button applies.
        sheet.findViewById(R.id.download_button).performClick();
        // Also waits for the newest dialog to be closed, so the install has finished before the
        // disk checks run.
        TestSupport.idleUntil(() -> label(sheet).equals("APPLY") && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        File neon = new File(AppConfig.getThemesDir(), "Neon");
        assertTrue(new File(neon, "resources.json").isFile());
        // The zip is removed after unpacking; only the folder with resources.json is left.
        assertFalse(new File(AppConfig.getThemesDir(), "Neon.zip").exists());
        // The factory already lists the unpacked theme, with origin sdcard, so no restart is
        // needed.
        assertEquals("sdcard", MyKeyboardApplication.getKeyboardThemeFactory(app).getAddOnById("Neon").from);

        sheet.findViewById(R.id.download_button).performClick();
        // Peeks without consuming, so the same intent can then be taken and inspected.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent applied = shadowOf(app).getNextStartedActivity();
        assertEquals(AMKeyboardOpenTestActivity.class.getName(), applied.getComponent().getClassName());
        assertEquals("Neon", applied.getStringExtra("theme_name"));
        assertTrue(new File(applied.getStringExtra("thumb_path")).isFile());
        // Builds the test screen from the captured intent, since Robolectric records the start but
        // does not launch it.
        AMKeyboardOpenTestActivity test = Robolectric.buildActivity(AMKeyboardOpenTestActivity.class, applied).setup().get();
        assertEquals("Neon", ((TextView) test.findViewById(R.id.test_theme_name)).getText().toString());
        TestSupport.assertSeen(test.getWindow().getDecorView(), "Back");
        assertEquals("Neon", MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId());
        assertEquals("#FF1A1A2E", AppConfig.sdCardTheme.paletteBgColor);
        assertEquals(0.5f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("pref_keypress_sound_volume", 0), 0);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aPremiumThemeStaysLockedWithoutAReward() throws Exception {
        // Position 1 is the premium card, Ocean.
        Dialog sheet = openCard(1);
        assertEquals("Premium", ((TextView) sheet.findViewById(R.id.price)).getText().toString());

        sheet.findViewById(R.id.download_button).performClick();
        // A premium card opens a second dialog instead of downloading.
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward != sheet && reward.isShowing());
        // "Watch Video to Download": no rewarded ad is set up, so nothing is earned
        ArrayList<View> watch = new ArrayList<>();
        reward.getWindow().getDecorView().findViewsWithText(watch, "Watch Video to Download", View.FIND_VIEWS_WITH_TEXT);
        watch.get(0).performClick();
        // Idles about 1.5 s of wall time so that a late download would have shown; the 5000 ms
        // only caps the wait.
        long until = System.currentTimeMillis() + 1500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > until, 5000);
        // Nothing is unpacked, the label is unchanged and the factory has no Ocean entry.
        assertFalse(new File(AppConfig.getThemesDir(), "Ocean").exists());
        assertEquals("QUICK DOWNLOAD", label(sheet));
        assertNull(MyKeyboardApplication.getKeyboardThemeFactory(RuntimeEnvironment.getApplication()).getAddOnById("Ocean"));
    }

    @Test
    public void aMissingZipIsReportedAndTheDownloadOfferedAgain() throws Exception {
        // The activity is only a host; the dialog below is built by hand for an item the grid does
        // not list.
        AMThemesActivity themes = Robolectric.buildActivity(AMThemesActivity.class).setup().get();
        String base = PreferenceManager.getDefaultSharedPreferences(themes).getString("BASE_URL", "");
        // The images reuse Neon's served files, but the zip URL names Gone.zip, so only the
        // download step fails.
        ThemeItem gone = new ThemeItem("9", "Gone", "Gone", "krk.anime.animekeyboard.theme.gone", base + "Themes/Neon_preview.png",
                base + "Themes/Neon_big.png", base + "Themes/Neon_mobile.png", base + "Themes/Gone.zip", "true", "true", "free", "3", "false", "9", "");
        ThemeDownloadDialog dialog = new ThemeDownloadDialog(themes, gone, gone.getImageUrl(), gone.getImageUrl(), R.drawable.previews_default);
        dialog.showDialog();

        dialog.downloadButton.performClick();
        // downloading is set at once by the click and cleared when the attempt ends, which is what
        // the wait polls.
        assertTrue(dialog.downloading);
        TestSupport.idleUntil(() -> !dialog.downloading, 10000);
        // A failed fetch shows this toast, restores the download label and leaves no folder.
        assertEquals("Server not connected !", ShadowToast.getTextOfLatestToast());
        assertEquals("QUICK DOWNLOAD", dialog.actionText.getText().toString());
        assertFalse(new File(AppConfig.getThemesDir(), "Gone").exists());
        dialog.closeButton.performClick();
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void applyWaitsForTheKeyboardAndAnAppliedThemeOnlyCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installs Neon as a download would, by unzipping into the themes dir and registering it
        // with the factory, so the card opens on APPLY.
        BackgroundUtils.unzip("stubs/server/content/Themes/Neon.zip", AppConfig.getThemesDir() + "Neon");
        MyKeyboardApplication.getKeyboardThemeFactory(app).AddDownloadedTheme("Neon");
        Dialog sheet = openCard(0);
        assertEquals("APPLY", label(sheet));

        // Before Device.keyboard is called, applying shows an AlertDialog and leaves the default
        // theme enabled.
        sheet.findViewById(R.id.download_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals(app.getString(R.string.default_theme_id), MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId());

        Device.keyboard(LatinIME.class, true, true);
        sheet.findViewById(R.id.download_button).performClick();
        // The sheet closing marks that the apply ran.
        TestSupport.idleUntil(() -> !sheet.isShowing(), 10000);
        assertEquals("Neon", MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId());

        // A fresh card now reads APPLIED; its button only closes the sheet and shows a toast.
        Dialog again = openCard(0);
        assertEquals("APPLIED", label(again));
        again.findViewById(R.id.download_button).performClick();
        assertFalse(again.isShowing());
        assertEquals("Already Applied...!", ShadowToast.getTextOfLatestToast());
    }
}
