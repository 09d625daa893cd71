package krk.anime.animekeyboard.diy;

import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import config.AppConfig;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import com.meldevan.PermissionDialogs;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import krk.anime.animekeyboard.custom_views.AMMySimAnimView;
import krk.anime.animekeyboard.custom_views.AMMySnowLayout;
import krk.anime.animekeyboard.custom_views.Twinkle;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;
import krk.anime.animekeyboard.diy.models.AMThemeSaveTmpModel;
import anime.animekeyboard.effects.AMEffectController;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

/**
 * Editor screen for a custom keyboard theme. Each setter updates the preview and records the
 * choice in BackgroundUtils.savedThemeTmp. Most setters reopen the options panel if it is
 * collapsed.
 */
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {

    /**
     * Static, so the preference store and its editor are shared across instances.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    // True when the theme being edited comes from the downloaded theme resources
    public static boolean onlineThemeMode;

    public static ImageView previewImage;
    public static LinearLayout bottomBar2;

    public AThemeSdCard sdCardHelper;
    public static ImageView enterKeyImage, menuIcon1, menuIcon2, menuIcon3, menuIcon4;
    public static ImageView keyPreviewImage1, keyPreviewImage2, keyPreviewImage3, keyPreviewImage4, keyPreviewImage5, keyPreviewImage6, keyPreviewImage7, keyPreviewImage8, keyPreviewImage9, keyIconView10, keyIconView11, keyIconView12, keyIconView13, keyIconView14, keyIconView15, emojiImage, backgroundGifImage, keyIconView17, keyIconView18, keyIconView19, keyIconView20, keyIconView21, keyIconView23, keyIconView24, keyIconView25, keyIconView26, keyIconView27, extraImage1, extraImage2, extraImage3, extraImage4, extraImage5, extraImage6;


    public SensorManager sensorManager;

    public AMMySimAnimView simAnimView;        //Class that Manage Simple Animation
    public Display display;

    public WindowManager windowManager;

    public AMKeyboardThemeResources themeResources;
    public static Drawable barDrawable;
    public AMEffectController effectHelper;

    public Drawable backgroundDrawable2;
    public AMMySnowLayout snowLayout;

    public static Bitmap backgroundBitmap2;
    public Twinkle sparkleView;

    public static RelativeLayout animationLayer;        //Layout containing Animations
    public static RelativeLayout previewLayoutOne;        //Layout showing preview Sparkle
    public NinePatchDrawable backgroundDrawable, keyDrawable, backgroundPatch;
    public TextView counterText, footerText, captionText, keyLabel6, keyLabel14;
    public TextView headerText2, hintText, descriptionText, buttonLabel;
    public BitmapDrawable backgroundDrawable3;
    public NinePatchDrawable borderPatch;
    public NinePatchDrawable pressedPatch;
    public static RelativeLayout mainPanel;                        // Panel holding the customization options

    public Display display2;
    public NinePatchDrawable basePatch;
    public Bitmap tempBitmap;
    public TextView buttonText, descriptionTextView, headerView, hintView, captionView, displayLabel, footerView, keyLabel13;
    public TextView blurLabel, countTextView, hintLabel, counterText2;
    public Bitmap sourceBitmap;
    public Bitmap defaultKeyBitmap, croppedBitmap, keyBitmap, backgroundBitmap;
    public TextView keyLabel3;
    public TextView keyLabel8;
    public TextView alphaLabel, bgLabel;
    public TextView keyLabel1;
    public TextView keyLabel5, bgTitle;
    public TextView keyLabel27;

    public Typeface currentTypeface;
    public int selectedTextColor;

    public ImageView backgroundImage;
    public AMMovableFloatingActionButton fabMain;
    public AMMovableFloatingActionButton fabSecondary;

    /**
     * The themeSource values checked in this class are "online" and "new".
     */
    public String previewPath, animationPath, bgPath, backgroundPath, backgroundImagePath, fallingPath, themeSource;

    public RelativeLayout collapsedHeader, optionsHeader, rootLayout;

    public String selectedPath = "";
    /**
     * When true, closing this screen brings up the main activity.
     */
    public Boolean returnToMain = Boolean.FALSE;

    public Boolean getPrefBoolean(String key, boolean defValue) {
        // Unlike getPrefInt, this requires preferences to be set and throws if it is null.
        return preferences.getBoolean(key, defValue);
    }

    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void resetTextSizes() {
        // Reopens the options panel if it is hidden. Here the bottom bar follows
        // AppConfig.showBottomBar, while most setters below always show it.
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.optionsVisible = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            optionsHeader.setVisibility(View.VISIBLE);
            collapsedHeader.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar)
                bottomBar2.setVisibility(View.VISIBLE);
            else
                bottomBar2.setVisibility(View.GONE);

        }
        // setTextSize(float) uses sp, so every label is reset to 24 sp.
        counterText.setTextSize(24.0f);
        keyLabel6.setTextSize(24.0f);
        captionText.setTextSize(24.0f);
        keyLabel1.setTextSize(24.0f);
        keyLabel3.setTextSize(24.0f);
        keyLabel8.setTextSize(24.0f);
        keyLabel5.setTextSize(24.0f);
        alphaLabel.setTextSize(24.0f);
        hintView.setTextSize(24.0f);
        keyLabel27.setTextSize(24.0f);
        headerView.setTextSize(24.0f);
        bgTitle.setTextSize(24.0f);
        footerText.setTextSize(24.0f);
        headerText2.setTextSize(24.0f);
        hintText.setTextSize(24.0f);
        descriptionText.setTextSize(24.0f);
        buttonLabel.setTextSize(24.0f);

        keyLabel14.setTextSize(24.0f);
        captionView.setTextSize(24.0f);
        bgLabel.setTextSize(24.0f);
        blurLabel.setTextSize(24.0f);

        displayLabel.setTextSize(24.0f);
        keyLabel13.setTextSize(24.0f);
        buttonText.setTextSize(24.0f);
        countTextView.setTextSize(24.0f);
        footerView.setTextSize(24.0f);
    }

    @SuppressLint("WrongConstant")
    public void applyTheme() {
        adjustLayoutHeights();

        if (onlineThemeMode) {
            setAllTextColor(themeResources.keyLabel.normal.getDefaultColor());
            setHintColor(themeResources.topbar.topbarTextColor);
            setPopupTextColor(themeResources.keyPreview.labelColor);
        } else {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
            // nothing here catches it.
            setPopupTextColor(Color.parseColor(sdCardHelper.keyPreviewTextColor));
            setAllTextColor(Color.parseColor(sdCardHelper.keyTextColor));
            setHintColor(Color.parseColor(sdCardHelper.colorSuggested));
            // Only file-based themes reset the typeface; online themes keep whatever is set.
            currentTypeface = Typeface.DEFAULT;
            setAllTypeface(currentTypeface);

        }

        // commit writes synchronously, so the edits are stored before the permission dialog can
        // open.
        preferencesEditor.commit();

        if (!onlineThemeMode) {
            // Storage permission is asked only for themes built from files. Files load only on
            // grant, and a denial changes nothing.
            PermissionDialogs.requestWithRationale(0, this, new PermissionDialogs.PermissionResultListener() {

                @Override
                public void onGranted() {
                    AMDiyActivity.this.ensureFilesLoaded();
                }

                @Override
                public void onResult(boolean granted) {
                }
            }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }


        if (onlineThemeMode) {
            BackgroundUtils.resourceName = this.getPreferenceString("onlineTheme");

            if (themeResources.isBgColorApply) {
                previewImage.setImageResource(0);
                previewImage.setBackgroundColor(themeResources.bg_color);
            } else {
                try {
                    // If loading the theme background throws, the fixed resource below is loaded
                    // instead.
                    Glide.with(this).load(themeResources.keyboardBackground).diskCacheStrategy(DiskCacheStrategy.b).T0(true).into(previewImage);
                } catch (Exception ee) {
                    Glide.with(this).load(2131230856).T0(true).into(previewImage);
                }
            }

        }

        if (onlineThemeMode) {
            barDrawable = themeResources.keyPreview.background;
            backgroundDrawable2 = themeResources.topbar.background;

            backgroundImage.setBackground(null);
            backgroundImage.setImageDrawable(backgroundDrawable2);

            // A failure while setting the key drawables is swallowed, so the menu tint below still
            // applies.
            try {
                setPreviewDrawables(
                        themeResources.keyBackground.normal,
                        themeResources.icon_menu,
                        themeResources.icon_emoji,
                        themeResources.icon_voice,
                        themeResources.icon_trans,
                        themeResources.icon_menu_right,
                        themeResources.keyBackground.noPreview,
                        themeResources.keyBackground.space,
                        themeResources.deleteSymbol,
                        themeResources.shiftSymbol.def,
                        themeResources.actionSymbol.enter,
                        themeResources.spaceSymbol);
            } catch (Exception ee) {

            }


            // SRC_IN keeps each icon's shape from its alpha and replaces its colors with the top
            // bar function color.
            if (themeResources.isMenuColorApply) {
                menuIcon1.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
                menuIcon2.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
                menuIcon3.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
                menuIcon4.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
                enterKeyImage.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
            }
        }


    }

    public int getPrefInt(String key, int defValue) {
        SharedPreferences prefs = preferences;
        // With no preferences loaded, the caller's default is returned.
        return prefs != null ? prefs.getInt(key, defValue) : defValue;
    }

    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void showAnimation(String animationPath2) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.optionsVisible = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            optionsHeader.setVisibility(View.VISIBLE);
            collapsedHeader.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);
        }
        // Recorded before the empty check, so an empty string saves "no animation". A null path
        // throws at equals.
        BackgroundUtils.savedThemeTmp.animation = animationPath2;
        if (!animationPath2.equals("")) {
            animationLayer.removeAllViews();
            simAnimView = new AMMySimAnimView(getApplicationContext(), sensorManager, display, windowManager, animationPath2);
            // The animation's opacity comes from BackgroundUtils.shadowRed.
            simAnimView.setAlpha(BackgroundUtils.shadowRed);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            simAnimView.setLayoutParams(layoutParams);
            simAnimView.setBackgroundResource(android.R.color.transparent);
            if (animationLayer.getChildCount() == 0) {
                animationLayer.removeAllViews();
                animationLayer.addView(simAnimView);
            }
            simAnimView.startSensing();
            return;
        }
        animationLayer.removeAllViews();
    }

    public String getPreferenceString(String key) {
        return PrefsHelper.getString(this, key);
    }

    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void showAnimationWithAlpha(String animation, int alpha) {
        if (!animation.equals("")) {
            animationLayer.removeAllViews();
            simAnimView = new AMMySimAnimView(getApplicationContext(), sensorManager, display, windowManager, animation);
            simAnimView.setAlpha(BackgroundUtils.shadowRed);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            simAnimView.setLayoutParams(layoutParams);
            simAnimView.setBackgroundResource(android.R.color.transparent);
            if (animationLayer.getChildCount() == 0) {
                animationLayer.removeAllViews();
                animationLayer.addView(simAnimView);
            }
            // The caller's alpha replaces the shadowRed value set above. Unlike showAnimation,
            // this neither reopens the options panel nor records the path in savedThemeTmp.
            simAnimView.setAlpha(alpha);
            simAnimView.startSensing();
            return;
        }
        animationLayer.removeAllViews();
    }

    public Bitmap getBitmapFromView(View view) {
        try {
            // Returns null when the view has not been measured yet or the bitmap cannot be
            // created, including when memory runs out.
            if (view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Drawable background = view.getBackground();
                if (background != null) {
                    background.draw(canvas);
                } else {
                    // With no background, the bitmap is filled white so transparent areas of the
                    // view do not come out transparent.
                    canvas.drawColor(Color.WHITE);
                }
                view.draw(canvas);
                return bitmap;
            }
        } catch (Exception | OutOfMemoryError e) {
        }
        return null;
    }

    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void setKeyboardBackground(Bitmap bitmap) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.optionsVisible = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            optionsHeader.setVisibility(View.VISIBLE);
            collapsedHeader.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);
        }
        putPrefBoolean("preview_color_change", false);
        Log.w("msg", "setKeyboardBackgrounds==");
        previewImage.setColorFilter(null);
        try {
            previewImage.setBackground(null);
        } catch (Exception e) {
        }
        // Falls back to the plain background color when there is no bitmap or posting it failed
        boolean applied = false;
        if (bitmap != null) {
            try {
                // The no-argument Handler binds to the calling thread's Looper, so this must run
                // on a thread that has one; otherwise the constructor throws and the background
                // color is used. The bitmap is set 100 ms later, and "applied" is true once it is
                // posted, not once it is shown.
                new Handler().postDelayed(() -> previewImage.setImageBitmap(bitmap), 100L);
                Log.w("msg", "bg_temp==" + bitmap);
                applied = true;
            } catch (Exception | OutOfMemoryError e) {
            }
        }
        if (!applied) {
            previewImage.setBackgroundColor(BackgroundUtils.keyboardBgColor);
        }
        // This is stored even when null, so later readers see that no background bitmap is set.
        backgroundBitmap2 = bitmap;
    }

    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void setFalling(String falling) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.optionsVisible = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            optionsHeader.setVisibility(View.VISIBLE);
            collapsedHeader.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);
        }
        BackgroundUtils.savedThemeTmp.falling = falling;
        if (!falling.equals("")) {
            // decodeFile returns null for a file it cannot decode, and that null is passed on to
            // the snow layout.
            Bitmap bitmap = BitmapFactory.decodeFile(falling, new BitmapFactory.Options());
            snowLayout.setImageBitmap(bitmap);
            snowLayout.startSnow();
            snowLayout.setVisibility(View.VISIBLE);
        } else {
            // An empty path stops the falling effect and hides its layout.
            snowLayout.stopSnow();
            snowLayout.setVisibility(View.GONE);
        }
    }

    // Next free number for a "My Theme N" folder, at least the given one when it is larger
    public int getNextThemeNumber(int minNumber) {
        try {
            List<Integer> numbers = new ArrayList<>();
            File dir = new File(AppConfig.getThemesDirectory());
            if (dir.exists()) {
                String[] names = dir.list();
                if (names != null) {
                    for (int i = 0; i < names.length; i++) {
                        Log.w("msg", "file " + names[i] + " " + names[i].replace("My Theme ", ""));
                        numbers.add(Integer.valueOf(Integer.parseInt(names[i].replace("My Theme ", ""))));
                    }
                    Integer max = Collections.max(numbers);
                    Log.w("msg", "final " + max);
                    if (minNumber > max.intValue()) {
                        return minNumber;
                    }
                    return max.intValue() + 1;
                }
            } else {
                // A missing themes folder is created here, and numbering starts at 1.
                dir.mkdirs();
            }
        } catch (Exception e) {
        }
        return 1;
    }

    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void setSparkle(String sparkle) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.optionsVisible = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            optionsHeader.setVisibility(View.VISIBLE);
            collapsedHeader.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);
        }
        BackgroundUtils.savedThemeTmp.sparkle = sparkle;
        if (!sparkle.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(sparkle, new BitmapFactory.Options());
            // The sparkle layout is emptied before the new bitmap starts twinkling.
            previewLayoutOne.removeAllViews();
            sparkleView.setBitmap(bitmap);
            sparkleView.startTwinkle();
        } else {
            sparkleView.stopTwinkle();
        }
    }

    public void closeActivity() {
        if (returnToMain) {
            Intent i22 = new Intent(this, KeyboardMainActivity.class);
            // CLEAR_TOP reuses an existing main activity and removes any activities above it,
            // instead of stacking a new one.
            i22.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i22);
        }
        finish();
    }

    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void setTextColor(int newColor) {


        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.optionsVisible = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            optionsHeader.setVisibility(View.VISIBLE);
            collapsedHeader.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar)
                bottomBar2.setVisibility(View.VISIBLE);
            else
                bottomBar2.setVisibility(View.GONE);
        }
        this.selectedTextColor = newColor;
        BackgroundUtils.savedThemeTmp.textColor = newColor;
        setAllTextColor(newColor);
        // Persisted under "ColorCode", with "color_select" recording that a color was picked.
        putPrefInt("ColorCode", this.selectedTextColor);
        putPrefBoolean("color_select", true);
    }

    public void setMenuColor(int menuColor) {
        Log.w("msg", "setMenu_Color==");
        // The menu color is stored in preferences and mirrored in savedThemeTmp, and the menu
        // icons and the enter key share the tint.
        preferencesEditor.putBoolean("menu_color_check", true);
        preferencesEditor.putInt("menu_color_final_tmp", menuColor);
        preferencesEditor.commit();
        AMThemeSaveTmpModel model = BackgroundUtils.savedThemeTmp;
        model.menu_color_check_save = true;
        model.menu_color_final = menuColor;
        menuIcon1.setColorFilter(new PorterDuffColorFilter(menuColor, PorterDuff.Mode.SRC_IN));
        menuIcon2.setColorFilter(new PorterDuffColorFilter(menuColor, PorterDuff.Mode.SRC_IN));
        menuIcon3.setColorFilter(new PorterDuffColorFilter(menuColor, PorterDuff.Mode.SRC_IN));
        menuIcon4.setColorFilter(new PorterDuffColorFilter(menuColor, PorterDuff.Mode.SRC_IN));
        enterKeyImage.setColorFilter(new PorterDuffColorFilter(menuColor, PorterDuff.Mode.SRC_IN));
    }

    public void setEffectController(AMEffectController controller) {
        effectHelper = controller;
    }

    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void hideOptions() {
        // The expand button takes the collapse button's x position, so the swap happens in place.
        // This is the reverse of the panel-restore blocks in the setters.
        fabMain.setX(fabSecondary.getX());
        mainPanel.setVisibility(View.GONE);
        fabSecondary.setVisibility(View.GONE);
        fabMain.setVisibility(View.VISIBLE);
        optionsHeader.setVisibility(View.GONE);
        collapsedHeader.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.GONE);
    }

    /**
     * Most key images take the first drawable, extraImage2 to extraImage5 take the second, and
     * keyIconView27 takes the third. The images are cleared first.
     */
    public void applyPreviewDrawables(NinePatchDrawable nPatch, NinePatchDrawable NinePatchDrawable2, NinePatchDrawable NinePatchDrawable3) {
        clearKeyImages();
        keyIconView17.setImageDrawable(nPatch);
        keyIconView23.setImageDrawable(nPatch);
        keyPreviewImage5.setImageDrawable(nPatch);
        keyIconView18.setImageDrawable(nPatch);
        keyIconView20.setImageDrawable(nPatch);
        keyIconView25.setImageDrawable(nPatch);
        keyIconView21.setImageDrawable(nPatch);
        keyPreviewImage9.setImageDrawable(nPatch);
        keyIconView15.setImageDrawable(nPatch);
        backgroundGifImage.setImageDrawable(nPatch);
        keyPreviewImage1.setImageDrawable(nPatch);
        keyIconView19.setImageDrawable(nPatch);
        keyPreviewImage4.setImageDrawable(nPatch);
        keyPreviewImage6.setImageDrawable(nPatch);
        keyPreviewImage7.setImageDrawable(nPatch);
        keyPreviewImage8.setImageDrawable(nPatch);
        keyIconView10.setImageDrawable(nPatch);
        keyIconView11.setImageDrawable(nPatch);
        keyIconView12.setImageDrawable(nPatch);
        keyIconView26.setImageDrawable(nPatch);
        keyIconView24.setImageDrawable(nPatch);
        keyPreviewImage3.setImageDrawable(nPatch);
        emojiImage.setImageDrawable(nPatch);

        keyPreviewImage2.setImageDrawable(nPatch);

        keyIconView14.setImageDrawable(nPatch);
        keyIconView13.setImageDrawable(nPatch);
        extraImage6.setImageDrawable(nPatch);

        extraImage1.setImageDrawable(nPatch);
        extraImage3.setImageDrawable(NinePatchDrawable2);
        extraImage4.setImageDrawable(NinePatchDrawable2);
        extraImage5.setImageDrawable(NinePatchDrawable2);
        extraImage2.setImageDrawable(NinePatchDrawable2);
        keyIconView27.setImageDrawable(NinePatchDrawable3);

    }

    public void loadPreviewImage(ImageView previewImage22) {
        try {
            // Cleared first so that a failed load below leaves no stale image from an earlier
            // call.
            previewImage22.setImageBitmap(null);
            // Online themes, and new themes with no chosen image, show the default key bitmap. Any
            // other source with a null path throws in endsWith, and the catch leaves the image
            // cleared.
            if (themeSource.equals("online") || (themeSource.equals("new") && backgroundImagePath == null)) {
                previewImage22.setImageBitmap(this.defaultKeyBitmap);
                return;
            }
            // A ".9.png" path is shown through the prepared NinePatchDrawable, so its stretch
            // areas are honoured; other files are loaded by Glide from the file.
            if (backgroundImagePath.endsWith(".9.png")) {
                previewImage22.setImageDrawable(this.backgroundDrawable);
                return;
            }

            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(this.backgroundImagePath))).into(previewImage22);
        } catch (Exception e) {
        }
    }

    @RequiresApi(api = 29)
    public void applyStateDrawable(ImageView iView) {
        try {
            // getStateDrawable became public in API 29. Index 0 is the first state in the list. If
            // the normal key background is not a StateListDrawable, the cast throws and the image
            // is left as it was.
            iView.setImageDrawable(((StateListDrawable) themeResources.keyBackground.normal).getStateDrawable(0));
        } catch (Exception e) {


        }

    }


}
