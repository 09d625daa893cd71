/*
 * Robolectric tests for a sticker pack's page. open() clicks a row in the hub's online or local
 * tab, takes the activity intent that click started, builds the page from it, and waits for the
 * sticker grid. The tests then check adding and downloading a pack, sending it to the messenger,
 * opening the share screen for one sticker, sharing the icon or preview, removing a local pack,
 * and recreating the page or the share screen.
 */
package krk.anime.animekeyboard.ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

/** A pack's page, opened from the hub's online or local tab. */
@RunWith(RobolectricTestRunner.class)
public class AMStickerDetailActivity2Test {
    /**
     * JUnit needs rule fields to be public; both rules wrap every test.
     */
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** Opens the page as the tapped row of the tab does (the pack goes in currentPack). */
    private static AMStickerDetailActivity2 open(KeyboardMainActivity hub, View row, int grid) throws InterruptedException {
        row.performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        AMStickerDetailActivity2 page = Robolectric.buildActivity(AMStickerDetailActivity2.class, intent).setup().get();
        // grid is the number of laid-out sticker cells to wait for; the "cats" pack gives 3.
        TestSupport.idleUntil(() -> page.recyclerView.getChildCount() == grid, 5000);
        return page;
    }

    @Test
    public void anOnlinePackIsAddedSentToTheMessengerAndAStickerOpensTheShareScreen() throws Exception {
        KeyboardMainActivity hub = LocalStickerFragmentTest.hub();
        // The first online row's actions view opens "cats". Until the pack is downloaded, its
        // messenger button is GONE.
        AMStickerDetailActivity2 page = open(hub, StickerListFragmentTest.onlineTab(hub, 2).recyclerView.getChildAt(0).findViewById(R.id.sticker_pack_actions), 3);
        assertEquals("cats", page.titleView.getText().toString());
        assertEquals(View.GONE, page.whatsAppButton.getVisibility());
        TestSupport.assertSeen(page.recyclerView.getChildAt(0)); // the stickers, with the ads off

        page.addButton.performClick();
        // The add button downloads the pack. The wait needs both the messenger button shown and
        // downloadInProgress cleared before the unpacked file is checked.
        TestSupport.idleUntil(() -> page.whatsAppButton.getVisibility() == View.VISIBLE && !page.downloadInProgress, 10000);
        assertTrue(new File(AppConfig.getStickersDir(), "cats/stickers/1.webp").exists());
        page.whatsAppButton.performClick();
        Intent add = shadowOf(page).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("cats", add.getStringExtra("sticker_pack_id"));
        // Besides the pack id, the intent names the app's sticker content provider authority, from
        // which the messenger reads the files.
        assertEquals("krk.anime.animekeyboard.stickercontentprovider", add.getStringExtra("sticker_pack_authority"));

        // Adapter position 1 is the second sticker, so the share screen gets a URL ending in
        // sticker_2.webp inside the bundle "stickerExtra".
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_sticker).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(AMStickerShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBundleExtra("stickerExtra").getString("stickerUrl").endsWith("Sticker/cats/preview/sticker_2.webp"));
    }

    @Test
    public void aLocalPackShowsItsStickersSharesItsIconAndIsRemovedAfterAgreeing() throws Exception {
        KeyboardMainActivity hub = LocalStickerFragmentTest.hub("cats");
        RecyclerView rows = LocalStickerFragmentTest.localTab(hub, 2).recyclerView;
        // Local packs are not in a fixed order next to "smileys", so the row is picked by its
        // title: index 0 if it reads "cats", otherwise 1.
        int cats = ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.ams_pack_title)).getText().toString().equals("cats") ? 0 : 1;
        AMStickerDetailActivity2 page = open(hub, rows.getChildAt(cats), 3);
        assertEquals("cats", page.titleView.getText().toString());

        // The share button starts a chooser wrapping a send intent. Its stream is a content Uri
        // whose path ends in the pack's icon.png.
        page.shareButton.performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Uri icon = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", icon.getScheme());
        assertTrue(icon.getPath().endsWith("cats/icon.png"));

        // On a local pack the same add button asks whether to remove it. Agreeing deletes the pack
        // folder and finishes the page.
        page.addButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(page::isFinishing, 2000);
        assertTrue(!new File(AppConfig.getStickersDir(), "cats").exists());
    }

    @Test
    public void anOnlinePackSharesItsPreviewOnceDownloaded() throws Exception {
        KeyboardMainActivity hub = LocalStickerFragmentTest.hub();
        AMStickerDetailActivity2 page = open(hub, StickerListFragmentTest.onlineTab(hub, 2).recyclerView.getChildAt(0).findViewById(R.id.sticker_pack_actions), 3);
        page.shareButton.performClick();
        // For an online pack the chooser only starts after the preview has been fetched and saved
        // as sample_share.webp, so the test waits for the started activity.
        TestSupport.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 10000);
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("sample_share.webp"));
        assertTrue(new File(AppConfig.getStoragePath(), "sample_share.webp").length() > 0);
    }

    @Test
    public void thePageRecreatedInANewProcessOpensWithoutItsPack() {
        AMStickerDetailActivity2.currentPack = null; // the pack the row put in the static field went with the old process
        // The test has no assertion: it passes as long as setup with stickerFrom 1 and a null
        // currentPack does not throw.
        Robolectric.buildActivity(AMStickerDetailActivity2.class, new Intent(RuntimeEnvironment.getApplication(), AMStickerDetailActivity2.class).putExtra("stickerFrom", 1)).setup();
    }

    @Test
    public void theShareScreenStillSharesItsStickerWhenRecreated() throws Exception {
        KeyboardMainActivity hub = LocalStickerFragmentTest.hub();
        AMStickerDetailActivity2 page = open(hub, StickerListFragmentTest.onlineTab(hub, 2).recyclerView.getChildAt(0).findViewById(R.id.sticker_pack_actions), 3);
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_sticker).performClick();
        // The share screen is built from the intent the sticker click started. recreate() rebuilds
        // it from that intent, and sharing from the rebuilt screen must still attach sample.webp.
        ActivityController<AMStickerShareActivity> share = Robolectric.buildActivity(AMStickerShareActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        share.recreate(); // a configuration change: the same launching intent
        share.get().findViewById(R.id.moreofit).performClick();
        TestSupport.idleUntil(() -> shadowOf(share.get()).peekNextStartedActivity() != null, 10000);
        Intent send = shadowOf(share.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("sample.webp"));
    }
}
