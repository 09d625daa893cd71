/*
 * Tests the animation list screen with the content server rule running. The first test creates the
 * keyboard service and its input view before opening the list, waits for the rows loaded from the
 * server, taps rows, then checks the per-theme settings in SettingsPrefs and the animation view of
 * that already-built keyboard. The other tests cover the offline empty view and a server path
 * whose list holds a single animation.
 */
package krk.anime.animekeyboard.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import animlist.AnimationListAdapter;
import app.prefs.SettingsPrefs;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Animations: a tap downloads and unpacks the animation, and the running keyboard plays it; row 0 stops it. */
@RunWith(RobolectricTestRunner.class)
public class AMAnimationListActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aTapUnpacksTheAnimationAndTheKeyboardPlaysItRowZeroStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the screen opens, as on a device where storage was already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The input view exists before the tap, so the checks below see a keyboard already on
        // screen change, not one built afterwards.
        InputView keyboard = (InputView) Robolectric.setupService(LatinIME.class).onCreateInputView();
        AMAnimationListActivity list = Robolectric.buildActivity(AMAnimationListActivity.class,
                new Intent(app, AMAnimationListActivity.class).putExtra("isFromKb", false)).setup().get();
        RecyclerView grid = list.findViewById(R.id.theme_gear_recycler);
        // As the single-animation test shows, row 0 is not an animation, so a count of 3 means two
        // animations; findViewHolderForAdapterPosition returns null until row 1 has been laid out.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(1) != null, 30000);

        ((AnimationListAdapter.AnimationViewHolder) grid.findViewHolderForAdapterPosition(1)).preview.performClick();
        // Animation settings are kept per theme id, so the enabled theme's id is the key for
        // isAnimOn and getAnimId.
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        TestSupport.idleUntil(() -> SettingsPrefs.isAnimOn(app, theme), 30000);
        // getAnimId gives the unpacked folder, and wave.json inside it shows the archive was
        // unpacked, not only downloaded.
        assertTrue(new File(SettingsPrefs.getAnimId(app, theme), "wave.json").isFile());
        assertEquals(View.VISIBLE, keyboard.animationView.getVisibility());

        ((AnimationListAdapter.AnimationViewHolder) grid.findViewHolderForAdapterPosition(0)).preview.performClick();
        // No wait here: stopping takes effect at once after the click, unlike the download above.
        assertFalse(SettingsPrefs.isAnimOn(app, theme));
        assertEquals(View.GONE, keyboard.animationView.getVisibility());
    }

    @Test
    public void offlineTheNoConnectionTextShows() throws Exception {
        TestSupport.assertOfflineTextShown(AMAnimationListActivity.class, list -> list.emptyLayout);
    }

    @Test
    public void aListOfOneAnimationShowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Appending single/ to the stored BASE_URL sends the list request to another path of the
        // server; commit writes it before the screen reads it.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "single/").commit(); // its list has one animation
        AMAnimationListActivity list = Robolectric.buildActivity(AMAnimationListActivity.class).setup().get();
        // displayedThemes keeps the non-animation row at index 0 and the animations after it, so
        // one animation gives a size of 2, with it at index 1.
        TestSupport.idleUntil(() -> list.displayedThemes.size() == 2, 10000);
        assertEquals("wave", list.displayedThemes.get(1).getName());
        assertEquals(View.GONE, list.emptyLayout.getVisibility());
    }
}
