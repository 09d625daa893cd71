/*
 * Static helpers that share no state: connectivity checks, store and share intents, theme file
 * writing and deleting, saved list reading, display conversions and colour arithmetic. initialize
 * stores the server base address preference, then sets the wallpaper preferences from that address
 * and from AppConfig's storage path. ImageSaveTask writes a preview picture on a background
 * thread. It then builds the share intent on the main thread and attaches the picture only when
 * the file exists.
 */
package app.background;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import common.Logger;
import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;

/** Network state, store links, sharing, theme files and colour helpers used across the app. */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Writes the server address preference (BackgroundUtils.baseUrlKey) when nothing set it yet, and the wallpaper places. */
    public static void initialize(Context context, SharedPreferences prefs) {
        // Only an empty or absent value is replaced, so an address that is already stored is kept.
        // The wallpaper keys below are rewritten on every call.
        if (prefs.getString(BackgroundUtils.baseUrlKey, "").isEmpty()) {
            prefs.edit().putString(BackgroundUtils.baseUrlKey, context.getString(R.string.base_url)).apply();
        }
        // The wallpapers hang off the server base like the lists; downloaded and saved ones stay in the app's folder.
        prefs.edit().putString("mydownloadpath", prefs.getString(BackgroundUtils.baseUrlKey, ""))
                .putString("WallaperDataPath", AppConfig.getStoragePath() + "Wallpapers")
                .putString("saveWallpapers", AppConfig.getStoragePath() + "SavedWallpapers").apply();
    }

    // ---------------------------------------------------------------- store and sharing

    public static void openPlayStore(Context context, String packageName) {
        // The market scheme opens the store app. When no activity handles it, startActivity throws
        // ActivityNotFoundException and the web address is opened instead. NEW_TASK lets a context
        // that is not an activity start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void rateApp(Context context) {
        openPlayStore(context, context.getPackageName());
    }

    /** The store's list of this developer's apps (R.string.developer_name). */
    public static void moreApps(Context context) {
        try {
            // Follows the same order as openPlayStore, store app first and web address second, but
            // searches by publisher name.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + context.getString(R.string.developer_name))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + context.getString(R.string.developer_name))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + packageName);
        // The chooser gets NEW_TASK because the context may not be an activity.
        context.startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Saves a theme preview (when one is given) to path, then shares that picture with the store link. */
    public static class ImageSaveTask extends AsyncTask<Void, Void, Boolean> {
        private final Activity activity;
        private final File file;
        private final String packageName;
        private final Drawable drawable;

        /** path: where the picture is written (a theme without a preview file of its own: the cache). */
        public ImageSaveTask(Activity activity, String path, String packageName, Drawable drawable) {
            this.activity = activity;
            // A null or empty path sends the preview to one fixed cache file, which is overwritten
            // on each share.
            this.file = TextUtils.isEmpty(path) ? new File(activity.getCacheDir(), "theme_preview.png") : new File(path);
            this.packageName = packageName;
            this.drawable = drawable;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // With no drawable nothing is written, and the result only reports whether a file
                // already exists at the path.
                if (drawable != null) {
                    // Parent folders are created first so the save does not fail on a missing
                    // folder.
                    file.getParentFile().mkdirs();
                    Logger.saveBitmap(file, Logger.drawableToBitmap(drawable, false), Bitmap.CompressFormat.PNG, 100);
                }
                return file.exists();
            } catch (Exception e) {
                // Any failure makes the share fall back to the text link alone.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
            if (saved) {
                // getUriForFile needs a FileProvider declared with this authority whose paths
                // cover the file. The read grant lets the receiving app open it.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            activity.startActivity(Intent.createChooser(intent, "Share"));
        }
    }

    // ---------------------------------------------------------------- theme files

    /** Finishes a theme unpacked into themePath: a .nomedia file keeps its pictures out of the gallery. */
    public static void installThemeFiles(Context context, String themePath) {
        try {
            new File(themePath).mkdirs();
            // createNewFile leaves an existing .nomedia file as it is. A failure is only logged.
            new File(themePath, ".nomedia").createNewFile();
        } catch (IOException e) {
            Logger.logError("NetworkUtils", "installThemeFiles " + themePath, e);
        }
    }

    /** The preview picture a DIY theme keeps in its folder. */
    public static Drawable getThemePreview(AMKeyboardThemeAddOn theme, Context context) {
        // An animated preview is used in preference to the JPEG.
        File gif = new File(theme.themePath, "DiyPreview.gif");
        if (gif.exists()) {
            try {
                return new pl.droidsonroids.gif.GifDrawable(gif);
            } catch (IOException ignored) {
            }
        }
        // Also reached when the GIF exists but fails to load.
        return Drawable.createFromPath(new File(theme.themePath, "DiyPreview.jpg").getPath());
    }

    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because File.delete does not remove a folder that still has
        // entries. Results are ignored, so some entries may remain.
        file.delete();
    }

    public static void writeFile(String dir, String text, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        // The text is written as UTF-8 and replaces any existing file. try-with-resources closes
        // the stream even when the write fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName)), "UTF-8")) {
            writer.write(text);
        } catch (IOException e) {
            Logger.logError("NetworkUtils", "writeFile " + dir + fileName, e);
        }
    }

    public static String readFileText(String path) throws IOException {
        return Logger.readFile(new File(path));
    }

    /** A list saved as a JSON array string. */
    public static ArrayList<String> loadStringList(SharedPreferences prefs, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key parses "[]" into an empty list. Malformed JSON also ends with an empty
            // list.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    // ---------------------------------------------------------------- display

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 10 dp at density 1.5 gives exactly 15, while 7 dp gives 10.5, which
        // becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The resource bucket name for a screen density: "mdpi" ... "xxxhdpi". */
    public static String densityScale(int dpi) {
        // Each bucket has an upper bound of 160, 240, 320 or 480 dpi. For example, 420 dpi is
        // above 320 and at most 480, so it gives "xxhdpi". 560 dpi falls through to "xxxhdpi".
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    /** The folder of a theme's key pictures, appended to the theme path: themes ship them for xhdpi. */
    public static String getLocaleSuffix(Context context) {
        return "/drawable-xhdpi";
    }

    public static Typeface getAppTypeface(Context context) {
        try {
            // A missing or unreadable font asset throws a RuntimeException, and the default
            // typeface is returned instead.
            return Typeface.createFromAsset(context.getAssets(), "book.otf");
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    // ---------------------------------------------------------------- colours

    public static int lightenColor(int color, float fraction) {
        // Each colour channel is scaled by (1 + fraction) while alpha is kept. A channel at 0
        // stays 0, so black cannot be lightened.
        return Color.argb(Color.alpha(color), lighten(Color.red(color), fraction), lighten(Color.green(color), fraction), lighten(Color.blue(color), fraction));
    }

    public static int darkenColor(int color, float fraction) {
        return Color.argb(Color.alpha(color), darken(Color.red(color), fraction), darken(Color.green(color), fraction), darken(Color.blue(color), fraction));
    }

    private static int lighten(int c, float fraction) {
        // Example: channel 200 with fraction 0.5 gives 300, which is capped at 255. Channel 100
        // gives 150.
        return (int) Math.min(c + c * fraction, 255);
    }

    private static int darken(int c, float fraction) {
        // Example: channel 100 with fraction 0.3 gives 70. A fraction of 1 or more sets every
        // channel to 0.
        return (int) Math.max(c - c * fraction, 0);
    }

    public static boolean isDarkColor(int color) {
        // A weighted brightness from 0 to 1, with green weighted most. White gives 1.0, which is
        // not dark. Pure blue gives 0.114, which is dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }
}
