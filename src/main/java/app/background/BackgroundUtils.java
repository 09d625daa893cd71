/*
 * Holds public static state and helpers for the keyboard background. Its main job is to copy a
 * chosen background, from the bundled assets or from another installed package, into the app files
 * folder and record that path under the "keyboard_bg_path" preference. The two setBackground
 * methods share one flow: each stores the display size in screenWidth and screenHeight, resets the
 * colour fields, reads image bounds and picks a sample size with calculateInSampleSize before
 * writing a PNG. deleteFilesWithExtension clears old gif or png files first, so a new background
 * does not sit beside an old one of the other kind. unzip unpacks archives into a folder, and the
 * other fields hold file names and DIY editor values that any caller can read or change.
 */
package app.background;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMThemeSaveModel;
import krk.anime.animekeyboard.diy.models.AMThemeSaveTmpModel;

public class BackgroundUtils {

    public static String textStkFontsFile = "TextStkFonts.json";
    public static String msgStickersFile = "Msg_Stickers.json";

    public static String fancyFile = "Fancy.json";
    public static String simpleFile = "Simple.json";
    public static String liveFile = "Live.json";
    public static String specialFile = "Special.json";
    public static String searchThemeFile = "search_theme.json";
    public static String myWallFile = "mywall.json";
    public static String updateFile = "Update.json";

    /**
     * Both setBackground methods reset colorRed, colorGreen, colorBlue, colorAlpha and tintRed to
     * 255. The other tint channels and the shadow values keep whatever they held before.
     */
    public static int shadowAlpha = 255;
    public static int colorRed = 255, colorGreen = 255, colorBlue = 255, colorAlpha = 255;
    public static int tintRed = 255, tintGreen = 255, tintBlue = 255, tintAlpha = 255;
    public static float bgAlpha = 0.66f;
    public static int keyHeightDp = 50, shadowRed = 255, defaultColor = Color.BLACK;
    public static Intent launchIntent;
    public static float soundProgress = 10;
    public static boolean bgCopyDone, bgCopyPending;
    public static int textSizeSp = 70;
    /**
     * Written from the display metrics by both setBackground methods. screenWidth then becomes the
     * target width when the sample size is chosen.
     */
    public static int screenHeight, screenWidth;
    public static boolean enabled = true;
    public static AMThemeSaveModel savedTheme;
    public static AMThemeSaveTmpModel savedThemeTmp;
    /** DIY editor: menu icon of the theme being saved, popup animation side, preview colour with no background. */
    public static android.graphics.Bitmap menuIcon;
    public static boolean leftAnimation;
    public static int keyboardBgColor = Color.BLACK;
    /** DIY editor: the choices being edited and the ones it opened with, restored when leaving unsaved. */
    public static String currentBackground, initialBackground, currentKeyBackground, initialKeyBackground,
            currentFont, initialFont, currentEffect, initialEffect;
    public static int currentKeyTextColor, initialKeyTextColor;
    public static int maxSize = 50;
    public static String resourceName;
    public static String serverScript = "php";
    public static String templatesPrefKey = "templates_key";
    public static String baseUrlKey = "BASE_URL";
    public static String jsonFolder = "json/";
    public static String stickersFile = "Stickers.json";
    public static String gifsFile = "Gifs.json";
    public static String fenmeNexFile = "Emoji_Art.json";
    public static String backgroundsFile = "Backgrounds.json";
    public static String animatedFile = "Animated.json";
    public static String keysFile = "Keys.json";
    public static String effectsFile = "Effects.json";
    public static String newEffectsFile = "NewEffects.json";
    public static String fontsFile = "Fonts.json";
    public static String soundsFile = "Sounds.json";
    public static String sparklesFile = "Sparkles.json";
    public static String animationsFile = "Animations.json";
    public static String fallingsFile = "Fallings.json";
    public static String languageFontFolder = "LanguageFont/";
    public static String stickerFontFolder = "StickerFont/";
    public static String patternsZipFile = "patterns.zip";
    public static String emojiStickerZipFile = "EmojiSticker.zip";
    /**
     * These two paths begin with a slash, unlike the file names above, so they can be joined
     * straight onto a folder path.
     */
    public static String emojiStickerJsonPath = "/EmojiSticker.json";
    public static String configurationJsonPath = "/configuration.json";

