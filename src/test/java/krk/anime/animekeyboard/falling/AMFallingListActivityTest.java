/*
 * Tests the falling list against the local server. A tap downloads a falling image and stores its
 * path as the enabled theme's falling. A keyboard input view created earlier in the same test then
 * shows it in its falling layout, and row 0 removes it. Other tests point the list at other served
 * folders by extending the BASE_URL preference before the screen starts, covering a one-item list
 * and a list that cannot be read.
 */
package krk.anime.animekeyboard.falling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.falling.FallingThemeAdapter;
import app.prefs.SettingsPrefs;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Fallings: a tap downloads the falling image and the running keyboard lets it fall; row 0 stops it. */
@RunWith(RobolectricTestRunner.class)
public class AMFallingListActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aTapDownloadsTheFallingImageAndTheKeyboardShowsItRowZeroStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The keyboard view is created before the list screen opens and is not touched again, so
        // its falling layout has to react to the setting change on its own.
        InputView keyboard = (InputView) Robolectric.setupService(LatinIME.class).onCreateInputView();
        AMFallingListActivity list = Robolectric.buildActivity(AMFallingListActivity.class,
                new Intent(app, AMFallingListActivity.class).putExtra("isFromKb", false)).setup().get();
        RecyclerView grid = list.findViewById(R.id.fallingRecyclerView);
        // Three rows: row 0 stops the falling and rows 1 and 2 are served fallings, with leaf at
        // row 1.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(1) != null, 30000);

        ((FallingThemeAdapter.ThemeViewHolder) grid.findViewHolderForAdapterPosition(1)).previewImage.performClick();
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        TestSupport.idleUntil(() -> SettingsPrefs.isFallingOn(app, theme), 30000);
        // The stored falling id is a file path: the image named after the falling, under the
        // download directory.
        assertEquals(new File(AppConfig.getDownloadDir(), "leaf.png"), new File(SettingsPrefs.getFallingId(app, theme)));
        // One child shows that the running keyboard picked up the change without being reopened.
        assertEquals(1, keyboard.fallingLayout.getChildCount());

        ((FallingThemeAdapter.ThemeViewHolder) grid.findViewHolderForAdapterPosition(0)).previewImage.performClick();
        // Stopping is synchronous, since no wait comes before these checks.
        assertFalse(SettingsPrefs.isFallingOn(app, theme));
        assertEquals(0, keyboard.fallingLayout.getChildCount());
    }

    /** The list screen reads its list from BASE_URL + dir (a folder of src/test/resources/server). */
    private static AMFallingListActivity openServedFrom(String dir) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The folder is appended to the current BASE_URL, so dir must end with a slash. commit()
        // writes synchronously, so the activity built next reads the new value.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + dir).commit();
        return Robolectric.buildActivity(AMFallingListActivity.class).setup().get();
    }

    @Test
    public void aListOfOneFallingShowsIt() throws Exception {
        RecyclerView grid = openServedFrom("single/").recyclerView;
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null, 10000);
        // Two rows: the stop row plus the one served falling.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void aListItCannotReadShowsTheRetryLayout() throws Exception {
        AMFallingListActivity list = openServedFrom("broken/"); // its one entry lacks the falling's files
        // After the failed read the retry layout appears in place of the list, which is set to
        // GONE.
        TestSupport.idleUntil(() -> list.emptyLayout.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, list.recyclerView.getVisibility());
    }

    @Test
    public void offlineTheNoConnectionTextShows() throws Exception {
        TestSupport.assertOfflineTextShown(AMFallingListActivity.class, list -> list.emptyLayout);
    }
}
