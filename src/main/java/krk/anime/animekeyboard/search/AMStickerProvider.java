/*
 * Publishes the single "sticker" table of the sticker SQLite database as a content provider under
 * a fixed authority. Queries are answered only for the whole-table URI, while insert, delete and
 * update run on the table whatever URI they are given. Each database operation holds a lock on
 * Object.class, so calls from different binder threads run one at a time against the helper
 * created in onCreate.
 */
package krk.anime.animekeyboard.search;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import data.StickerDatabaseHelper;

public final class AMStickerProvider extends ContentProvider {

    private static final String AUTHORITY = "com.anime.anysoft.keyboard.inputmethod.sticker";
    private static final String TABLE_NAME = "sticker";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Maps URIs to STICKER or STICKER_ID; anything else gives NO_MATCH, which is -1.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int STICKER = 1;
    private static final int STICKER_ID = 2;

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, STICKER);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", STICKER_ID);
    }

    public StickerDatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new StickerDatabaseHelper(getContext());
        // Creating the helper here gives every later call the same instance; returning true
        // reports that the provider loaded.
        return true;
    }


    @Override
    public String getType(final Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        Cursor cursor = null;
        synchronized (Object.class) {
            // Unmatched URIs and single-row STICKER_ID URIs both leave cursor as null, so callers
            // get null rather than a cursor.
            switch (URI_MATCHER.match(uri)) {
                case STICKER:
                    SQLiteDatabase db = databaseHelper.getReadableDatabase();
                    cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case STICKER_ID:
                    break;
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        synchronized (Object.class) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            long rowId = db.insert(TABLE_NAME, null, contentValues);
            // SQLiteDatabase.insert returns -1 on failure, so a failed insert still yields a URI,
            // one that ends in /-1.
            return ContentUris.withAppendedId(uri, rowId);
        }
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        synchronized (Object.class) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Returns the number of rows removed; with a null selection, every row in the table is
            // deleted.
            return db.delete(TABLE_NAME, selection, selectionArgs);
        }
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        synchronized (Object.class) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            return db.update(TABLE_NAME, values, selection, selectionArgs);
        }
    }
}