    public static String[] emojiMessages = {"How are you?\uD83E\uDD14", "Have a good day\uD83D\uDE42", "Happy Birthday\uD83C\uDF82", "Happy Anniversary\uD83D\uDC6B", "Good Luck\uD83D\uDC4D", "Thank You\uD83D\uDE01", "I am fine\uD83D\uDE42", "I am busy.", "I am sorry\uD83D\uDE41", "God bless you\uD83D\uDE4C", "Thanks a lot.", "Good Morning\uD83D\uDE00", "Happy new year\uD83C\uDF89", "What are you doing?", "Are you crazy?\uD83E\uDD23", "Don't do it again\uD83D\uDC4A", "Are you stupid?\uD83E\uDD28", "How dare you?\uD83D\uDE21", "All the best\uD83D\uDC4D", "You are very kind\uD83D\uDE42", "Wait for me..", "Good Night\uD83D\uDE34", "I ❤️ You.", "I hate you\uD83D\uDE0F", "It's not possible.", "I'm not single\uD83D\uDC69\u200D❤️\u200D\uD83D\uDC68", "To me you'r perfect.", "All is well\uD83E\uDD19", "Nothing lasts forever\uD83D\uDE43", "Never stop dreaming.", "Don't disturb me\uD83D\uDE10", "Love is life\uD83D\uDE0D", "Smile and don't worry\uD83D\uDE42", "No pain No gain.", "Just shut up\uD83E\uDD2B", "I'm glad to see you\uD83D\uDE0A", "Talk to you later.", "You are too lazy\uD83D\uDE0F", "I'm hungry", "Worst feeling ever\uD83D\uDE1E", "I miss you!", "You are the best\uD83D\uDE00", "I'm so happy\uD83D\uDE04", "Just chill\uD83E\uDD1F", "I'm in trouble\uD83D\uDE14", "Life is short! enjoy it\uD83D\uDE3A", "Don't waste time\uD83D\uDD51", "Shine like the stars\uD83C\uDF1F", "Will you be my friend?\uD83E\uDD14", "You look awesome\uD83D\uDC4C", "Happy Engagement\uD83D\uDC8D", "Many many happy returns of the day\uD83C\uDF82", "Happy chocolate day\uD83C\uDF6B", "It's party time\uD83C\uDF89", "Merry christmas\uD83C\uDF84", "Happy velentines day", "Congratulations\uD83C\uDF89"};

    /**
     * Size in bytes of the buffer unzip reads each entry through.
     */
    public static int zipBufferSize = 8192;

