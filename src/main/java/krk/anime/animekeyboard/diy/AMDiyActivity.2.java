package krk.anime.animekeyboard.diy;

import app.diy.adapter.ColorSettingsAdapter;
import adapters.EffectSettingsAdapter;
import app.diy.adapter.FallingTransparencyAdapter;
import adapters.FontSettingsAdapter;
import adapters.KeySettingsAdapter;
import app.diy.adapter.SoundVolumeAdapter;
import app.diy.adapter.SparkleTransparencyAdapter;
import app.diy.adapter.TransparencyAdapter;
import app.background.BackgroundUtils;
import background.SettingsPagerAdapter;
import com.meldevan.PermissionDialogs;
import config.AppConfig;
import krk.anime.animekeyboard.AdManager;
import anime.animekeyboard.effects.AMEffectController;
import anime.animekeyboard.effects.TapEffectView;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import krk.anime.animekeyboard.diy.models.AMCustomBgClass;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMStaticThemeModel;

// Members of this class used here but declared elsewhere in it:
//   private void applyFullAdsPolicy()
//   public static void hidePreviewPanel()
//   private void showQuitDialog()
//   public static void setupCarousel(ArrayList<AMCustomBgTitle> list)
//   public String getDensityBucket(Activity activity)
//   public void showPreviewLayout()
//   public void ensureFilesLoaded()
//   public boolean isDefaultInputMethod()
//   public void onBackPressed()
//   public class SaveThemeTask extends AsyncTask<String, Void, String>
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {

    public static int clickSoundId;
    public static boolean soundLoaded;
    public static SoundPool soundPool;

    public TextView keyLabel;

    public File themeFile;
    public String dialogMessage = "";

    public static AMNonSwipeableViewPager pager;
    public static TransparencyAdapter animationAdapter;
    public static FallingTransparencyAdapter fallingAdapter;
    public static SparkleTransparencyAdapter sparkleAdapter;
    public static ColorSettingsAdapter colorPicker;
    public static KeySettingsAdapter keyAdapter;
    public static SoundVolumeAdapter soundVolumeAdapter;
    public static EffectSettingsAdapter effectAdapter;
    public static FontSettingsAdapter fontAdapter;
    public static ArrayList<AMCustomBgTitle> bgTitles;
    public static AMDiyActivity instance;
    public static SettingsPagerAdapter pagerAdapter;
    public static Drawable barDrawable;
    public static RelativeLayout backgroundLayout;
    public static LinearLayout bottomBar2;
    public static LayoutInflater layoutInflater;
    public static RelativeLayout mainPanel;
    public static boolean filesLoaded;
    public SharedPreferences defaultPrefs;
    public SharedPreferences.Editor prefsEditor;
    public Bitmap screenshotBitmap = null;
    public Bitmap previewBitmap;
    public String bgPath;
    public AMEffectController effectHelper;
    public TapEffectView effectView;
    public RelativeLayout effectContainer;
    public TextView hintText;
    public TextView descriptionText;

    public ImageView cropImage;
    public TextView alphaLabel;
    public RelativeLayout bottomLayout;
    public RelativeLayout editorControlsLayout;
    public RelativeLayout collapsedControlsLayout;
    public RelativeLayout rootLayout;
    public TextView bottomDescriptionText;
    public SensorManager sensorManager;

    public AMStaticThemeModel staticThemeModel;
    public TextView headerText;
    public TextView captionText;

    public boolean previewShown;

    public long lastClickTime = 0L;
    public AMMovableFloatingActionButton fabSecondary;
    public AMMovableFloatingActionButton fabMain;
    public AdManager adHelper;

    public boolean loadingFiles = false;

    private void loadNativeAd(RelativeLayout layout) {
        // "DiyBackNative" defaults to "admob", so an unset preference loads the AdMob native ad.
        if (defaultPrefs.getString("DiyBackNative", "admob").equals("admob")) {
            adHelper.loadAdmobNative(getApplicationContext(), this, layout, false);
        } else if (defaultPrefs.getString("DiyBackNative", "admob").equals("adx")) {
            adHelper.loadAdxNative(getApplicationContext(), this, layout, false);
        } else if (defaultPrefs.getString("DiyBackNative", "admob").equals("ad-adx")) {
            // Alternates between both networks on each call
            if (defaultPrefs.getBoolean("DiyBackNativeAds", false)) {
                adHelper.loadAdxNative(getApplicationContext(), this, layout, false);
                // The flag is flipped and stored on every "ad-adx" call, so the next call picks
                // the other network even after a restart.
                prefsEditor.putBoolean("DiyBackNativeAds", false);
            } else {
                adHelper.loadAdmobNative(getApplicationContext(), this, layout, false);
                prefsEditor.putBoolean("DiyBackNativeAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // An unknown network value hides the ad slot rather than leaving it empty.
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Only "admob", "adx" and "ad-adx" load anything; the default "none" and any other value
     * return without showing an ad.
     */
    private void showFullAd() {
        if (defaultPrefs.getString("DiyThemeFull", "none").equals("admob")) {
            adHelper.loadAdmobFullAd(this, this);
        } else {
            if (!defaultPrefs.getString("DiyThemeFull", "none").equals("adx")) {
                if (!defaultPrefs.getString("DiyThemeFull", "none").equals("ad-adx")) {
                    return;
                }
                // For "ad-adx" both loaders run: AdMob here, then control falls through to the Adx
                // call below.
                adHelper.loadAdmobFullAd(this, this);
            }
            // Reached for both "adx" and "ad-adx".
            adHelper.loadAdxFullAd(this, this);
        }
    }

    public static void loadKeySound(Context context, String selectedSountID) {
        try {
            // The choice is stored on the saved theme before loading, so it is kept even if
            // loading the sound fails below.
            BackgroundUtils.savedThemeTmp.selectedSountID = selectedSountID;
            // A new pool replaces the static one on each call; stream type 3 is
            // AudioManager.STREAM_MUSIC, with up to 15 streams at once.
            soundPool = new SoundPool(15, 3, 0);
            // Both "Default" and "default_sound" use the sound bundled with this app.
            if (!selectedSountID.equals("Default") && !selectedSountID.equals("default_sound")) {
                // Values ending in "sound.mp3" are taken as full file paths and loaded without an
                // existence check.
                if (selectedSountID.endsWith("sound.mp3")) {
                    clickSoundId = soundPool.load(selectedSountID, 1);
                } else if (selectedSountID.equals("sound")) {
                    // Sound bundled as a raw resource of the theme's package
                    Resources themeResources = context.getPackageManager()
                            .getResourcesForApplication("" + BackgroundUtils.savedThemeTmp.getPackName());
                    // If the theme package has no raw "sound" resource, clickSoundId keeps
                    // whatever id it held before.
                    if (themeResources.getIdentifier("sound", "raw", BackgroundUtils.savedThemeTmp.packName) != 0) {
                        AssetFileDescriptor descriptor = themeResources.openRawResourceFd(themeResources.getIdentifier("sound",
                                "raw", BackgroundUtils.savedThemeTmp.getPackName()));
                        clickSoundId = soundPool.load(descriptor, 1);
                    }
                } else {
                    // Any other value is either an existing absolute path or a file name relative
                    // to the app's sounds folder.
                    if (new File(selectedSountID).exists()) {
                        clickSoundId = soundPool.load(selectedSountID, 1);
                    } else {
                        String soundsPath = AppConfig.getSoundsPath();
                        clickSoundId = soundPool.load(soundsPath + selectedSountID, 1);
                    }
                }
            } else {
                clickSoundId = soundPool.load(context, 2131820558, 1);
            }
            // The flag is set for any finished load, whatever the status value.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    AMDiyActivity.soundLoaded = true;
                }
            });
        } catch (Exception e) {
            Log.v("Exception : ", e.getMessage());
        }
    }

    public static void callShowQuitDialog(AMDiyActivity activity) {
        activity.showQuitDialog();
    }

    public static void callShowFullAd(AMDiyActivity activity) {
        activity.showFullAd();
    }

    /**
     * bgTitles must hold at least one entry; on an empty list remove(-1) throws. The list is
     * changed in place, then the carousel is rebuilt from it.
     */
    public static void removeLastBgTitle() {
        ArrayList<AMCustomBgTitle> list = bgTitles;
        list.remove(list.size() - 1);
        setupCarousel(bgTitles);
    }

    public static void callApplyFullAdsPolicy(AMDiyActivity activity) {
        activity.applyFullAdsPolicy();
    }

    public static void restoreMainPanelBackground() {
        mainPanel.setBackground(barDrawable);
    }

    /**
     * The list must not be empty: the page type comes only from the "from" value of its first
     * entry, and every entry gets a page of that type at its own index.
     */
    public static void setupSettingsPages(ArrayList<AMCustomBgTitle> list) {
        new ArrayList<>();
        pagerAdapter = new SettingsPagerAdapter();
        // Branch order matters. Any value containing "bg" is caught here before the later checks,
        // and "from_gif" and "effect" are also matched by substring.
        if (list.get(0).getFrom().contains("bg")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(2131231105, "text_color", position));
                items.add(new AMCustomBgClass(2131231105, "menu_color", position));
                items.add(new AMCustomBgClass(2131231105, "bg_color", position));
                items.add(new AMCustomBgClass(2131231105, "suggest_text_color", position));
                items.add(new AMCustomBgClass(2131231105, "popup_text_color", position));
                // The blur option is offered only for background pages, and only while blur is
                // enabled.
                if (!AppConfig.blurDisabled) {
                    items.add(new AMCustomBgClass(2131231105, "blur", position));
                }
                View page = (RelativeLayout) layoutInflater.inflate(2131624032, null);
                ((GridView) page.findViewById(2131428945)).setAdapter(colorPicker = new ColorSettingsAdapter(instance, items, false));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                // Each page is added at the index of the entry it was built for, so pager page n
                // matches list entry n.
                pagerAdapter.addPage(page, position);
                // The change notice is posted to the UI thread, while the adapter is also re-set
                // on the pager after every page.
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(pagerAdapter);
            }
            // Only the background branch stores the list in bgTitles; removeLastBgTitle relies on
            // it.
            bgTitles = list;
        } else if (list.get(0).getFrom().contains("from_gif")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(2131231105, "text_color", position));
                items.add(new AMCustomBgClass(2131231105, "menu_color", position));
                items.add(new AMCustomBgClass(2131231105, "bg_color", position));
                items.add(new AMCustomBgClass(2131231105, "suggest_text_color", position));
                items.add(new AMCustomBgClass(2131231105, "popup_text_color", position));
                View page = (RelativeLayout) layoutInflater.inflate(2131624032, null);
                ((GridView) page.findViewById(2131428945)).setAdapter(colorPicker = new ColorSettingsAdapter(instance, items, false));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                pagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(pagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_key")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(2131231105, "text_color", position));
                items.add(new AMCustomBgClass(2131231105, "menu_color", position));
                items.add(new AMCustomBgClass(2131231105, "bg_color", position));
                items.add(new AMCustomBgClass(2131231105, "suggest_text_color", position));
                items.add(new AMCustomBgClass(2131231105, "popup_text_color", position));
                items.add(new AMCustomBgClass(2131231105, "key_trans", position));
                items.add(new AMCustomBgClass(2131231105, "top_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(2131624032, null);
                ((GridView) page.findViewById(2131428945)).setAdapter(keyAdapter = new KeySettingsAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                pagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(pagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_font")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(2131231105, "font_color", position));
                items.add(new AMCustomBgClass(2131231105, "menu_color", position));
                items.add(new AMCustomBgClass(2131231105, "suggest_text_color", position));
                items.add(new AMCustomBgClass(2131231105, "popup_text_color", position));
                items.add(new AMCustomBgClass(2131231105, "font_shaddow", position));
                items.add(new AMCustomBgClass(2131231105, "key_trans", position));
                items.add(new AMCustomBgClass(2131231105, "top_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(2131624032, null);
                ((GridView) page.findViewById(2131428945)).setAdapter(fontAdapter = new FontSettingsAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                pagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(pagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_sound")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(2131231105, "key_volume", position));
                View page = (RelativeLayout) layoutInflater.inflate(2131624032, null);
                ((GridView) page.findViewById(2131428945)).setAdapter(soundVolumeAdapter = new SoundVolumeAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                pagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(pagerAdapter);
            }
        } else if (list.get(0).getFrom().contains("effect")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(2131231105, "key_popup", position));
                View page = (RelativeLayout) layoutInflater.inflate(2131624032, null);
                ((GridView) page.findViewById(2131428945)).setAdapter(effectAdapter = new EffectSettingsAdapter(instance, items, false));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                pagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(pagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_sparkle")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(2131231105, "sparkle_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(2131624032, null);
                ((GridView) page.findViewById(2131428945)).setAdapter(sparkleAdapter = new SparkleTransparencyAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                pagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(pagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_animation")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(2131231105, "animation_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(2131624032, null);
                ((GridView) page.findViewById(2131428945)).setAdapter(animationAdapter = new TransparencyAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                pagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(pagerAdapter);
            }
        } else {
            // A "from" value that matches none of the types returns without rebuilding the
            // carousel.
            if (!list.get(0).getFrom().equals("from_falling")) {
                return;
            }
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(2131231105, "falling_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(2131624032, null);
                ((GridView) page.findViewById(2131428945)).setAdapter(fallingAdapter = new FallingTransparencyAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                pagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(pagerAdapter);
            }
        }
        // Every branch that builds pages ends here with the same list.
        setupCarousel(list);
    }

    /**
     * Used by the posted runnables, which read the static adapter when they run rather than when
     * they are posted.
     */
    public static SettingsPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Unlike restoreMainPanelBackground, this also makes the panel visible.
     */
    public static void showMainPanel() {
        mainPanel.setBackground(barDrawable);
        mainPanel.setVisibility(View.VISIBLE);
    }

    public void setupClickListeners() {

        findViewById(2131427332).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMDiyActivity.this.onBackPressed();
            }
        });

        // The tap has three outcomes. With nothing edited it shows a toast. If this keyboard is
        // not the default input method, it opens the system picker. Otherwise it asks for storage
        // permission and saves the theme.
        cropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {
                AMDiyActivity.hidePreviewPanel();
                if (!BackgroundUtils.bgCopyPending) {
                    Toast.makeText(AMDiyActivity.this.getApplicationContext(), "Edit Something...!", Toast.LENGTH_SHORT).show();
                } else if (!AMDiyActivity.this.isDefaultInputMethod()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) AMDiyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        try {
                            inputMethodManager.showInputMethodPicker();
                        } catch (Exception e3) {
                            Toast.makeText(AMDiyActivity.this, "InputMethodManager ", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    PermissionDialogs.requestWithRationale(0, AMDiyActivity.this, new PermissionDialogs.PermissionResultListener() {
                        @Override
                        public void onResult(boolean z) {
                        }

                        @Override
                        @SuppressLint({"WrongConstant"})
                        public void onGranted() {
                            // Ignore repeated taps within 400 ms
                            long elapsed = SystemClock.elapsedRealtime();
                            long lastTime = AMDiyActivity.this.lastClickTime;
                            if (elapsed - lastTime < 400) {
                                return;
                            }

                            // The time is recorded before the save starts, so a tap during the
                            // save is also ignored.
                            AMDiyActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                            try {
                                AMDiyActivity.this.bottomLayout.setVisibility(View.GONE);

                                // With the preview already on screen, the save starts at once.
                                int delay = 0;

                                if (AMDiyActivity.backgroundLayout.getVisibility() == View.GONE) {
                                    AMDiyActivity.this.showPreviewLayout();

                                    // The preview was hidden and has just been shown, so the save
                                    // waits 500 ms for it to appear first.
                                    delay = 500;
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new SaveThemeTask().execute(new String[]{""});
                                    }
                                }, delay);
                            } catch (Exception e) {
                            }
                        }
                    }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});

                }
            }
        });
        fabSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"RestrictedApi", "WrongConstant"})
            public void onClick(View view) {
                // The main button takes the secondary button's x position, so the swap looks like
                // one button changing in place.
                AMDiyActivity.this.fabMain.setX(AMDiyActivity.this.fabSecondary.getX());
                // Collapses the editor: preview, editor controls and second bottom bar are hidden,
                // and the collapsed controls are shown.
                AMDiyActivity.backgroundLayout.setVisibility(View.GONE);
                AMDiyActivity.this.fabSecondary.setVisibility(View.GONE);
                AMDiyActivity.this.fabMain.setVisibility(View.VISIBLE);
                AMDiyActivity.this.editorControlsLayout.setVisibility(View.GONE);
                AMDiyActivity.this.collapsedControlsLayout.setVisibility(View.VISIBLE);
                AMDiyActivity.bottomBar2.setVisibility(View.GONE);
            }
        });
        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PermissionDialogs.requestWithRationale(0, AMDiyActivity.this, new PermissionDialogs.PermissionResultListener() {
                    @Override
                    public void onResult(boolean z) {
                    }

                    @Override
                    @SuppressLint({"RestrictedApi", "WrongConstant"})
                    public void onGranted() {
                        // Starts loading only if files are neither loaded nor already being
                        // loaded, so repeated taps do not start a second load.
                        if (!filesLoaded && !loadingFiles) {
                            ensureFilesLoaded();
                        }

                        // The mirror of the secondary button's handler: it expands the editor and
                        // keeps the two buttons at the same x position.
                        fabSecondary.setX(fabMain.getX());
                        // Clears the global editing flag each time the editor is opened.
                        AppConfig.editing = false;
                        backgroundLayout.setVisibility(View.VISIBLE);
                        fabSecondary.setVisibility(View.VISIBLE);
                        editorControlsLayout.setVisibility(View.VISIBLE);
                        collapsedControlsLayout.setVisibility(View.GONE);
                        bottomBar2.setVisibility(View.VISIBLE);
                        // Old effect views are removed first, so only one TapEffectView is in the
                        // container after each tap.
                        effectContainer.removeAllViews();

                        effectView = new TapEffectView(AMDiyActivity.this, true, getDensityBucket(AMDiyActivity.this));

                        effectContainer.addView(effectView);
                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
    }

    /**
     * screenshotBitmap must be set before this call; a null bitmap is not caught here. Write
     * errors are dropped silently, and the stream is closed either way.
     */
    public void saveScreenshot(String path) {
        try (FileOutputStream fOut = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 80 has no effect on the output.
            screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
        } catch (IOException e) {
        }
    }

}
