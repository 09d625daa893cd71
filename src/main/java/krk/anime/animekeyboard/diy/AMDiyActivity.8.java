package krk.anime.animekeyboard.diy;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.android.inputmethod.latin.LatinIME;
import config.AppConfig;
import java.io.File;
import java.util.ArrayList;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMStaticThemeModel;
import anime.animekeyboard.effects.AMEffectController;
import ninepatch.NinePatchHelper;

public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {
    public Bitmap bgBitmap, keyPressedBitmap, backgroundBitmap, sideKeyPressedBitmap, spaceKeyUnpressedBitmap, spaceKeyPressedBitmap, previewBitmap;
    public NinePatchDrawable keyUnpressedPatch, backgroundPatch, spaceKeyUnpressedPatch, keyDrawable, backgroundDrawable, borderPatch;
    public Drawable backgroundDrawable2;
    public AMEffectController effectHelper;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    public static int clickSoundId;
    public static SoundPool soundPool;
    public static boolean soundEnabled;
    public String[] defaultThemeFiles;
    public static AMDiyActivity instance;
    public File dataDir;
    public String cropPath="";
    public boolean themeFilesRequested = false;
    public String backgroundImagePath, fallingPath, bgPath, animationPath, previewPath, backgroundPath;
    public BitmapDrawable bitmapDrawable;

    public static ImageView menuIcon1, menuIcon2, menuIcon3, menuIcon4, enterKeyImage;
    public static ImageView gifSmallPreview, gifBigPreview;
    public static ImageView bannerImage, bannerImage2;
    public static LinearLayout bottomBar2;
    public static RelativeLayout mainPanel;
    public RelativeLayout editModeLayout, viewModeLayout, bottomLayout;
    public ImageView backgroundImage;
    public TextView
            counterText,
            keyLabel6,
            captionText,
            keyLabel1,
            keyLabel3,
            keyLabel8,
            descriptionTextView,
            alphaLabel,
            hintView,
            keyLabel27,
            headerView,
            bgTitle,
            footerText,
            headerText2,
            hintText,
            descriptionText,
            keyLabel13,
            keyLabel14,
            captionView,
            bgLabel,
            blurLabel,
            buttonLabel,
            keyLabel5,
            buttonText,
            countTextView,
            footerView,
            keyLabel10,
            hintTextView,
            hintLabel;
    public static Drawable barDrawable;
    public AMMovableFloatingActionButton fabMain, fabSecondary;
    public AMStaticThemeModel staticThemeModel;
    public File workFile;
    public Display display2;

    /**
     * Switches back to view mode. It undoes the panel changes made when applyBackgroundPaths opens
     * the editor.
     */
    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void closeEditor() {
        mainPanel.setVisibility(View.GONE);
        fabMain.setVisibility(View.VISIBLE);
        editModeLayout.setVisibility(View.INVISIBLE);
        viewModeLayout.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.GONE);
    }

    // Copies the default themes when the data folder is missing or empty
    public void ensureFilesLoaded() {
        themeFilesRequested = true;
        File file = new File(AppConfig.getDataDir());
        if (!file.exists()) {
            // mkdir creates only the last folder, so the parent folders must already exist.
            file.mkdir();
            new CopyDefaultThemesTask().execute();
        }
        else
        {
            File[] files=file.listFiles();
            // listFiles returns null when the path is not a readable folder. That case is treated
            // like an empty folder and triggers the copy.
            if (files==null||files.length==0) {
                new CopyDefaultThemesTask().execute();
            }
            else
            {
                loadThemeImages();
            }

        }
    }

    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void applyThemeFiles(final String keyUnpressedPath,
                                final String keyPressedPath,
                                final String sideKeyUnpressedPath,
                                final String sideKeyPressedPath,
                                final String spaceKeyUnpressedPath,
                                final String spaceKeyPressedPath,
                                final String popupBgPath,
                                final String topBgPath) {
        this.animationPath = keyUnpressedPath;
        this.backgroundImagePath = keyPressedPath;
        this.previewPath = sideKeyUnpressedPath;
        this.fallingPath = sideKeyPressedPath;
        this.backgroundPath = spaceKeyUnpressedPath;
        this.bgPath = spaceKeyPressedPath;
        // The work runs 200 ms later on the calling thread's looper, so the fields set above are
        // already in place when it runs. Only the key-unpressed file is checked; the other paths
        // are decoded as given, and a failed decode leaves that bitmap null.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                File file = new File(keyUnpressedPath);
                if (file.exists()) {
                    previewBitmap = BitmapFactory.decodeFile(keyUnpressedPath);
                    keyPressedBitmap = BitmapFactory.decodeFile(keyPressedPath);
                    backgroundBitmap = BitmapFactory.decodeFile(sideKeyUnpressedPath);
                    sideKeyPressedBitmap = BitmapFactory.decodeFile(sideKeyPressedPath);
                    // backgroundPath was just set to spaceKeyUnpressedPath, so this decodes the
                    // unpressed space-key image.
                    spaceKeyUnpressedBitmap = BitmapFactory.decodeFile(backgroundPath);
                    spaceKeyPressedBitmap = BitmapFactory.decodeFile(spaceKeyPressedPath);
                    Bitmap shapeBitmap = BitmapFactory.decodeFile(popupBgPath);
                    Bitmap extraBitmap = BitmapFactory.decodeFile(topBgPath);
                    try {
                        // Nine-patch drawables are built only when the key-unpressed file has the
                        // ".9.png" suffix. Other names, or any exception while building, fall back
                        // to plain thumbnails.
                        if (keyUnpressedPath.endsWith(".9.png")) {
                            keyUnpressedPatch = NinePatchHelper.createNinePatch(getResources(), previewBitmap, "key_unpresed.9.png");
                            backgroundDrawable = NinePatchHelper.createNinePatch(getResources(), keyPressedBitmap, "key_presed.9.png");
                            backgroundPatch = NinePatchHelper.createNinePatch(getResources(), backgroundBitmap, "sidekey_unpresed.9.png");
                            keyDrawable = NinePatchHelper.createNinePatch(getResources(), sideKeyPressedBitmap, "sidekey_presed.9.png");
                            spaceKeyUnpressedPatch = NinePatchHelper.createNinePatch(getResources(), spaceKeyUnpressedBitmap, "spacekey_unpresed.9.png");
                            borderPatch = NinePatchHelper.createNinePatch(getResources(), spaceKeyPressedBitmap, "spacekey_presed.9.png");
                            barDrawable = NinePatchHelper.createNinePatch(AMDiyActivity.this.getResources(), shapeBitmap, "popup_bg.9.png");
                            backgroundDrawable2 = NinePatchHelper.createNinePatch(AMDiyActivity.this.getResources(), extraBitmap, "top_bg.9.png");
                            // Only the unpressed key, side-key and space-key patches go to the
                            // preview. The pressed patches, popup and top drawables are kept in
                            // fields for later use.
                            applyPreviewDrawables(keyUnpressedPatch, backgroundPatch, spaceKeyUnpressedPatch);
                            // The old background is cleared so the top image is not drawn over it.
                            backgroundImage.setBackground(null);
                            backgroundImage.setImageDrawable(backgroundDrawable2);
                        }
                        else
                        {
                            loadThumbnails(AMDiyActivity.this, keyUnpressedPath, sideKeyUnpressedPath, backgroundPath, popupBgPath, topBgPath);
                        }
                    }
                    catch (Exception e) {
                        loadThumbnails(AMDiyActivity.this, keyUnpressedPath, sideKeyUnpressedPath, backgroundPath, popupBgPath, topBgPath);
                    }
                }
            }
        }, 200);
    }

    /**
     * Every listed view must be bound before this is called. The four image views are tinted with
     * the same colour so the icons match the text.
     */
    public final void setAllTextColor(int color) {
        counterText.setTextColor(color);
        keyLabel6.setTextColor(color);
        captionText.setTextColor(color);
        keyLabel1.setTextColor(color);
        keyLabel3.setTextColor(color);
        keyLabel8.setTextColor(color);
        descriptionTextView.setTextColor(color);
        alphaLabel.setTextColor(color);
        hintView.setTextColor(color);
        keyLabel27.setTextColor(color);
        headerView.setTextColor(color);
        bgTitle.setTextColor(color);
        footerText.setTextColor(color);
        headerText2.setTextColor(color);
        hintText.setTextColor(color);
        descriptionText.setTextColor(color);
        keyLabel13.setTextColor(color);
        keyLabel14.setTextColor(color);
        captionView.setTextColor(color);
        bgLabel.setTextColor(color);
        blurLabel.setTextColor(color);
        buttonLabel.setTextColor(color);
        keyLabel5.setTextColor(color);
        buttonText.setTextColor(color);
        countTextView.setTextColor(color);
        footerView.setTextColor(color);
        keyLabel10.setTextColor(color);
        hintTextView.setTextColor(color);
        hintLabel.setTextColor(color);
        bannerImage.setColorFilter(color);
        bannerImage2.setColorFilter(color);
        gifSmallPreview.setColorFilter(color);
        gifBigPreview.setColorFilter(color);
    }

    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void applyBackgroundPaths(final Context context,
                                     final String keyPath,
                                     final String keyUnpressedPath,
                                     final String keyPressedPath,
                                     final String sideKeyUnpressedPath,
                                     final String sideKeyPressedPath,
                                     final String spaceKeyUnpressedPath,
                                     final String spaceKeyPressedPath,
                                     final String popupBgPath,
                                     final String topBgPath) {
        this.animationPath = keyUnpressedPath;
        this.backgroundImagePath = keyPressedPath;
        this.previewPath = sideKeyUnpressedPath;
        this.fallingPath = sideKeyPressedPath;
        this.backgroundPath = spaceKeyUnpressedPath;
        this.bgPath = spaceKeyPressedPath;
        // The edit panel is switched in only when it is hidden, so repeated calls while editing
        // leave the layout alone.
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.editorOpen = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editModeLayout.setVisibility(View.VISIBLE);
            viewModeLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar) {
                bottomBar2.setVisibility(View.VISIBLE);
            } else {
                bottomBar2.setVisibility(View.GONE);
            }
        }
        // commit() writes synchronously, so keyPath is stored before the delayed decode starts.
        preferencesEditor.putString("keyPath", keyPath);
        preferencesEditor.commit();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                File file = new File(keyUnpressedPath);
                if (file.exists()) {
                    previewBitmap = BitmapFactory.decodeFile(keyUnpressedPath);
                    keyPressedBitmap = BitmapFactory.decodeFile(keyPressedPath);
                    backgroundBitmap = BitmapFactory.decodeFile(sideKeyUnpressedPath);
                    sideKeyPressedBitmap = BitmapFactory.decodeFile(sideKeyPressedPath);
                    spaceKeyUnpressedBitmap = BitmapFactory.decodeFile(spaceKeyUnpressedPath);
                    spaceKeyPressedBitmap = BitmapFactory.decodeFile(spaceKeyPressedPath);
                    Bitmap shapeBitmap = BitmapFactory.decodeFile(popupBgPath);
                    Bitmap extraBitmap = BitmapFactory.decodeFile(topBgPath);
                    try {
                        if (keyUnpressedPath.endsWith(".9.png")) {
                            keyUnpressedPatch = NinePatchHelper.createNinePatch(getResources(), previewBitmap, "key_unpresed.9.png");
                            backgroundDrawable = NinePatchHelper.createNinePatch(getResources(), keyPressedBitmap, "key_presed.9.png");
                            backgroundPatch = NinePatchHelper.createNinePatch(getResources(), backgroundBitmap, "sidekey_unpresed.9.png");
                            keyDrawable = NinePatchHelper.createNinePatch(getResources(), sideKeyPressedBitmap, "sidekey_presed.9.png");
                            spaceKeyUnpressedPatch = NinePatchHelper.createNinePatch(getResources(), spaceKeyUnpressedBitmap, "spacekey_unpresed.9.png");
                            borderPatch = NinePatchHelper.createNinePatch(getResources(), spaceKeyPressedBitmap, "spacekey_presed.9.png");
                            barDrawable = NinePatchHelper.createNinePatch(AMDiyActivity.this.getResources(), shapeBitmap, "popup_bg.9.png");
                            backgroundDrawable2 = NinePatchHelper.createNinePatch(AMDiyActivity.this.getResources(), extraBitmap, "top_bg.9.png");
                            applyPreviewDrawables(keyUnpressedPatch, backgroundPatch, spaceKeyUnpressedPatch);
                            backgroundImage.setBackground(null);
                            backgroundImage.setImageDrawable(backgroundDrawable2);
                        } else {
                            loadThumbnails(context, keyUnpressedPath, sideKeyUnpressedPath, spaceKeyUnpressedPath, popupBgPath, topBgPath);
                        }
                    } catch (Exception e) {
                        loadThumbnails(context, keyUnpressedPath, sideKeyUnpressedPath, spaceKeyUnpressedPath, popupBgPath, topBgPath);
                    }
                }
                // This runs even when the key-unpressed file is missing, so the background is
                // reapplied on every call.
                applyBackground();
            }
        }, 200);
        Log.w("msg", "bg_temp1==");
    }

    public final void playClickSound() {
        // A sound id of 0 means nothing is loaded, so no sound plays until both the pool and the
        // id are set.
        if (soundPool != null && clickSoundId != 0) {
            if (soundEnabled) {
                // The stored volume defaults to 0.3 and is used for both channels. It plays once
                // at priority 1 and normal speed.
                float volume = preferences.getFloat(getResources().getString(2131886752), 0.3F);
                soundPool.play(clickSoundId, volume, volume, 1, 0, 1.0F);
            }
        }
    }

    public void setKeyBitmaps(Bitmap menuIcon1Bitmap,
                              Bitmap menuIcon2Bitmap,
                              Bitmap menuIcon3Bitmap,
                              Bitmap menuIcon4Bitmap,
                              Bitmap enterKeyBitmap,
                              Bitmap bannerBitmap,
                              Bitmap gifBigBitmap,
                              Bitmap gifSmallBitmap,
                              Bitmap banner2Bitmap) {
        // Backgrounds are cleared first so the new bitmaps are not layered over old key art. The
        // enter key's image is cleared as well, in case its own set below fails.
        menuIcon2.setBackground(null);
        menuIcon3.setBackground(null);
        menuIcon4.setBackground(null);
        menuIcon1.setBackground(null);
        enterKeyImage.setBackground(null);
        enterKeyImage.setImageBitmap(null);
        // Each icon is set on its own, so a failure on one falls back to its bundled resource
        // without affecting the others.
        try {
            menuIcon1.setImageBitmap(menuIcon1Bitmap);
        } catch (Exception exception) {
            menuIcon1.setImageResource(2131231261);
        }
        try {
            menuIcon2.setImageBitmap(menuIcon2Bitmap);
        } catch (Exception exception) {
            menuIcon2.setImageResource(2131231158);
        }
        try {
            menuIcon3.setImageBitmap(menuIcon3Bitmap);
        } catch (Exception exception) {
            menuIcon3.setImageResource(2131231297);
        }
        try {
            menuIcon4.setImageBitmap(menuIcon4Bitmap);
        } catch (Exception exception) {
            menuIcon4.setImageResource(2131231296);
        }
        try {
            enterKeyImage.setImageBitmap(enterKeyBitmap);
        } catch (Exception exception) {
            enterKeyImage.setImageResource(2131231262);
        }
        // These four share one try block. If one throws, the rest are skipped and the error is
        // dropped, with no fallback image.
        try {
            bannerImage.setImageBitmap(bannerBitmap);
            gifBigPreview.setImageBitmap(gifBigBitmap);
            gifSmallPreview.setImageBitmap(gifSmallBitmap);
            bannerImage2.setImageBitmap(banner2Bitmap);
        } catch (Exception exception) {
        }
    }

    /**
     * This covers fewer views than setAllTextColor; keyLabel10, hintTextView and hintLabel keep
     * their typeface.
     */
    public void setAllTypeface(Typeface typeface) {
        counterText.setTypeface(typeface);
        keyLabel6.setTypeface(typeface);
        captionText.setTypeface(typeface);
        keyLabel1.setTypeface(typeface);
        keyLabel3.setTypeface(typeface);
        keyLabel8.setTypeface(typeface);
        descriptionTextView.setTypeface(typeface);
        alphaLabel.setTypeface(typeface);
        hintView.setTypeface(typeface);
        keyLabel27.setTypeface(typeface);
        headerView.setTypeface(typeface);
        bgTitle.setTypeface(typeface);
        footerText.setTypeface(typeface);
        headerText2.setTypeface(typeface);
        hintText.setTypeface(typeface);
        descriptionText.setTypeface(typeface);
        keyLabel13.setTypeface(typeface);
        keyLabel14.setTypeface(typeface);
        captionView.setTypeface(typeface);
        bgLabel.setTypeface(typeface);
        blurLabel.setTypeface(typeface);
        buttonLabel.setTypeface(typeface);
        keyLabel5.setTypeface(typeface);
        buttonText.setTypeface(typeface);
        countTextView.setTypeface(typeface);
        footerView.setTypeface(typeface);
    }

    /**
     * Builds the six colour and blur option rows, all of type "from_bg". The list is filled before
     * the adapter is told to refresh.
     */
    public void loadCustomBgList() {
        ArrayList<AMCustomBgTitle> list = new ArrayList<>();

        list.add(new AMCustomBgTitle("TEXT COLOR","from_bg"));
        list.add(new AMCustomBgTitle("MENU COLOR","from_bg"));
        list.add(new AMCustomBgTitle("BG COLOR","from_bg"));
        list.add(new AMCustomBgTitle("HINT COLOR","from_bg"));
        list.add(new AMCustomBgTitle("POPUP COLOR","from_bg"));
        list.add(new AMCustomBgTitle("BLUR","from_bg"));

           populateCustomBgs(list);
        // The refresh is posted through the static instance, so that instance must be set before
        // this is called.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPagerAdapter().notifyDataSetChanged();
            }
        });

    }

    /**
     * The system stores the default keyboard as a flattened component name. It is compared with
     * this app's LatinIME by package and class.
     */
    public boolean isDefaultInputMethod() {
        ComponentName myIme = new ComponentName(this, LatinIME.class);
        String defaultIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return myIme.equals(ComponentName.unflattenFromString(defaultIme));
    }


}
