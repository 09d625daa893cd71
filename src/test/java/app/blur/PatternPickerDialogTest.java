/*
 * Tests the pattern picker, reached through openPatterns from a text layer's Background button.
 * One test picks the first pattern once its image is fetched and checks the layer's JSON. The
 * other empties the patterns folder to get the download button. It fails one download against a
 * missing/ address, then completes one that unpacks patterns.zip.
 */
package app.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.io.File;

import config.AppConfig;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;
import com.cyrirex.image_editor.editor.Layer;
import com.cyrirex.image_editor.editor.LayerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.stickermodel.AMPatternItem;

/** A layer's background pattern: the patterns are downloaded from the server, and a downloaded one is picked. */
@RunWith(RobolectricTestRunner.class)
public class PatternPickerDialogTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** The selected layer's Background button, then "Pattern". */
    static PatternPickerDialog openPatterns(AMEditorActivity a) throws InterruptedException {
        // The Background button opens a chooser dialog. Its "Pattern" entry is clicked through the
        // label's parent view, then the picker is found by its fragment tag.
        a.editor.floatingOverlayLayerButtonPanel.findViewById(R.id.imgFloatingOverlayLayerButtonPanelBackgroundButton).performClick();
        ((View) LayerTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pattern").getParent()).performClick();
        return (PatternPickerDialog) AMEditorActivityTest.dialog(a, "fragment_select_pattern");
    }

    @Test
    public void thePatternsAreFetchedFromTheServerAndOneBecomesTheLayersBackground() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMEditorActivityTest.addTextLayer(a, "Hi");
        Layer layer = a.editor.layers.get(0);
        PatternPickerDialog patterns = openPatterns(a);
        // Three patterns are listed before any image is fetched.
        assertEquals(3, patterns.gridView.getCount());
        AMPatternItem first = (AMPatternItem) patterns.gridView.getItemAtPosition(0);
        TestSupport.idleUntil(first::isDownloaded, 10000); // the grid fetches each pattern's image
        patterns.gridView.performItemClick(null, 0, 0);
        // Picking a pattern dismisses the picker by itself.
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_select_pattern") == null, 5000);
        // The layer stores the pattern by its original image's file name.
        assertEquals(first.getOriginalImageFile().getName(), layer.toJsonObject().getString("selectedBackgroundPattern"));
    }

    @Test
    public void anEmptyPatternsFolderOffersPatternsZipAndAFailedDownloadOffersItAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMEditorActivity a = AMEditorActivityTest.open();
        AMEditorActivityTest.addTextLayer(a, "Hi");
        // Emptied so the picker offers the download instead of a grid.
        File folder = new File(AppConfig.getPatternsDirPath());
        folder.mkdirs();
        for (File f : folder.listFiles()) f.delete();
        PatternPickerDialog patterns = openPatterns(a);
        assertEquals(View.VISIBLE, patterns.downloadButton.getVisibility());
        TestSupport.assertSeen(patterns.getDialog().getWindow().getDecorView(), "Download");

        String base = a.getString(R.string.base_url);
        // A missing/ folder makes the archive request fail.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("BASE_URL", base + "missing/").apply();
        patterns.downloadButton.performClick();
        // The progress bar shows at once, before the download ends.
        assertEquals(View.VISIBLE, patterns.progressBar.getVisibility());
        TestSupport.idleUntil(() -> !patterns.isDownloading, 10000);
        // The failure brings the download button back for another try.
        assertEquals(View.VISIBLE, patterns.downloadButton.getVisibility());

        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("BASE_URL", base).apply();
        patterns.downloadButton.performClick();
        TestSupport.idleUntil(() -> !patterns.isDownloading, 10000);
        // After a good download the button is gone, the archive is unpacked (1_1.png) and the .zip
        // is deleted.
        assertEquals(View.GONE, patterns.downloadButton.getVisibility());
        assertTrue(new File(folder, "1_1.png").exists());
        assertFalse(new File(folder, "patterns.zip").exists());
    }
}
