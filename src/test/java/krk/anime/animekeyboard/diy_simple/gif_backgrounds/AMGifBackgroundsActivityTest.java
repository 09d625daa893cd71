/*
 * Robolectric tests check the editor's GIF background list against a test content server. In one
 * test, the background page's GIF button starts the list for a result. The first tap on an item
 * downloads it, and a second tap, once the download has finished, stores the file path in
 * preferences and finishes with `RESULT_OK`. The other test points `BASE_URL` at a missing path so
 * the list shows its error view.
 */
package krk.anime.animekeyboard.diy_simple.gif_backgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.keyboard.background.BackgroundPickerFragment;
import app.lorrovia.LorroViaAdapter;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.diy_simple.AMCustomActivity;
import krk.anime.animekeyboard.diy_simple.AMCustomActivityTest;

/** The editor's GIF backgrounds: the served list; a tap downloads a GIF, the next one returns it to the editor. */
@RunWith(RobolectricTestRunner.class)
public class AMGifBackgroundsActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    /**
     * The content server rule serves the GIF list and files the activity loads.
     */
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Waits up to 10000 ms for the served list to be bound at `position`, then clicks that item's
     * thumbnail.
     */
    private static void tapGif(AMGifBackgroundsActivity gifs, int position) throws InterruptedException {
        TestSupport.idleUntil(() -> gifs.recyclerView.findViewHolderForAdapterPosition(position) != null, 10000);
        ((LorroViaAdapter.GifViewHolder) gifs.recyclerView.findViewHolderForAdapterPosition(position)).thumbnail.performClick();
    }

    @Test
    public void aServedGifIsDownloadedThenPickedForTheEditor() throws Exception {
        // Granted first so the download can write the GIF to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMCustomActivity editor = AMCustomActivityTest.newTheme();
        AMCustomActivityTest.page(editor, BackgroundPickerFragment.class, 1).gifButton.performClick();
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        AMGifBackgroundsActivity gifs = Robolectric.buildActivity(AMGifBackgroundsActivity.class, open.intent).setup().get();
        TestSupport.assertSeen(gifs.getWindow().getDecorView(), "Back");
        tapGif(gifs, 1); // the first tap downloads it, the next one picks it
        // Both flags are needed: the item must be marked downloaded, and the static
        // `isDownloading` must be cleared, before a second tap picks the GIF instead of starting
        // another download.
        TestSupport.idleUntil(() -> gifs.displayedItems.get(1).isDownloaded && !AMGifBackgroundsActivity.isDownloading, 10000);
        tapGif(gifs, 1);
        TestSupport.idleUntil(gifs::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(gifs).getResultCode());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        // The chosen GIF's path is saved under `simple_gif_bg`, and an empty default makes a
        // missing entry fail the checks below.
        File gif = new File(prefs.getString("simple_gif_bg", ""));
        assertTrue(gif.getPath().endsWith("DIYGIFBackground/aurora_big.gif") && gif.length() > 0);

        // the editor takes it as its background (page 1, result 101) with GifDrawable, whose native decoder a device
        // has and the test JVM has not: AMBackgroundsActivityTest follows a picture through that step
    }

    @Test
    public void withoutTheServedListTheErrorViewShows() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // `commit()` writes synchronously, so the activity built next reads the changed base URL,
        // which points at a path the server does not serve.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "missing/").commit();
        AMGifBackgroundsActivity gifs = Robolectric.buildActivity(AMGifBackgroundsActivity.class).setup().get();
        TestSupport.idleUntil(() -> gifs.errorLayout.getVisibility() == View.VISIBLE, 10000);
        // With no list loaded, the list is hidden and only the error view is shown.
        assertEquals(View.GONE, gifs.recyclerView.getVisibility());
    }
}
