/*
 * Robolectric tests of the online art grid and of retrying a failed download. Each test runs under
 * NewProcessRule and ContentServerRule. The first builds the activity and waits until its
 * RecyclerView holds two rows. The second appends "broken/" to the stored base URL so the grid
 * lists one art, and opens the detail screen for position 0 with the same intent a row tap builds.
 * It then starts a download, waits for the progress bar to hide and requires the download button
 * to be usable again.
 */
package krk.anime.animekeyboard.quicktext.fenmenex;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The hub menu's "Emoji Art": the served arts on a grid. */
@RunWith(RobolectricTestRunner.class)
public class AMFenmeNexOnlineActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void theServedArtsShowOnTheGrid() throws Exception {
        AMFenmeNexOnlineActivity arts = Robolectric.buildActivity(AMFenmeNexOnlineActivity.class).setup().get();
        RecyclerView grid = arts.artList;
        // The rows appear only once the served list has loaded, so counting them straight after
        // setup would be too early; idleUntil keeps idling until the count is 2 or 10000 ms pass.
        TestSupport.idleUntil(() -> grid.getChildCount() == 2, 10000);
        // Index 1 is the second and last of the two rows, so this checks that the whole list was
        // bound, not just its first entry.
        TestSupport.assertSeen(grid.getChildAt(1).findViewById(R.id.fenmeNex_preview));
        TestSupport.assertSeen(arts.getWindow().getDecorView(), "Back");
    }

    @Test
    public void anArtThatFailsToUnpackCanBeDownloadedAgain() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // If no base URL is stored, the empty default leaves just "broken/". commit() writes
        // synchronously, so the activity built on the next line already reads the changed value.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "broken/").commit(); // its one art's zip is cut short
        AMFenmeNexOnlineActivity arts = Robolectric.buildActivity(AMFenmeNexOnlineActivity.class).setup().get();
        TestSupport.idleUntil(() -> arts.artList.getChildCount() == 1, 10000);
        AMLEDFenmeNexDetailActivity art = Robolectric.buildActivity(AMLEDFenmeNexDetailActivity.class,
                new Intent(arts, AMLEDFenmeNexDetailActivity.class).putExtra("position", 0)).setup().get(); // as the row's tap opens it
        art.downloadButton.performClick();
        // The progress bar going GONE marks the end of the failed attempt; only after that is the
        // button state meaningful.
        TestSupport.idleUntil(() -> art.progressBar.getVisibility() == View.GONE, 10000);
        assertTrue(art.downloadButton.isEnabled());
    }
}
