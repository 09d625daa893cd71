/*
 * Tests the app's main hub activity under Robolectric. onboard puts the device in the state after
 * first launch: it grants storage permissions and runs AMCopyDataActivity until the copied fonts
 * and stickers are on disk. hub builds the activity and drains the main looper, and next reads the
 * intent it started. The tests check the sticker tabs, every menu row and top button, the redirect
 * to the copy screen when data is missing, a theme applied from an intent, opening and closing
 * search, and back through the menu and the exit sheet.
 */
package krk.anime.animekeyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gardeno.AMHelpActivity;
import com.talnovik.AMCopyDataActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import anime.animekeyboard.effects.AMEffectListActivity;
import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import app.prefs.SettingsPrefs;
import config.AppConfig;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.about.AMAboutUsActivity;
import krk.anime.animekeyboard.animation.AMAnimationListActivity;
import krk.anime.animekeyboard.bigmoji.AMBigmojiDownloadActivity;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.effects.new_effects.AMNewEffectsActivity;
import krk.anime.animekeyboard.falling.AMFallingListActivity;
import krk.anime.animekeyboard.fonts.AMFontsActivity;
import krk.anime.animekeyboard.quicktext.fenmenex.AMFenmeNexOnlineActivity;
import krk.anime.animekeyboard.setting.AMSettingsMainActivity;
import krk.anime.animekeyboard.sounds.AMSoundListActivity;
import krk.anime.animekeyboard.ui.setting.AMLanguageManageActivity;
import krk.anime.animekeyboard.ui.themes.my_themes.AMMyThemesActivity;
import krk.anime.animekeyboard.ui.themes.online_themes.AMThemesActivity;
import krk.anime.animekeyboard.wallpapers.AMWallpaperActivity;
import krk.anime.animekeyboard.Device;
import com.android.inputmethod.latin.LatinIME;

