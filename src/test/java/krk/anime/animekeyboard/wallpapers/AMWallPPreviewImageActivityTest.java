/*
 * Exercises the static wallpaper preview. preview() opens the hub's static gallery, takes the
 * first category's first wall, optionally downloads it, and builds the preview from the intent the
 * thumbnail tap started. A downloaded wall is offered to a chooser as ACTION_ATTACH_DATA, copied
 * into the folder stored under saveWallpapers, and shared with the same content URI; chosen()
 * unwraps the intent each chooser carries. Saving finishes off the main looper, so the tests poll
 * the preview's saving flag. A wall that is still online is shown from the server with save and
 * share hidden.
 */
package krk.anime.animekeyboard.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.wallpaper.GalleryAdapter;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.stickermodel.AMWallPCategory;

/** The static wallpaper preview: "set as", save into the saved-wallpapers folder, share. */
@RunWith(RobolectricTestRunner.class)
public class AMWallPPreviewImageActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** Opens the gallery of the static category, optionally downloads a wall, and taps its picture. */
    private static AMWallPPreviewImageActivity preview(boolean download) throws InterruptedException {
        AMWallpaperActivity screen = AMWallpaperActivityTest.open();
        // Static galleries list their walls in a grid with id grid_view, unlike the live dialog's
        // category_wallpaper_list, and the category to download is fetched with getCategory_hd.
        GalleryAdapter.GalleryViewHolder cell = AMWallpaperActivityTest.gallery(screen.staticRecycler, 0, R.id.grid_view, 0);
        if (download) AMWallpaperActivityTest.download(cell, AMWallPCategory.getCategory_hd(0));
        cell.thumbView.performClick();
        // Built from the exact intent the tap started, so the preview receives the gallery's
        // extras.
        return Robolectric.buildActivity(AMWallPPreviewImageActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** The intent a chooser was started with. */
    private static Intent chosen(AMWallPPreviewImageActivity preview) {
        // Takes the next started intent, which must be a chooser, and returns the intent it wraps;
        // each call uses up one started intent.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aDownloadedWallIsSetAsSavedAndShared() throws Exception {
        AMWallPPreviewImageActivity preview = preview(true);
        // imageId is the downloaded file's path; its length is compared with the saved copy below.
        File wall = new File(preview.imageId);
        for (String word : new String[]{"Back", "Save", "Set as", "Share"}) TestSupport.assertSeen(preview.getWindow().getDecorView(), word);
        assertEquals(View.VISIBLE, preview.downloadButton.getVisibility());

        // Here download_wallpaper is the Set as button; the wrapped intent carries a content URI
        // for the file in the Wallpapers folder rather than a file path.
        preview.findViewById(R.id.download_wallpaper).performClick();
        Intent setAs = chosen(preview);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
        assertTrue(setAs.getData().getPath().endsWith("/Wallpapers/forest.jpg"));

        // The download button saves the wall. Its flag is polled because the copy finishes off the
        // main looper, and a second tap on the same file only shows a toast.
        preview.downloadButton.performClick();
        TestSupport.idleUntil(() -> !preview.saving, 5000);
        File saved = new File(AMWallpaperActivityTest.prefs().getString("saveWallpapers", null), "forest.jpg");
        assertEquals(wall.length(), saved.length());
        preview.downloadButton.performClick();
        assertEquals("This Wallpaper already Saved!", ShadowToast.getTextOfLatestToast());

        preview.shareButton.performClick();
        Intent share = chosen(preview);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the same content URI as Set as, in EXTRA_STREAM.
        assertEquals(setAs.getData(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSaveThatFailsIsNotReportedAsSaved() throws Exception {
        AMWallPPreviewImageActivity preview = preview(true);
        File folder = new File(AMWallpaperActivityTest.prefs().getString("saveWallpapers", null));
        // The parent is made first so createNewFile succeeds and leaves a plain file at the save
        // folder's path.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the folder should be: nothing can be copied there

        preview.downloadButton.performClick();
        TestSupport.idleUntil(() -> !preview.saving, 5000);
        // Only the success toast is ruled out; any other message is not checked.
        assertNotEquals("Wallpaper Saved Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWallNotDownloadedShowsFromTheServerAndCannotBeSetSavedOrShared() throws Exception {
        AMWallPPreviewImageActivity preview = preview(false);
        // Without a download, localPath is the wall's server URL: BASE_URL plus
        // Wallpaper/forest.jpg.
        assertEquals(AMWallpaperActivityTest.prefs().getString("BASE_URL", null) + "Wallpaper/forest.jpg", preview.localPath);
        // Waits for the picture to load from the server before checking that save and share stay
        // hidden.
        TestSupport.idleUntil(() -> preview.loadingLayout.getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, preview.downloadButton.getVisibility());
        assertEquals(View.GONE, preview.shareButton.getVisibility());

        // Set as on a wall with no local file only shows a toast and starts no chooser.
        preview.findViewById(R.id.download_wallpaper).performClick();
        assertEquals("This Wallpaper not Exist!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
