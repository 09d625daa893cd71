package krk.anime.animekeyboard;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

/**
 * The older flow's shared state: the keyboard look (photo, colours, transparency, font), words and
 * languages, the photo reminder alarm and paths. Persisted values live in the prefs file PREFS_NAME
 * and are read back by loadPreferences.
 */
public class AppConstants {
    public static final String PREFS_NAME = "mypreference";
    /** True where SharedPreferences.apply and AsyncTask.executeOnExecutor exist. */
    public static boolean isAtLeastHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static boolean isPermissionGranted, hasEmojiSupport, keyboardOpened, selectedAll, english_dict_loaded,
            isStaticTheme, isExternalTheme, forceReset, searchActive;
    public static String currentFolder, storagePath, THEME_DIR_PATH;
    public static int themeNumber, lastThemePos, langChangeFlag, pendingReset;

    public static List<String> english = new ArrayList<>(), userWords = new ArrayList<>(), languageList = new ArrayList<>();
    public static int selectedLanguageIndex;

    public static boolean isPhotoSet, isLandscapePhotoSet, portraitBgColorChanged, landscapeBgColorChanged, isColorCodeChanged;
    public static int textColor = Color.WHITE, hintColorCode = Color.WHITE, defaultBgColor = Color.BLACK,
            portraitBgColorId, landscapeBgColorId, keyTransparency = 255, topBgTransparency = 255, currentFontStyle;
    /** Index 0 ("Default") is rob.ttf; the others are the font assets of the font list, in its order. */
    public static final String[] fontAssetPaths = new String[33];
    public static int screenWidth, screenHeight, minWindowHeight, maxWindowHeight, portraitImageHeight = -1, landscapeImageHeight = -1;

    /** The photo reminder: first due notificationDelay after the photo is set, at notificationHour:Minute:Second, then daily. */
    public static final long notificationDelay = 7 * AlarmManager.INTERVAL_DAY, repeatInterval = 5 * 60 * 1000L;
    public static final int notificationHour = 20, notificationMinute = 0, notificationSecond = 0,
            keyboardNotificationId = 1001, photoNotificationId = 1002;
    public static boolean notificationEnabled, photoNotificationEnabled, fiveMinuteMode, notificationShown;
    public static long alarmBaseTime, nextNotificationTime;
    public static Timer timer = new Timer();

    static {
        fontAssetPaths[0] = "rob.ttf";
        for (int i = 1; i < fontAssetPaths.length; i++) fontAssetPaths[i] = "fonts/font" + i + ".ttf";
    }

    /** Reads the persisted state back into the fields. */
    public static void loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        storagePath = context.getFilesDir().getAbsolutePath();
        currentFolder = prefs.getString("sdpath", storagePath + "/.EmojiKeyboard/");
        THEME_DIR_PATH = currentFolder + "Themes";
        isPermissionGranted = prefs.getBoolean("isPermissionGranted", false);
        hasEmojiSupport = prefs.getBoolean("emojisupport", false);
        selectedAll = prefs.getBoolean("isSelectedAll", false);
        isStaticTheme = prefs.getBoolean("staticTheme", false);
        isExternalTheme = prefs.getBoolean("onlineThemeSelected", false);
        themeNumber = prefs.getInt("theme_no", 0);
        lastThemePos = prefs.getInt("tmpPos", 0);
        langChangeFlag = prefs.getInt("flg_lang_change", 0);
        String languages = prefs.getString("languages", "");
        languageList = new ArrayList<>(languages.isEmpty() ? new ArrayList<String>() : Arrays.asList(languages.split(",")));
        selectedLanguageIndex = prefs.getInt("selectedLanguageIndex", 0);
        isPhotoSet = prefs.getBoolean("isPhotoSet", false);
        isLandscapePhotoSet = prefs.getBoolean("isLandScapePhotoSet", false);
        portraitBgColorChanged = prefs.getBoolean("ispotraitbgcolorchange", false);
        landscapeBgColorChanged = prefs.getBoolean("islandscapebgcolorchange", false);
        isColorCodeChanged = prefs.getBoolean("isColorCodeChange", false);
        textColor = prefs.getInt("textColorCode", Color.WHITE);
        hintColorCode = prefs.getInt("hintColorCode", textColor);
        defaultBgColor = prefs.getInt("defaultBgColor", Color.BLACK);
        portraitBgColorId = prefs.getInt("backgroundColorsetid", 0);
        landscapeBgColorId = prefs.getInt("backgroundColorsetidLand", 0);
        keyTransparency = prefs.getInt("KeyTrans", 255);
        topBgTransparency = prefs.getInt("transparentTopbg", 255);
        currentFontStyle = prefs.getInt("CurrFontStyle", 0);
        fiveMinuteMode = prefs.getBoolean("fiveMinNoti", false);
        alarmBaseTime = prefs.getLong("CurrentMiliSeconds", 0);
        notificationEnabled = alarmBaseTime != 0;
        photoNotificationEnabled = isPhotoSet || isLandscapePhotoSet;
    }

    public static void saveLanguages(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("languages", TextUtils.join(",", languageList)).apply();
    }

    /** Writes the selected theme's image (an asset, or a file for a downloaded theme) as the keyboard image; 0 portrait, 1 landscape. */
    public static void saveKeyboardImage(Context context, int orientation) {
        String theme = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("selectedTheme", "0kitty1/kitty1 1.png");
        File image = new File(context.getFilesDir(), orientation == 0 ? "keyboard_image.png" : "keyboard_image_land.png");
        try (InputStream in = theme.startsWith("/") ? new FileInputStream(theme) : context.getAssets().open(theme)) {
            FileUtils.copyInputStreamToFile(in, image);
        } catch (IOException ignored) {
        }
    }

    /** Drops the portrait photo, so the keyboard shows the theme again. */
    public static void resetPortraitBackground(Context context) {
        new File(context.getFilesDir(), "keyboard_image.png").delete();
    }

    public static void resetLandscapeBackground(Context context) {
        new File(context.getFilesDir(), "keyboard_image_land.png").delete();
    }

    public static void resetBothBackgrounds(Context context) {
        resetPortraitBackground(context);
        resetLandscapeBackground(context);
    }

    /** The file path of a picked image from the media store; throws when it has none. */
    public static String getImagePath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0)).getPath();
        }
    }

    /** Copies the picked image into the cache and returns that file's path. */
    public static String getImagePathFallback(Context context, Uri uri) throws IOException {
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            FileUtils.copyInputStreamToFile(in, file);
        }
        return file.getPath();
    }

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight (1 while the screen size is unknown). */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) sampleSize *= 2;
        return sampleSize;
    }
}