/** The hub: its start routes, sticker tabs, menu rows, top buttons, search and exit sheet. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardMainActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** A device past onboarding: storage granted (welcome screen) and the data copied (AMCopyDataActivity run). */
    static void onboard() throws InterruptedException {
        // The permissions cover older and newer storage models. The copy screen is only built; its
        // work runs on its own and is then waited for.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.buildActivity(AMCopyDataActivity.class).setup();
        File font = new File(AppConfig.getTextStickerFontsDir(), "DejaVuSans.ttf");
        File zip = new File(AppConfig.getStickersDir(), "smileys.zip");
        // Copying counts as done once the font file exists, the sticker zip has gone and the
        // stickers directory has entries. The test waits up to 20 s.
        TestSupport.idleUntil(() -> font.exists() && !zip.exists() && new File(AppConfig.getStickersDir()).list().length > 0, 20000);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }


    /**
     * Draining the main looper after setup runs work the hub posts while starting up, such as a
     * redirect, before the caller checks anything.
     */
    private static KeyboardMainActivity hub(Intent intent) {
        KeyboardMainActivity hub = Robolectric.buildActivity(KeyboardMainActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return hub;
    }

    /**
     * Consumes the next started intent and gives its class name, or its action when the intent
     * names no component.
     */
    private static String next(KeyboardMainActivity hub) {
        Intent i = shadowOf(hub).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    @Test
    public void showsStickerTabsAndEveryMenuRowAndTopButtonOpensItsScreen() throws Exception {
        Application app = app();
        onboard();
        KeyboardMainActivity hub = hub(null);
        assertFalse(hub.isFinishing());
        // Ads must be set up once the hub has started.
        assertTrue(hub.adsInitialized.get());
        assertEquals(2, hub.stickerFragment.viewPager.getAdapter().getCount());
        // The tab at index 1 is titled HOT; the toggle test below expects the second list to be
        // placed in this tab.
        assertEquals("HOT", ((android.widget.TextView) hub.stickerFragment.commonNavigator.getPagerTitleView(1)).getText().toString());
        TestSupport.assertSeen(hub.stickerFragment.viewPager); // the closed menu stays behind the sticker list

        // Maps menu positions to what they start: a screen class, or an action for share and
        // external links. Positions 0 and 15 are not in the table.
        Object[][] rows = {{1, AMThemesActivity.class}, {2, AMDiyActivity.class}, {3, AMLanguageManageActivity.class},
                {4, AMFontsActivity.class}, {5, AMSoundListActivity.class}, {6, AMEffectListActivity.class},
                {7, AMNewEffectsActivity.class}, {8, AMAnimationListActivity.class}, {9, AMFallingListActivity.class},
                {10, AMBigmojiDownloadActivity.class}, {11, AMFenmeNexOnlineActivity.class}, {12, AMSettingsMainActivity.class},
                {13, AMWallpaperActivity.class}, {14, Intent.ACTION_CHOOSER}, {16, Intent.ACTION_VIEW}, {17, Intent.ACTION_VIEW},
                {18, AMAboutUsActivity.class}, {19, AMHelpActivity.class}};
        RecyclerView menu = hub.findViewById(R.id.lv_menu_list);
        for (Object[] row : rows) {
            int pos = (Integer) row[0];
            // Rows far down the list are not bound until scrolled to, so the holder is waited for
            // before each click.
            menu.scrollToPosition(pos);
            TestSupport.idleUntil(() -> menu.findViewHolderForAdapterPosition(pos) != null, 2000);
            menu.findViewHolderForAdapterPosition(pos).itemView.performClick();
            Intent started = shadowOf(hub).getNextStartedActivity();
            String expected = row[1] instanceof Class ? ((Class<?>) row[1]).getName() : (String) row[1];
            assertEquals("row " + pos, expected, started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
            // A missing thmeEdit extra would read as true and fail the check, so the extra must be
            // present and false. Building the editor from that same intent must leave it running.
            if (pos == 2) { // the editor opens: its preview's tap-effect surface finds no GL ES 2 in every run
                assertFalse(started.getBooleanExtra("thmeEdit", true));
                assertFalse(Robolectric.buildActivity(AMDiyActivity.class, started).setup().get().isFinishing());
            }
            // With true as the default, these rows must pass isFromKb explicitly as false.
            if (pos >= 5 && pos <= 12) assertFalse(started.getBooleanExtra("isFromKb", true));
        }

        int[] buttons = {R.id.themes, R.id.my_themes, R.id.fonts, R.id.wallpapers, R.id.settings};
        Class<?>[] screens = {AMThemesActivity.class, AMMyThemesActivity.class, AMFontsActivity.class, AMWallpaperActivity.class, AMSettingsMainActivity.class};
        // next consumes each intent, so every click is checked against its own result.
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(hub));
        }
        for (String word : new String[]{"Stickers", "Themes", "My themes", "Fonts", "Wallpapers", "Settings", "Search"}) {
            TestSupport.assertSeen(hub.getWindow().getDecorView(), word); // the top buttons and search have words
        }
    }

    @Test
    public void theToggleButtonPutsTheOtherListInTheHotTab() throws Exception {
        onboard();
        KeyboardMainActivity hub = hub(null);
        // The toggle swaps the list type and moves the pager to the HOT tab, and the fragment
        // there must be attached after the looper runs.
        hub.stickerFragment.toggleButton.performClick(); // stickers to GIFs
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(hub.stickerFragment.fragments.get(1).isAdded());
        assertEquals(1, hub.stickerFragment.viewPager.getCurrentItem());
    }

    @Test
    public void withoutCopiedDataTheHubSendsToTheCopyScreen() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        KeyboardMainActivity hub = hub(null);
        assertEquals(AMCopyDataActivity.class.getName(), next(hub));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void themeFromApkIntentIsAppliedAndOpensTheTestField() throws Exception {
        Application app = app();
        onboard();
        // The keyboard is enabled first so that show_keyboard can open the test field.
        Device.keyboard(LatinIME.class, true, true);
        PrefsHelper.putBoolean(app, "isSwipeColorExternal", true);
        Intent intent = new Intent(app, KeyboardMainActivity.class).putExtra("ThemeFromApk", true)
                .putExtra("theme_id", "Default").putExtra("show_keyboard", true);
        KeyboardMainActivity hub = hub(intent);
        assertEquals("Default", krk.anime.animekeyboard.MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString());
        // Applying a theme from an intent resets isSwipeColorExternal, which was set to true
        // beforehand, and makes the app's own package the sound package.
        assertFalse(PrefsHelper.getBoolean(app, "isSwipeColorExternal", true));
        assertEquals(app.getPackageName(), SettingsPrefs.getCurrentSoundPackage(app, ""));
        // Waits up to 3 s for the posted launch intent to be used and cleared before the layout is
        // checked.
        TestSupport.idleUntil(() -> BackgroundUtils.launchIntent == null, 3000);
        assertEquals(View.VISIBLE, hub.searchLayout.getVisibility());
        // The search layout replaces the menu, showing the test field.
        assertEquals(View.GONE, hub.menuLayout.getVisibility());
    }

    @Test
    public void searchOpensOnlyWithTheKeyboardEnabledAndBackClosesIt() throws Exception {
        Application app = app();
        onboard();
        KeyboardMainActivity hub = hub(null);
        hub.searchButton.performClick();
        // With the keyboard not enabled, the search button does nothing; after Device.keyboard the
        // same click opens search.
        assertEquals(View.GONE, hub.searchLayout.getVisibility());
        Device.keyboard(LatinIME.class, true, true);
        hub.searchButton.performClick();
        assertEquals(View.VISIBLE, hub.searchLayout.getVisibility());
        EditText field = hub.findViewById(R.id.searchEditText);
        field.setText("hi");
        // The clear button appears as soon as the field has text.
        assertEquals(View.VISIBLE, hub.clearSearchButton.getVisibility());
        TestSupport.assertSeen(hub.getWindow().getDecorView(), "Clear");
        // Once search is open, no laid-out view may still show "Search", as the button that
        // carried the word is hidden.
        assertNull("the hidden search button's word goes with it", KeyboardSession.find(hub.getWindow().getDecorView(),
                v -> v instanceof android.widget.TextView && "Search".contentEquals(((android.widget.TextView) v).getText()) && v.getWidth() > 0));
        hub.clearSearchButton.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, hub.clearSearchButton.getVisibility());
        // Back first closes search and brings the menu back, and does not leave the hub.
        hub.onBackPressed();
        assertEquals(View.GONE, hub.searchLayout.getVisibility());
        assertEquals(View.VISIBLE, hub.menuLayout.getVisibility());
    }

    /**
     * Walks the whole view tree depth first and clicks every Button whose text matches, not only
     * the first one it finds.
     */
    private static void click(View root, String text) {
        if (root instanceof android.widget.Button && text.contentEquals(((android.widget.Button) root).getText())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) click(((android.view.ViewGroup) root).getChildAt(i), text);
        }
    }

    @Test
    public void backClosesTheMenuThenTheExitSheetNoKeepsAndYesFinishes() throws Exception {
        Application app = app();
        onboard();
        KeyboardMainActivity hub = hub(null);
        // The exit sheet is made asynchronously; pressing back before it exists would test
        // nothing.
        TestSupport.idleUntil(() -> hub.exitDialog != null, 2000);
        hub.slidingRootNav.openMenu();
        // With the side menu open, back only closes the menu and shows no dialog.
        hub.onBackPressed();
        assertFalse(hub.slidingRootNav.isMenuOpened());
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        hub.onBackPressed();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // "No" dismisses the sheet and keeps the hub running.
        click(sheet.getWindow().getDecorView(), "No");
        assertFalse(sheet.isShowing());
        hub.onBackPressed();
        sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Back shows the sheet again, and "Yes" then finishes the hub, which the test waits up to
        // 2 s for.
        click(sheet.getWindow().getDecorView(), "Yes");
        TestSupport.idleUntil(hub::isFinishing, 2000);
    }
}
