/*
 * Tests the sticker table through the app's ContentResolver, at AMStickerProvider's content URI
 * with "sticker" appended. The first test inserts, queries, updates and deletes one row in that
 * order, each step reading what the previous one left. The second extracts the cats pack and runs
 * DownloadService with type "base_sticker_update". It checks that the table then holds one row per
 * sticker in the pack's info, and that StickerManager's delete by name removes every row for that
 * pack id.
 */
package krk.anime.animekeyboard.search;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.StickerManager;
import app.sticker.StickerLoader;
import archive.ZipUtils;
import config.AppConfig;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.service.DownloadService;
import krk.anime.animekeyboard.ui.sticker.StickerAddOn;

/** The sticker table that the sticker search reads, through the app's declared provider. */
@RunWith(RobolectricTestRunner.class)
public class AMStickerProviderTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * Returns the tags of the first row with that path, or null when no row matches;
     * try-with-resources closes the cursor either way.
     */
    private static String tags(ContentResolver resolver, Uri table, String path) {
        try (Cursor c = resolver.query(table, new String[]{"tags"}, "path=?", new String[]{path}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void stickersAreInsertedFoundUpdatedAndDeleted() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri table = Uri.withAppendedPath(AMStickerProvider.CONTENT_URI, "sticker");
        ContentValues values = new ContentValues();
        values.put("pack_id", 101);
        values.put("path", "/s/cats/stickers/1.webp");
        values.put("tags", "cat");
        // The last segment of the URI returned by insert is the new row's id, expected to be 1 for
        // this first row.
        assertEquals("1", resolver.insert(table, values).getLastPathSegment());
        assertEquals("cat", tags(resolver, table, "/s/cats/stickers/1.webp"));

        values.put("tags", "cat,smile");
        // An update selected by path must report exactly one changed row; the query after it must
        // see the new tags.
        assertEquals(1, resolver.update(table, values, "path=?", new String[]{"/s/cats/stickers/1.webp"}));
        assertEquals("cat,smile", tags(resolver, table, "/s/cats/stickers/1.webp"));

        // This delete is keyed by pack_id, not by path: the id inserted as the int 101 is matched
        // by the string argument "101". Afterwards tags() finds no row and returns null.
        assertEquals(1, resolver.delete(table, "pack_id=?", new String[]{"101"}));
        assertEquals(null, tags(resolver, table, "/s/cats/stickers/1.webp"));
    }

    /**
     * A null projection asks for all columns; only the number of matching rows is used.
     */
    private static int rows(ContentResolver resolver, Uri table, String packId) {
        try (Cursor c = resolver.query(table, null, "pack_id=?", new String[]{packId}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theBaseStickerUpdateKeysAPacksRowsAsItsDeleteDoes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Uri table = Uri.withAppendedPath(AMStickerProvider.CONTENT_URI, "sticker");
        ZipUtils.extract("stubs/server/content/Sticker/cats.zip", AppConfig.getStickersDir(), "");
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1. No idling follows,
        // so the count check relies on the rows being written by the time it returns.
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class).putExtra("type", "base_sticker_update"))
                .create().startCommand(0, 1);
        StickerAddOn cats = StickerLoader.loadStickers(app).get(0);
        // One row per sticker: the count for the pack's id must equal the size of its parsed
        // sticker list.
        assertEquals(cats.getInfo().getStickers().size(), rows(resolver, table, String.valueOf(cats.getId())));

        StickerManager.deleteStickerByName(cats.getId(), cats.getName()); // the local sticker tab's delete
        // After the delete by name, no row may remain for that pack's id.
        assertEquals(0, rows(resolver, table, String.valueOf(cats.getId())));
    }
}
