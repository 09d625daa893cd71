/*
 * Drives the tap-effect list activity under Robolectric against the served content. It checks what
 * each tap writes to disk and to the per-theme settings. Each test opens the activity with open(),
 * waits for the grid and taps rows through their preview views. Some tests first point the
 * BASE_URL preference at a subfolder to get a different or a failing list.
 */
package anime.animekeyboard.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.background.NetworkUtils;
import app.prefs.SettingsPrefs;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.diy.models.AMEffectThemeModel;

/**
 * Tap effects: the served list, a tap that downloads, unpacks and applies an effect, row 0 that turns it off; and
 * the rules every download-and-apply list shares: pages of ten, the retry view, one download at a time, a failed
 * download, an effect already on disk, a theme from the card.
 */
@RunWith(RobolectricTestRunner.class)
public class AMEffectListActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private AMEffectListActivity list;
    private RecyclerView grid;

    /**
     * Runs before each test, so downloads into the effects folder have write permission.
     */
    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when the
     * grid field is read.
     */
    private void open() {
        list = Robolectric.buildActivity(AMEffectListActivity.class,
                new Intent(app, AMEffectListActivity.class).putExtra("isFromKb", false)).setup().get();
        grid = list.findViewById(R.id.recycler_view);
    }

    /**
     * Four rows are row 0 (no effect) and three served effects. Row 3 must also be laid out, so
     * tap(1..3) can click at once.
     */
    private void waitForTheList() throws InterruptedException {
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(3) != null, 30000);
    }

    /**
     * A row not yet bound is waited for, up to five seconds, before its preview is clicked.
     */
    private void tap(int position) throws InterruptedException {
        if (grid.findViewHolderForAdapterPosition(position) == null) {
            TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 5000);
        }
        ((EffectListAdapter.EffectViewHolder) grid.findViewHolderForAdapterPosition(position)).preview.performClick();
    }

    /**
     * Effect settings are kept per theme, keyed by the id of the enabled keyboard theme.
     */
    private String theme() {
        return MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
    }

    @Test
    public void aTapDownloadsUnpacksAndAppliesTheEffectAndRowZeroTurnsItOff() throws Exception {
        open();
        waitForTheList();
        TestSupport.assertSeen(list.getWindow().getDecorView(), "Back");
        tap(1);
        // An effect's folder is the effects path plus its name, with no extension.
        String effect = AppConfig.getEffectsPath() + "spark";
        TestSupport.idleUntil(() -> effect.equals(SettingsPrefs.getClickOldEffectId(app, theme())), 30000);
        // After the download the archive is unpacked into that folder and the .zip itself is
        // removed.
        assertTrue(new File(effect, "spark.p").isFile());
        assertFalse(new File(effect + ".zip").exists());
        assertEquals(effect, prefs.getString("effect_path", ""));
        assertTrue(SettingsPrefs.isOldEffectOn(app, theme()));

        // Row 0 turns the effect off at once: the next lines read the settings without waiting.
        tap(0);
        assertEquals("", SettingsPrefs.getClickOldEffectId(app, theme()));
        assertFalse(SettingsPrefs.isOldEffectOn(app, theme()));
    }

    @Test
    public void theGridAddsTenEffectsAtATimeWhileTheLastOneIsInView() throws Exception {
        // commit() stores the paging address before open(), so the first fetch uses it.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "paging/").commit();
        open();
        // The first page has arrived once the load-more footer is gone and the last row is still
        // out of view.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() > 0 && list.loadMoreLayout.getVisibility() == View.GONE
                && list.layoutManager.findLastVisibleItemPosition() < grid.getAdapter().getItemCount() - 1, 30000);
        // Each page adds ten rows, so after the first page the count is a multiple of ten and more
        // remain.
        assertEquals(0, grid.getAdapter().getItemCount() % 10);
        assertFalse(list.allLoaded);

        // Each poll scrolls to the last row, which asks for the next page. At 61 rows the served
        // list has ended and allLoaded holds.
        TestSupport.idleUntil(() -> {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            return grid.getAdapter().getItemCount() == 61;
        }, 30000);
        assertTrue(list.allLoaded);
    }

    @Test
    public void aServedListOfOneEffectShowsThatEffect() throws Exception {
        // The single/ folder serves a list with one effect.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "single/").commit();
        open();
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() > 0 && list.loadMoreLayout.getVisibility() == View.GONE, 30000);
        assertEquals(2, grid.getAdapter().getItemCount()); // row 0 (no effect) and spark
    }

    @Test
    public void offlineTheRetryViewShowsAndRetryLoadsTheListOnceTheServerAnswers() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the activity count as offline, so open() already
        // shows the empty view.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        open();
        assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        String base = prefs.getString("BASE_URL", "");
        // The connection is back but the list is missing on the server. The retry fails: the empty
        // view returns and the loading bar is hidden.
        prefs.edit().putString("BASE_URL", base + "missing/").commit();
        list.retryLayout.performClick();
        TestSupport.idleUntil(() -> list.emptyLayout.getVisibility() == View.VISIBLE && list.loadingBar.getVisibility() == View.GONE, 30000);

        // With the right address again, this retry fills the list and hides the empty view.
        prefs.edit().putString("BASE_URL", base).commit();
        list.retryLayout.performClick();
        waitForTheList();
        assertEquals(View.GONE, list.emptyLayout.getVisibility());
    }

    @Test
    public void oneDownloadRunsAtATimeAndBackWaitsForItThenAnEffectOnDiskIsAppliedAtOnce() throws Exception {
        open();
        waitForTheList();
        tap(1);
        // Tapping a second row while spark downloads only shows the wait toast.
        tap(2);
        assertEquals("Please Wait! Download In Progress!", ShadowToast.getTextOfLatestToast());
        // Back is refused while the static downloadInProgress flag is set.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        TestSupport.idleUntil(() -> !AMEffectListActivity.downloadInProgress, 30000);
        // The refused tap never fetched snow.
        assertFalse(new File(AppConfig.getEffectsPath(), "snow").exists());

        // Spark is now on disk, so tapping it again applies it without a download, and the check
        // follows at once.
        tap(0);
        tap(1);
        assertEquals(AppConfig.getEffectsPath() + "spark", SettingsPrefs.getClickOldEffectId(app, theme()));
    }

    @Test
    public void aFailedDownloadAppliesNothingAndFreesTheSlot() throws Exception {
        open();
        waitForTheList();
        ((EffectListAdapter) grid.getAdapter()).themes.set(1, new AMEffectThemeModel("9", "gone", "",
                prefs.getString("BASE_URL", "") + "Effects/gone.zip"));
        // Row 1 now points at an archive the server lacks. The failed download must apply nothing,
        // leave no .zip and clear the flag.
        tap(1);
        TestSupport.idleUntil(() -> !AMEffectListActivity.downloadInProgress, 30000);
        assertEquals("", SettingsPrefs.getClickOldEffectId(app, theme()));
        assertFalse(new File(AppConfig.getEffectsPath(), "gone.zip").exists());

        // The freed slot lets the next row download and turn the effect on.
        tap(2);
        TestSupport.idleUntil(() -> SettingsPrefs.isOldEffectOn(app, theme()), 30000);
    }

    @Test
    public void withAThemeFromTheCardTheEffectIsWrittenIntoTheThemeJson() throws Exception {
        // Writes a downloaded theme named Mint whose theme JSON has an empty effect_path, then
        // makes it the enabled theme.
        NetworkUtils.writeFile(AppConfig.getThemesDir() + "Mint", "{\"effect_path\":\"\"}", AppConfig.themeFileName);
        MyKeyboardApplication.getKeyboardThemeFactory(app).setAddOnEnabled(
                MyKeyboardApplication.getKeyboardThemeFactory(app).AddDownloadedTheme("Mint"), true);
        open();
        waitForTheList();
        // Row 3 is bubble. Its path must reach the Mint settings, the theme file on disk and the
        // in-memory sdCardTheme.
        tap(3);
        String effect = AppConfig.getEffectsPath() + "bubble";
        TestSupport.idleUntil(() -> effect.equals(SettingsPrefs.getClickOldEffectId(app, "Mint")), 30000);
        assertEquals(effect, new JSONObject(NetworkUtils.readFileText(AppConfig.getThemesDir() + "Mint" + AppConfig.themeFileName)).getString("effect_path"));
        assertEquals(effect, AppConfig.sdCardTheme.effect_path);
    }
}
