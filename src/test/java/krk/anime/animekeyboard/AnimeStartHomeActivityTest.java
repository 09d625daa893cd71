/*
 * Covers the home screen in two keyboard states set through Device: enabled and default, or
 * enabled but not default. The first test checks what a first launch writes to preferences and
 * waits for the word list to fill from the contacts provider and the bundled English list. It then
 * clicks each tile and pops the started intent straight after, so the tiles and screens arrays
 * must stay aligned index by index. The store test registers a resolver for one web address and
 * turns on activity checking. The last test answers the setup request with a cancel.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import torneza.online.AnimeListThemeActivity;

/** The older flow's home screen: words, first-run defaults, the keyboard gate and the tiles. */
@RunWith(RobolectricTestRunner.class)
public class AnimeStartHomeActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void firstRunWritesTheDefaultsLoadsTheWordsAndTheTilesOpenTheirScreens() throws InterruptedException {
        Device.keyboard(AnimeSimpleIME.class, true, true);
        Device.contacts("Ada Lovelace");
        AnimeStartHomeActivity home = Robolectric.buildActivity(AnimeStartHomeActivity.class).setup().get();
        SharedPreferences prefs = home.getSharedPreferences(AppConstants.PREFS_NAME, 0);
        // These first-run values are read right after setup with sentinel defaults, so they must
        // be written during creation.
        assertEquals("0kitty1/kitty1 1.png", prefs.getString("selectedTheme", null));
        assertEquals(0, prefs.getInt("tmpPos", -1));
        assertFalse(prefs.getBoolean("isFirst", true));
        // contact names and the english word list (136 words, copied to files/dictionaries/English.txt)
        TestSupport.idleUntil(() -> AppConstants.english.size() >= 138, 10000);
        assertTrue(AppConstants.english.contains("Lovelace"));
        assertTrue(AppConstants.english.contains("the"));
        // The copy to files/dictionaries is waited for separately because it may finish after the
        // in-memory list is full.
        TestSupport.idleUntil(() -> new File(home.getFilesDir(), "dictionaries/English.txt").length() > 0, 5000);

        int[] tiles = {R.id.ThemeLay, R.id.ImageLay, R.id.LangLay, R.id.FontLay, R.id.DictionaryLay, R.id.SettingLay};
        Class<?>[] screens = {AnimeListThemeActivity.class, AnimeChooseKeypadImageActivity.class, AnimeLangLoadActivity.class,
                AnimeFontLoadActivity.class, AnimeDictionaryLoadActivity.class, AnimeKeyboardSettingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            TestSupport.assertSeen(home.findViewById(tiles[i]));
            home.findViewById(tiles[i]).performClick();
            // getNextStartedActivity pops the queue, so each check sees only the intent started by
            // the tile just clicked.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.btnkeyboardSetting).performClick(); // the menu, then the exit question (built after 1.5 s)
        TestSupport.assertSeen(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView(), home.getString(R.string.rate_us));
        // Two seconds of looper time passes the 1.5 s delay before the exit question is built, so
        // the back press finds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.onBackPressed();
        TestSupport.assertSeen(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.yes));
    }

    @Test
    public void withoutAStoreAppMoreAppsOpensTheStoreSiteInTheBrowser() {
        Device.keyboard(AnimeSimpleIME.class, true, true);
        AnimeStartHomeActivity home = Robolectric.buildActivity(AnimeStartHomeActivity.class).setup().get();
        // The store search by developer_name must equal the intent the screen fires, or the
        // resolver added below would not match it.
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + home.getString(R.string.developer_name)));
        ResolveInfo browser = new ResolveInfo(); // a browser and no store app: only what resolves starts
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(site, browser);
        // With activity checking on, only an intent that has a registered resolver can start, so
        // the browser address is what reaches the queue.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.btnkeyboardSetting).performClick();
        // The More entry lives in the popup opened by the settings button, so it is found through
        // the latest popup's content view, not through the activity.
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llMore).performClick();
        assertEquals(site.getData(), shadowOf(home.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void anUnsetKeyboardGoesToItsSetupAndLeavingTheSetupUnfinishedClosesHome() {
        Device.keyboard(AnimeSimpleIME.class, true, false);
        AnimeStartHomeActivity home = Robolectric.buildActivity(AnimeStartHomeActivity.class).setup().get();
        // setup() alone triggers the gate: with the keyboard not the default, home starts the
        // setup for a result during creation.
        ShadowActivity.IntentForResult setup = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AnimeSetKeypadKeyBoardActivity.class.getName(), setup.intent.getComponent().getClassName());
        // A canceled result, as when the user leaves the setup unfinished, makes home finish
        // itself.
        shadowOf(home).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }
}
