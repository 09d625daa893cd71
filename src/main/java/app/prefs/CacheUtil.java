/*
 * Measures and empties the internal and external cache folders: getCacheSize sums both trees
 * through the recursive size walk and formats the total, and clearCache empties both while leaving
 * the two folders in place.
 */
package app.prefs;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class CacheUtil {
    public static String getCacheSize(Context context) {
        return Formatter.formatShortFileSize(context, size(context.getCacheDir()) + size(context.getExternalCacheDir()));
    }

    public static void clearCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long size(File file) {
        // A null folder, such as an absent external cache, counts as 0; a plain file lists no
        // children.
        if (file == null) return 0;
        long total = file.length();
        File[] children = file.listFiles();
        if (children != null) for (File child : children) total += size(child);
        return total;
    }

    /** Deletes what the folder holds, keeping the folder itself. */
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Contents go first, because a folder only deletes once it is empty.
            delete(child);
            child.delete();
        }
    }
}
