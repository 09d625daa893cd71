/*
 * Keeps installed bigmoji in one SQLite table keyed by the emoji text, so each emoji has at most
 * one row. addBigmoji writes a row, getModel reads it back into a model, and getBigmojiCount
 * counts the rows. SQLiteOpenHelper opens bigmoji.db on first use and creates the table then.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import krk.anime.animekeyboard.diy.models.AMBigmojiModel;

/**
 * The installed bigmoji: one row per emoji with its picture and sounds, paths relative to
 * AppConfig.getBigmojiDir(). BigmojiImageUtils.installBigmoji fills it.
 */
public class BigmojiRepository extends SQLiteOpenHelper {

    /**
     * Table name for the insert, count and query calls; it must match the name in onCreate's
     * CREATE TABLE.
     */
    private static final String TABLE = "bigmoji";

    public BigmojiRepository(Context context) {
        super(context, "bigmoji.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // unicode is the primary key, which is what lets addBigmoji's CONFLICT_REPLACE overwrite
        // an earlier row for the same emoji.
        db.execSQL("CREATE TABLE bigmoji (unicode TEXT PRIMARY KEY, img_url TEXT, enlargeAudioURL TEXT, sendAudioURL TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A second row for the same emoji replaces the first. */
    public void addBigmoji(AMBigmojiModel model) {
        ContentValues values = new ContentValues();
        values.put("unicode", model.getUnicode());
        values.put("img_url", model.getImg_url());
        values.put("enlargeAudioURL", model.getEnlargeAudioURL());
        values.put("sendAudioURL", model.getSendAudioURL());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long getBigmojiCount() {
        // Counts every row of the table, one per installed emoji.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /** The bigmoji of this emoji text, or null when none is installed. */
    public AMBigmojiModel getModel(String unicode) {
        // Try-with-resources closes the cursor on every return path, including the null one.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "unicode=?", new String[]{unicode}, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            AMBigmojiModel model = new AMBigmojiModel();
            // getColumnIndexOrThrow throws if a column is missing, instead of reading the wrong
            // column.
            model.setUnicode(cursor.getString(cursor.getColumnIndexOrThrow("unicode")));
            model.setImg_url(cursor.getString(cursor.getColumnIndexOrThrow("img_url")));
            model.setEnlargeAudioURL(cursor.getString(cursor.getColumnIndexOrThrow("enlargeAudioURL")));
            model.setSendAudioURL(cursor.getString(cursor.getColumnIndexOrThrow("sendAudioURL")));
            return model;
        }
    }
}
