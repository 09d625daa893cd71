package krk.anime.animekeyboard.diy;

import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import common.ScreenUtils;
import app.background.ThemeState;
import config.AppConfig;
import anime.animekeyboard.effects.AMEffectController;
import anime.animekeyboard.effects.TapEffectView;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import java.io.File;
import krk.anime.animekeyboard.custom_views.AMMySimAnimView;
import krk.anime.animekeyboard.diy.models.AMThemeSaveModel;

/**
 * Editor screen for a "diy" keyboard theme. It receives touch events from its preview image views,
 * because setTouchListeners registers it on each of them.
 */
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {
    public static LinearLayout bottomBar2;

    public static ImageView keyPreviewImage1, keyPreviewImage2, keyPreviewImage3, keyPreviewImage4, keyPreviewImage5,
            keyPreviewImage6, keyPreviewImage7, keyPreviewImage8, keyPreviewImage9, keyIconView10, keyIconView11,
            keyIconView12, keyIconView13, keyIconView14, keyIconView15, backgroundGifImage, keyIconView17,
            keyIconView18, keyIconView19, keyIconView20, keyIconView21, emojiImage, keyIconView23, keyIconView24,
            keyIconView25, keyIconView26, keyIconView27, extraImage1, extraImage2, extraImage3, extraImage4,
            extraImage5, extraImage6, previewIconView;

    public static ThemeState currentTheme;
    public static RelativeLayout mainPanel;

    public RelativeLayout layoutR1, layoutS1;

    public AThemeSdCard sdCardHelper;
    public Bitmap bitmapBg2, bitmapCacheA;

    public String bgPath;
    public Bitmap previewBitmap;
    public LayoutInflater inflater;
    public String animationPath;

    public SharedPreferences.Editor prefsEditor;


    public TextView descriptionTextView, footerView, captionView, countTextView, hintTextView, descriptionText,
            keyLabel14, keyLabel10, buttonLabel, hintText, headerText2, headerView, hintLabel, captionText,
            keyLabel6, keyLabel13, keyLabel8, bgLabel, bgTitle, blurLabel, buttonText, hintView, loadingInfo,
            keyLabel5, alphaLabel, keyLabel3, keyLabel1, footerText, keyLabel27, counterText;

    public String themeSource;

    public Context activityContext;
    public SensorManager sensorManager;
    public RelativeLayout rootLayout;
    public AMEffectController effectHelper;
    public TapEffectView effectView;

    public RelativeLayout effectContainer;

    public AMMovableFloatingActionButton fabMain, fabSecondary;


    public AMMySimAnimView simAnimView;

    /**
     * Registers this activity as the touch listener on the same image views that clearKeyImages
     * empties. A view added to the layout gets no touch events here until it is also listed below.
     */
    public void setTouchListeners() {
        // Set touch listeners to capture events
        keyIconView17.setOnTouchListener(this);
        keyIconView23.setOnTouchListener(this);
        keyPreviewImage5.setOnTouchListener(this);

        keyIconView18.setOnTouchListener(this);
        keyIconView20.setOnTouchListener(this);

        keyIconView25.setOnTouchListener(this);
        keyIconView21.setOnTouchListener(this);

        keyPreviewImage9.setOnTouchListener(this);

        keyIconView15.setOnTouchListener(this);
        backgroundGifImage.setOnTouchListener(this);
        keyPreviewImage1.setOnTouchListener(this);

        keyIconView19.setOnTouchListener(this);
        keyPreviewImage4.setOnTouchListener(this);
        keyPreviewImage6.setOnTouchListener(this);

        keyPreviewImage7.setOnTouchListener(this);
        keyPreviewImage8.setOnTouchListener(this);
        keyIconView10.setOnTouchListener(this);

        keyIconView11.setOnTouchListener(this);
        keyIconView12.setOnTouchListener(this);
        keyIconView26.setOnTouchListener(this);



        keyIconView24.setOnTouchListener(this);
        keyPreviewImage3.setOnTouchListener(this);

        emojiImage.setOnTouchListener(this);
        keyPreviewImage2.setOnTouchListener(this);
        keyIconView14.setOnTouchListener(this);

        keyIconView13.setOnTouchListener(this);
        extraImage6.setOnTouchListener(this);
        extraImage1.setOnTouchListener(this);
        extraImage3.setOnTouchListener(this);
        extraImage4.setOnTouchListener(this);

        keyIconView27.setOnTouchListener(this);
        extraImage2.setOnTouchListener(this);
        extraImage5.setOnTouchListener(this);
    }
    /**
     * Builds BackgroundUtils.savedTheme under the name str, using the pending "_tmp" preferences.
     * The live effect, sound and animation keys are copied first, so they hold the new values even
     * if building the model fails further down.
     */
    public void saveTheme(String str) {
        try {
            // Copy the temporary effect and sound settings to the live ones
            PrefsHelper.putBoolean(this, "keyboard_effect_on", PrefsHelper.getBoolean(this, "effect_on_tmp", false));
            PrefsHelper.putInt(this, "effect_pos", PrefsHelper.getInt(this, "effect_pos_tmp", 0));
            PrefsHelper.putString(this, "effect_path", PrefsHelper.getString(this, "effect_path_tmp"));

            PrefsHelper.putBoolean(this, "soundEnable", PrefsHelper.getBoolean(this, "sound_on_tmp", false));
            PrefsHelper.putString(this, "sound_path", PrefsHelper.getString(this, "sound_path_tmp"));

            PrefsHelper.putString(this, "sparkle_path", PrefsHelper.getString(this, "sparkle_path_tmp"));
            PrefsHelper.putString(this, "animation_path", PrefsHelper.getString(this, "animation_path_tmp"));
            PrefsHelper.putString(this, "falling_path", PrefsHelper.getString(this, "falling_path_tmp"));

            String keyText = PrefsHelper.getString(this, "bg_bitmap_tmp");
            // Color.parseColor runs on the default before the lookup, so an unparsable or null
            // sdCardHelper color throws even when "ColorCode" is already stored. The catch below
            // then leaves savedTheme unchanged, but the live keys written above stay updated.
            int ColorCode = PrefsHelper.getInt(this, "ColorCode", Color.parseColor(sdCardHelper.keyTextColor));
            int previewTextColor = PrefsHelper.getInt(this, "preview_color", Color.parseColor(sdCardHelper.keyPreviewTextColor));


            String typefacePath = PrefsHelper.getString(this, "font_path_tmp");
            float text_shadow_value = getPrefFloat("text_shadow_value_tmp", 0f);
            boolean shadow = PrefsHelper.getBoolean(this, "preview_color_change", false);
            boolean menuColor = PrefsHelper.getBoolean(this, "menu_color_check", false);

            boolean textShadow = PrefsHelper.getBoolean(this, "text_shadow", false);
            boolean keyBoardeEffect = PrefsHelper.getBoolean(this, "effect_on_tmp", false);
            int mainMenuColor = PrefsHelper.getInt(this, "live_preview_color_tmp", 0);
            int mainMenuColorFinal = PrefsHelper.getInt(this, "menu_color_final_tmp", 0);


            String keyOnSound = PrefsHelper.getString(this, "sound_path_tmp");
            int keyboardEffectPosition = PrefsHelper.getInt(this, "effect_pos_tmp", 0);

            int emoji_size = PrefsHelper.getInt(this, "suggestion_size", 0);
            String bigGifImgae = getPreferenceString("keyboard_gif_bigPreview");
            String smallGifImage = getPreferenceString("keyboard_gif_smallPreview");
            String gifBg = PrefsHelper.getString(this, "gif_bg_image");

            String keyEfectLaucher = PrefsHelper.getString(this, "effect_path_tmp");
            String newSparklAnim = PrefsHelper.getString(this, "sparkle_path_tmp");
            String newKeyEffect = PrefsHelper.getString(this, "animation_path_tmp");
            String newFallAnim = PrefsHelper.getString(this, "falling_path_tmp");
            int popUpText = PrefsHelper.getInt(this, "popup_text_color", Color.WHITE);

            // The type is fixed to "diy" and the following string to empty. The menu icon and tint
            // channels are taken from BackgroundUtils statics, not from preferences, so they must
            // be set before saving.
            BackgroundUtils.savedTheme = new AMThemeSaveModel(this,
                    str,
                    keyText, true,
                    "diy",
                    "",
                    ColorCode,
                    previewTextColor,
                    typefacePath,
                    shadow,
                    menuColor,
                    textShadow,
                    keyBoardeEffect,
                    mainMenuColor,
                    mainMenuColorFinal,
                    BackgroundUtils.menuIcon,
                    keyOnSound,
                    keyboardEffectPosition,
                    emoji_size,
                    text_shadow_value,
                    bigGifImgae,
                    smallGifImage,
                    gifBg,
                    keyEfectLaucher,
                    newSparklAnim,
                    newKeyEffect,
                    newFallAnim,
                    BackgroundUtils.tintAlpha,
                    BackgroundUtils.tintRed,
                    BackgroundUtils.tintGreen,
                    BackgroundUtils.tintBlue,
                    popUpText,
                    PrefsHelper.getString(this, "effect_new_path_tmp"));

        } catch (Exception ex) {
            // Any failure, a null sdCardHelper included, is only logged and not reported to the
            // caller.
            Log.v("Error in Save Diy", ex.getMessage());
        }
    }

    /**
     * Sets shadow radius f on every preview label and records it in savedThemeTmp and in
     * "text_shadow_value_tmp". saveTheme later reads it back from that key. The offset is always
     * 0.5 px right and down, in one fixed color resource. A radius of 0 removes the shadow layer
     * on the labels, but "text_shadow" is still stored as true.
     */
    public void applyTextShadow(float f) {
        putPrefBoolean("text_shadow", true);
        BackgroundUtils.savedThemeTmp.text_shadow_value = f;
        BackgroundUtils.savedThemeTmp.text_shadow = true;
        putPrefFloat("text_shadow_value_tmp", f);
        this.counterText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        descriptionTextView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        captionView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.keyLabel1.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.keyLabel3.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.keyLabel8.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.keyLabel6.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.alphaLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));

        hintView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        keyLabel27.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));

        headerView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        bgTitle.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.footerText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        headerText2.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        hintText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        descriptionText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.keyLabel13.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.keyLabel14.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.captionText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.bgLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        blurLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.buttonLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.keyLabel5.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        buttonText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        countTextView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        footerView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.keyLabel10.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        hintTextView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
        this.hintLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(2131099867));
    }
    /**
     * Hands the picked image to CropBackgroundTask with a single empty string argument.
     */
    public void loadImageFromUri(Uri imageUri) {
        new CropBackgroundTask(imageUri).execute(new String[]{""});

    }
    /**
     * Asks the media scanner to index the file at path str. The completion callback does nothing,
     * and any exception thrown while starting the scan is only logged.
     */
    public final void scanMediaFile(Context context, String str) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{str}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "There was an issue scanning gallery.");
        }
    }

    @SuppressLint("WrongConstant")
    public void resetState() {

    }

    /**
     * Resolves key background images in the folder str + str2 and saves each path under its own
     * preference key. The two parts are joined with no separator: "a/" and "b" give
     * "a/b/key_presed.9.png", but "a" and "b" give "ab/key_presed.9.png". Code that reads these
     * keys depends on the exact spellings used below.
     */
    public void loadKeyBitmaps(String str, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(str2);
        String sb2 = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(sb2);
        sb3.append("/key_presed.9.png");
        // The nine-patch ".9.png" file is preferred when it exists. Otherwise the plain ".png"
        // path is stored without checking that it exists, so a missing asset still produces a
        // saved path.
        if (new File(sb3.toString()).exists()) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append(sb2);
            sb4.append("/key_presed.9.png");
            savePreference("key_presed_bitmap", sb4.toString());
        } else {
            StringBuilder sb5 = new StringBuilder();
            sb5.append(sb2);
            sb5.append("/key_presed.png");
            savePreference("key_presed_bitmap", sb5.toString());
        }
        StringBuilder sb6 = new StringBuilder();
        sb6.append(sb2);
        sb6.append("/key_unpresed.9.png");
        if (new File(sb6.toString()).exists()) {
            StringBuilder sb7 = new StringBuilder();
            sb7.append(sb2);
            sb7.append("/key_unpresed.9.png");
            savePreference("key_unpresed_bitmap", sb7.toString());
        } else {
            StringBuilder sb8 = new StringBuilder();
            sb8.append(sb2);
            sb8.append("/key_unpresed.png");
            savePreference("key_unpresed_bitmap", sb8.toString());
        }
        StringBuilder sb9 = new StringBuilder();
        sb9.append(sb2);
        sb9.append("/sidekey_unpresed.9.png");
        if (new File(sb9.toString()).exists()) {
            StringBuilder sb10 = new StringBuilder();
            sb10.append(sb2);
            sb10.append("/sidekey_unpresed.9.png");
            // The key names do not follow one pattern: some end in "_bitmap" and some do not. Keep
            // each one as it is, because it must match its reader.
            savePreference("side_unpresed_bitmap", sb10.toString());
        } else {
            StringBuilder sb11 = new StringBuilder();
            sb11.append(sb2);
            sb11.append("/sidekey_unpresed.png");
            savePreference("side_unpresed_bitmap", sb11.toString());
        }
        StringBuilder sb12 = new StringBuilder();
        sb12.append(sb2);
        sb12.append("/sidekey_presed.9.png");
        if (new File(sb12.toString()).exists()) {
            StringBuilder sb13 = new StringBuilder();
            sb13.append(sb2);
            sb13.append("/sidekey_presed.9.png");
            savePreference("sidekey_presed_bitmap", sb13.toString());
        } else {
            StringBuilder sb14 = new StringBuilder();
            sb14.append(sb2);
            sb14.append("/sidekey_presed.png");
            savePreference("sidekey_presed_bitmap", sb14.toString());
        }
        StringBuilder sb15 = new StringBuilder();
        sb15.append(sb2);
        sb15.append("/spacekey_unpresed.9.png");
        if (new File(sb15.toString()).exists()) {
            StringBuilder sb16 = new StringBuilder();
            sb16.append(sb2);
            sb16.append("/spacekey_unpresed.9.png");
            savePreference("spacekey_unpresed", sb16.toString());
        } else {
            StringBuilder sb17 = new StringBuilder();
            sb17.append(sb2);
            sb17.append("/spacekey_unpresed.png");
            savePreference("spacekey_unpresed", sb17.toString());
        }
        StringBuilder sb18 = new StringBuilder();
        sb18.append(sb2);
        sb18.append("/spacekey_presed.9.png");
        if (new File(sb18.toString()).exists()) {
            StringBuilder sb19 = new StringBuilder();
            sb19.append(sb2);
            sb19.append("/spacekey_presed.9.png");
            savePreference("spacekey_presed", sb19.toString());
        } else {
            StringBuilder sb20 = new StringBuilder();
            sb20.append(sb2);
            sb20.append("/spacekey_presed.png");
            savePreference("spacekey_presed", sb20.toString());
        }
        StringBuilder sb21 = new StringBuilder();
        sb21.append(sb2);
        sb21.append("/popup_bg.9.png");
        if (new File(sb21.toString()).exists()) {
            StringBuilder sb22 = new StringBuilder();
            sb22.append(sb2);
            sb22.append("/popup_bg.9.png");
            savePreference("popup_bg", sb22.toString());
        } else {
            StringBuilder sb23 = new StringBuilder();
            sb23.append(sb2);
            sb23.append("/popup_bg.png");
            savePreference("popup_bg", sb23.toString());
        }
        StringBuilder sb24 = new StringBuilder();
        sb24.append(sb2);
        sb24.append("/top_bg.9.png");
        if (new File(sb24.toString()).exists()) {
            StringBuilder sb25 = new StringBuilder();
            sb25.append(sb2);
            sb25.append("/top_bg.9.png");
            savePreference("top_bg", sb25.toString());
            // This return only skips the fallback below. top_bg is the last asset, so nothing else
            // is left unwritten.
            return;
        }
        StringBuilder sb26 = new StringBuilder();
        sb26.append(sb2);
        sb26.append("/top_bg.png");
        savePreference("top_bg", sb26.toString());
    }

    /**
     * Replaces the preview effect layer with a fresh TapEffectView sized by density bucket.
     * removeAllViews keeps at most one effect view in the container.
     */
    public void refreshEffect() {
        Log.w("msg", "changeEffect==");
        effectContainer.removeAllViews();
         effectView = new TapEffectView(this, true, getDensityBucket(this));

        effectContainer.addView(effectView);


        // Place three demo taps on the preview, positioned for the screen density
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TapEffectView gLSurfaceView;
                // The coordinates are in pixels and exist only for exact densityDpi values. Any
                // other value, such as 400 or 560, uses the default set, which is the same as the
                // 320 set.
                switch (AMDiyActivity.this.getResources().getDisplayMetrics().densityDpi) {
                    case 160:
                        AMDiyActivity.this.effectView.addTap(162, 262, true);
                        AMDiyActivity.this.effectView.addTap(360, 381, true);
                        gLSurfaceView = AMDiyActivity.this.effectView;
                        gLSurfaceView.addTap(569, 175, true);
                        return;
                    case 240:
                        AMDiyActivity.this.effectView.addTap(109, 190, true);
                        AMDiyActivity.this.effectView.addTap(239, 266, true);
                        gLSurfaceView = AMDiyActivity.this.effectView;
                        gLSurfaceView.addTap(375, 110, true);
                        return;
                    case 320:
                        AMDiyActivity.this.effectView.addTap(156, 273, true);
                        AMDiyActivity.this.effectView.addTap(302, 379, true);
                        AMDiyActivity.this.effectView.addTap(484, 146, true);
                        return;
                    case 420:
                        AMDiyActivity.this.effectView.addTap(198, 402, true);
                        AMDiyActivity.this.effectView.addTap(486, 570, true);
                        gLSurfaceView = AMDiyActivity.this.effectView;
                        gLSurfaceView.addTap(741, 279, true);
                        return;
                    case 440:
                        AMDiyActivity.this.effectView.addTap(226, 432, true);
                        AMDiyActivity.this.effectView.addTap(482, 644, true);
                        gLSurfaceView = AMDiyActivity.this.effectView;
                        gLSurfaceView.addTap(739, 253, true);
                        return;
                    case 480:
                        AMDiyActivity.this.effectView.addTap(247, 337, true);
                        AMDiyActivity.this.effectView.addTap(489, 572, true);
                        AMDiyActivity.this.effectView.addTap(775, 198, true);
                        return;
                    case 640:
                        AMDiyActivity.this.effectView.addTap(214, 448, true);
                        AMDiyActivity.this.effectView.addTap(488, 626, true);
                        gLSurfaceView = AMDiyActivity.this.effectView;
                        gLSurfaceView.addTap(758, 284, true);
                        return;
                    default:
                        AMDiyActivity.this.effectView.addTap(156, 273, true);
                        AMDiyActivity.this.effectView.addTap(302, 379, true);
                        AMDiyActivity.this.effectView.addTap(484, 146, true);
                        return;
                }
            }
        }, 500);
    }



    /**
     * Empties the same image views that setTouchListeners registers. Keep the two lists in step.
     */
    public void clearKeyImages() {
        keyIconView17.setImageBitmap(null);
        keyIconView23.setImageBitmap(null);
        keyPreviewImage5.setImageBitmap(null);

        keyIconView18.setImageBitmap(null);
        keyIconView20.setImageBitmap(null);

        keyIconView25.setImageBitmap(null);
        keyIconView21.setImageBitmap(null);

        keyPreviewImage9.setImageBitmap(null);

        keyIconView15.setImageBitmap(null);
        backgroundGifImage.setImageBitmap(null);
        keyPreviewImage1.setImageBitmap(null);

        keyIconView19.setImageBitmap(null);
        keyPreviewImage4.setImageBitmap(null);
        keyPreviewImage6.setImageBitmap(null);

        keyPreviewImage7.setImageBitmap(null);
        keyPreviewImage8.setImageBitmap(null);
        keyIconView10.setImageBitmap(null);

        keyIconView11.setImageBitmap(null);
        keyIconView12.setImageBitmap(null);
        keyIconView26.setImageBitmap(null);



        keyIconView24.setImageBitmap(null);
        keyPreviewImage3.setImageBitmap(null);

        emojiImage.setImageBitmap(null);
        keyPreviewImage2.setImageBitmap(null);
        keyIconView14.setImageBitmap(null);

        keyIconView13.setImageBitmap(null);
        extraImage6.setImageBitmap(null);
        extraImage1.setImageBitmap(null);
        extraImage3.setImageBitmap(null);
        extraImage4.setImageBitmap(null);

            extraImage5.setImageBitmap(null);
            extraImage2.setImageBitmap(null);
        keyIconView27.setImageBitmap(null);



    }
    /**
     * Plays the current Lottie effect once over view, in a temporary view added to rootLayout. The
     * effect size is the helper's size divided by 3 and scaled by density. For example, a width of
     * 300 at density 3.0 gives 300 / 3 * 3 = 300 px.
     */
    public void playTouchAnimation(final View view, MotionEvent motionEvent) {
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        final int x = iArr[0];
        final int y = iArr[1];
        final int animWidth = (int) (effectHelper.getAnimWidth() / 3 * getResources().getDisplayMetrics().density);
        final int animHeight = (int) (effectHelper.getAnimHeight() / 3 * getResources().getDisplayMetrics().density);
        // This is the horizontal shift that centers the animation on the view. A 300 px animation
        // over a 100 px view gives 150 - 50 = 100, so the left edge is at x - 100.
        final int measuredWidth = (animWidth / 2) - (view.getMeasuredWidth() / 2);
        // Lifts the animation by a bit more than half its height above the view's top. A 300 px
        // height gives 300 / 1.9 = 157 px.
        int yOffset = (int) (((double) animHeight) / 1.9d);
        final int height = y - yOffset;
        final LottieAnimationView lottieAnimationView = new LottieAnimationView(this);
        lottieAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.rootLayout.addView(lottieAnimationView, ViewLayoutUtils.newLayoutParam(this.rootLayout, 0, 0));
        ViewLayoutUtils.placeAnimViewAt(lottieAnimationView, x - measuredWidth, height, animWidth, animHeight, ScreenUtils.getScreenWidth(this), ResourceUtils.getDefaultKeyboardHeight(getResources()));
        lottieAnimationView.setPivotX(((float) x) / 2.0f);
        // Pivots on the bottom edge of the animation.
        lottieAnimationView.setPivotY((float) animHeight);
        // This listener removes the temporary view when playback ends or is cancelled. The active
        // flag makes the removal happen once, since an Animator cancel is followed by an end
        // callback.
        lottieAnimationView.f(new Animator.AnimatorListener() {
            public boolean active = true;

            @Override
            public void onAnimationRepeat(Animator animator) {
                this.active = true;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                this.active = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (this.active) {
                    this.active = false;
                    AMDiyActivity.this.rootLayout.removeView(lottieAnimationView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (this.active) {
                    this.active = false;
                    AMDiyActivity.this.rootLayout.removeView(lottieAnimationView);
                }
            }
        });
        lottieAnimationView.setAnimationFromJson(effectHelper.getAnimationJson());
        lottieAnimationView.B();
    }


    /**
     * Maps densityDpi to a bucket name. Up to 320 gives "xhdpi", including 160 and 240. From 321
     * to 639 gives "xxhdpi", for example 420 and 480. 640 and above gives "xxxhdpi". On any
     * exception the result is "xhdpi".
     */
    public String getDensityBucket(Activity activity) {
        String str = "xhdpi";
        try {
            int i = activity.getResources().getDisplayMetrics().densityDpi;
            if (i <= 320) {
                return str;
            }
            return i >= 640 ? "xxxhdpi" : "xxhdpi";
        } catch (Exception unused) {
            return str;
        }
    }
    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void setAnimationAlpha(int progress) {
        if (AMDiyActivity.mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            AMDiyActivity.mainPanel.setVisibility(View.VISIBLE);
            AMDiyActivity.this.fabSecondary.setVisibility(View.VISIBLE);
            AMDiyActivity.this.layoutR1.setVisibility(View.VISIBLE);
            AMDiyActivity.this.layoutS1.setVisibility( View.GONE);
            AMDiyActivity.this.fabMain.setVisibility(View.GONE);
            if (AppConfig.bottomBarEnabled) {
                AMDiyActivity.bottomBar2.setVisibility(View.VISIBLE);
            } else {
                AMDiyActivity.bottomBar2.setVisibility(View.GONE);
            }
        }
        // Stores progress in savedThemeTmp before applying it, so the theme value changes even if
        // setAlpha then fails. Any exception, a null savedThemeTmp included, is swallowed, and the
        // panel stays shown.
        try {
            BackgroundUtils.savedThemeTmp.AnimationTrans = progress;
            simAnimView.setAlpha(progress);
        } catch (Exception unused) {
            return;
        }
    }

}
