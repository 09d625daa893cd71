/*
 * Tests build AMThemesActivity against the served lists and check the cover flow, its three tab
 * fragments and its buttons. The first test waits until the cover adapter and all three grids have
 * adapters, then checks their contents. opened clicks a button and returns the class of the
 * activity started, tying each button to its screen. The offline test sets the shadowed active
 * network to null before the build and restores it before the last retry.
 */
package krk.anime.animekeyboard.ui.themes.online_themes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy_simple.AMDiySimpleThemeListActivity;
import krk.anime.animekeyboard.ui.themes.AMSearchThemeActivity;
import krk.anime.animekeyboard.ui.themes.my_themes.AMMyThemesActivity;

/** The online themes screen: the special list in the cover flow, the three tabs, the buttons. */
@RunWith(RobolectricTestRunner.class)
public class AMThemesActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    private static String opened(AMThemesActivity themes, View button) {
        button.performClick();
        // getNextStartedActivity takes the intent off the queue, so each call sees only the
        // activity started by its own click.
        return shadowOf(themes).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheServedListsAndItsButtonsOpenTheirScreens() throws Exception {
        AMThemesActivity themes = Robolectric.buildActivity(AMThemesActivity.class).setup().get();
        // All four adapters being set means every served list has arrived; coverAdapter stays null
        // until then.
        TestSupport.idleUntil(() -> themes.coverAdapter != null && themes.fancyFragment.grid.getAdapter() != null
                && themes.simpleFragment.grid.getAdapter() != null && themes.animatedFragment.grid.getAdapter() != null, 10000);

        assertEquals(View.VISIBLE, themes.coverFlow.getVisibility());
        // themes holds the list shown in the cover flow: Neon, then Mint.
        assertEquals("Neon Mint", themes.themes.get(0).getName() + " " + themes.themes.get(1).getName());
        assertEquals(2, themes.coverAdapter.getCount());
        assertEquals("Neon Ocean", themes.fancyFragment.themes.get(0).getName() + " " + themes.fancyFragment.themes.get(1).getName());
        assertEquals(2, themes.simpleFragment.grid.getAdapter().getItemCount());
        assertEquals(2, themes.animatedFragment.grid.getAdapter().getItemCount());

        for (String word : new String[]{"Back", "Search", "My themes", "Simple DIY", "DIY"}) TestSupport.assertSeen(themes.getWindow().getDecorView(), word);
        assertEquals(AMMyThemesActivity.class.getName(), opened(themes, themes.myThemesButton));
        assertEquals(AMSearchThemeActivity.class.getName(), opened(themes, themes.searchButton));
        assertEquals(AMDiySimpleThemeListActivity.class.getName(), opened(themes, themes.simpleButton));
        assertEquals(AMDiyActivity.class.getName(), opened(themes, themes.diyButton));
    }

    @Test
    public void offlineTheRetryButtonStandsInForTheCoversUntilARetryLoadsThem() throws Exception {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The connected network info is kept before it is cleared, so it can be restored later.
        NetworkInfo connected = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        AMThemesActivity themes = Robolectric.buildActivity(AMThemesActivity.class).setup().get();
        assertEquals(View.GONE, themes.coverFlow.getVisibility());
        TestSupport.assertSeen(themes.getWindow().getDecorView(), "Retry");
        assertEquals(View.VISIBLE, themes.retryButton.getVisibility());

        themes.retryButton.performClick();
        // A retry with no network keeps the retry button in place of the covers.
        assertEquals(View.VISIBLE, themes.retryButton.getVisibility());

        network.setActiveNetworkInfo(connected);
        themes.retryButton.performClick();
        // With the network back, a retry loads the covers, hides the button and fills the cover
        // adapter with two entries.
        TestSupport.idleUntil(() -> themes.coverFlow.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, themes.retryButton.getVisibility());
        assertEquals(2, themes.coverAdapter.getCount());
    }
}
