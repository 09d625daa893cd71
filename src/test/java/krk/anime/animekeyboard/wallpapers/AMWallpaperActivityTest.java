/*
 * Covers the wallpapers hub screen against the content server rule, and supplies helpers the
 * preview tests reuse. prefs() reads the default preferences that hold BASE_URL and the storage
 * paths. open() grants storage and waits for both category lists, gallery() taps a category and
 * returns a cell of the dialog's grid, and download() taps a wall's card and waits until both the
 * category and the cell show it as local. Several tests append a folder (paging, uneven, single)
 * to BASE_URL before the screen is built, to select a different served listing. Background loads
 * are awaited by polling through TestSupport.idleUntil.
 */
package krk.anime.animekeyboard.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.wallpaper.GalleryAdapter;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.stickermodel.AMWallPCategory;

/** The hub's wallpapers screen: the served categories in pages of ten, a category's gallery and its downloads. */
@RunWith(RobolectricTestRunner.class)
public class AMWallpaperActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Default preferences of the application, where BASE_URL, WallaperDataPath, saveWallpapers and
     * GIF_SPEED are read by these tests.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The screen as the hub opens it, once both lists show (storage granted at onboarding, as a user past it has). */
    static AMWallpaperActivity open() throws InterruptedException {
        // All three storage permissions are granted before the activity is built; one test later
        // denies READ_MEDIA_IMAGES mid-download to make that download fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        AMWallpaperActivity screen = Robolectric.buildActivity(AMWallpaperActivity.class).setup().get();
        // Returns only once both adapters hold at least one category, waiting up to 10000 ms.
        TestSupport.idleUntil(() -> screen.liveAdapter.getItemCount() > 0 && screen.staticAdapter.getItemCount() > 0, 10000);
        return screen;
    }

    /** Taps a category cell: its gallery opens in a dialog; gives the gallery's cell at wall. */
    static GalleryAdapter.GalleryViewHolder gallery(RecyclerView list, int category, int gridId, int wall) throws InterruptedException {
        // Row category may not be laid out yet, so its view holder is polled for before the click;
        // the same wait is repeated for wall in the dialog's grid.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(category) != null, 5000);
        list.findViewHolderForAdapterPosition(category).itemView.performClick();
        // The gallery sits in the latest dialog and is found by the grid id the caller passes,
        // because live and static galleries use different layouts.
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(gridId);
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(wall) != null, 5000);
        return (GalleryAdapter.GalleryViewHolder) grid.findViewHolderForAdapterPosition(wall);
    }

    /** Taps a wall's download card and waits until the wall shows as downloaded. */
    static GalleryAdapter.GalleryViewHolder download(GalleryAdapter.GalleryViewHolder cell, AMWallPCategory category) throws InterruptedException {
        // Waits first for the category data to mark the wall as not online, then for the cell to
        // hide its download card; both must hold before a caller taps the thumbnail.
        cell.cardLayout.performClick();
        TestSupport.idleUntil(() -> !category.getIsOnline(cell.position), 10000);
        TestSupport.idleUntil(() -> cell.cardLayout.getVisibility() == View.GONE, 5000);
        return cell;
    }

    @Test
    public void showsTheServedLiveAndStaticCategoriesAndKeepsThe3DOnes() throws Exception {
        AMWallpaperActivity screen = open();
        // The default listing serves one live category, Live, one static category, Nature, and one
        // 3D category, Depth, which is kept in getCategories_d.
        assertEquals(1, screen.liveAdapter.getItemCount());
        assertEquals("Live", AMWallPCategory.getCategory(0).getName());
        assertEquals(1, screen.staticAdapter.getItemCount());
        assertEquals("Nature", AMWallPCategory.getCategory_hd(0).getName());
        assertEquals(1, AMWallPCategory.getCategories_d().size());
        assertEquals("Depth", AMWallPCategory.getCategories_d().get(0).getName());
        assertEquals(View.GONE, screen.emptyLayout.getVisibility());
    }

    @Test
    public void aCategoryDownloadsItsWallAndThumbnailWhichShowAsLocalFromThenOn() throws Exception {
        AMWallpaperActivity screen = open();
        GalleryAdapter.GalleryViewHolder cell = gallery(screen.liveRecycler, 0, R.id.category_wallpaper_list, 0);
        TestSupport.assertSeen(ShadowDialog.getLatestDialog().findViewById(R.id.category_name));
        // Live holds two walls; only wall 0 is downloaded, so wall 1 must still show as online
        // after the screen is reopened.
        assertEquals(2, AMWallPCategory.getCategory(0).getGallerySize());
        assertEquals(View.VISIBLE, cell.cardLayout.getVisibility());

        download(cell, AMWallPCategory.getCategory(0));
        // Downloads land in the folder stored under WallaperDataPath, and the category's image id
        // becomes the local path.
        File dir = new File(prefs().getString("WallaperDataPath", null));
        assertEquals(new File(dir, "waves.mp4").getPath(), AMWallPCategory.getCategory(0).getImageId(0));
        // The video is compared by length with the served file under stubs/server/content; the
        // thumbnail waves.jpg only has to be non-empty.
        assertEquals(new File("stubs/server/content/Wallpaper/waves.mp4").length(), new File(dir, "waves.mp4").length());
        assertTrue(new File(dir, "waves.jpg").length() > 0);
        assertFalse(screen.liveAdapter.isDownloading);

        // A second open() reloads the lists; the downloaded state must survive that reload.
        open();
        assertFalse(AMWallPCategory.getCategory(0).getIsOnline(0));
        assertTrue(AMWallPCategory.getCategory(0).getIsOnline(1));
    }

    @Test
    public void theListsShowTenCategoriesAtATimeAndTheNextTenAtTheEnd() throws Exception {
        // Appending paging/ to BASE_URL selects a listing with twelve categories of each kind;
        // only the first ten show at first.
        prefs().edit().putString("BASE_URL", prefs().getString("BASE_URL", "") + "paging/").apply();
        AMWallpaperActivity screen = open();
        assertEquals(10, screen.liveAdapter.getItemCount());
        assertEquals(10, screen.staticAdapter.getItemCount());

        // Scrolling to row 9, the last of the first page, fetches the next page for both lists:
        // two more each, after which both are marked exhausted.
        screen.liveRecycler.scrollToPosition(9);
        TestSupport.idleUntil(() -> screen.liveAdapter.getItemCount() == 12, 5000);
        assertEquals(12, screen.staticAdapter.getItemCount());
        assertTrue(screen.liveExhausted && screen.staticExhausted);
    }

    @Test
    public void aShortLiveListIsNotAddedAgainWhenTheStaticListPages() throws Exception {
        // In the uneven listing the live kind has only three categories; paging the static list
        // must not append them again, so live stays at three.
        prefs().edit().putString("BASE_URL", prefs().getString("BASE_URL", "") + "uneven/").apply();
        AMWallpaperActivity screen = open();
        screen.staticRecycler.scrollToPosition(9);
        TestSupport.idleUntil(() -> screen.staticAdapter.getItemCount() == 12, 5000);
        assertEquals(3, screen.liveAdapter.getItemCount());
    }

    @Test
    public void retryWithoutLiveCategoriesShowsTheStaticOnesOnce() throws Exception {
        // The single listing has no live categories and one static one; open() isn't used because
        // it waits for a live category that never arrives.
        prefs().edit().putString("BASE_URL", prefs().getString("BASE_URL", "") + "single/").apply();
        AMWallpaperActivity screen = Robolectric.buildActivity(AMWallpaperActivity.class).setup().get();
        TestSupport.idleUntil(() -> screen.staticAdapter.getItemCount() == 1, 10000);
        assertEquals(View.VISIBLE, screen.emptyLayout.getVisibility());

        // Retry reloads; once both loading views are hidden, the static list must still hold one
        // category, not a repeat.
        screen.retryLayout.performClick();
        TestSupport.idleUntil(() -> screen.loadingAnimation.getVisibility() == View.GONE
                && screen.loadingLayout.getVisibility() == View.GONE, 10000);
        assertEquals(1, screen.staticAdapter.getItemCount());
    }

    @Test
    public void aPickedVideoThatCannotBeCopiedOpensNoLiveWallpaperPicker() throws Exception {
        // set_my_livewall starts a video picker for a result. The result points at a cache file
        // that doesn't exist, so the copy fails and no second activity for result, the live
        // wallpaper picker, may start.
        AMWallpaperActivity screen = open();
        screen.findViewById(R.id.set_my_livewall).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(screen.getCacheDir(), "gone.mp4"))));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void offlineOrWithoutAListTheEmptyStateShows() throws Exception {
        // With no active network, the empty state shows right after setup, with the live list
        // hidden.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AMWallpaperActivity offline = Robolectric.buildActivity(AMWallpaperActivity.class).setup().get();
        assertEquals(View.VISIBLE, offline.emptyLayout.getVisibility());
        assertEquals(View.GONE, offline.liveRecycler.getVisibility());
    }

    @Test
    public void aFailedDownloadRemovesItsFilesLeavesTheWallOnlineAndBackWaitsForADownload() throws Exception {
        AMWallpaperActivity screen = open();
        // Uses wall 1 of the static category, sea.jpg, which no other step downloads.
        GalleryAdapter.GalleryViewHolder cell = gallery(screen.staticRecycler, 0, R.id.grid_view, 1);
        TestSupport.assertSeen(ShadowDialog.getLatestDialog().findViewById(R.id.cat_title));
        // Denying READ_MEDIA_IMAGES before the tap makes the download that tap starts fail.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        cell.cardLayout.performClick();
        assertTrue(screen.staticAdapter.downloading);
        // Back while a download runs keeps the screen open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        TestSupport.idleUntil(() -> !screen.staticAdapter.downloading, 10000);
        // After the failure the adapter removes the partial file behind a progress dialog; the
        // checks wait for that dialog to close.
        TestSupport.idleUntil(() -> !screen.staticAdapter.deleteProgressDialog.isShowing(), 5000);
        assertFalse(new File(prefs().getString("WallaperDataPath", null), "sea.jpg").exists());
        assertTrue(AMWallPCategory.getCategory_hd(0).getIsOnline(1));
        assertEquals("Sorry! You Cancel Download or Internet Disconnected!", ShadowToast.getTextOfLatestToast());
        // With no download running, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
