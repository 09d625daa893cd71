package krk.anime.animekeyboard.diy;

import H9.AppConfig;
import L9.BackgroundUtils;
import L9.NetworkUtils;
import L9.PrefsHelper;
import L9.ThemeState;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import krk.anime.animekeyboard.diy.models.AMStaticThemeModel;

/**
 * Theme editor screen. Its preferences, preview views, current bitmap and own instance are kept in
 * static fields, so they outlive a single activity and are shared with other code.
 */
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    public static boolean isExistingTheme;
    public static ImageView keyIconView;
    public static ImageView extraImageView;
    public static AMDiyActivity instance;
    public static ThemeState currentTheme;
    public static Bitmap backgroundBitmap;
    public static ImageView previewImage;
    public TextView bgLabel;
    public String themeSource;
    public TextView keyLabel;
    public TextView fontLabel;
    public TextView soundLabel;
    public TextView effectLabel;
    public TextView colorLabel;
    public Bitmap menuIcon;
    public Bitmap emojiIcon;
    public Bitmap voiceIcon;
    public TextView titleLabel;
    public Bitmap transIcon;
    public Bitmap hideIcon;
    public Bitmap deleteIcon;
    public Bitmap enterIcon;
    public Bitmap spaceIcon;
    public Bitmap shiftIcon;
    public AMStaticThemeModel staticTheme;
    public TextView saveLabel;
    public AThemeSdCard sdCardHelper;
    public String bgPath;
    public SharedPreferences.Editor prefsEditor;
    public Bitmap cachedBitmap;
    public WindowManager windowManager;
    public AMStaticThemeModel staticThemeModel;
    public File dataDir;
    public BitmapDrawable backgroundDrawable;
    public File gifBgFile;
    public TextView counterText;
    public String themePath = "";
    public String themeFolderName = "";


    /**
     * Saves a new theme into its own folder, or re-applies an existing one by source ("diy",
     * "online", "static", "sdcard"). The first bitmap goes to the resize path and the second to
     * the background path; either may be null, and null skips that file. Every exception is
     * swallowed, so a failure part-way leaves the earlier steps in place.
     */
    public void saveTheme(Context context, String themeName, Bitmap bitmap, Bitmap bitmap2) {
        PrefsHelper.putBoolean(context, "isFontExternal", false);
        PrefsHelper.putBoolean(context, "isSoundExternal", false);
        PrefsHelper.putBoolean(context, "isSwipeColorExternal", false);
        if (!isExistingTheme) {
            String handle = AppConfig.getThemesRoot();
            dataDir = new File(handle + themeName + "/");
            if (!dataDir.exists()) {
                // mkdir creates only the last level, so the themes root must already exist.
                dataDir.mkdir();
            }
            savePreference("themeName", themeName);
        } else {
            if (themeSource.equals("diy")) {
                String handle = AppConfig.getThemesRoot();
                dataDir = new File(handle + (new File(themePath).getName()));
                if (!dataDir.exists()) {
                    dataDir.mkdir();
                }
                savePreference("themeName", staticThemeModel.name);
            } else {
                savePreference("themeName", staticTheme.name);
            }
        }
        // Online and static themes share one DIYBackground folder, and both paths name the same
        // DiyBg.jpg there. When both bitmaps are given, the second one's write comes last and is
        // the one that remains.
        String resizePath, backgroundPath;
        if (!isExistingTheme) {
            resizePath = dataDir.getPath() + "/DiyResize.jpg";
            backgroundPath = dataDir.getPath() + "/DiyBg.jpg";
        } else if (themeSource.equals("online") || themeSource.equals("static")) {
            String handle = AppConfig.getDiyRoot();
            if (!new File(handle + "DIYBackground/").exists()) {
                handle = AppConfig.getDiyRoot();
                new File(handle + "DIYBackground/").mkdir();
            }
            handle = AppConfig.getDiyRoot();
            resizePath = new File(handle + "DIYBackground/").getPath() + "/DiyBg.jpg";
            handle = AppConfig.getDiyRoot();
            backgroundPath = new File(handle + "DIYBackground/").getPath() + "/DiyBg.jpg";
        } else {
            resizePath = new File(themePath).getPath() + "/DiyResize.jpg";
            backgroundPath = new File(themePath).getPath() + "/DiyBg.jpg";
        }
        // The background path is stored and committed before any file is written, so it is set
        // even if the writes below fail.
        preferencesEditor.putString("diy_theme_path", backgroundPath);
        preferencesEditor.commit();
        try {
            // Only a new theme gets its own copies of the selected sound, effects and keys.
            if (!isExistingTheme) {
                // Copy the selected sound, effects and keys into the new theme folder
                if (!BackgroundUtils.savedTheme.selectedSountID.equals("") && new File(AppConfig.getSoundsPath(), BackgroundUtils.savedTheme.selectedSountID).exists()) {
                    File source = new File(AppConfig.getSoundsPath(), BackgroundUtils.savedTheme.selectedSountID);
                    File destination = new File(dataDir, source.getName());
                    // The saved theme is pointed at the copy inside the theme folder before the
                    // copy runs.
                    BackgroundUtils.savedTheme.selectedSountID = destination.getAbsolutePath();
                    copyFile(source, destination);
                }
                if (new File(BackgroundUtils.savedTheme.sparkle).exists()) {
                    File source = new File(BackgroundUtils.savedTheme.sparkle);
                    File destination = new File(dataDir, source.getName());
                    BackgroundUtils.savedTheme.sparkle = destination.getAbsolutePath();
                    copyFile(source, destination);
                }
                if (new File(BackgroundUtils.savedTheme.animation).exists()) {
                    File source = new File(BackgroundUtils.savedTheme.animation);
                    File destination = new File(dataDir, source.getName());
                    BackgroundUtils.savedTheme.animation = destination.getAbsolutePath();
                    copyDirectory(source, destination);
                }
                if (new File(BackgroundUtils.savedTheme.falling).exists()) {
                    File source = new File(BackgroundUtils.savedTheme.falling);
                    File destination = new File(dataDir, source.getName());
                    BackgroundUtils.savedTheme.falling = destination.getAbsolutePath();
                    copyFile(source, destination);
                }
                if (new File(BackgroundUtils.savedTheme.effect_path).exists()) {
                    File source = new File(BackgroundUtils.savedTheme.effect_path);
                    File destination = new File(dataDir, source.getName());
                    BackgroundUtils.savedTheme.effect_path = destination.getAbsolutePath();
                    copyDirectory(source, destination);
                }
                if (new File(AppConfig.getEffectsPath(), BackgroundUtils.savedTheme.effect_new_path + ".json").exists()) {
                    File source = new File(AppConfig.getEffectsPath(), BackgroundUtils.savedTheme.effect_new_path + ".json");
                    File newAnimDir = new File(dataDir + "/new_anim/");
                    if (!newAnimDir.exists()) {
                        newAnimDir.mkdirs();
                    }
                    copyFile(source, new File(newAnimDir.getPath(), source.getName()));
                    // Unlike the other entries, this one is stored relative to the theme folder,
                    // not as an absolute path.
                    BackgroundUtils.savedTheme.effect_new_path = "/new_anim/" + source.getName();
                }
                if (new File(AppConfig.getCustomPath() + "opt_img").exists()) {
                    File source = new File(AppConfig.getCustomPath() + "opt_img");
                    copyDirectory(source, new File(dataDir, source.getName()));
                }
                // Chosen key images replace the default drawables. The flag is cleared even when
                // the copy fails, so the next new theme uses the defaults unless keys are picked
                // again.
                if (preferences.getBoolean("key_select", false)) {
                    try {
                        copyDirectory(new File(preferences.getString("keyPath", "")), dataDir);
                    } catch (IOException ignored) {
                    }
                    putPrefBoolean("key_select", false);
                } else {
                    copyDrawableFolders();
                }
            }
            // Each bitmap is encoded fully in memory before its file is opened, so a compress
            // failure leaves no open stream.
            File resizeFile = new File(resizePath), bgFile = new File(backgroundPath);
            if (bitmap != null) {
                try {
                    resizeFile.createNewFile();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    FileOutputStream fos = new FileOutputStream(resizeFile);
                    fos.write(baos.toByteArray());
                    fos.close();
                    scanMediaFile(context, resizeFile.getAbsolutePath());
                } catch (IOException e) {
                    Log.i("TAG", "There was an issue saving the image.");
                }
            }
            if (bitmap2 != null) {
                try {
                    bgFile.createNewFile();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap2.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    FileOutputStream fos = new FileOutputStream(bgFile);
                    fos.write(baos.toByteArray());
                    fos.close();
                    scanMediaFile(context, bgFile.getAbsolutePath());
                } catch (IOException e) {
                    Log.i("TAG", "There was an issue saving the image.");
                }
            }
            // Existing themes return from inside this block, so description.json and the preview
            // copies below are only written for new themes.
            if (isExistingTheme) {
                if (themeSource.equals("static")) {
                    BackgroundUtils.setBackgroundFromAssets(this, 0);
                    putPrefBoolean("onlineThemeSelected", false);
                    putPrefBoolean("DiyActivity.key", false);
                    putPrefBoolean("diy_bg", false);
                    putPrefInt("theme_no", 0);
                    savePreference("folderName", "");
                } else if (themeSource.equals("online")) {
                    BackgroundUtils.setBackgroundFromPackage(this, themeFolderName);
                    putPrefBoolean("key", false);
                    putPrefBoolean("custom_theme", false);
                    savePreference("folderName", themeFolderName);
                    savePreference("onlineTheme", themeFolderName);
                    BackgroundUtils.resourceName = themeFolderName;
                    putPrefBoolean("onlineThemeSelected", true);
                    putPrefBoolean("diy_bg", false);
                } else if (themeSource.equals("diy")) {
                    // A non-GIF background needs only its path. A GIF theme also records its pack,
                    // name and still image.
                    if (!staticThemeModel.itemPath.endsWith(".gif")) {
                        try {
                            Log.w("msg", "itemPath== " + staticThemeModel.itemPath);
                            savePreference("keyboard_bg_path", staticThemeModel.itemPath);
                        } catch (Exception e2) {
                        }
                    } else {
                        savePreference("bg_name", getPreferenceString("gif_name_tmp"));
                        preferencesEditor.putString("folderName", staticThemeModel.packName);
                        preferencesEditor.putBoolean("onlineThemeSelected", true);
                        preferencesEditor.putBoolean("diy_bg", true);
                        savePreference("keyboard_bg_path", staticThemeModel.itemPath);
                        savePreference("keyboardGif_bg_image", staticThemeModel.gif_bg_image);
                    }
                    // folderName, onlineThemeSelected and diy_bg are written again here for every
                    // diy theme, with themeFolderName as the folder.
                    putPrefBoolean("custom_theme", false);
                    putPrefBoolean("DiyActivity.key", true);
                    savePreference("onlineTheme", themeFolderName);
                    savePreference("folderName", themeFolderName);
                    putPrefBoolean("onlineThemeSelected", true);
                    putPrefBoolean("diy_bg", true);
                    loadKeyBitmaps(themePath + "/Key", "");
                    savePreference("ic_menu", themePath + "/Key/ic_menu.png");
                    savePreference("ic_emoji", themePath + "/Key/ic_emoji.png");
                    savePreference("ic_voice", themePath + "/Key/ic_voice.png");
                    savePreference("ic_trans", themePath + "/Key/ic_trans.png");
                    savePreference("ic_keyboard", themePath + "/Key/ic_keyboard.png");
                    putPrefBoolean("menu_color_check", staticThemeModel.menu_color_check_save);
                    putPrefBoolean("menu_color_check_save", staticThemeModel.menu_color_check_save);
                    putPrefInt("menu_color_final", staticThemeModel.menu_color_final);
                    // A diy theme keeps its data in dataDir, resolved above from the file name of
                    // themePath.
                    String resourcesDir = dataDir + "/";
                    String resourcesJson = buildFullThemeJson();
                    try {
                        NetworkUtils.writeJson(resourcesDir, resourcesJson, "resources.json");
                    } catch (Exception e) {
                    }
                    return;
                } else {
                    if (themeSource.equals("sdcard")) {
                        String sdThemePath = AppConfig.getSdCardRoot() + staticTheme.getName();
                        // bg.gif is preferred. When it is absent, bg.webp is assumed without
                        // checking that it exists.
                        String bgExtension = new File(sdThemePath + "/bg.gif").exists() ? "/bg.gif" : "/bg.webp";
                        savePreference("keyboard_bg_path", sdThemePath + bgExtension);
                        putPrefBoolean("custom_theme", true);
                        putPrefBoolean("DiyActivity.key", false);
                        savePreference("onlineTheme", themeFolderName);
                        savePreference("folderName", themeFolderName);
                        putPrefBoolean("onlineThemeSelected", true);
                        putPrefBoolean("diy_bg", false);
                        // Themes that ship a drawable-xhdpi folder have key images under a
                        // locale-specific subfolder.
                        if (new File(themePath + "/drawable-xhdpi").exists()) {
                            loadKeyBitmaps(themePath, NetworkUtils.getLocaleSuffix(getApplicationContext()));
                        } else {
                            loadKeyBitmaps(themePath, "");
                        }
                        savePreference("ic_menu", themePath + "/Top_Icons/ic_menu11.webp");
                        savePreference("ic_emoji", themePath + "/Top_Icons/ic_emoji11.webp");
                        savePreference("ic_voice", themePath + "/Top_Icons/ic_voice11.webp");
                        savePreference("ic_trans", themePath + "/Top_Icons/ic_trans11.webp");
                        savePreference("ic_keyboard", themePath + "/Top_Icons/ic_keyboard11.webp");
                        savePreference("custom_theme_path", themePath);
                    }
                }
                return;
            } else if (preferences.getBoolean("bg_select", false)) {
                try {
                    backgroundDrawable = (BitmapDrawable) previewImage.getDrawable();
                    Bitmap bitmap3 = backgroundDrawable.getBitmap();
                    File previewFile = new File(dataDir.getPath(), "/DiyPreview.jpg");
                    savePreference("keyboard_bg_path", dataDir.getPath() + "/DiyPreview.jpg");
                    FileOutputStream fos = new FileOutputStream(previewFile);
                    bitmap3.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e3) {
                }
            } else if (preferences.getBoolean("gif_select", false)) {
                // A GIF under the DIY root comes with its own small preview and still image. Any
                // other GIF is copied into both preview files, and the still image is rendered
                // separately.
                if (getPreferenceString("keyboard_gif_bigPreview").startsWith(AppConfig.getDiyRoot())) {
                    File bigPreview = new File(dataDir.getPath(), "/DiyPreview.gif");
                    File smallPreview = new File(dataDir.getPath(), "/DiySmallPreview.gif");
                    gifBgFile = new File(dataDir.getPath(), "/DiyGifBg.png");
                    copyFile(new File(getPreferenceString("keyboard_gif_bigPreview")), bigPreview);
                    copyFile(new File(getPreferenceString("keyboard_gif_smallPreview")), smallPreview);
                    copyFile(new File(getPreferenceString("gif_bg_image")), gifBgFile);
                } else {
                    File bigPreview = new File(dataDir.getPath(), "/DiyPreview.gif");
                    File smallGif = new File(dataDir.getPath(), "/DiySmallPreview.gif");
                    gifBgFile = new File(dataDir.getPath(), "/DiyGifBg.png");
                    copyFile(new File(getPreferenceString("keyboard_gif_bigPreview")), bigPreview);
                    copyFile(new File(getPreferenceString("keyboard_gif_bigPreview")), smallGif);
                    saveBitmap(gifBgFile.getPath());
                }
            } else {
                // With no background or GIF chosen, the shared image path is used as the
                // background and copied as the preview.
                try {
                    savePreference("keyboard_bg_path", AppConfig.getImagePath());
                    Bitmap bitmap4 = BitmapFactory.decodeFile(AppConfig.getImagePath());
                    FileOutputStream fos = new FileOutputStream(new File(dataDir.getPath(), "/DiyPreview.jpg"));
                    bitmap4.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e4) {
                }
            }
            try {
                // This is the same folder as dataDir for a new theme, since both are built from
                // the themes root plus themeName.
                String themeDirPath = AppConfig.getThemesRoot() + themeName + "/";
                NetworkUtils.writeJson(themeDirPath, buildThemeJson(themeName), "description.json");
                NetworkUtils.writeJson(themeDirPath, buildPreviewJson(), "resources.json");
            } catch (Exception e5) {
            }
        } catch (Exception e6) {
        }
    }

    @SuppressLint("WrongConstant")
    public void loadThemeImages() {
        final String customPath = AppConfig.getCustomPath();
        File file = new File(customPath);
        String localeSuffix = NetworkUtils.getLocaleSuffix(getApplicationContext());
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                File previewFile = new File(file.getPath(), sdCardHelper.background);
                Picasso.with(instance).load(Uri.fromFile(previewFile)).D().into(previewImage);
                // Kept in a static field for use outside this method. It is null if the file
                // cannot be decoded.
                backgroundBitmap = BitmapFactory.decodeFile(previewFile.getAbsolutePath());

                // The helper's file names are appended directly after "/icons", with no separator
                // added.
                String iconKeyMenu = file.getPath() + "/icons" + sdCardHelper.topMenuUp;
                String iconKeyEmoji = file.getPath() + "/icons" + sdCardHelper.topEmojiUp;
                String iconKeyVoice = file.getPath() + "/icons" + sdCardHelper.topVoiceUp;
                String iconKeyTrans = file.getPath() + "/icons" + sdCardHelper.topTransUp;
                String iconKeyKeyBoard = file.getPath() + "/icons" + sdCardHelper.topHideUp;

                // Each icon is read on its own, so a missing file skips only that icon. The field
                // then keeps whatever value it held before.
                try {
                    menuIcon = BitmapFactory.decodeStream(new FileInputStream(iconKeyMenu));
                } catch (Exception ignored) {
                }
                try {
                    emojiIcon = BitmapFactory.decodeStream(new FileInputStream(iconKeyEmoji));
                } catch (Exception ignored) {
                }
                try {
                    voiceIcon = BitmapFactory.decodeStream(new FileInputStream(iconKeyVoice));
                } catch (Exception ignored) {
                }
                try {
                    transIcon = BitmapFactory.decodeStream(new FileInputStream(iconKeyTrans));
                } catch (Exception ignored) {
                }
                try {
                    hideIcon = BitmapFactory.decodeStream(new FileInputStream(iconKeyKeyBoard));
                } catch (Exception ignored) {
                }

                try {
                    deleteIcon = BitmapFactory.decodeStream(new FileInputStream(file.getPath() + "/icons" + "/kb_delete.png"));
                } catch (Exception ignored) {
                }
                try {
                    enterIcon = BitmapFactory.decodeStream(new FileInputStream(file.getPath() + "/icons" + "/kb_enter.png"));
                } catch (Exception ignored) {
                }
                try {
                    spaceIcon = BitmapFactory.decodeStream(new FileInputStream(file.getPath() + "/icons" + "/kb_space.png"));
                } catch (Exception ignored) {
                }
                try {
                    shiftIcon = BitmapFactory.decodeStream(new FileInputStream(file.getPath() + "/icons" + "/shift_first.png"));
                } catch (Exception ignored) {
                }
                // Key images are looked up under the locale suffix, unlike the top icons.
                String normalKeyUp = file.getPath() + localeSuffix + sdCardHelper.normalKeyUp;
                String normalKeyPress = file.getPath() + localeSuffix + sdCardHelper.normalKeyPress;
                String sideKeyUp = file.getPath() + localeSuffix + sdCardHelper.sideKeyUp;
                String sideKeyPress = file.getPath() + localeSuffix + sdCardHelper.sideKeyPress;
                String spaceKeyUp = file.getPath() + localeSuffix + sdCardHelper.spaceKeyUp;
                String spaceKeyPress = file.getPath() + localeSuffix + sdCardHelper.spaceKeyPress;
                String keyPopup = file.getPath() + localeSuffix + sdCardHelper.keyPopup;
                String suggBg = file.getPath() + localeSuffix + sdCardHelper.sugg_bg;

                // Both steps share one handler, so a failure while applying the key files also
                // skips updating the preview icons.
                try {
                    applyThemeFiles(normalKeyUp, normalKeyPress, sideKeyUp, sideKeyPress, spaceKeyUp, spaceKeyPress, keyPopup, suggBg);
                    setPreviewBitmaps(menuIcon, emojiIcon, voiceIcon, transIcon, hideIcon, deleteIcon, enterIcon, spaceIcon, shiftIcon);
                } catch (Exception e) {
                    String exc = "Exception:";
                    Log.i(exc, e.getMessage());
                }
            }
        }
    }
}
