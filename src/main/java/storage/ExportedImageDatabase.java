package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrirex.boilerplate.utils.IntSize;

import java.util.ArrayList;

import krk.anime.animekeyboard.stickermodel.AMExportedEditorImage;

/**
 * SQLite store of the images exported from the editor. One row per sticker item: its id (the
 * sticker item id, which also names the WebP file), the unique id naming the original file, and
 * the fields AMExportedEditorImage.from(Cursor) reads, in that order.
 */
public class ExportedImageDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "exported_images.db";
    public static final String TABLE = "exported_images";
    /**
     * The column order AMExportedEditorImage.from(Cursor) expects.
     */
    public static final String[] COLUMNS = {"id", "unique_id", "caption", "caption_language", "image_size",
            "favorites", "shared_as_trending", "hashtags"};

    public SQLiteDatabase database;

    public ExportedImageDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, unique_id TEXT NOT NULL UNIQUE, caption TEXT,"
                + " caption_language TEXT, image_size TEXT, favorites INTEGER DEFAULT 0,"
                + " shared_as_trending INTEGER DEFAULT 0, hashtags TEXT, sticker_pack_id INTEGER, created_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void initialize() {
        database = getWritableDatabase();
    }

    /**
     * Adds a row and returns it as an image. Throws when an image with that id or unique id is
     * already stored.
     */
    public AMExportedEditorImage createImage(String uniqueId, IntSize size, int stickerPackId, long stickerItemId) {
        insertImageRecord(uniqueId, size, stickerPackId, stickerItemId);
        return getImageById(stickerItemId);
    }

    /**
     * Throws when an image with that id or unique id is already stored.
     */
    public void insertImageRecord(String uniqueId, IntSize size, int stickerPackId, long stickerItemId) {
        ContentValues values = new ContentValues();
        values.put("id", stickerItemId);
        values.put("unique_id", uniqueId);
        values.put("caption", "");
        values.put("caption_language", "");
        try {
            values.put("image_size", size.toJson().toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        values.put("hashtags", "");
        values.put("sticker_pack_id", stickerPackId);
        values.put("created_at", System.currentTimeMillis());
        database.insertOrThrow(TABLE, null, values);
    }

    public void removeImage(AMExportedEditorImage image) {
        if (image != null) {
            database.delete(TABLE, "id = ?", new String[]{String.valueOf(image.getId())});
        }
    }

    /**
     * Newest first. Rows that no longer parse are left out.
     */
    public ArrayList<AMExportedEditorImage> getAllImages() {
        ArrayList<AMExportedEditorImage> images = new ArrayList<>();
        Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, "created_at DESC");
        try {
            while (cursor.moveToNext()) {
                try {
                    images.add(AMExportedEditorImage.from(cursor));
                } catch (Exception ignored) {
                }
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    /**
     * Null when no image has this id.
     */
    public AMExportedEditorImage getImageById(long stickerItemId) {
        Cursor cursor = database.query(TABLE, COLUMNS, "id = ?", new String[]{String.valueOf(stickerItemId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? AMExportedEditorImage.from(cursor) : null;
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
    }
}
