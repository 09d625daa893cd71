/*
 * Robolectric tests for the gallery of the user's own sticker pack "1000". exported() fakes what
 * the editor leaves on disk: one copied WebP per name in the pack folder, plus a contents.json
 * that lists them. The gallery is then opened or sent a result to reload from those files. The
 * tests check the editor launch, the list counts after reload and deletion, the rewritten
 * contents.json, and the intent that sends the pack to the messenger.
 */
package krk.anime.animekeyboard.ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.editor.EditorLayoutPreset;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import config.AppConfig;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The user's own pack "1000" (AppConfig.getStickerPackDir()), opened from the local tab's create row. */
@RunWith(RobolectricTestRunner.class)
public class AMGalleryStickerActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** What the editor's export leaves: the WebP in the pack's folder, its entry at the head of contents.json's list. */
    public static void exported(String... stickers) throws Exception {
        // The JSON is written with CRLF breaks and holds one pack, identifier "1000", named "My
        // Stickers".
        StringBuilder json = new StringBuilder("{\r\n\"sticker_packs\": [\r\n{\r\n\"identifier\": \"1000\",\r\n\"name\": \"My Stickers\",\r\n"
                + "\"publisher\": \"Anime Keyboard\",\r\n\"tray_image_file\": \"tray.png\",\r\n\"stickers\": [\r\n");
        for (int i = 0; i < stickers.length; i++) {
            // A comma follows every entry but the last: ("1002.webp", "1001.webp") gives two
            // objects, separated by one comma.
            json.append("{\r\n\"image_file\": \"").append(stickers[i]).append("\"\r\n}").append(i < stickers.length - 1 ? ",\r\n" : "\r\n");
            // Every sticker file is a copy of the same server preview image; only the names
            // differ.
            FileUtils.copyFile(new File("stubs/server/content/Sticker/cats/preview/sticker_1.webp"), new File(AppConfig.getStickerPackDir() + "1000", stickers[i]));
        }
        // The file is rewritten whole on each call, so a later call replaces the list rather than
        // adding to it.
        FileUtils.writeStringToFile(new File(AppConfig.getStickerPackDir(), "contents.json"), json + "]\r\n}\r\n]\r\n}\r\n", StandardCharsets.UTF_8);
    }

    private static AMGalleryStickerActivity open() {
        return Robolectric.buildActivity(AMGalleryStickerActivity.class, new Intent(RuntimeEnvironment.getApplication(), AMGalleryStickerActivity.class)).setup().get();
    }

    @Test
    public void plusOpensTheEditorAndTheExportedStickerAppears() throws Exception {
        exported("1001.webp");
        AMGalleryStickerActivity gallery = open();
        // One exported sticker gives one row.
        assertEquals(1, gallery.stickerListFragment.recyclerView.getAdapter().getItemCount());

        gallery.findViewById(R.id.tv_add_sticker).performClick();
        // The add button starts the editor for a result with request code 1001 and the square
        // preset name as an extra keyed by the preset class name.
        ShadowActivity.IntentForResult editor = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(AMEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1001, editor.requestCode);
        assertEquals("BASIC_IMAGE_SQUARE", editor.intent.getStringExtra(EditorLayoutPreset.class.getName()));

        // The new export is written before the result is delivered, because the gallery reloads
        // from disk when RESULT_OK arrives.
        exported("1002.webp", "1001.webp");
        shadowOf(gallery).receiveResult(editor.intent, Activity.RESULT_OK, null);
        assertEquals(2, gallery.stickerListFragment.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aStickerIsRemovedFromThePackAndThePackIsSentToTheMessenger() throws Exception {
        exported("1002.webp", "1001.webp");
        AMGalleryStickerActivity gallery = open();
        // Waits until both rows are laid out, since the test clicks row 1.
        TestSupport.idleUntil(() -> gallery.stickerListFragment.recyclerView.getChildCount() == 2, 5000);

        // Row 1 is "1001.webp", second in contents.json. Clicking it asks for confirmation, and
        // the positive button deletes it in the background. The wait ends when one sticker is left
        // and the progress dialog is cleared.
        gallery.stickerListFragment.recyclerView.getChildAt(1).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> gallery.stickerListFragment.stickers.size() == 1 && gallery.progressDialog == null, 5000);
        assertEquals("1002.webp", gallery.stickerListFragment.stickers.get(0).getImageFileName());
        assertFalse(FileUtils.readFileToString(new File(AppConfig.getStickerPackDir(), "contents.json"), StandardCharsets.UTF_8).contains("1001"));

        // tv_added fires the messenger's enable-sticker-pack action, carrying the pack id "1000"
        // and its name.
        gallery.findViewById(R.id.tv_added).performClick();
        Intent add = shadowOf(gallery).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("1000", add.getStringExtra("sticker_pack_id"));
        assertEquals("My Stickers", add.getStringExtra("sticker_pack_name"));

        // Removing the last sticker must also work, leaving an empty list and no "1002" in
        // contents.json.
        gallery.stickerListFragment.recyclerView.getChildAt(0).performClick(); // the only one left
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> gallery.stickerListFragment.stickers.isEmpty() && gallery.progressDialog == null, 5000);
        assertFalse(FileUtils.readFileToString(new File(AppConfig.getStickerPackDir(), "contents.json"), StandardCharsets.UTF_8).contains("1002"));
    }
}
