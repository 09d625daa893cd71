package wallpaper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.background.NetworkUtils;
import app.wallpaper.SizeHolder;
import krk.anime.animekeyboard.R;

/**
 * Wallpaper helper: cell sizes from the screen, where a wall lives and file chores. Online walls and
 * their ".jpg" thumbnails sit side by side at {pref mydata2 = mydownloadpath + "Wallpaper/"}{subFolder}{name}
 * (AMWallpaperActivity writes mydata2); downloaded ones in the folder of pref WallaperDataPath.
 */
public class FileUtils2 {
    public static int screenWidth;
    /** How much shorter than wide a category cell is. */
    public static int itemOffset;
    /** Folder of the walls inside the server's Wallpaper/ folder; they sit directly in it. */
    public static String subFolder = "";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        screenWidth = NetworkUtils.getScreenWidth(context);
        itemOffset = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_item_offset);
    }

    /** The server address of a wall by its file name; a local path keeps only its name. */
    public static String getImageUrl(String name, SharedPreferences prefs) {
        return prefs.getString(SizeHolder.tertiaryDataName, "") + subFolder + new File(name).getName();
    }

    public static String getThumbUrl(String name, SharedPreferences prefs) {
        return getImageUrl(name, prefs);
    }

    public static String getImagePath(String name, SharedPreferences prefs) {
        return getImageUrl(name, prefs);
    }

    public static String getGifPath(String name, SharedPreferences prefs) {
        return getImageUrl(name, prefs);
    }

    /** Where startDownload stores a wall or thumbnail of this name. */
    public static String getLocalPath(String name, SharedPreferences prefs) {
        return prefs.getString("WallaperDataPath", null) + "/" + new File(name).getName();
    }

    public static boolean isOnline() {
        return NetworkUtils.isNetworkAvailable(appContext);
    }

    public static void handleError(Context context) {
        Toast.makeText(context, "Something Went to Wrong!", Toast.LENGTH_SHORT).show();
    }

    public static void copyFile(File src, File dest) throws IOException {
        FileUtils.copyFile(src, dest);
    }

    /** The file path of a picked image or video, or "" when the provider gives none. */
    public static String getPathFromUri(ContentResolver resolver, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            String path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            return path == null ? "" : path;
        } catch (Exception e) {
            return "";
        }
    }

    /** A content URI of the app's FileProvider; the authority is R.string.file_provider_authority. */
    public static Uri getUriForFile(Context context, String packageName, File file) {
        return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
    }

    /** 0 .. count-1, to be shuffled. */
    public static List<Integer> indexList(int count) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(i);
        return list;
    }
}
