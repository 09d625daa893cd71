package krk.anime.animekeyboard.diy;

import app.prefs.SettingsPrefs;

import app.background.PrefsHelper;
import app.background.BackgroundUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.custom_views.AMMySimAnimView;
import krk.anime.animekeyboard.custom_views.AMMySnowLayout;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;
import krk.anime.animekeyboard.diy.models.AMStaticThemeModel;
import krk.anime.animekeyboard.diy.models.AMThemeSaveTmpModel;
import anime.animekeyboard.effects.TapEffectView;
import org.json.JSONObject;

/**
 * Theme editor screen. Many views and the preference handles are static, so every instance shares
 * them, and they are only valid after initThemeEditor has run.
 */
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {
    public static TextView hintPreviewText;
    public static LinearLayout bottomBar2;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    public static LayoutInflater layoutInflater;
    public static RecyclerView recyclerList;
    public static boolean put_pref;
    public static ViewPager2 pager2;
    public static RelativeLayout mainPanel;
    public static RelativeLayout previewLayoutOne;
    public static DiscreteScrollView carousel;
    public static ImageView sparkleImage;
    public static int screenWidth = 780;
    public static int screenHeight = 1080;
    public static ImageView keyIconView10, keyIconView11, keyIconView12, keyIconView13,
            keyIconView14, keyIconView15, keyIconView19,
            keyIconView20, keyIconView21, keyIconView22, keyIconView24, keyIconView25,
            keyIconView26, keyIconView27, keyPreviewImage1, keyPreviewImage2, keyPreviewImage3,
            keyPreviewImage4, keyPreviewImage5, keyPreviewImage6, keyPreviewImage7, keyPreviewImage8,
            keyPreviewImage9, keyPreviewImage10, emojiImage, emojiImage2, backgroundGifImage,
            extraImage1, extraImage2, extraImage3, extraImage4, extraImage5, extraImage6;
    public String themeSource;
    public boolean menuColorApplied;
    public int menuColor;
    public TextView keyLabel10;
    public DisplayMetrics displayMetrics;
    public TextView captionView, headerView, footerView, hintTextView, countTextView;
    public TextView hintView, captionText;
    public Bitmap backgroundBitmap, keyBackgroundBitmap, overlayBitmap;
    public ImageView bgImage;
    public AMMovableFloatingActionButton fabMain;
    public AMMovableFloatingActionButton fabSecondary;
    public RelativeLayout editorControlsLayout;
    public RelativeLayout previewControlsLayout;
    public NinePatchDrawable themeNinePatch, keyNinePatch, previewNinePatch;
    public boolean textShadowEnabled;
    public float textShadowValue;
    public WindowManager windowManager;
    public AMKeyboardThemeResources themeResources;
    public AThemeSdCard sdCardHelper;
    public String themeName;
    public String themePath;
    public String keyPath;
    public String animationPath;
    public AMMySnowLayout snowLayout;
    public TapEffectView tapEffectView;
    public RelativeLayout effectTouchLayout;
    public AMMySimAnimView simAnimView;
    public Bitmap previewBitmap;
    public Bitmap sourceBitmap, scaledBitmap, blurredBitmap, croppedBitmap, tempBitmap;
    public SensorManager sensorManager;
    public DiyPagerAdapter pagerAdapter;
    public AssetManager assetManager;
    public AMStaticThemeModel staticThemeModel;
    public Display display;
    public int keyHeightDp = 100;
    public Boolean fromKeyboard = Boolean.FALSE;

    /**
     * Maps each tab to a pager page. With all tabs shown, the page order is key 0, bg 1, top 2,
     * font 3, fx 4, level 5, pop 6. In edit mode (put_pref) key and bg are hidden and each
     * remaining index is two lower, so top becomes 0 and pop becomes 4. Keep both sets of numbers
     * in step with the adapter's page order.
     */
    public final void bindTabClicks() {
        ImageView keyTab = (ImageView) findViewById(R.id.diy_tab_key);
        ImageView bgTab = (ImageView) findViewById(R.id.diy_tab_bg);
        ImageView topTab = (ImageView) findViewById(R.id.diy_tab_top);
        ImageView fontTab = (ImageView) findViewById(R.id.diy_tab_font);
        ImageView fxTab = (ImageView) findViewById(R.id.diy_tab_fx);
        ImageView popTab = (ImageView) findViewById(R.id.diy_tab_pop);
        ImageView levelTab = (ImageView) findViewById(R.id.diy_tab_level);

        // When editing an existing theme the key and background pages are hidden,
        // so the remaining pages move two positions down.
        if (put_pref) {
            keyTab.setVisibility(View.GONE);
            bgTab.setVisibility(View.GONE);
            selectTab(R.id.diy_tab_top);
        } else {
            keyTab.setVisibility(View.VISIBLE);
            bgTab.setVisibility(View.VISIBLE);
            selectTab(R.id.diy_tab_key);

        }
        keyTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    // Only reachable when put_pref is false, because the key tab is hidden
                    // otherwise, so page 0 is always the key page here.
                    pager2.setCurrentItem(0);

            }
        });
        bgTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pager2.setCurrentItem(1);

            }
        });
        topTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (put_pref) {
                    pager2.setCurrentItem(0);
                } else {
                    pager2.setCurrentItem(2);
                }

            }
        });
        fontTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (put_pref) {
                    pager2.setCurrentItem(1);
                } else {
                    pager2.setCurrentItem(3);
                }

            }
        });
        fxTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (put_pref) {
                    pager2.setCurrentItem(2);
                } else {
                    pager2.setCurrentItem(4);
                }

            }
        });
        popTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pop comes after level in the page order, so it takes the higher index: 6, or 4
                // in edit mode.
                if (put_pref) {
                    pager2.setCurrentItem(4);
                } else {
                    pager2.setCurrentItem(6);
                }
            }

        });
        levelTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (put_pref) {
                    pager2.setCurrentItem(3);
                } else {
                    pager2.setCurrentItem(5);
                }
            }

        });
    }

    /**
     * Marks exactly one tab as selected. An id that is not in the list leaves all seven
     * unselected. The loop bound of 7 must match the length of ids.
     */
    public void selectTab(int i) {
        int[] ids = {R.id.diy_tab_key, R.id.diy_tab_bg, R.id.diy_tab_top, R.id.diy_tab_font, R.id.diy_tab_fx, R.id.diy_tab_pop, R.id.diy_tab_level};
        for (int i2 = 0; i2 < 7; i2++) {
            if (i == ids[i2]) {
                findViewById(ids[i2]).setSelected(true);
            } else {
                findViewById(ids[i2]).setSelected(false);
            }
        }
    }

    /**
     * Sets up the editor either for an existing theme (put_pref) or for a new one. Must run before
     * any other method here, since they read preferences and the views that this sets up.
     */
    public void initThemeEditor() {
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        keyLabel10.setText("?123");
        carousel.setItemTransitionTimeMillis(50);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        manager.l3(false);
        manager.n3(false);
        recyclerList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        recyclerList.setLayoutManager(manager);
        recyclerList.setNestedScrollingEnabled(false);
        layoutInflater = getLayoutInflater();
        hintPreviewText.setText("  \" Hell \"  |  " + "Hello" + "  |  " + "Help" + " ");
        // Clears the temporary background and key names on every entry, so no selection carries
        // over from an earlier session.
        savePreference("bg_name_tmp", "");
        savePreference("key_name_tmp", "");
        // A missing extra counts as edit mode, because the default is true.
        put_pref = getIntent().getBooleanExtra("thmeEdit", true);
        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e3) {
            fromKeyboard = Boolean.FALSE;
        }
        // Copies the volume stored under the literal key to the key named in resources, using 0.3
        // when none is stored yet.
        preferences.edit().putFloat(getResources().getString(R.string.pref_keypress_sound_volume), preferences.getFloat("pref_keypress_sound_volume", 0.3f)).commit();
        putPrefBoolean("key_select", false);
        if (put_pref) {
            themeSource = getIntent().getStringExtra("fromTheme");
        } else {
            // New theme: read the default theme description from storage
            try {
                File file = new File(AppConfig.getThemeDirectory());
                File themeFile = new File(file.getPath() + AppConfig.themeFileName);
                FileInputStream fis = new FileInputStream(themeFile);
                FileChannel fc = fis.getChannel();
                MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String data = Charset.defaultCharset().decode(byteBuffer).toString();
                fis.close();
                JSONObject obj = new JSONObject(data);
                Gson gson = new Gson();
                sdCardHelper = gson.fromJson(obj.toString(), AThemeSdCard.class);
            } catch (Exception e3) {
                Log.v("asd", e3.getMessage());
            }
            themeSource = "new";
            // The static fields take the default theme's transparency values: KeyTrans goes into
            // tintGreen, TopTrans into tintBlue. Lines further down pass these two into
            // setKeyAlpha and setBackgroundAlpha.
            BackgroundUtils.tintGreen = sdCardHelper.KeyTrans;
            BackgroundUtils.tintBlue = sdCardHelper.TopTrans;
            BackgroundUtils.tintAlpha = sdCardHelper.SparkleTrans;
            BackgroundUtils.shadowRed = sdCardHelper.AnimationTrans;
            BackgroundUtils.shadowAlpha = sdCardHelper.FallingTrans;
            int suggestionTextSize = (int) getResources().getDimension(R.dimen.suggestionsTextSize);
            // getDimension returns pixels, so this field receives the suggestion text size in
            // pixels.
            BackgroundUtils.keyHeightDp = suggestionTextSize;
            putPrefInt("sparkle_trans_tmp", BackgroundUtils.tintAlpha);
            putPrefInt("animation_trans_tmp", BackgroundUtils.shadowRed);
            putPrefInt("falling_trans_tmp", BackgroundUtils.shadowAlpha);
            PrefsHelper.putInt(getApplicationContext(), "suggetiontextsize", suggestionTextSize);
        }
        resetTextSizes();
        if (put_pref) {
            // Edit mode: every value comes from themeResources, which must already be loaded and
            // non-null at this point.
            menuColorApplied = themeResources.isMenuColorApply;
            textShadowEnabled = themeResources.is_text_shadow;
            menuColor = themeResources.topbar.topbarFunctionsColor;
            textShadowValue = themeResources.text_shadow_value;
            BackgroundUtils.tintGreen = themeResources.KeyTrans;
            BackgroundUtils.tintBlue = themeResources.TopTrans;
            putPrefBoolean("is_edit_mode", true);
            savePreference("sound_path_tmp", themeResources.selectedSountID);
            savePreference("sparkle_path_tmp", themeResources.sparkle_path);
            savePreference("animation_path_tmp", themeResources.animation_path);
            savePreference("falling_path_tmp", themeResources.falling_path);
            putPrefInt("effect_pos_tmp", themeResources.effect_pos);
            putPrefBoolean("effect_on_tmp", themeResources.is_effect_on);
            savePreference("effect_path_tmp", themeResources.effect_path);
            putPrefBoolean("menu_color_check", themeResources.isMenuColorApply);
            putPrefInt("sparkle_trans_tmp", themeResources.SparkleTrans);
            putPrefInt("animation_trans_tmp", themeResources.AnimationTrans);
            putPrefInt("falling_trans_tmp", themeResources.FallingTrans);
            savePreference("font_path_tmp", themeResources.font_file);
            putPrefFloat("shadow_progress", themeResources.text_shadow_value);
            putPrefBoolean(getResources().getString(R.string.pref_show_popup_on_keypress_key), themeResources.prevEnable);
            putPrefInt("ColorCode", this.themeResources.keyLabel.normal.getDefaultColor());
            putPrefBoolean("color_select", false);
            sparkleImage.setAlpha(themeResources.SparkleTrans);
            showAnimationWithAlpha(themeResources.animation_path, themeResources.AnimationTrans);
            snowLayout.setAlpha(themeResources.FallingTrans);
            setKeyAlpha(themeResources.KeyTrans);
            setBackgroundAlpha(themeResources.TopTrans);

            if (simAnimView != null) simAnimView.setAlpha((float) themeResources.AnimationTrans);

            // Snapshot of the loaded theme that later edits work from. led_mode is stored as 0 for
            // MIRROR and 1 for any other tile mode.
            BackgroundUtils.savedThemeTmp = new AMThemeSaveTmpModel(this, "name", "itemPath", themeResources.pkg_name, themeResources.keyLabel.normal.getDefaultColor(), themeResources.topbar.topbarTextColor,
                    themeResources.font_file, themeResources.isBgColorApply, themeResources.isMenuColorApply, themeResources.is_text_shadow, themeResources.is_effect_on
                    , themeResources.prevEnable, themeResources.keyPreview.labelColor, themeResources.topbar.topbarFunctionsColor, themeResources.KeyTrans, themeResources.selectedSountID, themeResources.effect_pos,
                    themeResources.suggestiontextsize, themeResources.text_shadow_value, "", "", "", themeResources.effect_path, themeResources.keyboardHeight, themeResources.sparkle_path,
                    themeResources.animation_path, themeResources.falling_path, themeResources.SparkleTrans, themeResources.AnimationTrans, themeResources.FallingTrans, themeResources.TopTrans, themeResources.keyPreview.labelColor, themeResources.isRgbEditable,
                    themeResources.led_type, themeResources.led_mode == Shader.TileMode.MIRROR ? 0 : 1, themeResources.led_speed, themeResources.led_color_range, themeResources.led_angle, themeResources.al_rgb_colors);

            if (textShadowEnabled) {
                applyTextShadow(textShadowValue);
            }
            if (menuColorApplied) {
                setMenuColor(menuColor);
            }

            loadSound(this, getPreferenceString("sound_path_tmp"));
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            pagerAdapter = new DiyPagerAdapter(this);
            pager2.setAdapter(pagerAdapter);
            pager2.registerOnPageChangeCallback(pageChangeCallback);
            // Must come after put_pref has been read from the intent, because the tab visibility
            // and page indexes depend on it.
            bindTabClicks();
            // Holds pixels despite the name. For example, at density 2.0, 65 dp gives 130.
            keyHeightDp = (int) BackgroundUtils.dpToPx(getResources(), 65f);
            tapEffectView = new TapEffectView(this, true, getDensityBucket(this));
        } else {
            putPrefBoolean("is_edit_mode", false);
            // A new theme starts from an empty snapshot. Key and background alpha come from the
            // default theme values set above.
            BackgroundUtils.savedThemeTmp = new AMThemeSaveTmpModel();
            setKeyAlpha(BackgroundUtils.tintGreen);
            setBackgroundAlpha(BackgroundUtils.tintBlue);
            // Full opacity: 255 for the int alpha, 1 for the float alpha.
            if (sparkleImage != null) sparkleImage.setAlpha(255);
            if (simAnimView != null) simAnimView.setAlpha((float) 1);
            if (snowLayout != null) snowLayout.setAlpha(1.0f);
            PrefsHelper.putString(this, "gif_name_tmp", "");
            PrefsHelper.putString(this, "bg_bitmap_tmp", AppConfig.getDefaultBackground());
            PrefsHelper.putInt(this, "ColorCode", Color.parseColor(sdCardHelper.keyTextColor));
            PrefsHelper.putInt(this, "preview_color", Color.parseColor(sdCardHelper.keyPreviewTextColor));
            PrefsHelper.putString(this, "font_path_tmp", "Default");
            PrefsHelper.putBoolean(this, "preview_color_change", false);
            PrefsHelper.putBoolean(this, "menu_color_check", false);
            PrefsHelper.putBoolean(this, "text_shadow", false);
            putPrefBoolean("effect_on_tmp", false);
            PrefsHelper.putInt(this, "live_preview_color_tmp", -1);
            PrefsHelper.putInt(this, "menu_color_final_tmp", Color.parseColor(sdCardHelper.topMenuColor));
            PrefsHelper.putString(this, "sound_path_tmp", "");
            PrefsHelper.putString(this, "sparkle_path_tmp", "");
            PrefsHelper.putString(this, "animation_path_tmp", "");
            PrefsHelper.putString(this, "falling_path_tmp", "");
            PrefsHelper.putInt(this, "effect_pos_tmp", 0);
            PrefsHelper.putFloat(this, "text_shadow_value_tmp", sdCardHelper.textShadowRadius);
            PrefsHelper.putString(this, "keyboard_gif_bigPreview", "");
            PrefsHelper.putString(this, "gif_bg_image", "");
            PrefsHelper.putString(this, "effect_path_tmp", "");
            PrefsHelper.putString(this, "effect_new_path_tmp", "");
            PrefsHelper.putBoolean(this, "sugg_first", true);
            // All four colour bars start at position 15.
            PrefsHelper.putInt(this, "colorBarTextPosition", 15);
            PrefsHelper.putInt(this, "colorBarHintPosition", 15);
            PrefsHelper.putInt(this, "colorBarMenuPosition", 15);
            PrefsHelper.putInt(this, "colorBarBgPosition", 15);
            PrefsHelper.putInt(this, "blur_progress", 0);
            PrefsHelper.putInt(this, "blur_progress_per", 0);
            PrefsHelper.putFloat(this, "shadow_progress", sdCardHelper.textShadowRadius);
            PrefsHelper.putBoolean(this, "bg_select", false);
            PrefsHelper.putBoolean(this, "gif_select", false);
            PrefsHelper.putFloat(this, "soundProgress", 10.0f);

            loadSound(this, getPreferenceString("sound_path_tmp"));
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            pagerAdapter = new DiyPagerAdapter(this);
            pager2.setAdapter(pagerAdapter);
            pager2.registerOnPageChangeCallback(pageChangeCallback);
            bindTabClicks();
            keyHeightDp = (int) BackgroundUtils.dpToPx(getResources(), 65f);
            tapEffectView = new TapEffectView(this, true, getDensityBucket(this));
        }
        // Runs for both branches; each one creates tapEffectView above.
        effectTouchLayout.addView(tapEffectView);
    }

    /**
     * Always saves the volume first. A null path leaves sound_on and the sound style unchanged. An
     * empty path turns sound off. Any other path turns sound on and sets the style to
     * "default_system_sound", whatever the path is.
     */
    public void saveSoundVolume(String str, float f) {
        preferences.edit().putFloat("pref_keypress_sound_volume", f).commit();
        if (str != null) {
            if (str.equals("")) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sound_on", false).commit();
                SettingsPrefs.setCurrentSoundStyle(this, "");
                return;
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sound_on", true).commit();
            SettingsPrefs.setCurrentSoundStyle(this, "default_system_sound");
        }
    }

    /**
     * If the main panel is hidden, it restores the editor layout first, so the change can be seen.
     * Here 0 is VISIBLE and 8 is GONE.
     */
    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void setSparkleAlpha(int i) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(0);
            fabSecondary.setVisibility(0);
            editorControlsLayout.setVisibility(0);
            previewControlsLayout.setVisibility(8);
            fabMain.setVisibility(8);
            if (AppConfig.showBottomBar) {
                bottomBar2.setVisibility(0);
            } else {
                bottomBar2.setVisibility(8);
            }
        }
        // An exception from the snapshot is swallowed, so the alpha still reaches the views below.
        try {
            BackgroundUtils.savedThemeTmp.SparkleTrans = i;
        } catch (Exception e3) {
        }
        sparkleImage.setAlpha(i);
        previewLayoutOne.setAlpha(i);
    }

    public void setBackgroundAlpha(int i) {
        bgImage.setAlpha(i);
    }

    /**
     * Applies one alpha to every key image in the preview. It restores a hidden panel in the same
     * way as setSparkleAlpha, including when called from initThemeEditor.
     */
    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void setKeyAlpha(int i) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(0);
            fabSecondary.setVisibility(0);
            editorControlsLayout.setVisibility(0);
            previewControlsLayout.setVisibility(8);
            fabMain.setVisibility(8);
            if (AppConfig.showBottomBar) {
                bottomBar2.setVisibility(0);
            } else {
                bottomBar2.setVisibility(8);
            }
        }
        keyPreviewImage1.setAlpha(i);
        emojiImage.setAlpha(i);
        keyPreviewImage5.setAlpha(i);
        keyIconView19.setAlpha(i);
        keyIconView20.setAlpha(i);
        keyIconView25.setAlpha(i);
        keyIconView21.setAlpha(i);
        keyPreviewImage9.setAlpha(i);
        keyIconView15.setAlpha(i);
        backgroundGifImage.setAlpha(i);
        keyPreviewImage10.setAlpha(i);
        keyIconView22.setAlpha(i);
        keyPreviewImage4.setAlpha(i);
        keyPreviewImage6.setAlpha(i);
        keyPreviewImage7.setAlpha(i);
        keyPreviewImage8.setAlpha(i);
        keyIconView10.setAlpha(i);
        keyIconView11.setAlpha(i);
        keyIconView12.setAlpha(i);
        keyIconView26.setAlpha(i);
        keyIconView24.setAlpha(i);
        keyPreviewImage3.setAlpha(i);
        emojiImage2.setAlpha(i);
        keyPreviewImage2.setAlpha(i);
        keyIconView14.setAlpha(i);
        keyIconView13.setAlpha(i);
        extraImage3.setAlpha(i);
        extraImage5.setAlpha(i);
        keyIconView27.setAlpha(i);
        extraImage1.setAlpha(i);
        extraImage6.setAlpha(i);
        extraImage2.setAlpha(i);
        extraImage4.setAlpha(i);
    }

    /**
     * Clears the view first, so a failed load leaves it empty instead of showing the previous
     * image. Exceptions are swallowed.
     */
    public void loadThemeImage(ImageView personalImage) {
        try {
            personalImage.setImageBitmap(null);
            // Online themes use the already loaded previewBitmap rather than a file path.
            if (themeSource.equals("online")) {
                personalImage.setImageBitmap(previewBitmap);
            } else if (animationPath.endsWith(".9.png")) {
                personalImage.setImageDrawable(themeNinePatch);
            } else {
                Glide.with(getApplicationContext())
                        .load(Uri.fromFile(new File(animationPath)))
                        .into(personalImage);
            }
        } catch (Exception e3) {
        }
    }

    /**
     * Any exception, such as themeResources not being loaded yet, is swallowed and leaves the view
     * unchanged.
     */
    public void setKeyBackground(ImageView todayImage) {
        try {
            todayImage.setImageDrawable(themeResources.keyBackground.normal);
        } catch (Exception e) {
        }
    }

    @SuppressLint("WrongConstant")
    public void trackEffectTouch(View v, MotionEvent motionEvent) {
        // Converts the screen touch into coordinates relative to v.
        float rawX = motionEvent.getRawX() - v.getX();
        float rawY = (motionEvent.getRawY() - v.getY());
        if (preferences.getBoolean("effect_on_tmp", false)) {
            // The effect view measures y from the bottom of the screen. For example, with
            // screenHeight 1080 and a relative y of 200, the tap is drawn at 880.
            tapEffectView.addTap((int) rawX, (int) (screenHeight - rawY), true);
        }
    }
}
