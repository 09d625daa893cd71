/*
 * Static helpers the app calls directly: logging under a fixed tag or the caller's tag, whole-file
 * reading as UTF-8 text, file naming, hashing and size formatting, and small UI, color and bitmap
 * conversions. The only state the methods share is one Random. The readers return null and the
 * hash returns "" instead of throwing, so callers must test for those values. Formatted messages
 * go through String.format with Locale.US, so numbers print the same on every device.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;

import app.background.PrefsHelper;

/** Logging, default-preference access (PrefsHelper's), file reading and small conversions shared by the app. */
public class Logger extends PrefsHelper {

    /**
     * Tag used by the one-argument log, logError and logWarning overloads.
     */
    private static final String TAG = "AnimeKeyboard";
    private static final Random random = new Random();

    // ---------------------------------------------------------------- logging

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", so nothing here throws on
        // null.
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * The message is run through String.format only when arguments are given (see format).
     */
    public static void log(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Object... args) {
        // A lone Throwable argument is logged with its stack trace rather than formatted, and the
        // message is then logged as it is.
        if (args.length == 1 && args[0] instanceof Throwable) {
            Log.e(tag, String.valueOf(msg), (Throwable) args[0]);
        } else {
            Log.e(tag, format(msg, args));
        }
    }

    public static void logError(String tag, Throwable error, String msg, Object... args) {
        Log.e(tag, format(msg, args), error);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    /**
     * With no arguments the message is not parsed, so a literal % in it is logged unchanged
     * instead of making String.format throw.
     */
    private static String format(String msg, Object... args) {
        return args.length == 0 ? String.valueOf(msg) : String.format(Locale.US, msg, args);
    }

    // ---------------------------------------------------------------- files

    /** The text of an asset file, or null when it cannot be read. */
    public static String readAssetFile(Context context, String path) {
        try {
            // readStream closes the asset stream even when reading fails.
            return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of a file, or null when it cannot be read. */
    public static String readFile(File file) {
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * All bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
     * 8192-byte reads still decodes correctly.
     */
    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // An IOException from read or close reaches the caller, where readAssetFile and
            // readFile turn it into null.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The text after the name's last dot, or "" when there is none. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and
        // "README" gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String removeExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Cuts at the last dot, so "a.tar.gz" becomes "a.tar"; a name without a dot comes back
        // whole.
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /** A flat file name made from a full path. */
    public static String toFileName(String path) {
        // Each character other than letters, digits, '.', '_' and '-' becomes '_', so "/sdcard/a
        // b.png" gives "_sdcard_a_b.png".
        return path.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Files in the app's own folders are not indexed by MediaStore. */
    public static boolean isOutsideMediaStore(File file) {
        String path = file.getAbsolutePath();
        // True for paths under an app's /Android/data/ folder or outside the external storage
        // root.
        return path.contains("/Android/data/") || !path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** MD5 of the file's bytes, used to recognise the same image again. */
    public static String computeUniqueId(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Reads the file in 8192-byte chunks, so large images are hashed without loading them
            // into memory.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // With %x, Formatter treats a negative byte as unsigned, so 0xAB prints "ab"; the
                // result is 32 lowercase hex digits.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // A missing file or any read error gives "" rather than an exception.
            return "";
        }
    }

    /** Reads an id file written earlier with the value of computeUniqueId. */
    public static String readUniqueId(File idFile) {
        String id = readFile(idFile);
        // Trims the whitespace or newline around the stored id, and gives "" when the file cannot
        // be read, matching computeUniqueId's failure value.
        return id == null ? "" : id.trim();
    }

    public static void saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        }
    }

    public static String formatFileSize(long bytes) {
        // Sizes use steps of 1024: 1023 gives "1023 B", 1536 gives "1.5 KB", and 1048576 gives
        // "1.0 MB".
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }

    public static String toGigabytes(long bytes) {
        // Two decimals in steps of 1024: 1073741824 bytes gives "2.00" at twice that size and
        // "1.00" at this size.
        return String.format(Locale.US, "%.2f", bytes / (1024d * 1024d * 1024d));
    }

    // ---------------------------------------------------------------- ui and conversions

    public static Locale getLocale() {
        return Locale.ENGLISH;
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 10dp at density 2.75 is 27.5 and becomes 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int randomInt(int min, int max) {
        // max must be greater than min; the result lies in [min, max), so randomInt(3, 6) gives 3,
        // 4 or 5.
        return min + random.nextInt(max - min);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int toColor(int r, int g, int b) {
        return Color.rgb(r, g, b);
    }

    public static String colorToHex(ColorDrawable drawable) {
        // Masking with 0xFFFFFF drops the alpha channel, so 0xFF336699 gives "#336699".
        return String.format("#%06X", 0xFFFFFF & drawable.getColor());
    }

    public static Bitmap getBitmapFromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, boolean copy) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Without copy, the drawable's own bitmap is returned, so changes to it show in the
            // drawable. With copy, the caller gets a separate mutable bitmap.
            return copy ? bitmap.copy(bitmap.getConfig(), true) : bitmap;
        }
        // A drawable with no intrinsic size reports -1, which is raised to 1 so createBitmap gets
        // valid dimensions.
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static AlertDialog.Builder createDialog(Activity activity, String title, String message, boolean cancelable,
                                                   String positive, DialogInterface.OnClickListener positiveListener,
                                                   String negative, DialogInterface.OnClickListener negativeListener) {
        // Returns the builder without showing it; the caller adds to it and calls show().
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener);
    }

    public static boolean isDontKeepActivitiesEnabled(Context context) {
        // Reads the global "don't keep activities" setting, with 0 (off) when it is absent.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    public static void openDeveloperSettings(Context context) {
        // NEW_TASK lets a non-Activity context start the settings screen.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
