/*
 * Drives the keyboard's quick-text panel through a keyboard session. The emoji key code puts the
 * panel into the input view's quick-text frame. The panel is a ViewPager of pages, with emoji at
 * 0, stickers at 1, GIFs at 2, text art at 3 and kaomoji at 4, and most pages hold a second pager
 * of category tabs. The helpers open a page, pick a tab and return the child actually on screen,
 * so tests can search it for item views by id. Results are read back from the editor's text, from
 * intents the app starts, or from histories kept in default shared preferences.
 */
package krk.anime.animekeyboard.quicktext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.LatinIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.britenix.BritenixHistory;
import app.prefs.StickerManager;
import app.sticker.StickerHistory;
import bigmoji.BigmojiImageUtils;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The keyboard's quick-text panel: emoji, sticker, GIF, text-art and kaomoji pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AMQuickTextPagerViewTest.EmojiFont.class)
public class AMQuickTextPagerViewTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    private static final String THUMBS_UP = "\uD83D\uDC4D";

    /**
     * The device's fonts draw emoji (the test JVM's fonts have none). The static native answers for every Paint,
     * also for the app's static one made in an earlier test (an instance method would need its shadow made here).
     */
    @Implements(Paint.class)
    public static class EmojiFont extends ShadowPaint {
        /**
         * Answering true for every glyph query means no emoji is treated as missing a glyph under
         * the test JVM.
         */
        @Implementation
        protected static boolean nHasGlyph(long paint, int bidiFlags, String text) {
            return true;
        }
    }

    /** The page the pager shows. */
    private static View shown(ViewPager pages) {
        // A ViewPager keeps neighbouring pages as children too. The page on screen is the child
        // whose left edge equals the scroll offset; for example, with a 720-pixel-wide pager on
        // item 2, the scroll is 1440 and so is the shown child's left edge.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) return pages.getChildAt(i);
        }
        // No match means the page has not been laid out at the current scroll position.
        throw new AssertionError("page " + pages.getCurrentItem() + " not shown");
    }

    /** The user opens the quick-text panel from the keys and swipes to the page. */
    private static View openPage(KeyboardSession kb, int page) throws InterruptedException {
        // Sending the emoji key's code, as a key press would, opens the panel as its first child
        // in the quick-text frame.
        kb.ime.onCodeInput(LatinIME.CODE_EMOJI, -1, -1, false);
        AMQuickTextPagerView panel = (AMQuickTextPagerView) kb.inputView.quickTextFrame.getChildAt(0);
        ViewPager pages = panel.findViewById(R.id.quick_text_view_pager);
        // Passing false jumps without an animation, so a short idle is enough for the page to
        // reach its final position.
        pages.setCurrentItem(page, false);
        KeyboardSession.idle(100);
        return shown(pages);
    }

    /** The tab of a page's own categories. */
    private static View category(View page, int tab) throws InterruptedException {
        ViewPager categories = page.findViewById(R.id.view_pager);
        categories.setCurrentItem(tab, false);
        KeyboardSession.idle(100);
        return shown(categories);
    }

    private static Intent nextStarted() throws InterruptedException {
        // The peek leaves the intent queued and the next call removes it, so each started intent
        // is returned only once.
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The GIF of the GIF page's first tab, "trending", once the GIF service has answered the tab's search: the one
     * served GIF tagged trending (stubs/server/content/giphy/gifs/tags.txt).
     */
    private static View firstGif(KeyboardSession kb) throws InterruptedException {
        RecyclerView trending = (RecyclerView) category(openPage(kb, 2), 0);
        // The grid fills only after the GIF search result has arrived and been bound.
        TestSupport.idleUntil(() -> KeyboardSession.find(trending, v -> v.getId() == R.id.gif_image_view) != null, 10000);
        // Exactly one item shows that the tab searched by its tag rather than listing every served
        // GIF.
        assertEquals(1, trending.getAdapter().getItemCount());
        return KeyboardSession.find(trending, v -> v.getId() == R.id.gif_image_view);
    }

    private static TextView emoji(View grid, String text) {
        // Matching on the exact text finds one specific emoji among the grid's bound items.
        return KeyboardSession.find(grid, v -> v.getId() == R.id.emoji_item_text && text.equals(((TextView) v).getText().toString()));
    }

    @Test
    public void emojiPageCommitsTheTappedEmoji() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        // the first category after the (empty) recents
        TextView emoji = KeyboardSession.find(category(openPage(kb, 0), 1), v -> v.getId() == R.id.emoji_item_text);
        String text = emoji.getText().toString();
        emoji.performClick();
        // The editor holds only the emoji, so the tap committed exactly that text.
        assertEquals(text, kb.editor.getText().toString());
        // the next time the panel opens, its recents hold it
        assertEquals(text, KeyboardSession.<TextView>find(category(openPage(kb, 0), 0), v -> v.getId() == R.id.emoji_item_text).getText().toString());
        // Each label must be visible inside the quick-text frame once the panel has been reopened.
        for (String word : new String[]{"ABC", "Emoji", "Stickers", "Delete", "Big emoji", "Get big emoji"}) TestSupport.assertSeen(kb.inputView.quickTextFrame, word);
    }

    @Test
    public void longPressOffersTheEmojisVariantsAndCommitsTheChosenOne() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        RecyclerView smileys = (RecyclerView) category(openPage(kb, 0), 1);
        // Scrolling to the last item binds the views near the end of the category, where THUMBS_UP
        // is looked up.
        smileys.scrollToPosition(smileys.getAdapter().getItemCount() - 1);
        KeyboardSession.idle(100);
        emoji(smileys, THUMBS_UP).performLongClick();
        PopupWindow variants = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup tones = (ViewGroup) variants.getContentView();
        // The variants popup shows six choices. Index 3 commits the base emoji followed by its
        // modifier, and the popup closes after the tap.
        assertEquals(6, tones.getChildCount());
        tones.getChildAt(3).performClick();
        assertEquals(THUMBS_UP + "\uD83C\uDFFD", kb.editor.getText().toString());
        assertFalse(variants.isShowing());
    }

    @Test
    public void holdingAnEmojiEnlargesItAndSharesItsBigmojiWithTheApp() throws Exception {
        // the bigmoji set as its download screen leaves it
        KeyboardSession.fetch("EmojiSticker.zip", new File(AppConfig.getBigmojiDir()));
        BigmojiImageUtils.installBigmoji(RuntimeEnvironment.getApplication());
        KeyboardSession kb = new KeyboardSession();
        emoji(category(openPage(kb, 0), 1), "\uD83D\uDE00").performLongClick();
        // The long press shows a popup whose text view previews the held emoji.
        TextView preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupTextView);
        assertEquals("\uD83D\uDE00", preview.getText().toString());
        // The preview grows by animation, so the test waits until its scale passes 1.5.
        TestSupport.idleUntil(() -> preview.getScaleX() > 1.5f, 5000);

        // The share starts after the preview and is addressed to the session activity's package.
        Intent shared = nextStarted();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(kb.activity.getPackageName(), shared.getPackage());
        // The streamed file is the bigmoji set's image for that emoji.
        assertEquals("1f600.png", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void withoutTheBigmojiSetAHeldEmojiIsSharedAsAPictureOfIt() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        emoji(category(openPage(kb, 0), 1), "\uD83D\uDE00").performLongClick();
        Intent shared = nextStarted();
        // Without the set, the shared file's name is built from the package name instead of the
        // emoji.
        assertEquals("bigmoji_" + kb.activity.getPackageName() + ".png", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void stickersPageSendsTheTappedStickerToTheApp() throws Exception {
        // a sticker pack as its download leaves it
        KeyboardSession.fetch("Sticker/cats.zip", new File(AppConfig.getStickersDir()));
        KeyboardSession kb = new KeyboardSession();
        // Tab 1 of the sticker page holds the fetched pack, and the first sticker image found is
        // tapped.
        KeyboardSession.find(category(openPage(kb, 1), 1), v -> v.getId() == R.id.ak_app_grid_image).performClick();

        Intent shared = nextStarted();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(kb.activity.getPackageName(), shared.getPackage());
        String sticker = ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        // The stream's last segment names a file inside the pack's stickers folder.
        assertTrue(new File(AppConfig.getStickersDir(), "cats/stickers/" + sticker).isFile());
        // The tap also puts the sticker at the head of the sticker history.
        assertTrue(new StickerHistory(PreferenceManager.getDefaultSharedPreferences(kb.activity)).getEntries().get(0).path.endsWith(sticker));
    }

    @Test
    public void aStickerNamedWithACommaLeavesTheStickersPageOpeningAgain() throws Exception {
        KeyboardSession.fetch("Sticker/cats.zip", new File(AppConfig.getStickersDir()));
        File folder = new File(AppConfig.getStickersDir(), "cats/stickers");
        // Every .webp is renamed so that its name contains commas before the history stores its
        // path.
        for (File sticker : folder.listFiles((dir, name) -> name.endsWith(".webp"))) {
            assertTrue(sticker.renameTo(new File(folder, "cat, happy, " + sticker.getName())));
        }
        KeyboardSession kb = new KeyboardSession();
        KeyboardSession.find(category(openPage(kb, 1), 1), v -> v.getId() == R.id.ak_app_grid_image).performClick();
        // Waiting for the share makes sure the tap, and the history write that goes with it, have
        // finished.
        nextStarted();

        // the page reads the history that tap wrote
        View pack = category(openPage(new KeyboardSession(), 1), 1);
        // The pack's grid still shows a sticker, so reading back the comma-containing paths does
        // not stop the page from opening.
        assertTrue(KeyboardSession.find(pack, v -> v.getId() == R.id.ak_app_grid_image) != null);
    }

    @Test
    public void gifPageShowsTheGifServicesResultsAndSharesTheTappedGif() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        // the app being typed into takes GIFs
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = kb.activity.getPackageName();
        messenger.activityInfo.name = "Messenger";
        // Registering a receiver for image/gif sends makes the session's app look able to take
        // GIFs, so the tap shares a file instead of a link.
        shadowOf(kb.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/gif"), messenger);
        firstGif(kb).performClick();

        Intent chooser = nextStarted();
        // With an app that takes GIFs, the share is wrapped in a chooser whose inner intent names
        // that app's component.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(kb.activity.getPackageName(), shared.getComponent().getPackageName());
        File gif = new File(StickerManager.getCopyDir(kb.activity), ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // The shared file is a byte-for-byte copy of the served GIF, placed in the sticker copy
        // directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/giphy/gifs/wave.gif")), Files.readAllBytes(gif.toPath()));
    }

    @Test
    public void theGifPagesSearchButtonOpensTheGifSearchAboveTheKeys() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        openPage(kb, 2).findViewById(R.id.gif_keyboard).performClick();
        // The search view opens above the keys, and later key presses go into its text field
        // rather than the editor.
        assertEquals(View.VISIBLE, kb.inputView.gifSearchView.getVisibility());
        kb.type("hi");
        assertEquals("hi", ((TextView) kb.inputView.gifSearchView.findViewById(R.id.text_keyboard_text_field)).getText().toString());
    }

    @Test
    public void aGifGoesAsItsLinkToAnAppThatTakesNoGifs() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        firstGif(kb).performClick();
        // With no app registered for GIF shares, the tap commits text into the editor, but only
        // once the link is ready.
        TestSupport.idleUntil(() -> kb.editor.length() > 0, 5000);
        // The committed text is a fixed label followed by the GIF's URL on the local server.
        assertEquals("Share Gif: http://127.0.0.1:8431/giphy/gifs/wave.gif", kb.editor.getText().toString());
    }

    @Test
    public void textArtPageCommitsTheTappedArt() throws Exception {
        // an art pack as its download screen leaves it
        KeyboardSession.fetch("EmojiArt/smiles.zip", new File(AppConfig.getArtDir(), "smiles"));
        KeyboardSession kb = new KeyboardSession();
        // Tab 1 of the text-art page holds the fetched art pack.
        TextView art = KeyboardSession.find(category(openPage(kb, 3), 1), v -> v.getId() == R.id.tv_text);
        String text = art.getText().toString();
        art.performClick();
        assertEquals(text, kb.editor.getText().toString());
    }

    @Test
    public void kaomojiPageCommitsTheTappedTextAndKeepsItInHistory() throws Exception {
        KeyboardSession kb = new KeyboardSession();
        // The kaomoji page has no category pager, so items are searched for directly in the page.
        TextView kaomoji = KeyboardSession.find(openPage(kb, 4), v -> v.getId() == R.id.britenix_content);
        String text = kaomoji.getText().toString();
        kaomoji.performClick();
        assertEquals(text, kb.editor.getText().toString());
        // The tap also records the text in the kaomoji history.
        assertTrue(new BritenixHistory(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).getRecords().contains(text));
        // one with commas comes back whole, beside the earlier one
        new BritenixHistory(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).add("(,,>_<,,)");
        // Records come back in insertion order, and an entry containing commas stays one whole
        // entry.
        assertEquals(java.util.Arrays.asList(text, "(,,>_<,,)"), new BritenixHistory(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).getRecords());
    }
}
