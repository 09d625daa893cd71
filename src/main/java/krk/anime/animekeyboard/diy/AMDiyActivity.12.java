package krk.anime.animekeyboard.diy;

import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import app.background.ThemeState;
import config.AppConfig;
import config.AppState;
import app.diy.fragments.BackgroundTabFragment;
import app.diy.fragments.EffectPagerAdapter;
import fragments.FallingFragment;
import app.diy.fragments.FontListFragment;
import app.diy.fragments.KeyThemeFragment;
import app.diy.fragments.SoundFragment2;
import app.diy.fragments.SparkleFragment;
import app.prefs.SettingsPrefs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.custom_views.AMMySimAnimView;
import krk.anime.animekeyboard.custom_views.AMMySnowLayout;
import krk.anime.animekeyboard.custom_views.Twinkle;
import krk.anime.animekeyboard.diy.models.AMStaticThemeModel;
import anime.animekeyboard.effects.AMEffectController;
import anime.animekeyboard.effects.TapEffectView;

/**
 * Editor screen for building a keyboard theme: it previews the background, keys and effects, then
 * saves them as a new theme or over the one being edited. Static fields outlive this activity, so
 * onCreate resets the shared flags on every launch.
 */
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {

    public RelativeLayout rootLayout;
    public RelativeLayout effectContainer;
    public AMEffectController effectHelper;
    public Context activityContext;
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;
    public SensorManager sensorManager;

    public static AMDiyActivity instance;
    public WindowManager windowManager;
    public Display display;

    public TextView captionView;
    public TextView hintView;
    public TextView countTextView;
    public TextView footerView;
    public String animationPath;
    public String fallingPath;
    public static RelativeLayout mainPanel;
    public static ImageView previewImage;
    public static ImageView sparkleImage;
    public static ImageView bannerImage;
    public static RelativeLayout previewLayoutOne;
    public Bitmap backgroundBitmap;
    public Bitmap previewBitmap;
    public ImageView cropImage;
    public TextView bgTitle;
    public TextView headerText;
    public TextView counterText;
    public TextView keyLabel;
    public TextView hintText;
    public TextView captionText;
    public TextView footerText;
    public TextView descriptionText;
    public Bitmap bgBitmap;
    public Twinkle sparkleView;
    /**
     * Target width in pixels when the picked background image is decoded.
     */
    public static int designWidth = 780;
    /**
     * Selects the tab set, which touch handlers run, and whether saving advances the theme
     * counter.
     */
    public static boolean isEditMode;
    public NinePatchDrawable borderPatch;
    public NinePatchDrawable backgroundPatch;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    public static Bitmap backgroundBitmap2;
    public static ThemeState currentTheme;

    public AMStaticThemeModel staticThemeModel;
    public String backgroundImagePath;
    public AMMySnowLayout snowLayout;
    public TapEffectView tapEffectView;
    public AMMySimAnimView simAnimView;
    public SharedPreferences defaultPrefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adHelper;
    public static boolean isChangedFlag;
    public static boolean isUpdatedFlag;
    public AThemeSdCard themeSdCard;
    public DisplayMetrics displayMetrics;
    public PopupWindow popupWindow;
    public ProgressBar progressBar;
    public RelativeLayout panelLayout;
    public Bitmap gifPreviewBitmap = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only API 26 is left unlocked; every other level is pinned to portrait.
        this.setRequestedOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        sensorManager =(SensorManager) getSystemService(Context.SENSOR_SERVICE);
        display = this.windowManager.getDefaultDisplay();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // This screen-bright lock is held for the activity's whole life; in this class only
        // onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
        wakeLock.acquire();
        setContentView(R.layout.activity_my_diy_keyboard);
        activityContext = this;
        rootLayout = (RelativeLayout) findViewById(R.id.main);
        Bitmap bitmapFor = BitmapFactory.decodeResource(getResources(), R.drawable.icicle);
        // These statics keep their values from any earlier instance in the same process, so they
        // are cleared here before the views and editors read them.
        AppConfig.keyboardReady = false;
        instance = this;
        BackgroundUtils.bgCopyPending = false;
        isChangedFlag = false;
        isUpdatedFlag = false;

        bindViews();
        // Built after bindViews() because it takes sparkleImage and previewLayoutOne directly.
        sparkleView = new Twinkle(sparkleImage, bitmapFor, 600, 120, 80, previewLayoutOne);
        sparkleView.startTwinkle();

        initThemeEditor();
        applyTheme();
        setTouchListeners();
        setupClickListeners();
        hideEditorPanel();

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = defaultPrefs.edit();

        this.adHelper = new AdManager(getApplicationContext());
        // Runs on the main thread 400 ms after onCreate returns, once all the setup above has
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AMDiyActivity.refreshDiy(AMDiyActivity.this);
            }
        }, 400);
    }


    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN runs the getUnPress* handlers and UP runs the getPress* handlers, each in an edit
        // and a normal variant.
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                if (isEditMode) {
                    getUnPressClickForEdit(v);
                } else {
                    getUnPressClick(v);
                }

                int[] xy = new int[2];
                v.getLocationOnScreen(xy);
                trackEffectTouch(v, event);

                // A touch animation plays only once an effect controller is set.
                if (effectHelper != null) {
                    playTouchAnimation(v, event);
                }

                break;
            case MotionEvent.ACTION_UP:
                if (isEditMode) {
                    getPressClickForEdit(v);
                } else {
                    getPressClick(v);
                }
                break;
            default:
                break;
        }
        // Returning true consumes the gesture; without it ACTION_UP would never be delivered here.
        return true;
    }

    /**
     * Decodes a picked image at preview size, writes it as JPEG to the path in "crop_path", then
     * applies it as the keyboard background.
     */
    public class CropBackgroundTask extends AsyncTask<String, Void, String> {
        public Uri imageUri;
        public FileOutputStream outputStream;
        public File file;

        public CropBackgroundTask(Uri uri) {
            this.imageUri = uri;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            // Restored in onPostExecute whatever the outcome.
            progressBar.setVisibility(View.VISIBLE);
            cropImage.setVisibility(View.GONE);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @TargetApi(19)
        @Override
        public String doInBackground(String... params) {
            file = new File(getPathFromUri(AMDiyActivity.this, imageUri));
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Height is a third of the screen, e.g. 780 × 640 on a 1920-pixel-tall display.
                backgroundBitmap2 = decodeScaledBitmap(getPathFromUri(AMDiyActivity.this, imageUri), designWidth, displayMetrics.heightPixels / 3);

                Log.w("msg", "crop_path== " + preferences.getString("crop_path", ""));
                // Records the output path so the pending background can be found before the theme
                // is saved.
                savePreference("bg_bitmap_tmp", preferences.getString("crop_path", ""));
                outputStream = new FileOutputStream(preferences.getString("crop_path", ""));
                // Quality 100 keeps the crop at full JPEG quality. Any exception or out-of-memory
                // here is swallowed, and onPostExecute still runs.
                backgroundBitmap2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (Exception | OutOfMemoryError e) {
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            cropImage.setVisibility(View.VISIBLE);
            try {
                // file is the picked source image, not the JPEG written to crop_path.
                if (file.exists()) {

                    Glide.with(AMDiyActivity.this)
                            .asBitmap()
                            .load(file)
                            .into(new SimpleTarget<Bitmap>() {
                                public void onLoadFailed(Exception e, Drawable drawable) {
                                    Toast.makeText(AMDiyActivity.this, "Error Cropiing Image", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    setKeyboardBackground(resource);
                                }
                            });
                } else {
                    // The cropped file may not be written yet, so try again a little later
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(AMDiyActivity.this)
                                    .asBitmap()
                                    .load(file)
                                    .into(new SimpleTarget<Bitmap>() {
                                        public void onLoadFailed(Exception e, Drawable drawable) {
                                            Toast.makeText(AMDiyActivity.this, "Error Cropiing Image", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            setKeyboardBackground(resource);
                                        }
                                    });
                        }
                    }, 1000);
                }
            } catch (Exception | OutOfMemoryError e) {
                // Any failure above, including a lookup that left file unset, hands null to
                // setKeyboardBackground.
                setKeyboardBackground(null);
            }
        }
    }

    public interface Callback {
        void onFinished();
    }

    public int keyHeightDp = 100;
    public String cropPath = "";

    public Handler handler = new Handler();
    /**
     * Captures the preview panel, names the theme, writes it to disk and binds the chosen effects,
     * font, sound and volume to it.
     */
    public class SaveThemeTask extends AsyncTask<String, Void, String> {
        public String themeName;
        public Bitmap backgroundBitmap;
        public Bitmap previewBitmap;
        public boolean failed = false;

        public SaveThemeTask() {
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            cropImage.setVisibility(View.GONE);
            showPanelOther();

            // For a GIF background the panel is cleared and made transparent before capture, so
            // the animated image is not baked into the preview. Its path is stored under
            // diy_bg_path instead.
            if (getPreferenceBoolean("gif_select", false)) {

                // The current frame is kept only when the GIF is not already stored in the DIY
                // folder.
                if (!preferences.getString("keyboard_gif_bigPreview", "").startsWith(AppConfig.getDiyDir())) {
                    previewImage.buildDrawingCache();
                    gifPreviewBitmap = previewImage.getDrawingCache();
                }
                mainPanel.setBackgroundColor(Color.TRANSPARENT);
                preferencesEditor.putString("diy_bg_path", preferences.getString("keyboard_gif_bigPreview", ""));
                preferencesEditor.commit();
                previewImage.setImageResource(0);
            }
            previewBitmap = captureView(mainPanel);
            backgroundBitmap = scaleBitmap(previewBitmap);
            switchToOptionsPanel();

            // Either capture failing marks the whole save as failed; doInBackground and
            // onPostExecute both check this flag.
            if (backgroundBitmap == null || previewBitmap == null) {
                failed = true;
            }
        }

        @Override
        public String doInBackground(String... params) {
            if (!failed) {
                prepareSave();
                // If nextThemeNumber returns 3, the name is "My Theme 3" and, outside edit mode,
                // the stored count becomes 4. In edit mode the count is left as it is.
                int themeNum = nextThemeNumber(getPreferenceInt("customThemeCount", 1));
                themeName = "My Theme " + themeNum;

                if (!isEditMode) {

                    preferencesEditor.putInt("customThemeCount", themeNum + 1);
                    preferencesEditor.commit();
                    savePreference("Customize_Theme", AppConfig.getCustomThemeDir() + themeName);
                }
                createThemeDir(themeName);

                // The wrapping thread only posts; everything below runs on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveTheme(AMDiyActivity.this, themeName, backgroundBitmap, previewBitmap);
                                // The returned name is the key under which each temporary *_tmp
                                // path is bound to the new theme.
                                CharSequence diyThemeName = MyKeyboardApplication.mKeyboardThemeFactory.AddDiyTheme(themeName);

                                String oldEffPath = PrefsHelper.getPathPref(AMDiyActivity.this, "effect_path_tmp");
                                SettingsPrefs.setClickOldEffectId(AMDiyActivity.this, oldEffPath, diyThemeName.toString());

                                String newEffPath = PrefsHelper.getPathPref(AMDiyActivity.this, "effect_new_path_tmp");
                                SettingsPrefs.setClickNewEffectId(AMDiyActivity.this, newEffPath, diyThemeName.toString());

                                String animPath = PrefsHelper.getPathPref(AMDiyActivity.this, "animation_path_tmp");
                                SettingsPrefs.setAnimId(AMDiyActivity.this, animPath, diyThemeName.toString());

                                String sparkPath = PrefsHelper.getPathPref(AMDiyActivity.this, "sparkle_path_tmp");
                                SettingsPrefs.setSparkleId(AMDiyActivity.this, sparkPath, diyThemeName.toString());

                                String fallPath = PrefsHelper.getPathPref(AMDiyActivity.this, "falling_path_tmp");
                                SettingsPrefs.setFallingId(AMDiyActivity.this, fallPath, diyThemeName.toString());

                                String fntPath = PrefsHelper.getPathPref(AMDiyActivity.this, "font_path_tmp");
                                SettingsPrefs.setClickFontId(AMDiyActivity.this, fntPath, diyThemeName.toString());

                                MyKeyboardApplication.getKeyboardThemeFactory(AMDiyActivity.this).setAddOnEnabled(diyThemeName, true);
                                String soundPath = PrefsHelper.getPathPref(AMDiyActivity.this, "sound_path_tmp");
                                SettingsPrefs.setClickSoundId(AMDiyActivity.this, soundPath, diyThemeName.toString());
                                SettingsPrefs.getClickSoundId(activityContext, diyThemeName.toString());

                                // Falls back to 0.30 when no volume was saved.
                                float soundVol = preferences.getFloat(getResources().getString(R.string.am_sound_volume), 0.30f);
                                saveSoundVolume(BackgroundUtils.savedTheme.selectedSountID, soundVol);
                            }
                        });
                    }
                }.start();
            }
            return null;
        }

        @SuppressLint({"WrongThread", "WrongConstant"})
        @Override
        public void onPostExecute(String result) {
            // Both refreshes run on success and on failure; the activity closes only on success.
            refreshSeekBar(AMDiyActivity.this);
            refreshEditor(AMDiyActivity.this);

            if (!failed) {
                Toast.makeText(AMDiyActivity.this, "Theme Created...!", Toast.LENGTH_SHORT).show();
                closeActivity();
            } else {
                Toast.makeText(AMDiyActivity.this, "Error in save keyboard try again !", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    public String[] defaultThemeFiles;
    public AssetManager assetManager;

    @Override
    public void onDestroy() {
        releaseResources();
        // Clears keep-screen-on alongside the wake lock release below.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        try {
            if (!isFinishing() && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception unused) {
        }


        // Glide can throw for an activity that is being torn down; the catch keeps teardown going.
        if (isFinishing()) {
            try {
                Glide.with(AMDiyActivity.this).onDestroy();
            } catch (Exception e) {
            }
        }


        // Stops the animations and releases the wake lock taken in onCreate.
        try {
            if (sparkleView != null) sparkleView.stop();
            if (simAnimView != null) simAnimView.stopSensing();
            if (wakeLock != null) wakeLock.release();
        } catch (Exception e) {
        }

        // Read before super.onDestroy(), with true when the key is absent.
        AppState.loadOnResume = defaultPrefs.getBoolean("isLoadOnResumeAppOpen", true);
        super.onDestroy();

    }

    public interface OnDialogActionListener {
        void onConfirm();
        void dismiss();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (isFinishing()) {
            try {
                Glide.with(AMDiyActivity.this).onDestroy();
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Any open popup is closed whenever the activity pauses or resumes, so none is carried
            // over to the next visible state.
            if (!isFinishing() && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!isFinishing() && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }catch (Exception e){
        }
    }

    /**
     * Copies each bundled theme archive from assets/DiyDefaultTheme into the default folder and
     * unpacks it, then loads the theme images.
     */
    public class CopyDefaultThemesTask extends AsyncTask<Void, Void, Void> {
        public CopyDefaultThemesTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            assetManager = getAssets();
            try {
                defaultThemeFiles = assetManager.list("DiyDefaultTheme");
            } catch (IOException e) {
            }
            for (int i = 0; i < defaultThemeFiles.length; i++) {
                try {
                    // mkdir creates one level only, so the parent folders must already exist.
                    if (!new File(AppConfig.getDiyDir()).exists()) {
                        new File(AppConfig.getDiyDir()).mkdir();
                    }
                    if (!new File(AppConfig.getDefaultDir()).exists()) {
                        new File(AppConfig.getDefaultDir()).mkdir();
                    }
                    InputStream is = assetManager.open("DiyDefaultTheme/" + defaultThemeFiles[i]);
                    // Every ".zip" in the name is removed, e.g. "a.zip" becomes "a".
                    String themeName = defaultThemeFiles[i].replace(".zip", "");
                    String outPath = AppConfig.getDiyDir();
                    // Only copy bundled themes that are not unpacked yet
                    if (!new File(outPath + themeName).exists()) {
                        copyStreamAndMove(is, new FileOutputStream(AppConfig.getDefaultDir() + defaultThemeFiles[i]), AppConfig.getDefaultDir() + defaultThemeFiles[i], AppConfig.getDefaultDir() + themeName);
                    }
                } catch (IOException e) {
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs even if some copies failed.
            loadThemeImages();
        }
    }

    /**
     * FragmentStateAdapter expects a new fragment from every createFragment call, so no instance
     * is reused here.
     */
    public class DiyPagerAdapter extends FragmentStateAdapter {

        public DiyPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public int getItemCount() {
            // Edit mode drops the background and key tabs, so the shared tabs move two places
            // left: effects, fonts, sounds and falling sit at 0–3 instead of 2–5.
            return isEditMode ? 4 : 6;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (isEditMode) {
                switch (position) {
                    case 0:
                        return new EffectPagerAdapter(AMDiyActivity.this);
                    case 1:
                        return new FontListFragment(AMDiyActivity.this);
                    case 2:
                        return new SoundFragment2(AMDiyActivity.this);
                    case 3:
                        return new FallingFragment(AMDiyActivity.this);
                    case 4:
                        return new SparkleFragment(AMDiyActivity.this);
                    default:
                        return new EffectPagerAdapter(AMDiyActivity.this);
                }
            } else {
                switch (position) {
                    case 0:
                        return new BackgroundTabFragment(AMDiyActivity.this);
                    case 1:
                        return new KeyThemeFragment(AMDiyActivity.this);
                    case 2:
                        return new EffectPagerAdapter(AMDiyActivity.this);
                    case 3:
                        return new FontListFragment(AMDiyActivity.this);
                    case 4:
                        return new SoundFragment2(AMDiyActivity.this);
                    case 5:
                        return new FallingFragment(AMDiyActivity.this);
                    case 6:
                        return new SparkleFragment(AMDiyActivity.this);
                    default:
                        return new BackgroundTabFragment(AMDiyActivity.this);
                }
            }
        }
    }

}
