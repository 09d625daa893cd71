package krk.anime.animekeyboard.whatsstk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.ui.sticker.AMGalleryStickerActivityTest;

/** What the messenger reads from the sticker-pack provider named in the ENABLE_STICKER_PACK intent. */
@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * Authority of the provider; each URI below is this prefix plus a path.
     */
    private static final String BASE = "content://krk.anime.animekeyboard.stickercontentprovider/";

    @Test
    public void theCustomPackServesItsMetadataStickerListAndFiles() throws Exception {
        AMGalleryStickerActivityTest.exported("1002.webp", "1001.webp");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor pack = resolver.query(Uri.parse(BASE + "metadata/1000"), null, null, null, null)) {
            assertTrue(pack.moveToFirst());
            // The custom pack's name and tray icon are read by column name from its single row.
            assertEquals("My Stickers", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray.png", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        try (Cursor stickers = resolver.query(Uri.parse(BASE + "stickers/1000"), null, null, null, null)) {
            // Two rows, one for each name passed to exported; the last row is 1001.webp, matching
            // the order in which the names were passed.
            assertEquals(2, stickers.getCount());
            stickers.moveToLast();
            assertEquals("1001.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
        }
        AssetFileDescriptor file = resolver.openAssetFileDescriptor(Uri.parse(BASE + "stickers_asset/1000/1001.webp"), "r");
        // A positive stat size shows the descriptor is backed by the sticker's bytes.
        assertTrue(file.getParcelFileDescriptor().getStatSize() > 0);
    }

    @Test
    public void anUnknownPackOrAPathOutsideThePackIsRefused() throws Exception {
        AMGalleryStickerActivityTest.exported("1001.webp");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor none = resolver.query(Uri.parse(BASE + "metadata/999"), null, null, null, null)) {
            // An unknown pack gives an empty cursor rather than null or an exception.
            assertEquals(0, none.getCount());
        }
        // The second path holds an encoded ../ that would reach contents.json outside the pack
        // folder. Both paths must throw FileNotFoundException; reaching the next line means the
        // file was served.
        for (String bad : new String[]{"stickers_asset/999/1001.webp", "stickers_asset/1000/..%2Fcontents.json"}) {
            try {
                resolver.openAssetFileDescriptor(Uri.parse(BASE + bad), "r");
                throw new AssertionError(bad + " was served");
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
