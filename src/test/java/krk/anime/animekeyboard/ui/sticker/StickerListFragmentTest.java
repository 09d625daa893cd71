/*
 * Robolectric tests drive the hub activity's sticker pager to its online tab, which is page 1,
 * with the served sticker and GIF lists. NewProcessRule and ContentServerRule isolate each test
 * and supply the content server. onlineTab waits for that page and a set number of rows, and row
 * reads one bound row. The tests download and delete a pack, recover from a failed list fetch,
 * switch the tab to GIFs, and page the list through static fields of StickerListFragment, which
 * the paging test resets before calling loadMore.
 */
package krk.anime.animekeyboard.ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

/** The hub's online sticker tab: the server's sticker and GIF packs. */
@RunWith(RobolectricTestRunner.class)
public class StickerListFragmentTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Waits up to 2 s for the pager to reach page 1, then asks the adapter for that page's
     * fragment, then waits up to 10 s for exactly `rows` children. The rows come from the server,
     * so `rows` is 0 when a test expects the fetch to fail.
     */
    static StickerListFragment onlineTab(KeyboardMainActivity hub, int rows) throws InterruptedException {
        TestSupport.idleUntil(() -> hub.stickerFragment.viewPager.getCurrentItem() == 1, 2000);
        StickerListFragment online = (StickerListFragment) hub.stickerFragment.pagerAdapter.instantiateItem(hub.stickerFragment.viewPager, 1);
        TestSupport.idleUntil(() -> online.recyclerView.getChildCount() == rows, 10000);
        return online;
    }

    /**
     * Returns null while position i is not laid out, which is why later waits check for null
     * before touching the row.
     */
    private static StickerAdapter2.StickerViewHolder row(StickerListFragment online, int i) {
        return (StickerAdapter2.StickerViewHolder) online.recyclerView.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void aPackIsDownloadedIntoTheStickerFolderShownAsLocalAndDeleted() throws Exception {
        KeyboardMainActivity hub = LocalStickerFragmentTest.hub();
        StickerListFragment online = onlineTab(hub, 2);
        assertEquals("cats", row(online, 0).titleView.getText().toString());
        // The folder a downloaded "cats" pack unpacks into; its removal is what proves the delete
        // later on.
        File cats = new File(AppConfig.getStickersDir(), "cats");

        // The download is finished only when the unpacked sticker exists, the zip has been removed
        // and the hub's downloadInProgress flag is cleared. Waiting on all three keeps the
        // local-tab check from racing the download.
        row(online, 0).packIcon.performClick();
        TestSupport.idleUntil(() -> new File(cats, "stickers/3.webp").exists() && !new File(AppConfig.getStickersDir(), "cats.zip").exists()
                && !KeyboardMainActivity.downloadInProgress, 10000);
        // The local tab must now list two packs, and one of them must be "cats".
        LocalStickerFragment local = LocalStickerFragmentTest.localTab(hub, 2);
        assertTrue(local.adapter.getStickers().stream().anyMatch(p -> p.getName().equals("cats")));

        // After a page switch the online row may be unbound for a moment, so this waits until it
        // is non-null and shown before clicking it again.
        hub.stickerFragment.viewPager.setCurrentItem(1);
        TestSupport.idleUntil(() -> row(online, 0) != null && row(online, 0).packIcon.isShown(), 5000);
        // A second tap on a downloaded pack opens a confirmation dialog, and its positive button
        // deletes the pack folder.
        row(online, 0).packIcon.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> !cats.exists(), 5000);
    }

    @Test
    public void aFailedListShowsTheErrorRetryAndRefreshFetchItAgainAndTheToggleSwitchesToGifs() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(krk.anime.animekeyboard.R.string.base_url);
        // The extra "nothing/" path segment makes the list fetch fail. commit writes
        // synchronously, before the hub reads BASE_URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("BASE_URL", base + "nothing/").commit();
        KeyboardMainActivity hub = LocalStickerFragmentTest.hub();
        StickerListFragment online = onlineTab(hub, 0);
        TestSupport.idleUntil(() -> online.errorLayout.getVisibility() == View.VISIBLE, 10000);

        // Restores the real base URL before the retry, so the click on emptyView can fetch the
        // list and clear the error.
        PreferenceManager.getDefaultSharedPreferences(hub).edit().putString("BASE_URL", base).commit();
        online.emptyView.performClick();
        TestSupport.idleUntil(() -> online.recyclerView.getChildCount() == 2 && online.errorLayout.getVisibility() != View.VISIBLE, 10000);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling it
        // directly runs a refresh without a swipe gesture, and the zero count right after shows
        // that the adapter is emptied before the refetch.
        java.lang.reflect.Field swipe = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        swipe.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) swipe.get(online.swipeRefresh)).onRefresh();
        assertEquals(0, online.recyclerView.getAdapter().getItemCount());
        TestSupport.idleUntil(() -> online.recyclerView.getChildCount() == 2, 10000);
        // After the toggle, page 1 holds the GIF packs, and "party" heads that list.
        hub.stickerFragment.toggleButton.performClick();
        StickerListFragment gifs = onlineTab(hub, 2);
        assertEquals("party", row(gifs, 0).titleView.getText().toString());
    }

    @Test
    public void theListGrowsTenPacksAtATime() throws Exception {
        StickerListFragment online = onlineTab(LocalStickerFragmentTest.hub(), 2);
        // Replaces the list with 25 untitled packs. The static paging fields still hold the state
        // of the load just done, so they are reset to a fresh start.
        online.stickers = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            StickerCategory pack = new StickerCategory();
            pack.setTitle("pack" + i);
            online.stickers.add(pack);
        }
        StickerListFragment.shownStickers.clear();
        StickerListFragment.totalCount = 25;
        StickerListFragment.loadedOffset = 0;
        StickerListFragment.allLoaded = false;
        // At ten packs per call, 25 packs show as 10, then 20, then 25, and the last call sets
        // allLoaded.
        int[] shown = {10, 20, 25};
        for (int n : shown) {
            online.loadMore();
            assertEquals(n, StickerListFragment.shownStickers.size());
        }
        assertTrue(StickerListFragment.allLoaded);
    }
}
