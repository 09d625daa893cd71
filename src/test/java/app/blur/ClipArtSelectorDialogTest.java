/*
 * Opens the clip-art picker on a category that is not on disk and taps its retry. The first test
 * uses a local server that answers 404 to everything; the second uses a served archive that is cut
 * short. Both times the category must stay undownloaded with its retry view shown. The first test
 * also checks the archive request's header and the category search.
 */
package app.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.preference.PreferenceManager;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;

import com.cyrirex.boilerplate.utils.FbbApi;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        // a server without clip arts, which notes the app id that each archive request sends
        List<String> archiveRequests = new ArrayList<>();
        // Bound to loopback with port 0, so the system picks a free port; it serves only this
        // test.
        HttpServer missing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        missing.createContext("/", exchange -> {
            // Only archive requests are recorded, by the app id header they carry.
            if (exchange.getRequestURI().getPath().endsWith(".zip")) archiveRequests.add(exchange.getRequestHeaders().getFirst("X-App-Id"));
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        missing.start();
        ClipArtSelectorDialog clipArts;
        try {
            clipArts = retriedFrom("http://127.0.0.1:" + missing.getAddress().getPort() + "/");
        } finally {
            missing.stop(0);
        }
        // Exactly one archive request was made for the one retry.
        assertEquals(Collections.singletonList(FbbApi.APP_ID), archiveRequests); // one request, with the app's headers

        // The filter applies as the text is set, so the counts are read with no wait.
        clipArts.searchInput.setText("HAP");
        assertEquals(1, clipArts.categoryList.getCount());
        clipArts.searchInput.setText("hats");
        assertEquals(0, clipArts.categoryList.getCount());
    }

    @Test
    public void anArchiveThatFailsToUnpackLeavesTheCategoryToRetry() throws Exception {
        retriedFrom(RuntimeEnvironment.getApplication().getString(R.string.base_url) + "broken/"); // its archive cut short
    }

    /** Opens the picker on a category not downloaded yet, served from the given address, and taps its retry: it stays to retry. */
    private static ClipArtSelectorDialog retriedFrom(String baseUrl) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BASE_URL", baseUrl).apply();
        AMEditorActivity a = AMEditorActivityTest.open();
        // Emptied so the category counts as not downloaded; a missing folder gives an empty loop.
        File downloaded = ClipArtManager.getInstance(a).getCategories().get(0).getWorkingFolder(); // by an earlier test
        for (File f : downloaded.isDirectory() ? downloaded.listFiles() : new File[0]) f.delete();
        AMEditorActivityTest.addLayer(a, 2);
        ClipArtSelectorDialog clipArts = (ClipArtSelectorDialog) AMEditorActivityTest.dialog(a, "fragment_select_clip_art");
        TestSupport.idleUntil(() -> clipArts.retryView.isShown(), 5000);
        clipArts.retryView.performClick();
        // The progress dialog is up as soon as retry is tapped, then waited out.
        assertTrue(clipArts.progressDialog.isShowing());
        TestSupport.idleUntil(() -> !clipArts.progressDialog.isShowing(), 10000);
        // After the failure, retry shows again and the grid has no clip arts.
        assertTrue(clipArts.retryView.isShown());
        assertEquals(0, clipArts.clipArtGrid.getCount());
        assertFalse(clipArts.selectedCategory.isDownloaded());
        return clipArts;
    }
}
