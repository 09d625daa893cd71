/*
 * Tests build AMSearchThemeActivity against the served theme list, wait for its three category
 * chips, and then search either by clicking a chip or by typing text and sending the IME search
 * action. found waits for the progress layout to hide and joins the result names with spaces, so
 * each check compares one string. Other tests change BASE_URL in the default preferences before
 * building the activity, to get a broken list or a server that can't be reached. One test unpacks
 * a theme into the themes folder first, to check that it is left out of the results.
 */
package krk.anime.animekeyboard.ui.themes;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.background.BackgroundUtils;
import app.theme.download.ThemeItem;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;

/** Theme search: category chips and tags from the served list; a category or a name finds its themes. */
@RunWith(RobolectricTestRunner.class)
public class AMSearchThemeActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * A GONE progress layout marks the end of a search. The names are then read from
     * resultAdapter.items, and an empty result gives "".
     */
    private static String found(AMSearchThemeActivity search) throws InterruptedException {
        TestSupport.idleUntil(() -> search.progressLayout.getVisibility() == View.GONE, 5000);
        StringBuilder names = new StringBuilder();
        for (ThemeItem item : search.resultAdapter.items) names.append(item.getName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void chipsAndTagsComeFromTheListAndACategoryOrANameFindsItsThemes() throws Exception {
        AMSearchThemeActivity search = Robolectric.buildActivity(AMSearchThemeActivity.class).setup().get();
        // Three chips mean the list has loaded; each test waits for this before it searches.
        TestSupport.idleUntil(() -> search.chipCloud.getChildCount() == 3, 10000);
        ArrayList<View> blue = new ArrayList<>();
        search.chipCloud.findViewsWithText(blue, "Blue", View.FIND_VIEWS_WITH_TEXT);
        // The tag names are sorted first, so the assertion does not depend on the order the list
        // gives them in.
        assertEquals("[Blue, Dark, Light, Mint, Neon, Ocean]", sorted(search.uniqueTagNames(search.searchTags)));

        // The "Blue" chip yields only Ocean from the served list and makes the results list
        // visible.
        blue.get(0).performClick();
        assertEquals("Ocean", found(search));
        assertEquals(View.VISIBLE, search.resultsRecycler.getVisibility());

        search.searchInput.setText("Mint");
        // Sending IME_ACTION_SEARCH to the field runs the search just as the keyboard's search key
        // would.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Mint", found(search));
    }

    @Test
    public void theThemesFoundShowOnTheScreen() throws Exception {
        AMSearchThemeActivity search = Robolectric.buildActivity(AMSearchThemeActivity.class).setup().get();
        TestSupport.idleUntil(() -> search.chipCloud.getChildCount() == 3, 10000);
        search.searchInput.setText("Dark");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Neon", found(search));
        // assertSeen checks that the results list, its first row and the Back and Clear labels are
        // visible.
        TestSupport.assertSeen(search.resultsRecycler);
        TestSupport.assertSeen(search.resultsRecycler.getChildAt(0));
        TestSupport.assertSeen(search.getWindow().getDecorView(), "Back");
        TestSupport.assertSeen(search.getWindow().getDecorView(), "Clear");
    }

    @Test
    public void onlyAWholeCategoryOrNameMatchesAndNoMatchShowsTheOfflineView() throws Exception {
        AMSearchThemeActivity search = Robolectric.buildActivity(AMSearchThemeActivity.class).setup().get();
        TestSupport.idleUntil(() -> search.chipCloud.getChildCount() == 3, 10000);
        // "Neo" is a prefix of Neon, yet nothing matches, so partial text finds no theme and the
        // offline view shows instead of the results.
        search.searchInput.setText("Neo");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil(() -> search.progressLayout.getVisibility() == View.GONE, 5000);
        assertEquals(View.VISIBLE, search.offlineLayout.getVisibility());
        assertEquals(View.GONE, search.resultsRecycler.getVisibility());
        assertEquals(0, search.filteredThemes.size());
    }

    @Test
    public void aThemeUnpackedWhereTheDownloadPutsItIsNotOfferedAgain() throws Exception {
        // Unpacks Neon into the folder a download uses; a search for "Neon" then returns no
        // themes.
        BackgroundUtils.unzip("stubs/server/content/Themes/Neon.zip", AppConfig.getThemesDir() + "/Neon");
        AMSearchThemeActivity search = Robolectric.buildActivity(AMSearchThemeActivity.class).setup().get();
        TestSupport.idleUntil(() -> search.chipCloud.getChildCount() == 3, 10000);
        search.searchInput.setText("Neon");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil(() -> search.progressLayout.getVisibility() == View.GONE, 5000);
        assertEquals(0, search.filteredThemes.size());
        assertEquals(View.VISIBLE, search.offlineLayout.getVisibility());
    }

    @Test
    public void aListWithoutThemesShowsTheOfflineView() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Appends "broken/" to the stored base URL. apply updates the in-memory preferences at
        // once, so the activity built next reads the new value.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "broken/").apply();
        AMSearchThemeActivity search = Robolectric.buildActivity(AMSearchThemeActivity.class).setup().get();
        TestSupport.idleUntil(() -> search.progressLayout.getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, search.offlineLayout.getVisibility());
        assertEquals(View.GONE, search.themeScrollView.getVisibility());
    }

    @Test
    public void anUnreachableServerShowsTheOfflineViewWithoutTheProgress() throws Exception {
        // Port 9 on the loopback address; the test needs the offline view to appear with the
        // progress layout hidden.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BASE_URL", "http://127.0.0.1:9/").apply(); // nothing listens there
        AMSearchThemeActivity search = Robolectric.buildActivity(AMSearchThemeActivity.class).setup().get();
        TestSupport.idleUntil(() -> search.offlineLayout.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, search.progressLayout.getVisibility());
    }

    /**
     * Sorts the given list in place and returns it in list form, such as "[Blue, Dark]".
     */
    private static String sorted(ArrayList<String> names) {
        java.util.Collections.sort(names);
        return names.toString();
    }
}
