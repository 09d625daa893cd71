package app.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.preference.PreferenceManager;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sticker.content.ClipArtManager;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The clip-art picker of the editor's "Add" menu: a category that can't be downloaded or unpacked, and the category search. */
@RunWith(RobolectricTestRunner.class)
public class ClipArtSelectorDialogTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aFailedDownloadLeavesTheCategoryToRetryAndTheSearchFiltersCategoriesByName() throws Exception {
        ClipArtSelectorDialog clipArts = retriedFrom("missing/"); // a server without clip arts

        clipArts.searchInput.setText("HAP");
        assertEquals(1, clipArts.categoryList.getCount());
        clipArts.searchInput.setText("hats");
        assertEquals(0, clipArts.categoryList.getCount());
    }

    @Test
    public void anArchiveThatFailsToUnpackLeavesTheCategoryToRetry() throws Exception {
        retriedFrom("broken/"); // its archive cut short
    }

    /** Opens the picker on a category not downloaded yet, served from the given folder, and taps its retry: it stays to retry. */
    private static ClipArtSelectorDialog retriedFrom(String folder) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BASE_URL", RuntimeEnvironment.getApplication().getString(R.string.base_url) + folder).apply();
        AMEditorActivity a = AMEditorActivityTest.open();
        File downloaded = ClipArtManager.getInstance(a).getCategories().get(0).getWorkingFolder(); // by an earlier test
        for (File f : downloaded.isDirectory() ? downloaded.listFiles() : new File[0]) f.delete();
        AMEditorActivityTest.addLayer(a, 2);
        ClipArtSelectorDialog clipArts = (ClipArtSelectorDialog) AMEditorActivityTest.dialog(a, "fragment_select_clip_art");
        TestSupport.idleUntil(() -> clipArts.retryView.isShown(), 5000);
        clipArts.retryView.performClick();
        assertTrue(clipArts.progressDialog.isShowing());
        TestSupport.idleUntil(() -> !clipArts.progressDialog.isShowing(), 10000);
        assertTrue(clipArts.retryView.isShown());
        assertEquals(0, clipArts.clipArtGrid.getCount());
        assertFalse(clipArts.selectedCategory.isDownloaded());
        return clipArts;
    }
}
