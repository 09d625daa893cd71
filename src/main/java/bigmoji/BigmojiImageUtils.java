package bigmoji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import app.background.BackgroundUtils;
import app.prefs.FileUtils2;
import app.prefs.ShareUtils;
import common.Logger;
import config.AppConfig;
import data.BigmojiRepository;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.diy.models.AMBigmojiModel;

/**
 * The enlarged emoji ("bigmoji"): draws an emoji as a picture, marks and saves it, shares a picture
 * with the app being typed into, and installs the downloaded bigmoji set.
 */
public class BigmojiImageUtils {

    public static final String TAG = "BigmojiImageUtils";

    /**
     * A square picture of the emoji whose side grows with the phase reached while it was held: phase
     * 1 gives minWidth, phaseCount + 1 or more gives maxWidth (e.g. 100, 237, 374, 512 px).
     */
    public static Bitmap createBitmap(String emoji, int phase, int maxWidth, int minWidth, int phaseCount) {
        int side = Math.min(maxWidth, minWidth + (maxWidth - minWidth) * (phase - 1) / Math.max(1, phaseCount));
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(side * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        new Canvas(bitmap).drawText(emoji, side / 2f, side / 2f - (metrics.ascent + metrics.descent) / 2f, paint);
        return bitmap;
    }

    /** Shrinks the picture so its longer side is at most maxWidth; a smaller one is kept as it is. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxWidth) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxWidth / longer, bitmap.getHeight() * maxWidth / longer, true);
    }

    /** scaleBitmap, then the app's name written small in the bottom right corner. */
    public static Bitmap addWatermark(Bitmap bitmap, int maxWidth, Context context) {
        Bitmap result = scaleBitmap(bitmap, maxWidth).copy(Bitmap.Config.ARGB_8888, true);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setTextSize(Math.max(10, result.getHeight() / 14f));
        paint.setTextAlign(Paint.Align.RIGHT);
        new Canvas(result).drawText(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                result.getWidth() - 4, result.getHeight() - 4, paint);
        return result;
    }

    /** Writes the picture as a PNG named after the target app; returns its path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, String packageName) {
        File file = new File(AppConfig.getStoragePath() + "share", "bigmoji_" + packageName + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (Exception e) {
            Logger.logError(TAG, e, "saving bigmoji failed");
            return null;
        }
    }

    /** True when the app has a share screen that takes GIF pictures. */
    public static boolean isGifSupported(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/gif").setPackage(packageName);
        return !MyKeyboardApplication.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Shares a local picture, or an address (fetched first, so then off the main thread), with the
     * app being typed into. The picture is copied into the shared folder as name (or its own name)
     * with its extension, so the receiving app sees its type.
     */
    public static void shareImage(Context context, String path, String name) {
        try {
            File file = path.startsWith("http") ? Glide.with(context.getApplicationContext()).downloadOnly().load(path).submit().get() : new File(path);
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            if (name != null) fileName = name + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
            File copy = FileUtils2.copyFile(context, file, fileName);
            ShareUtils.shareToPackage(context, LatinIME.lIme.getCurrentInputEditorInfo().packageName, copy.getPath());
        } catch (Exception e) {
            Logger.logError(TAG, e, "sharing %s failed", path);
        }
    }

    /**
     * Reads EmojiSticker.json of the unpacked bigmoji set (an array of AMBigmojiModel fields, paths
     * relative to the Bigmoji folder) into the bigmoji table.
     */
    public static void installBigmoji(Context context) {
        BigmojiRepository repository = new BigmojiRepository(context);
        try (FileReader reader = new FileReader(AppConfig.getBigmojiDir() + BackgroundUtils.emojiStickerJsonPath)) {
            for (AMBigmojiModel model : new Gson().fromJson(reader, AMBigmojiModel[].class)) {
                repository.addBigmoji(model);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e, "installing bigmoji failed");
        }
    }
}
