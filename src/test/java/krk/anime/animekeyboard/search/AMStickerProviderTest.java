package krk.anime.animekeyboard.search;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import krk.anime.animekeyboard.NewProcessRule;

/** The sticker table that the sticker search reads, through the app's declared provider. */
@RunWith(RobolectricTestRunner.class)
public class AMStickerProviderTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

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
        assertEquals("1", resolver.insert(table, values).getLastPathSegment());
        assertEquals("cat", tags(resolver, table, "/s/cats/stickers/1.webp"));

        values.put("tags", "cat,smile");
        assertEquals(1, resolver.update(table, values, "path=?", new String[]{"/s/cats/stickers/1.webp"}));
        assertEquals("cat,smile", tags(resolver, table, "/s/cats/stickers/1.webp"));

        assertEquals(1, resolver.delete(table, "pack_id=?", new String[]{"101"}));
        assertEquals(null, tags(resolver, table, "/s/cats/stickers/1.webp"));
    }
}