    /**
     * Deletes top-level files in the app files folder whose text after the last dot matches extension,
     * ignoring case. A name without a dot is compared as a whole path. Errors are silently
     * dropped.
     */
    public static void deleteFilesWithExtension(Context context, String extension) {
        try {
            String path = context.getFilesDir().getAbsolutePath();
            File directory = new File(path + "/");
            if (!directory.exists()) {
                return;
            }
            // listFiles returns null for a folder it cannot read. The loop then throws, the catch
            // below swallows it, and nothing is deleted.
            for (File child : directory.listFiles()) {
                String childPath = child.getAbsolutePath();
                // The full path is split on dots and only the last piece is compared. For example,
                // ".../files/a.b.gif" gives "gif".
                String[] split = childPath.split("\\.");
                if (split[split.length - 1].equalsIgnoreCase(extension)) {
                    child.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The gif path is saved to "keyboard_bg_path" before copying, so the preference points at the
     * file even if the copy fails. The file is named packageName + baseName + ".gif".
     */
    public static void copyRawBackground(Context context, String baseName, Resources res, SharedPreferences.Editor editor, String packageName) {
        String path = context.getFilesDir().getAbsolutePath();
        File file = new File(path + "/" + packageName + baseName + ".gif");
        String imagePath = null;
        imagePath = context.getFilesDir().getAbsolutePath() + "/" + packageName + baseName + ".gif";
        editor.putString("keyboard_bg_path", imagePath);
        editor.commit();
        // The only caller, setBackgroundFromPackage, reaches this line only after finding a raw
        // "bg" in packageName, so the id looked up here is non-zero on that path.
        copyBackground(res, res.getIdentifier("bg", "raw", "" + packageName), file, editor);
    }

    /**
     * Copies the "bg" drawable, looked up in the package named by resourceName rather than
     * packageName, to baseName + ".png" in the files folder.
     */
    public static void copyDrawableBackground(Context context, String baseName, BitmapFactory.Options options, Resources res, SharedPreferences.Editor editor, String packageName) {
        String path = context.getFilesDir().getAbsolutePath();
        File file = new File(path + "/" + baseName + ".png");
        options.inJustDecodeBounds = true;
        // The drawable is copied byte for byte as stored, with no decoding or scaling. This
        // differs from the sampled PNG that the still-image branch of setBackgroundFromPackage
        // writes.
        copyBackground(res, res.getIdentifier("bg", "drawable", "" + resourceName), file, editor);
    }

    /** Copies resource id into file, then commits editor; a failed copy is ignored. */
    private static void copyBackground(Resources res, int id, File file, SharedPreferences.Editor editor) {
        FileOutputStream out = null;
        InputStream inputStream = null;
        try {
            // The editor is committed only after the whole copy succeeds. On a failure, the
            // preferences already committed by the caller stay as they are.
            inputStream = res.openRawResource(id);
            out = new FileOutputStream(file.getAbsolutePath());
            copyStream(inputStream, out);
            inputStream.close();
            out.close();
            editor.commit();
        } catch (Exception e) {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(out);
        } catch (Throwable e) {
            try {
                inputStream.close();
                out.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    /**
     * Returns the largest power of two that keeps the decoded image at least reqWidth by
     * reqHeight. For a 1080 by 3840 image with a request of 540 by 600: the halves are 540 and
     * 1920, and 1920 > 600 but 540 > 540 is false, so the loop never runs and the result is 1. For
     * 2160 by 3840 with the same request: the halves are 1080 and 1920, the loop doubles once to
     * 2, then stops because 540 > 540 fails, so the result is 2. If either dimension is already
     * within the request, the result stays 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. It closes neither stream, so the caller must
     * close both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Adds 0.5 so that a caller truncating the result to int gets the rounded value. For example,
     * 50 dp at density 2.75 gives 137.5 + 0.5 = 138.0.
     */
    public static float dpToPx(Resources resources, float dp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return ((dp * displayMetrics.density) + 0.5f);

    }

    /**
     * Returns the width in pixels of the activity's default display, measured through its window
     * manager.
     */
    public static int getScreenWidth(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;

    }


    /**
     * Below Android 13, both external-storage read and write permissions must be granted. From
     * Android 13 on, only READ_MEDIA_IMAGES is checked, because the storage permissions no longer
     * cover images there.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return ((ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                &&
                (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
        else return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * i indexes the file list of the assets "background" folder. An index out of range throws
     * inside the try and is ignored, which leaves "keyboard_bg_path" already pointing at bg.png.
     */
    public static void setBackgroundFromAssets(Context context, int i) {
        // Removes any gif background, since this method always writes a PNG.
        deleteFilesWithExtension(context, "gif");
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        DisplayMetrics dm = context.getResources()
                .getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        String path = context.getFilesDir().getAbsolutePath();
        Log.w("msg", "Path==" + context.getFilesDir().getAbsolutePath() + "/bg.png");

        File file = new File(path + "/bg.png");

        // The path is committed before decoding starts. If the decode fails, the preference still
        // names bg.png, which may be an older file or missing.
        edit.putString("keyboard_bg_path", context.getFilesDir().getAbsolutePath() + "/bg.png");
        edit.commit();
        Log.w("msg", "setPhoto==");
        colorRed = 255;
        colorGreen = 255;
        colorBlue = 255;
        colorAlpha = 255;
        tintRed = 255;
        FileOutputStream out = null;
        try {
            int targetW = screenWidth;
            // The target height comes from the size_bg_img dimension, not the screen height. So
            // sampling aims at a strip of that height across the full screen width.
            int targetH = (int) context.getResources()
                    .getDimension(R.dimen.size_bg_img);

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The first pass reads only the image bounds into bmOptions, so calculateInSampleSize
            // can work from the real size without loading any pixels.
            bmOptions.inJustDecodeBounds = true;
            String assetName = context.getAssets()
                    .list("background")[i];
            InputStream boundsStream = context.getAssets()
                    .open("background" + "/" + assetName);
            try {
                BitmapFactory.decodeStream(boundsStream, null, bmOptions);
            } finally {
                boundsStream.close();
            }
            bmOptions.inSampleSize = calculateInSampleSize(bmOptions, targetW, targetH);
            bmOptions.inJustDecodeBounds = false;
            // The asset is opened a second time because the bounds pass has already used up the
            // first stream.
            InputStream inputStream = context.getAssets()
                    .open("background" + "/" + assetName);
            Bitmap bitmap;
            try {
                // The Rect receives any padding the image declares. It is passed only because the
                // three-argument decodeStream requires it.
                bitmap = BitmapFactory.decodeStream(inputStream, new Rect(0, 0, 0, 0), bmOptions);
            } finally {
                inputStream.close();
            }
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The relative asset path is stored under "iv_img_bg" and committed only after bg.png
            // has been written.
            edit.putString("iv_img_bg", "background" + "/" + context.getAssets()
                    .list("background")[i]);
            edit.commit();
        } catch (Exception e) {
        } finally {
            try {
                // out is still null if an exception happened before the file was opened. The
                // resulting exception is caught and ignored here.
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * packageName is the package that supplies the background. Resources.getIdentifier returns 0 when "bg"
     * is absent from raw, so that package only has a still drawable.
     */
    public static void setBackgroundFromPackage(Context context, String packageName) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            colorRed = 255;
            colorGreen = 255;
            colorBlue = 255;
            colorAlpha = 255;
            tintRed = 255;
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
            // This throws if packageName is not installed. The outer catch then drops it, and no
            // preference or file is changed.
            Resources res = context.getPackageManager()
                    .getResourcesForApplication("" + packageName);

            // No raw "bg" means a still background. The drawable is decoded with sampling and
            // saved as bg.png, and any gif is removed afterwards.
            if (res.getIdentifier("bg", "raw", "" + packageName) == 0) {
                // Old PNGs are deleted before bg.png is written, so the new file is not removed by
                // this call.
                deleteFilesWithExtension(context, "png");
                String imagePath = context.getFilesDir()
                        .getAbsolutePath() + "/bg.png";
                edit.putString("keyboard_bg_path", imagePath);
                edit.commit();
                String path = context.getFilesDir()
                        .getAbsolutePath();
                File file = new File(path + "/bg.png");
                options.inJustDecodeBounds = true;
                try {
                    int targetW = screenWidth;
                    int targetH = (int)
                            context.getResources()
                                    .getDimension(R.dimen.size_bg_img);

                    // This is the bounds-only pass, because inJustDecodeBounds is true. It fills
                    // options.outWidth and options.outHeight for the sample size calculation.
                    BitmapFactory.decodeResource(res, res.getIdentifier("bg", "drawable", "" + packageName), options);
                    options.inSampleSize = calculateInSampleSize(options, targetW, targetH);
                    options.inJustDecodeBounds = false;
                    res.getIdentifier("bg", "drawable", "" + packageName);

                    bitmap = BitmapFactory.decodeResource(res, res.getIdentifier("bg", "drawable", "" + packageName), options);
                    FileOutputStream bgOut = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bgOut);
                    } finally {
                        bgOut.close();
                    }
                    // Runs only after the PNG is written and closed. A decode or write failure
                    // skips it and is swallowed by the catch below.
                    edit.commit();
                } catch (Exception e) {
                }
                deleteFilesWithExtension(context, "gif");
                return;
            }


            // This is the animated case. Old gifs go first, then the raw gif is copied and its
            // path is committed as "keyboard_bg_path". Old PNGs are then cleared, which cannot
            // touch the new gif. Finally the drawable is copied as bg.png, after that delete so
            // that it survives.
            deleteFilesWithExtension(context, "gif");
            copyRawBackground(context, "bg", res, edit, packageName);
            deleteFilesWithExtension(context, "png");
            copyDrawableBackground(context, "bg", options, res, edit, packageName);

        } catch (Exception e) {
        }
    }

    /**
     * Unpacks zipPath into path. Returns true on success, false on any IOException (including an
     * entry that would land outside path) and null for any other Throwable, so callers must test
     * for all three. Files already written stay on disk when a later entry fails.
     */
    public static Boolean unzip(String zipPath, String path) throws FileNotFoundException {
        int size;
        // The FileInputStream is opened outside the try, so a missing zip is thrown to the caller
        // as FileNotFoundException instead of returning false.
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try {
            byte[] buf = new byte[zipBufferSize];
            // Canonical paths resolve ".." and symbolic links, so each entry is checked against
            // where it would really land.
            String basePath = new File(path, ".").getCanonicalPath();
            // The trailing separator keeps a sibling folder from passing the check. For example,
            // base "/x/ab" must not accept "/x/abc/f".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // The leading folder of each entry name is dropped
                String fileName = entry.getName();
                // indexOf returns -1 when there is no slash, so start becomes 0 and the name is
                // kept whole. For example, "theme/fonts/a.ttf" becomes "fonts/a.ttf", and "theme/"
                // becomes "", which resolves to path itself and is allowed.
                int start = fileName.indexOf("/") + 1;
                fileName = fileName.substring(start);
                File unzipFile = new File(path, fileName);
                String unzipPath = unzipFile.getCanonicalPath();
                if (!unzipPath.equals(basePath) && !unzipPath.startsWith(basePrefix)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                File aFile;
                // For a file entry, its parent folder is created. For a folder entry, the folder
                // itself is created. An existing folder is left as it is.
                if (entry.isDirectory()) {
                    aFile = unzipFile;
                } else {
                    aFile = unzipFile.getParentFile();
                }
                if (!aFile.isDirectory() && !aFile.mkdirs()) {
                    throw new FileNotFoundException("Invalid path: " + aFile.getAbsolutePath());
                }
                if (!entry.isDirectory()) {
                    FileOutputStream fout = new FileOutputStream(unzipFile);
                    try {
                        // read returns -1 at the end of the current entry, not the end of the
                        // archive, so each file receives only its own bytes.
                        while ((size = zin.read(buf)) != -1) {
                            fout.write(buf, 0, size);
                        }
                    } finally {
                        fout.close();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } catch (Throwable e) {
            // Any non-IO failure, including runtime exceptions and errors, becomes null. The
            // finally block still closes the archive stream in every case.
            return null;
        } finally {
            try {
                zin.close();
            } catch (IOException ignored) {
            }
        }

    }
}
