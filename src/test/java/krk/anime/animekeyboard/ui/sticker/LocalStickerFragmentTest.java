/*
 * Robolectric tests for the hub's local sticker tab. hub() sets up a device past onboarding: it
 * grants the storage permissions, runs the copy-data screen until "smileys" is unpacked, extracts
 * any named server packs into the stickers folder, and opens KeyboardMainActivity. localTab()
 * selects page 0 and waits until the adapter and the laid-out rows both hold the expected count.
 * The tests check reordering by drag, deleting in edit mode, opening the gallery, merging a pack's
 * sticker folders, and the empty state.
 */
package krk.anime.animekeyboard.ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.AMCopyDataActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import archive.ZipUtils;
import config.AppConfig;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import touch.SimpleItemTouchHelperCallback;

/** The hub's local sticker tab: the packs in the sticker folder. */
@RunWith(RobolectricTestRunner.class)
public class LocalStickerFragmentTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** The hub on a device past onboarding (storage granted, the bundled data copied: the "smileys" pack), with these server packs unpacked. */
    static KeyboardMainActivity hub(String... packs) throws InterruptedException {
        // Both the legacy storage permissions and READ_MEDIA_IMAGES are granted, so the copy step
        // is not stopped by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.buildActivity(AMCopyDataActivity.class).setup();
        File zip = new File(AppConfig.getStickersDir(), "smileys.zip");
        // The copy counts as finished only when the smileys folder exists and smileys.zip is gone,
        // so the wait checks both.
        TestSupport.idleUntil(() -> new File(AppConfig.getStickersDir(), "smileys").exists() && !zip.exists(), 20000);
        for (String pack : packs) ZipUtils.extract("stubs/server/content/Sticker/" + pack + ".zip", AppConfig.getStickersDir(), "");
        return Robolectric.buildActivity(KeyboardMainActivity.class).setup().get();
    }

    static LocalStickerFragment localTab(KeyboardMainActivity hub, int packs) throws InterruptedException {
        hub.stickerFragment.viewPager.setCurrentItem(0);
        LocalStickerFragment local = hub.stickerFragment.localFragment;
        // The adapter count alone is not enough: tests read child views, so the wait also requires
        // that many rows to be laid out.
        TestSupport.idleUntil(() -> local.adapter != null && local.adapter.getItemCount() == packs
                && local.recyclerView.getChildCount() == packs, 5000);
        return local;
    }

    private static String title(LocalStickerFragment local, int row) {
        return ((TextView) local.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ams_pack_title)).getText().toString();
    }

    @Test
    public void packsShowWithIconsTheDraggedOrderStaysAPackIsDeletedAndCreateOpensTheGallery() throws Exception {
        KeyboardMainActivity hub = hub("cats");
        // Two packs: the bundled "smileys" plus the extracted "cats".
        LocalStickerFragment local = localTab(hub, 2);
        RecyclerView list = local.recyclerView;
        LocalStickerFragment.StickerPackViewHolder first = (LocalStickerFragment.StickerPackViewHolder) list.findViewHolderForAdapterPosition(0);
        TestSupport.idleUntil(() -> first.iconView.getDrawable() != null, 5000);
        String top = title(local, 0), second = title(local, 1);

        // onMove swaps adapter positions 0 and 1. onFragmentShown then reloads from disk, and the
        // swapped order must survive, with the old second title now on top.
        new SimpleItemTouchHelperCallback(local.adapter).onMove(list, first, list.findViewHolderForAdapterPosition(1));
        assertEquals(second, local.adapter.getStickers().get(0).getName());
        local.onFragmentShown();
        TestSupport.idleUntil(() -> list.getChildCount() == 2 && second.equals(title(local, 0)), 5000);

        // The edit button reveals each row's delete button. The wait needs it shown before
        // clicking.
        hub.findViewById(R.id.iv_local_sticker_edit).performClick();
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ams_pack_delete).isShown(), 5000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ams_pack_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0 is the pack moved up by the drag, so agreeing deletes that folder and leaves the
        // other one as the only pack.
        TestSupport.idleUntil(() -> !new File(AppConfig.getStickersDir(), second).exists(), 2000);
        assertEquals(1, local.adapter.getItemCount());
        assertEquals(top, local.adapter.getStickers().get(0).getName());

        hub.findViewById(R.id.ll_create).performClick();
        assertEquals(AMGalleryStickerActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPackWithTwoStickerFoldersHoldsTheStickersOfBoth() throws Exception {
        KeyboardMainActivity hub = hub("cats");
        LocalStickerFragment local = localTab(hub, 2);
        File cats = new File(AppConfig.getStickersDir(), "cats");
        // Copying "stickers" to "more" gives cats two sticker folders. The reload must merge them,
        // 3 + 3 = 6 stickers.
        org.apache.commons.io.FileUtils.copyDirectory(new File(cats, "stickers"), new File(cats, "more"));
        local.onFragmentShown();
        TestSupport.idleUntil(() -> local.adapter.getStickers().stream()
                .anyMatch(p -> p.getName().equals("cats") && p.getPack().getStickers().size() == 6), 5000);
    }

    @Test
    public void withoutPacksTheEmptyStateLinksToTheOnlineTab() throws Exception {
        KeyboardMainActivity hub = hub();
        // With the bundled pack deleted there are no packs, so the tab waits for zero rows and
        // shows the empty-state link. The link switches the pager to page 1, the online tab.
        org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConfig.getStickersDir(), "smileys"));
        localTab(hub, 0);
        View link = hub.findViewById(R.id.tv_empty_link);
        assertTrue(link.isShown());
        link.performClick();
        assertEquals(1, hub.stickerFragment.viewPager.getCurrentItem());
    }
}
