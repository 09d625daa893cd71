/*
 * Runs the keyboard theme editor. onCreate stores the views in static fields through bindViews,
 * then initThemeEditor fills the "_tmp" preferences and BackgroundUtils.savedThemeTmp, either from
 * the theme being edited or from the default theme description, and applyTheme draws the first
 * preview. The tab fragments call the public setters here (colours, font, transparency, effects,
 * sound, background), and each setter updates a preview view and records the value in
 * savedThemeTmp or a "_tmp" preference. Touches on the preview keys go through onTouch, which
 * swaps key images, shows a label popup, plays the click and adds tap effects. Saving runs through
 * SaveThemeTask, which snapshots mainPanel, builds the model with saveTheme(String), writes files
 * and JSON with saveTheme(Context, …) on the UI thread, registers the theme and closes the editor.
 */
package krk.anime.animekeyboard.diy;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import anime.animekeyboard.effects.AMEffectController;
import anime.animekeyboard.effects.TapEffectView;
import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import app.background.PrefsHelper;
import app.diy.adapter.BackgroundSwitchAdapter;
import app.diy.adapter.BgTitleAdapter;
import app.diy.adapter.ColorSettingsAdapter;
import app.diy.adapter.FallingTransparencyAdapter;
import app.diy.adapter.SoundVolumeAdapter;
import app.diy.adapter.SparkleTransparencyAdapter;
import app.diy.adapter.TransparencyAdapter;
import app.diy.fragments.BackgroundTabFragment;
import app.diy.fragments.EffectPagerAdapter;
import app.diy.fragments.FontListFragment;
import app.diy.fragments.KeyThemeFragment;
import app.diy.fragments.SoundFragment;
import app.diy.fragments.SoundFragment2;
import app.diy.fragments.SparkleFragment;
import app.prefs.SettingsPrefs;
import background.SettingsPagerAdapter;
import com.airbnb.lottie.LottieAnimationView;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.gson.Gson;
import com.meldevan.PermissionDialogs;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import jp.wasabeef.blurry.Blurry;
import config.AppConfig;
import config.AppState;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.custom_views.AMMySimAnimView;
import krk.anime.animekeyboard.custom_views.AMMySnowLayout;
import krk.anime.animekeyboard.custom_views.Twinkle;
import krk.anime.animekeyboard.diy.models.AMCustomBgClass;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;
import krk.anime.animekeyboard.diy.models.AMStaticThemeModel;
import krk.anime.animekeyboard.diy.models.AMThemeSaveModel;
import krk.anime.animekeyboard.diy.models.AMThemeSaveTmpModel;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import ninepatch.NinePatchHelper;
import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import state.DiyState;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Editor screen for building a keyboard theme: it previews the background, keys and effects, then
 * saves them as a new theme or over the one being edited. Static fields outlive this activity, so
 * onCreate resets the shared flags on every launch. Most view fields are static, so they point at
 * the views of whichever instance last ran bindViews, and other classes can reach them without a
 * reference to the activity.
 */
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {

    /**
     * Target width in pixels for decoding a picked background image; CropBackgroundTask passes it
     * to decodeScaledBitmap together with a third of the screen height.
     */
    public static int designWidth = 780;
    public static int designHeight = 1080;
    /**
     * Chunk size in bytes for each read in copyStreamAndMove, so an asset zip is copied 8192 bytes
     * at a time.
     */
    public static int bufferSize = 8192;
    /**
     * Sample id that soundPool.load returned for the current click sound. It starts at 0, and
     * playClickSound stays silent while it is 0.
     */
    public static int clickSoundId;
    public static boolean settingChanged;
    public static boolean themeEdited;
    /**
     * Read from the "thmeEdit" intent extra in initThemeEditor. It picks the page count and order
     * in DiyPagerAdapter, the tab index mapping, which touch handlers run and which save branch
     * runs.
     */
    public static boolean isEditMode;
    public static boolean themeSaved;
    /**
     * Drawable used behind the key popup and as the main panel background. It is filled from
     * popup_bg by applyThemeFiles, from a path by loadThumbnails, or from the edited theme's key
     * preview background in applyTheme.
     */
    public static Drawable barDrawable;
    /**
     * Default shared preferences, assigned in initThemeEditor. The static put helpers commit
     * through preferencesEditor, so they need initThemeEditor to have run first.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    /**
     * Holds the click sound. Each loadKeySound call releases it and builds a new pool, and
     * releaseResources frees it and sets it back to null.
     */
    public static SoundPool soundPool;
    /**
     * Top-level tab pager. DiyPagerAdapter supplies its pages and pageChangeListener keeps the tab
     * highlight in step with them.
     */
    public static ViewPager2 pager2;
    /**
     * Option pager under the title carousel. setupSettingsPages gives it one page per title, and
     * the carousel listener moves it when the centred title changes.
     */
    public static AMNonSwipeableViewPager pager;
    /**
     * Horizontal scroller of option titles. setupBgTitleCarousel gives it an adapter and the
     * listeners that drive pager.
     */
    public static DiscreteScrollView carousel;
    public static RecyclerView recyclerList;
    public static GridView gridView;
    public static LinearLayout bottomBar;
    public static LinearLayout bottomBar2;
    public static LinearLayout bottomPanel;
    public static LinearLayout leftPanel;
    public static LinearLayout rightPanel;
    /**
     * Bound to the same view as mainPanel in bindViews, so showing or hiding either one changes
     * both.
     */
    public static RelativeLayout backgroundLayout;
    public static RelativeLayout mainPanel;
    public static RelativeLayout animationLayer;
    public static RelativeLayout previewLayoutOne;
    /**
     * Keyboard background in the preview. Background pickers, blur, tint and colour changes all
     * draw into this view.
     */
    public static ImageView previewImage;
    public static ImageView backgroundGifImage;
    public static ImageView emojiImage;
    // Extra Image View
    public static ImageView extraImage1;
    public static ImageView extraImage2;
    public static ImageView extraImage3;
    public static ImageView extraImage4;
    public static ImageView extraImage5;
    public static ImageView extraImage6;
    public static ImageView bannerImage;
    public static ImageView bannerImage2;
    public static ImageView menuIcon1;
    public static ImageView menuIcon2;
    public static ImageView menuIcon3;
    public static ImageView menuIcon4;
    public static ImageView keyPreviewImage1;
    public static ImageView keyPreviewImage2;
    public static ImageView keyPreviewImage3;
    public static ImageView keyPreviewImage4;
    public static ImageView keyPreviewImage5;
    public static ImageView keyPreviewImage6;
    public static ImageView keyPreviewImage7;
    public static ImageView keyPreviewImage8;
    public static ImageView keyPreviewImage9;
    public static ImageView enterKeyImage;
    public static ImageView keyIconView10;
    public static ImageView keyIconView11;
    public static ImageView keyIconView12;
    public static ImageView keyIconView13;
    public static ImageView keyIconView14;
    public static ImageView keyIconView15;
    public static ImageView keyIconView17;
    public static ImageView keyIconView18;
    public static ImageView keyIconView19;
    public static ImageView keyIconView20;
    public static ImageView keyIconView21;
    public static ImageView keyIconView23;
    public static ImageView keyIconView24;
    public static ImageView keyIconView25;
    public static ImageView keyIconView26;
    public static ImageView keyIconView27;
    public static ImageView iconImage;
    public static ImageView gifSmallPreview;
    public static ImageView gifBigPreview;
    public static TextView headerText;
    public static TextView hintTextView;
    /**
     * Titles from the last "bg" option group. removeLastBgTitle drops the last entry and rebuilds
     * the carousel from it.
     */
    public static ArrayList<AMCustomBgTitle> bgTitles;
    /**
     * Inflater for the settings pages. bindViews and initThemeEditor both assign it.
     */
    public static LayoutInflater layoutInflater;
    /**
     * Current keyboard background bitmap before blur or tint. updateProgress blurs from it, and
     * applyPreviewColor and applyBackground draw it again.
     */
    public static Bitmap backgroundBitmap2;
    /**
     * Last activity created. Static helpers such as setupSettingsPages use it as the context for
     * adapters and for runOnUiThread.
     */
    public static AMDiyActivity instance;
    /**
     * Adapter of the last sound option page. updateSeekProgress reads and saves its volume when it
     * is set.
     */
    public static SoundVolumeAdapter soundVolumeAdapter;
    /**
     * Colour options adapter from the last colour page that setupSettingsPages built.
     */
    public static ColorSettingsAdapter colorPicker;
    // Set once the user picks the popup or hint colour on its own; text colour changes then leave it.
    public static boolean popupColorSet;
    public static boolean hintColorSet;
    public static BackgroundSwitchAdapter backgroundSwitchAdapter;
    public static TransparencyAdapter animationAdapter;
    public static FallingTransparencyAdapter fallingAdapter;
    public static SparkleTransparencyAdapter sparkleAdapter;
    /**
     * Kept so the next setupBgTitleCarousel call can remove it before adding a new one, which
     * leaves one item listener on the carousel.
     */
    private static DiscreteScrollView.OnItemChangedListener<BgTitleAdapter.BgTitleViewHolder> titleItemChangedListener;
    /**
     * Kept for the same reason as the item listener above, so scroll listeners do not pile up
     * across calls.
     */
    private static DiscreteScrollView.ScrollStateChangeListener<BgTitleAdapter.BgTitleViewHolder> titleScrollStateListener;
    public RelativeLayout rootLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout topLayout;
    public RelativeLayout contentLayout;
    public RelativeLayout effectContainer;
    /**
     * Origin of the theme being edited: "new" for a fresh theme, otherwise the "fromTheme" extra.
     * The code here checks "online", "static", "diy" and "sdcard".
     */
    public String themeSource;
    public String staticThemeDir;
    public String defaultThemeDir;
    public File dataDir;
    public File themeFile;
    public String[] fileNames;
    public String dialogMessage = "";
    /**
     * Path of the unpressed normal key image, set by applyThemeFiles and applyBackgroundPaths.
     * loadThemeImage and getPressClick reload released keys from it.
     */
    public String animationPath;
    public String cropPath = "";
    /**
     * Path of the unpressed space key image, set by applyThemeFiles. getPressClick restores
     * keyIconView27 from it.
     */
    public String backgroundPath;
    /**
     * Path of the pressed normal key image. loadPreviewImage and getUnPressClick draw pressed keys
     * from it.
     */
    public String backgroundImagePath;
    /**
     * Path of the pressed side key image. getUnPressClick draws the four side keys from it while
     * they are held.
     */
    public String fallingPath;
    /**
     * Filled in initThemeEditor from the default display. CropBackgroundTask reads heightPixels
     * from it.
     */
    public DisplayMetrics displayMetrics;
    public TextView bgTitle;
    public TextView bgLabel;
    public TextView countTextView;
    public TextView counterText;
    public TextView hintText;
    public TextView hintLabel;
    public TextView keyLabel1;
    public TextView keyLabel3;
    public TextView keyLabel5;
    public TextView keyLabel6;
    public TextView keyLabel8;
    public TextView keyLabel10;
    public TextView keyLabel13;
    public TextView keyLabel14;
    public TextView keyLabel27;
    public TextView buttonText;
    public TextView buttonLabel;
    public TextView captionText;
    public TextView captionView;
    public TextView footerText;
    public TextView footerView;
    public TextView headerText2;
    public TextView headerView;
    public TextView blurLabel;
    public TextView alphaLabel;
    public TextView titleText;
    public TextView valueText;
    public TextView labelText;
    public TextView infoText;
    public TextView statusText;
    public ImageView backgroundImage;
    public ImageView thumbImage;
    public View overlayView;
    public WindowManager windowManager;
    public WindowManager systemWindowManager;
    public Display display;
    public Display defaultDisplay;
    public Typeface currentTypeface;
    /**
     * Supplies the Lottie JSON and its size to playTouchAnimation. It is set through
     * setEffectController, and onTouch skips touch animations while it is null.
     */
    public AMEffectController effectHelper;
    public AdManager adHelper;
    /**
     * Sensor-driven animation overlay. showAnimation and showAnimationWithAlpha create it, so it
     * stays null until one of them runs.
     */
    public AMMySimAnimView simAnimView;
    /**
     * Snow layer in the preview that shows the falling image; setFalling starts and stops it.
     */
    public AMMySnowLayout snowLayout;
    /**
     * Sparkle overlay. onCreate creates it with the bundled particle bitmap, and setSparkle swaps
     * its bitmap.
     */
    public Twinkle sparkleView;
    /**
     * Tap-effect overlay inside effectContainer. Several methods replace it with a new instance
     * before adding it again.
     */
    public TapEffectView effectView;
    /**
     * Assigned near the end of onCreate. The ad helpers read the chosen ad sources from it.
     */
    public SharedPreferences defaultPrefs;
    public SharedPreferences.Editor prefsEditor;
    public PowerManager powerManager;
    /**
     * Screen-bright wake lock; acquired in onCreate and onResume and released in onPause and
     * onDestroy.
     */
    public PowerManager.WakeLock wakeLock;
    public SensorManager sensorManager;
    /**
     * Handler made on the thread that creates the activity, the UI thread. CropBackgroundTask uses
     * it to retry loading the picked file.
     */
    public Handler handler = new Handler();
    public boolean isBusy = false;
    public boolean isChanged;
    public boolean isEdited;
    /**
     * Elapsed-realtime of the last save tap that got through, used for the 400 ms guard in the
     * save listener.
     */
    public long lastClickTime = 0L;
    public int keyHeightDp = 100;
    public int selectedTextColor;
    public int fallingAlpha;
    public float scaleFactor;
    /**
     * Decoded unpressed side key bitmap. For online themes getPressClick restores the four side
     * keys from it.
     */
    public Bitmap backgroundBitmap;
    /**
     * Decoded unpressed normal key bitmap. For online themes loadThemeImage shows it.
     */
    public Bitmap previewBitmap;
    public Bitmap tempBitmap = null;
    /**
     * Decoded pressed space key bitmap. For online themes or new themes without a path,
     * getUnPressClick shows it on keyIconView27.
     */
    public Bitmap spaceKeyPressedBitmap;
    public Bitmap bitmapBg1;
    public Bitmap bitmapBg2;
    public Bitmap bitmapBg3;
    public Bitmap bitmapBg4;
    public Bitmap bitmapBg5;
    public Bitmap bitmapBg6;
    public Bitmap cacheBitmap1;
    public Bitmap cacheBitmap2;
    public Bitmap cacheBitmap3;
    public Bitmap cacheBitmap4;
    public Bitmap cacheBitmap5;
    public Bitmap cacheBitmap6;
    public ProgressDialog progressDialog;
    /**
     * Model of the theme being edited. It supplies the name, package, item path and menu colour
     * for the "diy" and "sdcard" save branches.
     */
    public AMStaticThemeModel staticThemeModel;
    /**
     * Resources of the theme being edited, read only when isEditMode is true: colours, drawables,
     * transparency, paths and flags.
     */
    public AMKeyboardThemeResources themeResources;
    public Drawable backgroundDrawable2;
    public BitmapDrawable backgroundDrawable3;
    public PopupWindow alphaPopup;
    public ProgressBar progressBar;
    public DiyPagerAdapter pagerAdapter;
    public AMMovableFloatingActionButton fabMain;
    public AMMovableFloatingActionButton fabSecondary;
    /**
     * Nine-patch of the pressed side key, built by applyThemeFiles.
     */
    public NinePatchDrawable keyDrawable;
    /**
     * Nine-patch of the unpressed side key. getPressClick uses it for the four side key images.
     */
    public NinePatchDrawable backgroundPatch;
    /**
     * Nine-patch of the pressed normal key, used when the pressed path ends in ".9.png".
     */
    public NinePatchDrawable backgroundDrawable;
    /**
     * Nine-patch of the pressed space key, shown on keyIconView27 while it is held.
     */
    public NinePatchDrawable borderPatch;
    public NinePatchDrawable keyPatch;
    public NinePatchDrawable pressedPatch;
    /**
     * Default theme description, parsed from JSON in initThemeEditor for a new theme. It supplies
     * the default colours, file names, sizes and transparency, and buildPreviewJson copies many of
     * its fields.
     */
    public AThemeSdCard sdCardHelper;
    public AssetManager assetManager;
    public Boolean themeReady = Boolean.FALSE;
    /**
     * Registered on pager2 in initThemeEditor, so swipes and setCurrentItem calls both move the
     * tab highlight.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // Keeps pager2 on the given page and highlights the matching tab. Edit mode has no
        // diy_tab_bg or diy_tab_key, so its remaining tabs sit two positions lower. An index
        // outside the known range falls back to diy_tab_bg in full mode and diy_tab_top in
        // edit mode.
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            pager2.setCurrentItem(position);

            int tabId;
            if (!isEditMode) {
                switch (position) {
                    case 1: tabId = R.id.diy_tab_key; break;
                    case 2: tabId = R.id.diy_tab_top; break;
                    case 3: tabId = R.id.diy_tab_font; break;
                    case 4: tabId = R.id.diy_tab_fx; break;
                    case 5: tabId = R.id.diy_tab_level; break;
                    case 6: tabId = R.id.diy_tab_pop; break;
                    default: tabId = R.id.diy_tab_bg; break;
                }
            } else {
                if (position == 0) {
                    selectTab(R.id.diy_tab_top);
                    return;
                }
                if (position == 1) { selectTab(R.id.diy_tab_font); return; }
                if (position == 2) { selectTab(R.id.diy_tab_fx); return; }
                if (position == 3) { selectTab(R.id.diy_tab_level); return; }
                if (position != 4) {
                    selectTab(R.id.diy_tab_top);
                    return;
                }
                tabId = R.id.diy_tab_pop;
            }
            selectTab(tabId);
        }
    };
    /**
     * Built lazily by buildQuitDialog and rebuilt after "No". It stays null when that build
     * throws.
     */
    public CFAlertDialog.Builder quitDialogBuilder = null;
    /**
     * Set by the pool's load listener. playClickSound plays nothing until it is true.
     */
    public static boolean soundLoaded;
    public TextView keyLabel;
    /**
     * Pages of the option pager. setupSettingsPages creates a new adapter on each call.
     */
    public static SettingsPagerAdapter settingsPagerAdapter;
    /**
     * Checked with loadingFiles before the expand button calls ensureFilesLoaded.
     */
    public static boolean filesLoaded;
    /**
     * Frame of a GIF preview captured in SaveThemeTask.onPreExecute. saveScreenshot writes it as
     * the GIF theme's still background.
     */
    public Bitmap gifPreviewBitmap = null;
    /**
     * Path of the pressed space key image. getUnPressClick shows it on keyIconView27 while it is
     * held.
     */
    public String bgPath;
    public TextView descriptionText;
    public ImageView cropImage;
    public RelativeLayout editorControlsLayout;
    public RelativeLayout collapsedControlsLayout;
    public TextView bottomDescriptionText;
    public boolean previewShown;
    public boolean loadingFiles = false;
    public Bitmap bitmapCacheA;
    public TextView descriptionTextView;
    public TextView hintView;
    public TextView loadingInfo;
    /**
     * The activity itself, kept as a Context for code inside nested classes.
     */
    public Context activityContext;
    public static TextView hintPreviewText;
    public boolean previewFlag;
    public PopupWindow popupWindow;
    public TextView popupText;
    public Bitmap keyBitmap;
    /**
     * Popup layout, inflated once without a parent. showPreviewPopup reuses it for every key
     * popup.
     */
    public View inflatedView;
    public static LinearLayout keyboardIconPanel;
    public static ImageView numberRowImage;
    public static LinearLayout keypadFrame;
    public Bitmap overlayBitmap;
    public Bitmap thumbnailBitmap;
    public NinePatchDrawable ninePatchDrawable;
    public BitmapDrawable bitmapDrawable;
    public NinePatchDrawable basePatch;
    public TextView counterText2;
    public Bitmap sourceBitmap;
    /**
     * Decoded pressed normal key bitmap, shown while a key is held on online themes or on new
     * themes without a path.
     */
    public Bitmap keyPressedBitmap;
    public Bitmap croppedBitmap;
    /**
     * Path of the unpressed side key image. getPressClick reloads the side keys from it.
     */
    public String previewPath;
    public String selectedPath = "";
    /**
     * Taken from the "isFromKb" extra. When it is true, closeActivity opens KeyboardMainActivity
     * before finishing.
     */
    public Boolean returnToMain = Boolean.FALSE;
    public static ImageView sparkleImage;
    /**
     * Display size in pixels, overwritten in initThemeEditor. trackEffectTouch flips tap y against
     * screenHeight.
     */
    public static int screenWidth = 780;
    public static int screenHeight = 1080;
    /**
     * Copied from themeResources in edit mode. initThemeEditor reapplies the menu tint when it is
     * true.
     */
    public boolean menuColorApplied;
    public int menuColor;
    public Bitmap keyBackgroundBitmap;
    /**
     * Nine-patch of the unpressed normal key. loadThemeImage and getPressClick use it for ".9.png"
     * themes.
     */
    public NinePatchDrawable keyUnpressedPatch;
    public NinePatchDrawable keyNinePatch;
    public NinePatchDrawable previewNinePatch;
    /**
     * Copied from themeResources in edit mode. When it is true, initThemeEditor calls
     * applyTextShadow with textShadowValue.
     */
    public boolean textShadowEnabled;
    public float textShadowValue;
    public String themeName;
    /**
     * Folder of the theme being edited. The "diy" and "sdcard" save branches read key images and
     * icons under it.
     */
    public String themePath = "";
    public String keyPath;
    public Bitmap scaledBitmap;
    public Bitmap blurredBitmap;
    /**
     * Decoded pressed side key bitmap, shown on the side keys while they are held on online
     * themes.
     */
    public Bitmap sideKeyPressedBitmap;
    public Bitmap spaceKeyUnpressedBitmap;
    /**
     * Nine-patch of the unpressed space key. getPressClick puts it back on keyIconView27.
     */
    public NinePatchDrawable spaceKeyUnpressedPatch;
    /**
     * Names of the zip files bundled under the DiyDefaultTheme asset folder, listed by
     * CopyDefaultThemesTask.
     */
    public String[] defaultThemeFiles;
    public boolean themeFilesRequested = false;
    public File workFile;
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
    public TextView saveLabel;
    public Bitmap cachedBitmap;
    /**
     * Target of the GIF theme's still background image; saveTheme(Context, …) sets it when a GIF
     * was chosen.
     */
    public File gifBgFile;
    /**
     * Folder name of an online, DIY or sdcard theme, saved as "folderName" and "onlineTheme" when
     * such a theme is re-saved.
     */
    public String themeFolderName = "";
    public String currentThemeName;
    public String selectedValue = "";
    public static boolean isChangedFlag;
    public static boolean isUpdatedFlag;
    public RelativeLayout panelLayout;


    public interface Callback { void onFinished(); }


    /**
     * Static so fragments can call it without an activity reference; it reads the static panel
     * fields set in bindViews.
     */
    @SuppressLint({"WrongConstant"})
    public static void showPreviewLayer() {
        // bottomBar2 is shown only while mainPanel is visible and is never
        // hidden here.
        if (mainPanel.getVisibility() == View.VISIBLE) {
            bottomBar2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the dialog first when there is none yet; does nothing if that build fails. If
     * showing throws, the activity is closed instead.
     */
    private void showQuitDialog() {
        // quitDialogBuilder is still null after this if buildQuitDialog caught an exception, which
        // is why it is checked again below.
        if (quitDialogBuilder == null) buildQuitDialog();
        try {
            CFAlertDialog.Builder builder = this.quitDialogBuilder;
            if (builder != null) {
                builder.show();
            }
        } catch (Exception e) {
            // If the dialog cannot be shown, the editor closes without asking, so back still
            // leaves the screen.
            closeActivity();
        }
    }


    @SuppressLint({"WrongConstant"})
    public static void showSeekPanel() {
        // This and showPanelOther each leave exactly one of
        // the two panels visible.
        leftPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.GONE);
    }


    public static void updateSeekProgress() {
        if (soundVolumeAdapter != null) {
            // The raw volume is also stored in BackgroundUtils.soundProgress, then divided by 100
            // for saving, so a volume of 75 is saved as 0.75.
            float volume = (BackgroundUtils.soundProgress = SoundVolumeAdapter.getSoundVolume()) / 100.0F;
            soundVolumeAdapter.saveSoundVolume(volume);
        }
    }


    /**
     * Finds the largest power of two that keeps both halved dimensions at or above the request.
     * Example: a 4000x3000 image with a 780x360 request halves to 2000x1500; step 1 passes (1500 ≥
     * 360, 2000 ≥ 780) giving 2, step 2 passes (750, 1000) giving 4, step 4 fails (500 < 780), so
     * the result is 4 and the decode is 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int outHeight = options.outHeight;
        int outWidth  = options.outWidth;
        int inSampleSize = 1;
        // An image already within the requested size keeps a sample size of 1, so it is decoded as
        // it is.
        if (outHeight > reqHeight || outWidth > reqWidth) {
            int halfHeight = outHeight / 2;
            int halfWidth  = outWidth  / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * Shows an interstitial from the source named by the "DiyThemeFull" preference. The default
     * "none" and any unknown value show nothing.
     */
    private void applyFullAdsPolicy() {
        if (defaultPrefs.getString("DiyThemeFull", "none").equals("admob")) {
            adHelper.showAdmobInterstitial();
        } else if (defaultPrefs.getString("DiyThemeFull", "none").equals("adx")) {
            adHelper.showAdxInterstitial();
        } else if (defaultPrefs.getString("DiyThemeFull", "none").equals("ad-adx")) {
            // Alternates between the two ad sources on each call
            if (defaultPrefs.getBoolean("DiyThemeFullAds", true)) {
                prefsEditor.putBoolean("DiyThemeFullAds", false);
                adHelper.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("DiyThemeFullAds", true);
                adHelper.showAdxInterstitial();
            }
            // commit writes at once; the apply after it only writes the same state again.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }


    // Writes the stream to fileName, unzips it into cacheDir and deletes the archive.
    public static void copyStreamAndMove(InputStream inputStream, OutputStream outputStream,
                                         String fileName, String cacheDir) {
        File file;
        try {
            byte[] buffer = new byte[bufferSize];
            // Copies until read returns -1. A read that returns 0 writes nothing and the loop
            // reads again.
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) break;
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // The zip is unzipped only after the output stream is flushed and closed, so the whole
            // archive is on disk.
            BackgroundUtils.unzip(fileName, cacheDir);
            file = new File(fileName);
        } catch (IOException | NullPointerException e) {
            file = new File(fileName);
        } catch (Exception e) {
            file = new File(fileName);
        } catch (Throwable throwable) {
            new File(fileName).delete();
            throw throwable;
        }
        // The archive file is deleted on every path that gets here, whether the unzip worked or
        // not; the Throwable branch deletes it itself before rethrowing.
        file.delete();
    }


    /**
     * Tints the unblurred background with a colour filter instead of replacing it. It also stores
     * the colour in "live_preview_color_tmp" and sets "preview_color_change", both of which
     * saveTheme(String) reads.
     */
    public static void applyPreviewColor(int color) {
        Log.w("msg", "setBgcolor-----------");
        previewImage.setImageBitmap(backgroundBitmap2);
        previewImage.setColorFilter(color);
        putPrefInt("live_preview_color_tmp", color);
        putPrefBoolean("preview_color_change", true);
    }


    /**
     * Copies a folder tree. destDir is created first, so it exists even if a check below throws.
     * copyDirectoryContents calls back here for each subfolder.
     */
    public static void copyDirectory(File sourceDir, File destDir) throws IOException {
        if (!destDir.exists()) destDir.mkdirs();
        if (!sourceDir.exists()) {
            throw new IllegalArgumentException("sourceDir does not exist");
        }
        // Both sides must not be regular files. A plain file on either side ends with
        // IllegalArgumentException.
        if (!sourceDir.isFile() && !destDir.isFile()) {
            copyDirectoryContents(sourceDir, destDir);
            return;
        }
        throw new IllegalArgumentException("Either sourceDir or destDir is not a directory");
    }


    /**
     * Handles one folder level: subfolders recurse through copyDirectory and files go through
     * copyFileQuietly, so one failed file does not stop the rest. A folder that lists as null or
     * empty copies nothing.
     */
    public static void copyDirectoryContents(File sourceDir, File destDir) throws IOException {
        File[] listFiles = sourceDir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    File destSubDir = new File(destDir, file.getName());
                    System.out.println("CREATED DIR: " + destSubDir.getAbsolutePath());
                    destSubDir.mkdir();
                    copyDirectory(file, destSubDir);
                } else {
                    copyFileQuietly(file, new File("" + destDir, file.getName()));
                }
            }
        }
    }


    /**
     * Copies a single file in 1 KB chunks and overwrites dest. The loop stops at the first read
     * that returns 0 or -1.
     */
    public static void copyFile(File source, File dest) throws IOException {
        FileInputStream fi = new FileInputStream(source);
        FileOutputStream fo = new FileOutputStream(dest);
        byte[] buf = new byte[1024];
        int len;
        while ((len = fi.read(buf)) > 0) {
            fo.write(buf, 0, len);
        }
        fi.close();
        fo.close();
    }


    /**
     * These put helpers commit synchronously on the shared editor, so the value is on disk before
     * they return, and any other pending edits on that editor are written with it.
     */
    public static void putPrefBoolean(String key, boolean value) {
        preferencesEditor.putBoolean(key, value);
        preferencesEditor.commit();
    }


    /**
     * Drops IOException, so copyDirectoryContents can go on with the next file.
     */
    public static void copyFileQuietly(File from, File to) {
        try { FileUtils.copyFile(from, to); } catch (IOException e) {}
    }


    public static void putPrefFloat(String key, float value) {
        preferencesEditor.putFloat(key, value);
        preferencesEditor.commit();
    }


    public static void putPrefInt(String key, int value) {
        preferencesEditor.putInt(key, value);
        preferencesEditor.commit();
    }


    /**
     * Queries the "_data" column of the first matching row, the file path that MediaStore keeps
     * for a row. It returns null for a null cursor, an empty result or anything thrown, including
     * a provider without that column, since getColumnIndexOrThrow then throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String string;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                string = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                cursor.close();
                return string;
            }
            if (cursor != null) cursor.close();
            return null;
        } catch (Throwable throwable) {
            return null;
        }
    }


    public static float getPrefFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }


    @TargetApi(19)
    @RequiresApi(api = 19)
    public static String getPathFromUri(Context context, Uri uri) {
        Uri contentUri = null;
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            }
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            return null;
        } else if (isExternalStorageDocument(uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Only the primary volume is resolved; ids on other volumes return null.
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        } else if (isDownloadsDocument(uri)) {
            Uri withAppendedId = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    Long.valueOf(DocumentsContract.getDocumentId(uri)));
            return getDataColumn(context, withAppendedId, null, null);
        } else if (isMediaDocument(uri)) {
            String[] mediaParts = DocumentsContract.getDocumentId(uri).split(":");
            String type = mediaParts[0];
            // contentUri stays null for a media type other than image, video or audio.
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{mediaParts[1]});
        } else {
            return null;
        }
    }


    public static void hidePreviewPanel() {
        backgroundLayout.setVisibility(View.GONE);
    }


    @SuppressLint({"WrongConstant"})
    public static void showPanelOther() {
        leftPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.VISIBLE);
    }


    /**
     * Inflates the header with a native ad slot, then builds a bottom-sheet dialog that cannot be
     * cancelled, so the user has to answer Yes or No. Any exception leaves quitDialogBuilder null.
     */
    private void buildQuitDialog() {
        View view = View.inflate(getApplicationContext(), R.layout.diy_quit_dialog, null);
        // The ad starts loading into the header before the dialog is built around it.
        loadNativeAd((RelativeLayout) view.findViewById(R.id.diy_quit_native_ad));
        try {
            CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET).setHeaderView(view)
                    .setTitle("Quit without saving.").setMessage("Do you want to discard your created theme?").setCancelable(false);
            int color = getResources().getColor(R.color.diy_quit_yes);
            CFAlertDialog.CFAlertActionStyle style = CFAlertDialog.CFAlertActionStyle.POSITIVE;
            CFAlertDialog.CFAlertActionAlignment alignment = CFAlertDialog.CFAlertActionAlignment.JUSTIFIED;
            (quitDialogBuilder = builder.addButton("Yes", -1, color, style, alignment,
                            (dialog, which) -> onQuitConfirmed(dialog, which))
                    .addButton("No", -1, getResources().getColor(R.color.diy_quit_no), CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                            alignment, (dialog, which) -> onQuitDeclined(dialog, which))).create();
        } catch (Exception e) {
            quitDialogBuilder = null;
        }
    }


    /**
     * Replaces the carousel adapter with the given titles and registers both listeners again. When
     * the centred title changes, the option pager follows, the DiyState flags are set, and
     * depending on the current tab one title shows the seek panel and another shows the preview;
     * in the remaining cases the preview panel is hidden.
     */
    public static void setupBgTitleCarousel(ArrayList<AMCustomBgTitle> titles) {
        carousel.setAdapter(new BgTitleAdapter(titles));
        if (titleItemChangedListener != null) carousel.removeItemChangedListener(titleItemChangedListener);
        carousel.addOnItemChangedListener(titleItemChangedListener = new DiscreteScrollView.OnItemChangedListener<BgTitleAdapter.BgTitleViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable BgTitleAdapter.BgTitleViewHolder holder, int position) {
                // Nothing changes when the carousel reports a null holder.
                if (holder != null) {
                    pager.setCurrentItem(position, true);
                    Log.w("msg", "Position==" + position);
                    // Title 1 turns both DiyState flags off and every other title turns them on.
                    if (position == 1) {
                        DiyState.showOptions = false;
                        DiyState.showEffects = false;
                    } else {
                        DiyState.showOptions = true;
                        DiyState.showEffects = true;
                    }
                    holder.setActiveColor();
                    if (!isEditMode) {
                        // Example, full layout on tab 0 with title 3 centred: showSeekPanel runs,
                        // then hidePreviewPanel. With title 4: showPanelOther, then
                        // showBackground. On tabs 2, 4, 5 and 6 the method returns after the
                        // colour mark and the DiyState flags.
                        if (pager2.getCurrentItem() != 0 && pager2.getCurrentItem() != 1) {
                            if (pager2.getCurrentItem() != 3) {
                                return;
                            }
                            if (position == 2) {
                                showSeekPanel();
                            } else {
                                showPanelOther();
                            }
                            if (position == 3) {
                                showBackground();
                                return;
                            }
                        } else {
                            if (position == 3) {
                                showSeekPanel();
                            } else {
                                showPanelOther();
                            }
                            if (position == 4) {
                                showBackground();
                                return;
                            }
                        }
                    } else {
                        // Edit mode reacts only on pager2 page 1, with the same title offsets
                        // as page 3 of the full layout.
                        if (pager2.getCurrentItem() != 1) {
                            return;
                        }
                        if (position == 2) {
                            showSeekPanel();
                        } else {
                            showPanelOther();
                        }
                        if (position == 3) {
                            showBackground();
                            return;
                        }
                    }
                    hidePreviewPanel();
                }
            }
        });
        if (titleScrollStateListener != null) carousel.removeScrollStateChangeListener(titleScrollStateListener);
        carousel.addScrollStateChangeListener(titleScrollStateListener = new DiscreteScrollView.ScrollStateChangeListener<BgTitleAdapter.BgTitleViewHolder>() {
            @Override
            public void onScroll(float scrollPosition, int currentPosition, int newPosition,
                                 @Nullable BgTitleAdapter.BgTitleViewHolder currentHolder,
                                 @Nullable BgTitleAdapter.BgTitleViewHolder newHolder) {}

            @Override
            public void onScrollEnd(@NonNull BgTitleAdapter.BgTitleViewHolder holder, int position) {}

            // Clears the mark on the holder leaving the centre. Together with setActiveColor above,
            // this keeps only one title marked.
            @Override
            public void onScrollStart(@NonNull BgTitleAdapter.BgTitleViewHolder holder, int position) {
                holder.setInactiveColor();
            }
        });
    }


    /**
     * These four checks compare the Uri authority with a fixed provider authority. A null
     * authority gives false, because equals is called on the literal.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }


    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    /**
     * Dismisses first and posts DelayedDismiss 300 ms later, so the dismiss runs before the
     * activity finishes.
     */
    private void onQuitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        new Handler().postDelayed(new DelayedDismiss(this, dialog), 300L);
    }


    /**
     * Builds a fresh dialog for the next back press, which also loads a new native ad into it.
     */
    private void onQuitDeclined(DialogInterface dialog, int which) {
        dialog.dismiss();
        buildQuitDialog();
    }


    /**
     * Chooses the native ad source from "DiyBackNative", which defaults to the first source. Under
     * "ad-adx" the flag defaults to false, so the first call also loads from the first source and
     * later calls alternate. Any other value hides the ad slot.
     */
    private void loadNativeAd(RelativeLayout layout) {
        if (defaultPrefs.getString("DiyBackNative", "admob").equals("admob")) {
            adHelper.loadAdmobNative(getApplicationContext(), this, layout, false);
        } else if (defaultPrefs.getString("DiyBackNative", "admob").equals("adx")) {
            adHelper.loadAdxNative(getApplicationContext(), this, layout, false);
        } else if (defaultPrefs.getString("DiyBackNative", "admob").equals("ad-adx")) {
            // Alternates between both networks on each call
            if (defaultPrefs.getBoolean("DiyBackNativeAds", false)) {
                adHelper.loadAdxNative(getApplicationContext(), this, layout, false);
                prefsEditor.putBoolean("DiyBackNativeAds", false);
            } else {
                adHelper.loadAdmobNative(getApplicationContext(), this, layout, false);
                prefsEditor.putBoolean("DiyBackNativeAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            layout.setVisibility(View.GONE);
        }
    }


    /**
     * Only "admob", "adx" and "ad-adx" load anything; the default "none" and any other value
     * return without loading an ad.
     */
    private void loadInterstitials() {
        if (defaultPrefs.getString("DiyThemeFull", "none").equals("admob")) {
            adHelper.loadAdmobInterstitial(this, this);
        } else {
            if (!defaultPrefs.getString("DiyThemeFull", "none").equals("adx")) {
                if (!defaultPrefs.getString("DiyThemeFull", "none").equals("ad-adx")) {
                    return;
                }
                // Under "ad-adx" both interstitials are loaded, because applyFullAdsPolicy may
                // show either one; "adx" skips to loading only the second.
                adHelper.loadAdmobInterstitial(this, this);
            }
            adHelper.loadAdxInterstitial(this, this);
        }
    }


    /**
     * Builds a new click SoundPool for the chosen sound and records the choice in savedThemeTmp.
     * The id picks the source: "Default" or "default_sound" loads the bundled click, a path ending
     * in "sound.mp3" loads that file, "sound" loads the raw resource of the theme package, an
     * existing file path loads directly, and any other name is looked up in the sounds folder.
     * Errors are logged and the new pool is kept.
     */
    public static void loadKeySound(Context context, String selectedSountID) {
        try {
            BackgroundUtils.savedThemeTmp.selectedSountID = selectedSountID;
            if (soundPool != null) soundPool.release();
            // The old pool is released first. The new one allows 15 streams on stream type 3
            // (STREAM_MUSIC) with quality 0.
            soundPool = new SoundPool(15, 3, 0);
            if (!selectedSountID.equals("Default") && !selectedSountID.equals("default_sound")) {
                if (selectedSountID.endsWith("sound.mp3")) {
                    clickSoundId = soundPool.load(selectedSountID, 1);
                } else if (selectedSountID.equals("sound")) {
                    // Sound bundled as a raw resource of the theme's package
                    Resources themeResources = context.getPackageManager()
                            .getResourcesForApplication("" + BackgroundUtils.savedThemeTmp.getPackName());
                    // getIdentifier returns 0 when the package has no raw "sound"; clickSoundId
                    // then keeps its previous value.
                    if (themeResources.getIdentifier("sound", "raw", BackgroundUtils.savedThemeTmp.packName) != 0) {
                        AssetFileDescriptor descriptor = themeResources.openRawResourceFd(themeResources.getIdentifier("sound",
                                "raw", BackgroundUtils.savedThemeTmp.getPackName()));
                        clickSoundId = soundPool.load(descriptor, 1);
                    }
                } else {
                    if (new File(selectedSountID).exists()) {
                        clickSoundId = soundPool.load(selectedSountID, 1);
                    } else {
                        String soundsPath = AppConfig.getSoundsPath();
                        clickSoundId = soundPool.load(soundsPath + selectedSountID, 1);
                    }
                }
            } else {
                clickSoundId = soundPool.load(context, R.raw.diy_click_sound, 1);
            }
            // soundLoaded becomes true on the first load that completes, whatever the status.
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


    /**
     * These static bridges let fragments reach the private dialog and ad methods with only an
     * activity reference.
     */
    public static void callShowQuitDialog(AMDiyActivity activity) {
        activity.showQuitDialog();
    }


    public static void loadInterstitials(AMDiyActivity activity) {
        activity.loadInterstitials();
    }


    /**
     * Needs a non-empty bgTitles, which only setupSettingsPages with a "bg" group fills; the
     * carousel is then rebuilt with one fewer title.
     */
    public static void removeLastBgTitle() {
        ArrayList<AMCustomBgTitle> list = bgTitles;
        list.remove(list.size() - 1);
        setupBgTitleCarousel(bgTitles);
    }


    public static void callApplyFullAdsPolicy(AMDiyActivity activity) {
        activity.applyFullAdsPolicy();
    }


    public static void restoreMainPanelBackground() {
        mainPanel.setBackground(barDrawable);
    }


    /**
     * Builds one option page per title. The first title's "from" value picks the item set and
     * adapter, and the list then goes to setupBgTitleCarousel. Each page is a grid inflated
     * without a parent. The static adapter field keeps the last adapter built. Only the "bg" group
     * stores the list in bgTitles. An unknown group returns before the carousel is touched, and an
     * empty list throws at get(0).
     */
    public static void setupSettingsPages(ArrayList<AMCustomBgTitle> list) {
        new ArrayList<>();
        settingsPagerAdapter = new SettingsPagerAdapter();
        // "bg" and "effect" are matched with contains and the rest with equals, so "from_bg" falls
        // into this first branch.
        if (list.get(0).getFrom().contains("bg")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                // Each item carries its page index, so the adapter knows which title's page it
                // belongs to.
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "text_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "menu_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "bg_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "suggest_text_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "popup_text_color", position));
                // The blur item is added only when AppConfig.blurDisabled is false, so bg pages
                // hold five or six items.
                if (!AppConfig.blurDisabled) {
                    items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "blur", position));
                }
                View page = (RelativeLayout) layoutInflater.inflate(R.layout.diy_settings_page, null);
                ((GridView) page.findViewById(R.id.diy_settings_grid)).setAdapter(colorPicker = new ColorSettingsAdapter(instance, items, false));
                // A freshly inflated page has no parent; the check only matters if a page was
                // attached somewhere else.
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                settingsPagerAdapter.addPage(page, position);
                // runOnUiThread runs the notify at once when already on the UI thread, and posts
                // it otherwise.
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                // The same adapter is set on every pass, so after the last pass the pager shows
                // every page added.
                pager.setAdapter(settingsPagerAdapter);
            }
            bgTitles = list;
        } else if (list.get(0).getFrom().contains("from_gif")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "text_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "menu_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "bg_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "suggest_text_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "popup_text_color", position));
                View page = (RelativeLayout) layoutInflater.inflate(R.layout.diy_settings_page, null);
                ((GridView) page.findViewById(R.id.diy_settings_grid)).setAdapter(colorPicker = new ColorSettingsAdapter(instance, items, false));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                settingsPagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(settingsPagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_key")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "text_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "menu_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "bg_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "suggest_text_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "popup_text_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "key_trans", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "top_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(R.layout.diy_settings_page, null);
                ((GridView) page.findViewById(R.id.diy_settings_grid)).setAdapter(colorPicker = new ColorSettingsAdapter(instance, items, false));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                settingsPagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(settingsPagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_font")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                // Font pages swap text colour for font colour, drop bg colour and add the shadow
                // item before the two transparency items.
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "font_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "menu_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "suggest_text_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "popup_text_color", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "font_shaddow", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "key_trans", position));
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "top_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(R.layout.diy_settings_page, null);
                ((GridView) page.findViewById(R.id.diy_settings_grid)).setAdapter(colorPicker = new ColorSettingsAdapter(instance, items, false));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                settingsPagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(settingsPagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_sound")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                // Sound, effect, sparkle, animation and falling groups each put a single item on a
                // page and use their own adapter type, stored in its own static field.
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "key_volume", position));
                View page = (RelativeLayout) layoutInflater.inflate(R.layout.diy_settings_page, null);
                ((GridView) page.findViewById(R.id.diy_settings_grid)).setAdapter(soundVolumeAdapter = new SoundVolumeAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                settingsPagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(settingsPagerAdapter);
            }
        } else if (list.get(0).getFrom().contains("effect")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "key_popup", position));
                View page = (RelativeLayout) layoutInflater.inflate(R.layout.diy_settings_page, null);
                ((GridView) page.findViewById(R.id.diy_settings_grid)).setAdapter(backgroundSwitchAdapter = new BackgroundSwitchAdapter(instance, items, false));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                settingsPagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(settingsPagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_sparkle")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "sparkle_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(R.layout.diy_settings_page, null);
                ((GridView) page.findViewById(R.id.diy_settings_grid)).setAdapter(sparkleAdapter = new SparkleTransparencyAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                settingsPagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(settingsPagerAdapter);
            }
        } else if (list.get(0).getFrom().equals("from_animation")) {
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "animation_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(R.layout.diy_settings_page, null);
                ((GridView) page.findViewById(R.id.diy_settings_grid)).setAdapter(animationAdapter = new TransparencyAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                settingsPagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(settingsPagerAdapter);
            }
        } else {
            // A "from" value that matches none of the groups ends here without updating the
            // carousel.
            if (!list.get(0).getFrom().equals("from_falling")) {
                return;
            }
            for (int position = 0; position < list.size(); position++) {
                ArrayList<AMCustomBgClass> items = new ArrayList<>();
                items.add(new AMCustomBgClass(R.drawable.diy_option_icon, "falling_trans", position));
                View page = (RelativeLayout) layoutInflater.inflate(R.layout.diy_settings_page, null);
                ((GridView) page.findViewById(R.id.diy_settings_grid)).setAdapter(fallingAdapter = new FallingTransparencyAdapter(instance, items));
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                settingsPagerAdapter.addPage(page, position);
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMDiyActivity.getPagerAdapter().notifyDataSetChanged();
                    }
                });
                pager.setAdapter(settingsPagerAdapter);
            }
        }
        setupBgTitleCarousel(list);
    }


    public static SettingsPagerAdapter getPagerAdapter() {
        return settingsPagerAdapter;
    }


    public static void showMainPanel() {
        mainPanel.setBackground(barDrawable);
        mainPanel.setVisibility(View.VISIBLE);
    }


    /**
     * Wires the back button, the save button (cropImage) and the two movable floating buttons that
     * collapse and expand the editor. Saving goes through three gates: nothing is saved until
     * BackgroundUtils.bgCopyPending is set, then the input method picker is shown until this
     * keyboard is the default, and only then is storage permission requested and SaveThemeTask
     * run.
     */
    public void setupClickListeners() {

        findViewById(R.id.diy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMDiyActivity.this.onBackPressed();
            }
        });

        cropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {
                AMDiyActivity.hidePreviewPanel();
                // onCreate resets bgCopyPending to false, so until something is edited, tapping
                // save only shows this toast.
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
                        public void onResult(boolean granted) {
                        }

                        @Override
                        @SuppressLint({"WrongConstant"})
                        public void onGranted() {
                            // Ignore repeated taps within 400 ms
                            long elapsed = SystemClock.elapsedRealtime();
                            long lastTime = AMDiyActivity.this.lastClickTime;
                            // Example: accepted taps at 1000 ms and then 1300 ms elapsed; 1300 −
                            // 1000 = 300 < 400, so the second tap returns without saving.
                            if (elapsed - lastTime < 400) {
                                return;
                            }

                            AMDiyActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                            try {
                                AMDiyActivity.this.bottomLayout.setVisibility(View.GONE);

                                int delay = 0;

                                // If the preview was hidden, it is reopened and the save waits 500
                                // ms, so mainPanel is laid out before SaveThemeTask snapshots it;
                                // otherwise the save is posted with no delay.
                                if (AMDiyActivity.backgroundLayout.getVisibility() == View.GONE) {
                                    AMDiyActivity.this.showPreviewLayout();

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
                // The main button takes the secondary button's x, so the movable button stays
                // where the user left it.
                AMDiyActivity.this.fabMain.setX(AMDiyActivity.this.fabSecondary.getX());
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
                    public void onResult(boolean granted) {
                    }

                    @Override
                    @SuppressLint({"RestrictedApi", "WrongConstant"})
                    public void onGranted() {
                        // Skipped once filesLoaded or loadingFiles is set.
                        if (!filesLoaded && !loadingFiles) {
                            ensureFilesLoaded();
                        }

                        // Mirrors the collapse listener above: the secondary button takes
                        // fabMain's x before the panel opens.
                        fabSecondary.setX(fabMain.getX());
                        AppConfig.panelHidden = false;
                        backgroundLayout.setVisibility(View.VISIBLE);
                        fabSecondary.setVisibility(View.VISIBLE);
                        fabMain.setVisibility(View.GONE);
                        editorControlsLayout.setVisibility(View.VISIBLE);
                        collapsedControlsLayout.setVisibility(View.GONE);
                        bottomBar2.setVisibility(View.VISIBLE);
                        // The tap-effect overlay is replaced with a new one made for the current
                        // density bucket.
                        effectContainer.removeAllViews();

                        effectView = new TapEffectView(AMDiyActivity.this, true, getDensityBucket(AMDiyActivity.this));

                        effectContainer.addView(effectView);
                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
    }


    /**
     * gifPreviewBitmap must be set before this call; a null bitmap is not caught here. Write
     * errors are dropped silently, and the stream is closed either way.
     */
    public void saveScreenshot(String path) {
        try (FileOutputStream fOut = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 80 has no effect on the output.
            gifPreviewBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
        } catch (IOException e) {
        }
    }


    /**
     * Registers this activity as touch listener on the preview key views that clearKeyImages also
     * clears. A key view left out here does not react in onTouch.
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
     * Builds BackgroundUtils.savedTheme under the name themeName, using the pending "_tmp" preferences.
     * The live effect, sound and animation keys are copied first, so they hold the new values even
     * if building the model fails further down.
     */
    public void saveTheme(String themeName) {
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
            BackgroundUtils.savedThemeTmp.bgPath = keyText; // the chosen background, which description.json and resources.json read
            // The fallback is the default theme's key text colour. It is parsed even when the
            // preference exists, and a parse error lands in the catch below.
            int ColorCode = PrefsHelper.getInt(this, "ColorCode", Color.parseColor(sdCardHelper.keyTextColor));
            int previewTextColor = PrefsHelper.getInt(this, "preview_color", Color.parseColor(sdCardHelper.keyPreviewTextColor));


            String typefacePath = PrefsHelper.getString(this, "font_path_tmp");
            float text_shadow_value = getPrefFloat("text_shadow_value_tmp", 0f);
            // shadow holds the "preview_color_change" flag, which applyPreviewColor sets and
            // loadBackgroundImage and setKeyboardBackground clear.
            boolean shadow = PrefsHelper.getBoolean(this, "preview_color_change", false);
            boolean menuColor = PrefsHelper.getBoolean(this, "menu_color_check", false);

            boolean textShadow = PrefsHelper.getBoolean(this, "text_shadow", false);
            boolean keyBoardeEffect = PrefsHelper.getBoolean(this, "effect_on_tmp", false);
            int mainMenuColor = PrefsHelper.getInt(this, "live_preview_color_tmp", 0);
            int mainMenuColorFinal = PrefsHelper.getInt(this, "menu_color_final_tmp", 0);


            String keyOnSound = PrefsHelper.getString(this, "sound_path_tmp");
            int keyboardEffectPosition = PrefsHelper.getInt(this, "effect_pos_tmp", 0);

            // Suggestion size, read with a default of 0.
            int emoji_size = PrefsHelper.getInt(this, "suggestion_size", 0);
            String bigGifImgae = getPreferenceString("keyboard_gif_bigPreview");
            String smallGifImage = getPreferenceString("keyboard_gif_smallPreview");
            String gifBg = PrefsHelper.getString(this, "gif_bg_image");

            String keyEfectLaucher = PrefsHelper.getString(this, "effect_path_tmp");
            String newSparklAnim = PrefsHelper.getString(this, "sparkle_path_tmp");
            String newKeyEffect = PrefsHelper.getString(this, "animation_path_tmp");
            String newFallAnim = PrefsHelper.getString(this, "falling_path_tmp");
            int popUpText = PrefsHelper.getInt(this, "popup_text_color", Color.WHITE);

            // The arguments are positional, so their order has to match the AMThemeSaveModel
            // constructor. BackgroundUtils.tintAlpha, tintGreen and tintBlue hold the sparkle, key
            // and top-bar transparency set in initThemeEditor.
            BackgroundUtils.savedTheme = new AMThemeSaveModel(this,
                    themeName,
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
            Log.v("Error in Save Diy", ex.getMessage());
        }
    }


    /**
     * Turns text shadow on and applies radius f, offset 0.5 px right and down, to the preview
     * labels. The value goes to savedThemeTmp and to "text_shadow_value_tmp", the key that
     * saveTheme(String) reads.
     */
    public void applyTextShadow(float f) {
        putPrefBoolean("text_shadow", true);
        BackgroundUtils.savedThemeTmp.text_shadow_value = f;
        BackgroundUtils.savedThemeTmp.text_shadow = true;
        putPrefFloat("text_shadow_value_tmp", f);
        // The shadow colour is resolved from resources again for each label; every label gets the
        // same colour.
        this.counterText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        descriptionTextView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        captionView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.keyLabel1.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.keyLabel3.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.keyLabel8.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.keyLabel6.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.alphaLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));

        hintView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        keyLabel27.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));

        headerView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        bgTitle.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.footerText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        headerText2.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        hintText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        descriptionText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.keyLabel13.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.keyLabel14.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.captionText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.bgLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        blurLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.buttonLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.keyLabel5.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        buttonText.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        countTextView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        footerView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.keyLabel10.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        hintTextView.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
        this.hintLabel.setShadowLayer(f, 0.5f, 0.5f, getResources().getColor(R.color.diy_text_shadow));
    }

    /**
     * Decoding and writing the crop file run off the UI thread in CropBackgroundTask.
     */
    public void loadImageFromUri(Uri imageUri) {
        new CropBackgroundTask(imageUri).execute(new String[]{""});

    }

    /**
     * Asks the media scanner to index the file at path. The completion callback does nothing,
     * and any exception thrown while starting the scan is only logged.
     */
    public final void scanMediaFile(Context context, String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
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
     * Resolves key background images in the folder folder + suffix and saves each path under its own
     * preference key. The two parts are joined with no separator: "a/" and "b" give
     * "a/b/key_presed.9.png", but "a" and "b" give "ab/key_presed.9.png". Code that reads these
     * keys depends on the exact spellings used below.
     */
    public void loadKeyBitmaps(String folder, String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(folder);
        sb.append(suffix);
        String sb2 = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(sb2);
        sb3.append("/key_presed.9.png");
        // Each image prefers its nine-patch file. When that is missing, the plain ".png" path is
        // saved without checking that it exists.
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
            // top_bg is the last image, so returning here only skips its plain fallback.
            return;
        }
        StringBuilder sb26 = new StringBuilder();
        sb26.append(sb2);
        sb26.append("/top_bg.png");
        savePreference("top_bg", sb26.toString());
    }


    /**
     * Replaces the tap-effect view and, 500 ms later, plays three demo taps at pixel positions
     * chosen per density bucket.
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
                // The coordinates are fixed pixel values for each density constant, not scaled
                // from dp. Any densityDpi not listed, such as 400 or 560, uses the same taps as
                // DENSITY_XHIGH.
                switch (AMDiyActivity.this.getResources().getDisplayMetrics().densityDpi) {
                    case DisplayMetrics.DENSITY_MEDIUM:
                        AMDiyActivity.this.effectView.addTap(162, 262, true);
                        AMDiyActivity.this.effectView.addTap(360, 381, true);
                        AMDiyActivity.this.effectView.addTap(569, 175, true);
                        return;
                    case DisplayMetrics.DENSITY_HIGH:
                        AMDiyActivity.this.effectView.addTap(109, 190, true);
                        AMDiyActivity.this.effectView.addTap(239, 266, true);
                        AMDiyActivity.this.effectView.addTap(375, 110, true);
                        return;
                    case DisplayMetrics.DENSITY_XHIGH:
                        AMDiyActivity.this.effectView.addTap(156, 273, true);
                        AMDiyActivity.this.effectView.addTap(302, 379, true);
                        AMDiyActivity.this.effectView.addTap(484, 146, true);
                        return;
                    case DisplayMetrics.DENSITY_420:
                        AMDiyActivity.this.effectView.addTap(198, 402, true);
                        AMDiyActivity.this.effectView.addTap(486, 570, true);
                        AMDiyActivity.this.effectView.addTap(741, 279, true);
                        return;
                    case DisplayMetrics.DENSITY_440:
                        AMDiyActivity.this.effectView.addTap(226, 432, true);
                        AMDiyActivity.this.effectView.addTap(482, 644, true);
                        AMDiyActivity.this.effectView.addTap(739, 253, true);
                        return;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        AMDiyActivity.this.effectView.addTap(247, 337, true);
                        AMDiyActivity.this.effectView.addTap(489, 572, true);
                        AMDiyActivity.this.effectView.addTap(775, 198, true);
                        return;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        AMDiyActivity.this.effectView.addTap(214, 448, true);
                        AMDiyActivity.this.effectView.addTap(488, 626, true);
                        AMDiyActivity.this.effectView.addTap(758, 284, true);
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
     * Empties the preview key images. loadThumbnails and applyPreviewDrawables call it first, so
     * no old key image stays visible while new ones load.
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

            // These two side key images are cleared together with the other two side keys above.
            extraImage5.setImageBitmap(null);
            extraImage2.setImageBitmap(null);
        keyIconView27.setImageBitmap(null);



    }

    /**
     * Adds a Lottie view over the touched key, sized to a third of the effect's native size times
     * density, and removes it when the animation ends or is cancelled. Example: a 300x300 effect
     * at density 3 gives 300 px each way; the view is centred on the key horizontally and raised
     * by 300 / 1.9 ≈ 157 px above the key's top.
     */
    public void playTouchAnimation(final View view, MotionEvent motionEvent) {
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        final int x = iArr[0];
        final int y = iArr[1];
        final int animWidth = (int) (effectHelper.getAnimWidth() / 3 * getResources().getDisplayMetrics().density);
        final int animHeight = (int) (effectHelper.getAnimHeight() / 3 * getResources().getDisplayMetrics().density);
        // Half the difference between animation and key width; subtracting it from x centres the
        // animation on the key.
        final int measuredWidth = (animWidth / 2) - (view.getMeasuredWidth() / 2);
        int yOffset = (int) (((double) animHeight) / 1.9d);
        final int height = y - yOffset;
        final LottieAnimationView lottieAnimationView = new LottieAnimationView(this);
        lottieAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.rootLayout.addView(lottieAnimationView, ViewLayoutUtils.newLayoutParam(this.rootLayout, 0, 0));
        ViewLayoutUtils.placeAnimViewAt(lottieAnimationView, x - measuredWidth, height, animWidth, animHeight, BackgroundUtils.getScreenWidth(this), this.rootLayout.getHeight());
        lottieAnimationView.setPivotX(((float) x) / 2.0f);
        lottieAnimationView.setPivotY((float) animHeight);
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            // active stops the view from being removed twice, since a cancelled animator reports
            // cancel and then end.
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
        // The animation JSON comes from the current effect controller, so every touch replays the
        // chosen effect.
        lottieAnimationView.setAnimationFromJson(effectHelper.getAnimationJson());
        lottieAnimationView.playAnimation();
    }



    /**
     * Maps densityDpi to a bucket name: up to 320 gives "xhdpi", 640 and above gives "xxxhdpi",
     * and anything between gives "xxhdpi". Example: 480 gives "xxhdpi" and 240 gives "xhdpi". Any
     * exception falls back to "xhdpi".
     */
    public String getDensityBucket(Activity activity) {
        String defaultBucket = "xhdpi";
        try {
            int i = activity.getResources().getDisplayMetrics().densityDpi;
            if (i <= 320) {
                return defaultBucket;
            }
            return i >= 640 ? "xxxhdpi" : "xxhdpi";
        } catch (Exception unused) {
            return defaultBucket;
        }
    }

    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void setAnimationAlpha(int progress) {
        // Like the other setters, this brings the panel back first so the change can be seen;
        // bottomBar2 follows AppConfig.showBottomBar.
        if (AMDiyActivity.mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            AMDiyActivity.mainPanel.setVisibility(View.VISIBLE);
            AMDiyActivity.this.fabSecondary.setVisibility(View.VISIBLE);
            AMDiyActivity.this.editorControlsLayout.setVisibility(View.VISIBLE);
            AMDiyActivity.this.collapsedControlsLayout.setVisibility( View.GONE);
            AMDiyActivity.this.fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar) {
                AMDiyActivity.bottomBar2.setVisibility(View.VISIBLE);
            } else {
                AMDiyActivity.bottomBar2.setVisibility(View.GONE);
            }
        }
        try {
            BackgroundUtils.savedThemeTmp.AnimationTrans = progress;
            simAnimView.setAlpha(progress / 255f);
        } catch (Exception unused) {
            return;
        }
    }


	// Function To Show The Popup Message
	public final void showPreviewPopup(ImageView imageView, TextView textView) {
		// Shows the key's label in a popup above the key for about 200 ms. The popup layout is
		// reused, and each call makes a new PopupWindow around it.
		try {
			// bottomPanel normally comes from bindViews; this branch inflates the layout when that
			// has not happened.
			if (bottomPanel == null) {
				inflatedView = ((LayoutInflater) this.getApplicationContext()
						.getSystemService("layout_inflater")).inflate(
						R.layout.dg_setting_menu3, null);
				bottomPanel = inflatedView.findViewById(R.id.dg_language_settings_exit_btn_Nexa);
				popupText = inflatedView.findViewById(R.id.dg_setting_v2_info_label_Nexa);
			}

			// The popup takes the same background drawable as the main panel.
			bottomPanel.setBackground(barDrawable);
			popupText.setText(textView.getText());

			if (inflatedView != null) {
				popupWindow = new PopupWindow(getBaseContext());
				popupWindow.setContentView(inflatedView);
				// The popup sizes itself to the label.
				popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setBackgroundDrawable(null);
				popupWindow.setFocusable(true);
			}

			if (popupWindow != null) {
				// A y offset of -230 px lifts the popup above the key.
				popupWindow.showAsDropDown(imageView, 0, -230, Gravity.TOP);
				// The animation style is set after showAsDropDown, so it takes effect from the
				// next time a popup is shown.
				if (BackgroundUtils.leftAnimation) {
					popupWindow.setAnimationStyle(R.style.diy_popup_anim_left);
				} else
					popupWindow.setAnimationStyle(R.style.diy_popup_anim);

				Handler handler = new Handler();
				if (!this.isFinishing() && popupWindow.isShowing()
						&& popupWindow != null) {
					// Hide the popup again shortly after it is shown
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								popupWindow.dismiss();
							} catch (NullPointerException e) {
								// noop
							}
						}
					}, 200L);
				}
			}
		} catch (Exception ignored) {
		}
	}


	@SuppressLint({"RestrictedApi", "WrongConstant"})
	public void showPreviewLayout() {
		// Opens the editor only if mainPanel is hidden; while it is open, a call only realigns
		// fabSecondary and clears panelHidden.
		fabSecondary.setX(fabMain.getX());
		AppConfig.panelHidden = false;
		if (mainPanel.getVisibility() != View.VISIBLE) {
			mainPanel.setVisibility(View.VISIBLE);
			this.fabSecondary.setVisibility(View.VISIBLE);
			editorControlsLayout.setVisibility(View.VISIBLE);
			this.collapsedControlsLayout.setVisibility(View.GONE);
			this.bottomBar2.setVisibility(View.VISIBLE);
			effectContainer.removeAllViews();
			effectView = new TapEffectView(this,
					true, getDensityBucket(this));
			effectContainer.addView(effectView);
		}
	}


	/**
	 * Copies the icons folder and the density drawable folders of the default theme into dataDir.
	 * The folder names are appended to AppConfig.getThemePath() with no separator, so that path
	 * must end with "/". The first exception stops the remaining copies.
	 */
	public void copyDrawableFolders() {
		try {
			if (new File(AppConfig.getThemePath()).exists()) {
				File file = new File(
						AppConfig.getThemePath()
								+ "icons");
				AMDiyActivity.copyDirectory(file,
						new File(dataDir, file.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-hdpi").exists()) {
				File file2 = new File(
						AppConfig.getThemePath()
								+ "drawable-hdpi");
				AMDiyActivity.copyDirectory(file2,
						new File(dataDir, file2.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-mdpi").exists()) {
				File file3 = new File(
						AppConfig.getThemePath()
								+ "drawable-mdpi");
				AMDiyActivity.copyDirectory(file3,
						new File(dataDir, file3.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-xhdpi").exists()) {
				File file4 = new File(
						AppConfig.getThemePath()
								+ "drawable-xhdpi");
				AMDiyActivity.copyDirectory(file4,
						new File(dataDir, file4.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-xxhdpi").exists()) {
				File file5 = new File(
						AppConfig.getThemePath()
								+ "drawable-xxhdpi");
				AMDiyActivity.copyDirectory(file5,
						new File(dataDir, file5.getName()));
			}
			if (new File(AppConfig.getThemePath()
					+ "drawable-xxxhdpi").exists()) {
				File file6 = new File(
						AppConfig.getThemePath()
								+ "drawable-xxxhdpi");
				AMDiyActivity.copyDirectory(file6,
						new File(dataDir, file6.getName()));
			}
		} catch (Exception ignored) {
		}
	}


	/**
	 * Sets the four top-bar icons and the enter image, falling back to bundled icons when a call
	 * throws. loadThemeImages passes the hide, delete, enter, space and shift icons in the last
	 * five places, so enterKeyImage shows the hide icon and bannerImage the delete icon.
	 */
	@SuppressLint("WrongConstant")
	public void setPreviewBitmaps(Bitmap icon1Bitmap, Bitmap icon2Bitmap, Bitmap icon3Bitmap, Bitmap icon4Bitmap,
            Bitmap enterKeyBitmap, Bitmap bannerBitmap, Bitmap gifBigBitmap, Bitmap gifSmallBitmap, Bitmap banner2Bitmap) {
		this.menuIcon2.setBackground(null);
		this.menuIcon3.setBackground(null);
		this.menuIcon4.setBackground(null);
		this.menuIcon1.setBackground(null);
		this.enterKeyImage.setBackground(null);
		this.enterKeyImage.setImageBitmap(null);
		try {
			this.menuIcon1.setImageBitmap(icon1Bitmap);
		} catch (Exception unused) {
			this.menuIcon1.setImageResource(R.drawable.diy_ic_menu);
		}
		try {
			this.menuIcon2.setImageBitmap(icon2Bitmap);
		} catch (Exception unused2) {
			this.menuIcon2.setImageResource(R.drawable.diy_ic_emoji);
		}
		try {
			this.menuIcon3.setImageBitmap(icon3Bitmap);
		} catch (Exception unused3) {
			this.menuIcon3.setImageResource(R.drawable.diy_ic_voice);
		}
		try {
			this.menuIcon4.setImageBitmap(icon4Bitmap);
		} catch (Exception unused4) {
			this.menuIcon4.setImageResource(R.drawable.diy_ic_trans);
		}
		try {
			this.enterKeyImage.setImageBitmap(enterKeyBitmap);
		} catch (Exception unused5) {
			this.enterKeyImage.setImageResource(R.drawable.diy_ic_hide);
		}
		// The last four images share one try, so a failure stops the ones after it.
		try {
			this.bannerImage.setImageBitmap(bannerBitmap);
			this.gifBigPreview.setImageBitmap(gifBigBitmap);
			this.gifSmallPreview.setImageBitmap(gifSmallBitmap);
			this.bannerImage2.setImageBitmap(banner2Bitmap);
		} catch (Exception unused6) {
		}
	}


	/**
	 * The dialog is created once and reused. Because it cannot be
	 * cancelled, dismissProgressDialog() must close it.
	 */
	public void showDownloadDialog() {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setTitle("Downloading Gif Background");
			this.progressDialog.setMessage("Loading...");
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.setCancelable(false);
		}
		if (!this.isFinishing() && this.progressDialog != null) {

			this.progressDialog.show();
		}
	}


	/**
	 * Colours the suggestion-strip preview and stores the colour in "preview_color" and
	 * savedThemeTmp.hintColor. buildPreviewJson writes the latter as the five suggestion colours.
	 */
	public void setHintColor(int i) {
		try {
			this.hintPreviewText.setTextColor(i);
			putPrefBoolean("preview_color_select", true);
			putPrefInt("preview_color", i);
			BackgroundUtils.savedThemeTmp.hintColor = i;
		} catch (Exception unused) {
		}
	}


	/**
	 * Colours both the popup label and headerText, and stores the colour that buildPreviewJson
	 * writes as keyPreviewTextColor.
	 */
	public void setPopupTextColor(int i) {
		try {
			this.popupText.setTextColor(i);
			this.headerText.setTextColor(i);
			BackgroundUtils.savedThemeTmp.popTextColor = i;
			putPrefInt("popup_text_color", i);
		} catch (Exception unused) {
		}
	}


	/**
	 * Decodes in two passes: a bounds-only decode fills outWidth and outHeight,
	 * calculateInSampleSize picks a power-of-two step, and the second pass decodes at that size.
	 * The decoded bitmap goes through createBitmap with an identity matrix. Returns null when the
	 * file cannot be opened or decoded.
	 */
	public Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
		Bitmap bitmap;
		File file = new File(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (FileInputStream boundsStream = new FileInputStream(file)) {
			BitmapFactory.decodeStream(boundsStream, null,
					options);
		} catch (IOException unused) {
		}
		// If the first pass failed, outWidth and outHeight stay zero or negative, and
		// calculateInSampleSize returns 1.
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		try (FileInputStream decodeStream = new FileInputStream(file)) {
			bitmap = BitmapFactory.decodeStream(decodeStream,
					null, options);
		} catch (IOException unused2) {
			bitmap = null;
		}
		if (bitmap != null) {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), new Matrix(), true);
		}
		return null;
	}


	/**
	 * Builds description.json. The id is the text after the last space, so "My Theme 7" gets id
	 * "7", and is_live is "true" for a ".gif" background. It also commits folderName as package
	 * plus "." plus the name, and marks the theme as selected and as a DIY background. Returns
	 * null on a JSON error.
	 */
	public String buildThemeJson(String themeName) {
		try {
			JSONObject jSONObject = new JSONObject();
			jSONObject.put("id",
					themeName.substring(themeName.lastIndexOf(" ") + 1));
			jSONObject.put("name", themeName);
			jSONObject.put("package_name", getPackageName());
			jSONObject.put("is_live",
					BackgroundUtils.savedThemeTmp.bgPath.endsWith(".gif") ? "true"
							: "false");
			jSONObject.put("preview", "DiyResize.jpg");
			jSONObject.put("type", "diy");
			preferencesEditor.putString("folderName",
					getPackageName() + "." + themeName);
			preferencesEditor.putBoolean("onlineThemeSelected", true);
			preferencesEditor.putBoolean("diy_bg", true);
			preferencesEditor.commit();
			return jSONObject.toString();
		} catch (JSONException ignored) {
			return null;
		}
	}


	public void savePreference(String key, String value) {
		preferencesEditor.putString(key, value);
		preferencesEditor.commit();
	}


	/**
	 * Builds resources.json from savedThemeTmp and the default description in sdCardHelper.
	 * Colours are written as "#RRGGBB"; the mask 16777215 (0xFFFFFF) drops the alpha byte, so
	 * 0xFF336699 becomes "#336699".
	 */
	public String buildPreviewJson() {
		try {
			JSONObject jSONObject = new JSONObject();
			jSONObject.put("background",
					!BackgroundUtils.savedThemeTmp.bgPath.endsWith(".gif") ? "/DiyPreview.jpg" : "/DiyPreview.gif");

			String format = String.format("#%06X",
					16777215 & BackgroundUtils.savedThemeTmp.textColor);

			// The key text colour fills all six key and hint text fields.
			jSONObject.put("keyTextColor", format);
			jSONObject.put("functionalTextColor", format);
			jSONObject.put("spaceTextColor", format);
			jSONObject.put("spaceSideIndicatorColor", format);
			jSONObject.put("keyHintLabelColor", format);
			jSONObject.put("keyHintLetterColor", format);
			jSONObject.put("keyPreviewTextColor",
					String.format("#%06X",
							16777215 & BackgroundUtils.savedThemeTmp.popTextColor));
			// The hint colour fills the suggestion, auto-correct, typed-word and gesture trail
			// colours.
			String format2 = String.format("#%06X",
					16777215 & BackgroundUtils.savedThemeTmp.hintColor);

			jSONObject.put("colorSuggested", format2);
			jSONObject.put("colorAutoCorrect", format2);
			jSONObject.put("colorTypedWord", format2);
			jSONObject.put("colorValidTypedWord", format2);
			jSONObject.put("gestureTrailColor", format2);
			jSONObject.put("textShadowColor", sdCardHelper.textShadowColor);
			jSONObject.put("textShadowRadius",
					BackgroundUtils.savedThemeTmp.text_shadow_value);

			jSONObject.put("keyTextInactivatedColor",
					sdCardHelper.keyTextInactivatedColor);
			jSONObject.put("shiftedLetterHintActivatedColor",
					sdCardHelper.shiftedLetterHintActivatedColor);
			jSONObject.put("shiftedLetterHintInactivatedColor",
					sdCardHelper.shiftedLetterHintInactivatedColor);
			jSONObject.put("normalKeyUp", sdCardHelper.normalKeyUp);
			jSONObject.put("normalKeyPress",
					sdCardHelper.normalKeyPress);
			jSONObject.put("sideKeyUp", sdCardHelper.sideKeyUp);
			jSONObject.put("sideKeyPress", sdCardHelper.sideKeyPress);
			jSONObject.put("spaceKeyUp", sdCardHelper.spaceKeyUp);
			jSONObject.put("spaceKeyPress", sdCardHelper.spaceKeyPress);
			jSONObject.put("longPressDataBg",
					sdCardHelper.longPressDataBg);
			jSONObject.put("longPressDataKeyUp",
					sdCardHelper.longPressDataKeyUp);
			jSONObject.put("longPressDataKeyPress",
					sdCardHelper.longPressDataKeyPress);
			jSONObject.put("keyPopup", sdCardHelper.keyPopup);
			jSONObject.put("topEmojiUp",
					sdCardHelper.topEmojiUp);
			jSONObject.put("topEmojiPress",
					sdCardHelper.topEmojiPress);
			jSONObject.put("topMenuPress",
					sdCardHelper.topMenuPress);
			jSONObject.put("topMenuUp",
					sdCardHelper.topMenuUp);
			jSONObject.put("topVoicePress",
					sdCardHelper.topVoicePress);
			jSONObject.put("topVoiceUp", sdCardHelper.topVoiceUp);
			jSONObject.put("topTransPress",
					sdCardHelper.topTransPress);
			jSONObject.put("topTransUp", sdCardHelper.topTransUp);
			jSONObject.put("topHideUp",
					sdCardHelper.topHideUp);
			jSONObject.put("topHidePress", sdCardHelper.topHidePress);
			jSONObject.put("sugg_bg",
					sdCardHelper.sugg_bg);
			jSONObject.put("sugg_divider",
					sdCardHelper.sugg_divider);
			jSONObject.put("clear_hint_up",
					sdCardHelper.clear_hint_up);
			jSONObject.put("clear_hint_press",
					sdCardHelper.clear_hint_press);
			jSONObject.put("paletteBgColor",
					sdCardHelper.paletteBgColor);
			jSONObject.put("paletteContentColor",
					sdCardHelper.paletteContentColor);
			jSONObject.put("setting_indicator_color",
					sdCardHelper.setting_indicator_color);
			jSONObject.put("keyTextSize",
					sdCardHelper.keyTextSize);
			jSONObject.put("moreHintKeyTextSize",
					sdCardHelper.moreHintKeyTextSize);
			jSONObject.put("keyTopTextRightPadding",
					sdCardHelper.keyTopTextRightPadding);
			jSONObject.put("keyPadding",
					sdCardHelper.keyPadding);
			jSONObject.put("fontStyle", BackgroundUtils.savedThemeTmp.fontPath);
			jSONObject.put("soundPath", BackgroundUtils.savedThemeTmp.selectedSountID);
			// Volume falls back to 0.3 when the am_sound_volume key is absent.
			jSONObject.put("SoundVolume",
					preferences.getFloat(getResources().getString(R.string.am_sound_volume), 0.3f));
			jSONObject.put("isMenuColorApply",
					BackgroundUtils.savedThemeTmp.menu_color_check_save);
			jSONObject.put("topMenuColor",
					String.format("#%06X",
							BackgroundUtils.savedThemeTmp.menu_color_final & 16777215));
			jSONObject.put("isBgColorApply",
					BackgroundUtils.savedThemeTmp.isPreviewColorChange);
			jSONObject.put("bgColor",
					BackgroundUtils.savedThemeTmp.preview_color);
			jSONObject.put("is_text_shadow",
					BackgroundUtils.savedThemeTmp.text_shadow);
			jSONObject.put("KeyTrans",
					BackgroundUtils.savedThemeTmp.KeyTrans);
			jSONObject.put("TopTrans",
					BackgroundUtils.savedThemeTmp.TopTrans);
			jSONObject.put("SparkleTrans",
					BackgroundUtils.savedThemeTmp.SparkleTrans);
			jSONObject.put("AnimationTrans",
					BackgroundUtils.savedThemeTmp.AnimationTrans);
			jSONObject.put("FallingTrans",
					BackgroundUtils.savedThemeTmp.FallingTrans);
			jSONObject.put("is_effect_on",
					BackgroundUtils.savedThemeTmp.effect_on);
			jSONObject.put("effect_path",
					BackgroundUtils.savedThemeTmp.effect_path);
			jSONObject.put("effect_new_path",
					BackgroundUtils.savedThemeTmp.effect_new_path);
			jSONObject.put("sparkle_path",
					BackgroundUtils.savedThemeTmp.sparkle);
			jSONObject.put("animation_path",
					BackgroundUtils.savedThemeTmp.animation);
			jSONObject.put("falling_path",
					BackgroundUtils.savedThemeTmp.falling);
			jSONObject.put("effect_pos",
					BackgroundUtils.savedThemeTmp.effect_pos);
			jSONObject.put("suggestiontextsize",
					BackgroundUtils.savedThemeTmp.suggestiontextsize);
			// package_name is blank and isEdited is false for every theme written here.
			jSONObject.put("package_name", "");
			jSONObject.put("isEdited", false);
			return jSONObject.toString();
		} catch (JSONException e) {
			Log.w("msg", "Error in createJsonFile== " + e.getMessage());
			return null;
		}
	}


	/**
	 * Applies an edited theme's drawables. The first goes to the normal keys, including
	 * extraImage6 and extraImage1; the second to fifth to the four top-bar icons; the sixth to
	 * enterKeyImage; the seventh to the four side keys; the eighth to keyIconView27; and the ninth
	 * to twelfth to the banner and GIF images. A null voice icon falls back to the bundled one.
	 */
	@SuppressLint("WrongConstant")
	public void setPreviewDrawables(Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4, Drawable drawable5, Drawable drawable6, Drawable drawable7, Drawable drawable8, Drawable drawable9, Drawable drawable10, Drawable drawable11, Drawable drawable12) {
		this.keyIconView17.setImageDrawable(drawable);
		this.keyIconView23.setImageDrawable(drawable);
		this.keyPreviewImage5.setImageDrawable(drawable);
		this.keyIconView18.setImageDrawable(drawable);
		this.keyIconView20.setImageDrawable(drawable);
		this.keyIconView25.setImageDrawable(drawable);
		this.keyIconView21.setImageDrawable(drawable);
		this.keyPreviewImage9.setImageDrawable(drawable);
		this.keyIconView15.setImageDrawable(drawable);
		this.backgroundGifImage.setImageDrawable(drawable);
		this.keyPreviewImage1.setImageDrawable(drawable);
		this.keyIconView19.setImageDrawable(drawable);
		this.keyPreviewImage4.setImageDrawable(drawable);
		this.keyPreviewImage6.setImageDrawable(drawable);
		this.keyPreviewImage7.setImageDrawable(drawable);
		this.keyPreviewImage8.setImageDrawable(drawable);
		this.keyIconView10.setImageDrawable(drawable);
		this.keyIconView11.setImageDrawable(drawable);
		this.keyIconView12.setImageDrawable(drawable);
		this.keyIconView26.setImageDrawable(drawable);
		this.keyIconView24.setImageDrawable(drawable);
		this.keyPreviewImage2.setImageDrawable(drawable);
		this.keyPreviewImage3.setImageDrawable(drawable);
		this.keyIconView14.setImageDrawable(drawable);
		this.keyIconView13.setImageDrawable(drawable);
		this.emojiImage.setImageDrawable(drawable);
		// Backgrounds are cleared so only the theme's icons show, with no leftover frame.
		this.menuIcon1.setBackground(null);
		this.menuIcon2.setBackground(null);
		this.menuIcon3.setBackground(null);
		this.menuIcon4.setBackground(null);
		this.enterKeyImage.setBackground(null);
		this.bannerImage.setImageDrawable(drawable9);
		this.bannerImage2.setImageDrawable(drawable10);
		this.gifSmallPreview.setImageDrawable(drawable12);
		this.gifBigPreview.setImageDrawable(drawable11);
		this.menuIcon1.setImageDrawable(drawable2);
		if (drawable4 != null) {
			try {
				this.menuIcon3.setImageDrawable(drawable4);
			} catch (Exception unused) {
				this.menuIcon3.setImageResource(R.drawable.diy_ic_voice);
			}
		} else {
			this.menuIcon3.setImageResource(R.drawable.diy_ic_voice);
		}
		this.menuIcon2.setImageDrawable(drawable3);
		this.menuIcon4.setImageDrawable(drawable5);
		this.enterKeyImage.setImageDrawable(drawable6);
		this.extraImage6.setImageDrawable(drawable);
		this.extraImage1.setImageDrawable(drawable);


		this.extraImage4.setImageDrawable(drawable7);
		this.extraImage2.setImageDrawable(drawable7);

		this.extraImage5.setImageDrawable(drawable7);
		this.extraImage3.setImageDrawable(drawable7);

		this.keyIconView27.setImageDrawable(drawable8);
	}


	public void dismissPopup() {
		try {
			if (!this.isFinishing() && popupWindow != null
					&& popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception ignored) {
		}
	}


	@SuppressLint({"RestrictedApi", "WrongConstant"})
	public void setFallingAlphaAndShow(int progress) {
		if (AMDiyActivity.mainPanel.getVisibility() == View.GONE) {
			AppConfig.panelHidden = false;
			AMDiyActivity.mainPanel.setVisibility(View.VISIBLE);
			this.fabSecondary.setVisibility(View.VISIBLE);
			editorControlsLayout.setVisibility(View.VISIBLE);
			this.collapsedControlsLayout.setVisibility(View.GONE);
			this.fabMain.setVisibility(View.GONE);
			if (AppConfig.showBottomBar) {
				this.bottomBar2.setVisibility(View.VISIBLE);
			} else {
				this.bottomBar2.setVisibility(View.GONE);
			}
		}
		try {
			BackgroundUtils.savedThemeTmp.FallingTrans = progress;
		} catch (Exception ignored) {
		}
		this.snowLayout.setAlpha(progress);

	}


	public void dismissProgressDialog() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}


	@SuppressLint({"WrongConstant", "RestrictedApi"})
	public void loadBackgroundImage(String path) {
		if (AMDiyActivity.mainPanel.getVisibility() == View.GONE) {
			AppConfig.panelHidden = false;
			AMDiyActivity.mainPanel.setVisibility(View.VISIBLE);
			this.fabSecondary.setVisibility(View.VISIBLE);
			editorControlsLayout.setVisibility(View.VISIBLE);
			this.collapsedControlsLayout.setVisibility(View.GONE);
			this.fabMain.setVisibility(View.GONE);
			this.bottomBar2.setVisibility(View.VISIBLE);
		}
		putPrefBoolean("preview_color_change", false);
		previewImage.setColorFilter(null);
		Glide.with(this).load(path)
				.into(previewImage);
	}


	/**
	 * Builds resources.json for a re-saved DIY theme from staticThemeModel's name and package and
	 * the editor values in savedThemeTmp; the id is fixed at "1". Colours are stored as raw ints,
	 * not hex strings. It also writes image_preview_color and preview_color to preferences.
	 */
	public String buildFullThemeJson() {
		try {
			JSONObject jSONObject = new JSONObject();
			jSONObject.put("id", "1");
			jSONObject.put("name", staticThemeModel.name);
			jSONObject.put("pkg_name", staticThemeModel.packName);
			jSONObject.put("text_color", BackgroundUtils.savedThemeTmp.textColor);
			jSONObject.put("hint_color", BackgroundUtils.savedThemeTmp.hintColor);
			jSONObject.put("popup_text_color", BackgroundUtils.savedThemeTmp.popTextColor);
			jSONObject.put("font_path", BackgroundUtils.savedThemeTmp.fontPath);
			jSONObject.put("isPreviewColorChange",
					BackgroundUtils.savedThemeTmp.isPreviewColorChange);
			putPrefBoolean("image_preview_color",
					BackgroundUtils.savedThemeTmp.isPreviewColorChange);
			jSONObject.put("preview_color", BackgroundUtils.savedThemeTmp.preview_color);
			putPrefInt("preview_color",
					BackgroundUtils.savedThemeTmp.preview_color);
			jSONObject.put("menu_color_check_save",
					BackgroundUtils.savedThemeTmp.menu_color_check_save);
			jSONObject.put("menu_color_final", BackgroundUtils.savedThemeTmp.menu_color_final);
			jSONObject.put("text_shadow_value", BackgroundUtils.savedThemeTmp.text_shadow_value);
			jSONObject.put("text_shadow", BackgroundUtils.savedThemeTmp.text_shadow);
			jSONObject.put("keyboard_gif_bigPreview",
					BackgroundUtils.savedThemeTmp.keyboard_gif_bigPreview);
			jSONObject.put("keyboard_gif_smallPreview",
					BackgroundUtils.savedThemeTmp.keyboard_gif_smallPreview);
			jSONObject.put("gif_bg_image",
					BackgroundUtils.savedThemeTmp.gif_bg_image);
			jSONObject.put("KeyTrans", BackgroundUtils.savedThemeTmp.KeyTrans);
			jSONObject.put("TopTrans", BackgroundUtils.savedThemeTmp.TopTrans);
			jSONObject.put("SparkleTrans",
					BackgroundUtils.savedThemeTmp.SparkleTrans);
			jSONObject.put("AnimationTrans",
					BackgroundUtils.savedThemeTmp.AnimationTrans);
			jSONObject.put("FallingTrans", BackgroundUtils.savedThemeTmp.FallingTrans);
			jSONObject.put("keyboard_effect_on",
					BackgroundUtils.savedThemeTmp.effect_on);
			jSONObject.put("effect_path",
					BackgroundUtils.savedThemeTmp.effect_path);
			jSONObject.put("soundPath",
					BackgroundUtils.savedThemeTmp.selectedSountID);
			jSONObject.put("sparkle_path",
					BackgroundUtils.savedThemeTmp.sparkle);
			jSONObject.put("animation_path",
					BackgroundUtils.savedThemeTmp.animation);
			jSONObject.put("falling_path",
					BackgroundUtils.savedThemeTmp.falling);
			jSONObject.put("effect_pos",
					BackgroundUtils.savedThemeTmp.effect_pos);
			jSONObject.put("suggestiontextsize",
					BackgroundUtils.savedThemeTmp.suggestiontextsize);
			return jSONObject.toString();
		} catch (JSONException e) {
			Log.w("msg", e.getMessage());
			return null;
		}
	}


    // Progress 0 or 1 shows the plain bitmap; larger values blur it with that radius.
    public void updateProgress(final int progress) {
        Log.w("msg", "Progress==" + progress);
        if (progress != 1 && progress != 0) {
            try {
                // AppConfig.previewLocked skips the redraw and leaves whatever the preview shows.
                if (!AppConfig.previewLocked)
                    Blurry.with(this).radius(progress).sampling(1).from(backgroundBitmap2).into(previewImage);
            } catch (Exception ignored) {
            }
        } else {
            if (!AppConfig.previewLocked)
                previewImage.setImageBitmap(backgroundBitmap2);
        }
    }


    /**
     * Looks up every preview view once and stores most of them in static fields, which is how
     * other classes reach them. It must run after setContentView and before anything that touches
     * these fields.
     */
    public void bindViews() {
        // instance has to be set before this call; onCreate assigns it just above.
        this.layoutInflater = (LayoutInflater) instance.getSystemService("layout_inflater");
        // Inflated with no parent, so this view is not attached to the screen. bottomPanel and
        // popupText below come from this detached tree, not from the activity layout.
        this.inflatedView = this.layoutInflater.inflate(R.layout.dg_setting_menu3, null);
        this.fabMain = (AMMovableFloatingActionButton) findViewById(R.id.fab_main);
        // mainPanel below is bound to the same id, so backgroundLayout and mainPanel are one view.
        backgroundLayout = (RelativeLayout) findViewById(R.id.main_panel);
        headerText = (TextView) findViewById(R.id.left_key_label);
        effectContainer = (RelativeLayout) findViewById(R.id.effect_container);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_rl);
        bottomBar2 = (LinearLayout) findViewById(R.id.bottom_bar2);
        collapsedControlsLayout = (RelativeLayout) findViewById(R.id.background_hide_font);
        editorControlsLayout = (RelativeLayout) findViewById(R.id.background_hide);
        fabSecondary = (AMMovableFloatingActionButton) findViewById(R.id.fab_secondary_1);
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        recyclerList = (RecyclerView) findViewById(R.id.recycler);
        gridView = (GridView) findViewById(R.id.grid_view);

        // Key image views: each one is paired with a label in the touch handlers and is resized by
        // adjustLayoutHeights.
        keyIconView17 = (ImageView) findViewById(R.id.p4);
        keyIconView23 = (ImageView) findViewById(R.id.p10);
        keyPreviewImage5 = (ImageView) findViewById(R.id.preview13);
        keyIconView18 = (ImageView) findViewById(R.id.p5);
        keyIconView20 = (ImageView) findViewById(R.id.p7);
        keyIconView25 = (ImageView) findViewById(R.id.p12);
        keyIconView21 = (ImageView) findViewById(R.id.p8);
        keyPreviewImage9 = (ImageView) findViewById(R.id.preview17);
        keyIconView15 = (ImageView) findViewById(R.id.previewView19);
        backgroundGifImage = (ImageView) findViewById(R.id.background_image2);
        keyPreviewImage1 = (ImageView) findViewById(R.id.preview9);
        keyIconView19 = (ImageView) findViewById(R.id.p6);
        keyPreviewImage4 = (ImageView) findViewById(R.id.preview12);
        keyPreviewImage6 = (ImageView) findViewById(R.id.preview14);
        keyPreviewImage7 = (ImageView) findViewById(R.id.preview15);
        keyPreviewImage8 = (ImageView) findViewById(R.id.preview16);
        keyIconView10 = (ImageView) findViewById(R.id.previewView13);
        keyIconView11 = (ImageView) findViewById(R.id.previewView14);
        keyIconView12 = (ImageView) findViewById(R.id.p3);
        keyIconView26 = (ImageView) findViewById(R.id.p13);
        keyIconView24 = (ImageView) findViewById(R.id.p11);
        keyPreviewImage3 = (ImageView) findViewById(R.id.preview11);
        emojiImage = (ImageView) findViewById(R.id.p9);
        keyPreviewImage2 = (ImageView) findViewById(R.id.preview_10);
        keyIconView14 = (ImageView) findViewById(R.id.previewView17);
        keyIconView13 = (ImageView) findViewById(R.id.p14);
        extraImage6 = (ImageView) findViewById(R.id.preview);
        extraImage1 = (ImageView) findViewById(R.id.preview_2);
        extraImage3 = (ImageView) findViewById(R.id.background_3);
        extraImage4 = (ImageView) findViewById(R.id.background_2);
        extraImage2 = (ImageView) findViewById(R.id.background_image4);
        extraImage5 = (ImageView) findViewById(R.id.background_image3);

        mainPanel = (RelativeLayout) findViewById(R.id.main_panel);
        bottomBar = (LinearLayout) findViewById(R.id.history_container);
        menuIcon1 = (ImageView) findViewById(R.id.key_keyboard_view2);
        menuIcon2 = (ImageView) findViewById(R.id.key_extra_view2);
        menuIcon3 = (ImageView) findViewById(R.id.key_login_view2);
        menuIcon4 = (ImageView) findViewById(R.id.key_utility_view2);
        enterKeyImage = (ImageView) findViewById(R.id.key_enter_view);
        keyIconView27 = (ImageView) findViewById(R.id.key_main_view3);

        // Labels drawn over the key images. setAllTextColor, setAllTypeface and applyTextShadow
        // walk through them.
        counterText = (TextView) findViewById(R.id.key_close_view);
        keyLabel6 = (TextView) findViewById(R.id.up);
        captionText = (TextView) findViewById(R.id.right1);
        keyLabel1 = (TextView) findViewById(R.id.down);
        keyLabel3 = (TextView) findViewById(R.id.spacebar);
        keyLabel8 = (TextView) findViewById(R.id.topRow);
        descriptionTextView = (TextView) findViewById(R.id.left);
        alphaLabel = (TextView) findViewById(R.id.right4);
        hintView = (TextView) findViewById(R.id.right2);

        keyLabel27 = (TextView) findViewById(R.id.right);
        headerView = (TextView) findViewById(R.id.labelRow);
        bgTitle = (TextView) findViewById(R.id.left2);
        footerText = (TextView) findViewById(R.id.right5);
        headerText2 = (TextView) findViewById(R.id.right6);
        hintText = (TextView) findViewById(R.id.right7);
        descriptionText = (TextView) findViewById(R.id.right3);
        keyLabel13 = (TextView) findViewById(R.id.left4);
        keyLabel14 = (TextView) findViewById(R.id.left3);
        captionView = (TextView) findViewById(R.id.right8);
        bgLabel = (TextView) findViewById(R.id.up2);
        blurLabel = (TextView) findViewById(R.id.spacebar2);
        buttonLabel = (TextView) findViewById(R.id.one);
        keyLabel5 = (TextView) findViewById(R.id.delete);
        buttonText = (TextView) findViewById(R.id.two);

        countTextView = (TextView) findViewById(R.id.right9);
        footerView = (TextView) findViewById(R.id.right10);
        keyLabel10 = (TextView) findViewById(R.id.middle);
        hintTextView = (TextView) findViewById(R.id.three);
        hintLabel = (TextView) findViewById(R.id.right11);

        bannerImage = (ImageView) findViewById(R.id.view_line);
        bannerImage2 = (ImageView) findViewById(R.id.color_picker_button);

        gifSmallPreview = (ImageView) findViewById(R.id.action_key_label);
        gifBigPreview = (ImageView) findViewById(R.id.five);

        previewImage = (ImageView) findViewById(R.id.key_bottom_bar);
        numberRowImage = (ImageView) findViewById(R.id.key_number_row);

        previewLayoutOne = (RelativeLayout) findViewById(R.id.key_link_layout_1);
        animationLayer = (RelativeLayout) findViewById(R.id.key_link_layout_0);

        snowLayout = (AMMySnowLayout) findViewById(R.id.key_link_bg);
        keypadFrame = (LinearLayout) findViewById(R.id.keypad_frame);
        keyboardIconPanel = (LinearLayout) findViewById(R.id.keyboard_icon_panel);

        hintPreviewText = (TextView) findViewById(R.id.remaining_time_title);

        // These come from the detached popup layout, not from the activity layout.
        bottomPanel = (LinearLayout) this.inflatedView.findViewById(R.id.dg_language_settings_exit_btn_Nexa);
        popupText = (TextView) this.inflatedView.findViewById(R.id.dg_setting_v2_info_label_Nexa);

        carousel = (DiscreteScrollView) findViewById(R.id.key_emoji_panel);

        pager = (AMNonSwipeableViewPager) findViewById(R.id.main_layout_container);
        pager.setOffscreenPageLimit(0);

        pager2 = (ViewPager2) findViewById(R.id.lang_id);

        this.progressBar = (ProgressBar) findViewById(R.id.key_mode_change_key);
        this.cropImage = (ImageView) findViewById(R.id.ns_header);
        sparkleImage = (ImageView) findViewById(R.id.sparkle_image);
        leftPanel = (LinearLayout) findViewById(R.id.left_panel);
        rightPanel = (LinearLayout) findViewById(R.id.right_panel);

    }


    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void applyFont(String fontPath) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);

            effectContainer.removeAllViews();
            effectView = new TapEffectView(this, true, getDensityBucket(this));
            effectContainer.addView(effectView);
        }
        try {

            Typeface typeface;
            if (fontPath.equals("Default")) {
                typeface = Typeface.DEFAULT;
                currentTypeface = typeface;
            } else if (fontPath.equals("asset")) {
                typeface = Typeface.createFromAsset(this.getAssets(), "font.ttf");
                currentTypeface = typeface;
            } else {
                File file = new File(fontPath);
                if (file.exists()) {
                    typeface = Typeface.createFromFile(fontPath);
                    currentTypeface = typeface;
                } else {
                    typeface = Typeface.DEFAULT;
                    currentTypeface = typeface;
                }
            }

            BackgroundUtils.savedThemeTmp.fontPath = fontPath;
            setAllTypeface(currentTypeface);
        } catch (Exception e) {
        }
    }


    /**
     * Makes the 240x164 thumbnail saved as DiyResize.jpg. A null bitmap or running out of memory
     * returns null, and SaveThemeTask treats that as a failed save.
     */
    public Bitmap scaleBitmap(Bitmap bitmap_p) {

        try {
            return Bitmap.createScaledBitmap(bitmap_p, 240, 164, true);
        } catch (Exception | OutOfMemoryError ignored) {
            return null;
        }
    }


    /**
     * Loads plain image files through Glide: preview goes to the normal keys, background to the
     * four side keys, key to keyIconView27, and bar and frame become the popup drawable and
     * top-bar image. applyThemeFiles passes the unpressed key, side key and space key paths, then
     * the popup and top-bar paths.
     */
    public void loadThumbnails(Context context, String preview, String background, String key, String bar, String frame) {
        clearKeyImages();
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView17);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView23);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage5);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView18);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView20);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView25);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView21);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage9);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView15);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(backgroundGifImage);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage1);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView19);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage4);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage6);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage7);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage8);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView10);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView11);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView12);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView26);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView24);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage3);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(emojiImage);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage2);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView14);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView13);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(extraImage6);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(extraImage1);
        Glide.with(context).load(Uri.fromFile(new File(background))).into(extraImage4);
        Glide.with(context).load(Uri.fromFile(new File(background))).into(extraImage3);
        Glide.with(context).load(Uri.fromFile(new File(background))).into(extraImage2);
        Glide.with(context).load(Uri.fromFile(new File(background))).into(extraImage5);
        Glide.with(context).load(Uri.fromFile(new File(key))).into(keyIconView27);
        // Drawable.createFromPath returns null for a file it cannot read, leaving the popup
        // without a background.
        barDrawable = Drawable.createFromPath(bar);

        backgroundDrawable2 = Drawable.createFromPath(frame);
        backgroundImage.setBackground(null);
        backgroundImage.setImageDrawable(backgroundDrawable2);
    }


    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void adjustLayoutHeights() {
        int heightPx = (int) ((float) ResourceUtils.getDefaultKeyboardHeight(getResources()) + getResources().getDimension(R.dimen.dg_setting_menu_item_icon_width));

        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar)
                bottomBar2.setVisibility(View.VISIBLE);
            else
                bottomBar2.setVisibility(View.GONE);
        }

        // mainPanel and effectContainer get the same height, so tap effects cover the whole
        // keyboard.
        mainPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightPx));
        effectContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightPx));

        LinearLayout top = (LinearLayout) this.findViewById(R.id.prev_autocomplete_1);
        ViewGroup.LayoutParams topParams = top.getLayoutParams();
        topParams.height = heightPx / 4;
        top.setLayoutParams(topParams);

        LinearLayout middle = (LinearLayout) this.findViewById(R.id.double_q_pad);
        ViewGroup.LayoutParams middleParams = middle.getLayoutParams();
        middleParams.height = heightPx / 4;
        middle.setLayoutParams(middleParams);

        LinearLayout middle0 = (LinearLayout) this.findViewById(R.id.keyboard_language_menu);
        ViewGroup.LayoutParams middle0Params = middle0.getLayoutParams();
        middle0Params.height = heightPx / 4;
        middle0.setLayoutParams(middle0Params);

        LinearLayout bottom = (LinearLayout) this.findViewById(R.id.numpad_main);
        ViewGroup.LayoutParams bottomParams = bottom.getLayoutParams();
        bottomParams.height = heightPx / 4;
        bottom.setLayoutParams(bottomParams);


        // Heights are written directly into the existing layout params; the layout pass scheduled
        // by requestLayout picks them up.
        keyIconView17.requestLayout();
        keyIconView17.getLayoutParams().height = heightPx / 5;
        keyIconView17.setScaleType(ImageView.ScaleType.FIT_XY);
        counterText.setGravity(Gravity.CENTER);

        keyIconView23.requestLayout();
        keyIconView23.getLayoutParams().height = heightPx / 5;
        keyIconView23.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel6.setGravity(Gravity.CENTER);

        keyPreviewImage5.requestLayout();
        keyPreviewImage5.getLayoutParams().height = heightPx / 5;
        keyPreviewImage5.setScaleType(ImageView.ScaleType.FIT_XY);
        captionText.setGravity(Gravity.CENTER);

        keyIconView18.requestLayout();
        keyIconView18.getLayoutParams().height = heightPx / 5;
        keyIconView18.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel1.setGravity(Gravity.CENTER);

        keyIconView20.requestLayout();
        keyIconView20.getLayoutParams().height = heightPx / 5;
        keyIconView20.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel3.setGravity(Gravity.CENTER);

        keyIconView25.requestLayout();
        keyIconView25.getLayoutParams().height = heightPx / 5;
        keyIconView25.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel8.setGravity(Gravity.CENTER);

        keyIconView21.requestLayout();
        keyIconView21.getLayoutParams().height = heightPx / 5;
        keyIconView21.setScaleType(ImageView.ScaleType.FIT_XY);
        descriptionTextView.setGravity(Gravity.CENTER);

        keyPreviewImage9.requestLayout();
        keyPreviewImage9.getLayoutParams().height = heightPx / 5;
        keyPreviewImage9.setScaleType(ImageView.ScaleType.FIT_XY);
        alphaLabel.setGravity(Gravity.CENTER);

        keyIconView15.requestLayout();
        keyIconView15.getLayoutParams().height = heightPx / 5;
        keyIconView15.setScaleType(ImageView.ScaleType.FIT_XY);
        hintView.setGravity(Gravity.CENTER);

        backgroundGifImage.requestLayout();
        backgroundGifImage.getLayoutParams().height = heightPx / 5;
        backgroundGifImage.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel27.setGravity(Gravity.CENTER);

        keyPreviewImage1.requestLayout();
        keyPreviewImage1.getLayoutParams().height = heightPx / 5;
        keyPreviewImage1.setScaleType(ImageView.ScaleType.FIT_XY);
        headerView.setGravity(Gravity.CENTER);

        keyIconView19.requestLayout();
        keyIconView19.getLayoutParams().height = heightPx / 5;
        keyIconView19.setScaleType(ImageView.ScaleType.FIT_XY);
        bgTitle.setGravity(Gravity.CENTER);

        keyPreviewImage4.requestLayout();
        keyPreviewImage4.getLayoutParams().height = heightPx / 5;
        keyPreviewImage4.setScaleType(ImageView.ScaleType.FIT_XY);
        footerText.setGravity(Gravity.CENTER);

        keyPreviewImage6.requestLayout();
        keyPreviewImage6.getLayoutParams().height = heightPx / 5;
        keyPreviewImage6.setScaleType(ImageView.ScaleType.FIT_XY);
        headerText2.setGravity(Gravity.CENTER);

        keyPreviewImage7.requestLayout();
        keyPreviewImage7.getLayoutParams().height = heightPx / 5;
        keyPreviewImage7.setScaleType(ImageView.ScaleType.FIT_XY);
        hintText.setGravity(Gravity.CENTER);

        keyPreviewImage8.requestLayout();
        keyPreviewImage8.getLayoutParams().height = heightPx / 5;
        keyPreviewImage8.setScaleType(ImageView.ScaleType.FIT_XY);
        descriptionText.setGravity(Gravity.CENTER);

        keyIconView10.requestLayout();
        keyIconView10.getLayoutParams().height = heightPx / 5;
        keyIconView10.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel13.setGravity(Gravity.CENTER);

        keyIconView11.requestLayout();
        keyIconView11.getLayoutParams().height = heightPx / 5;
        keyIconView11.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel14.setGravity(Gravity.CENTER);

        keyIconView12.requestLayout();
        keyIconView12.getLayoutParams().height = heightPx / 5;
        keyIconView12.setScaleType(ImageView.ScaleType.FIT_XY);
        captionView.setGravity(Gravity.CENTER);

        keyIconView26.requestLayout();
        keyIconView26.getLayoutParams().height = heightPx / 5;
        keyIconView26.setScaleType(ImageView.ScaleType.FIT_XY);
        bgLabel.setGravity(Gravity.CENTER);

        keyIconView24.requestLayout();
        keyIconView24.getLayoutParams().height = heightPx / 5;
        keyIconView24.setScaleType(ImageView.ScaleType.FIT_XY);

        blurLabel.setGravity(Gravity.CENTER);

        keyPreviewImage3.requestLayout();
        keyPreviewImage3.getLayoutParams().height = heightPx / 5;
        keyPreviewImage3.setScaleType(ImageView.ScaleType.FIT_XY);
        buttonLabel.setGravity(Gravity.CENTER);

        emojiImage.requestLayout();
        emojiImage.getLayoutParams().height = heightPx / 5;
        emojiImage.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel5.setGravity(Gravity.CENTER);

        keyPreviewImage2.requestLayout();
        keyPreviewImage2.getLayoutParams().height = heightPx / 5;
        keyPreviewImage2.setScaleType(ImageView.ScaleType.FIT_XY);
        buttonText.setGravity(Gravity.CENTER);

        keyIconView14.requestLayout();
        keyIconView14.getLayoutParams().height = heightPx / 5;
        keyIconView14.setScaleType(ImageView.ScaleType.FIT_XY);
        countTextView.setGravity(Gravity.CENTER);

        keyIconView13.requestLayout();
        keyIconView13.getLayoutParams().height = heightPx / 5;
        keyIconView13.setScaleType(ImageView.ScaleType.FIT_XY);
        footerView.setGravity(Gravity.CENTER);

        extraImage3.requestLayout();
        extraImage3.getLayoutParams().height = heightPx / 5;
        extraImage3.setScaleType(ImageView.ScaleType.FIT_XY);


        extraImage4.requestLayout();
        extraImage4.getLayoutParams().height = heightPx / 5;
        extraImage4.setScaleType(ImageView.ScaleType.FIT_XY);

        extraImage6.requestLayout();
        extraImage6.getLayoutParams().height = heightPx / 5;
        extraImage6.setScaleType(ImageView.ScaleType.FIT_XY);

        extraImage5.requestLayout();
        extraImage5.getLayoutParams().height = heightPx / 5;
        extraImage5.setScaleType(ImageView.ScaleType.FIT_XY);

        // hintLabel is centred here, with the side key images.
        hintLabel.setGravity(Gravity.CENTER);

        keyIconView27.requestLayout();
        keyIconView27.getLayoutParams().height = heightPx / 5;
        keyIconView27.setScaleType(ImageView.ScaleType.FIT_XY);
        extraImage1.requestLayout();
        extraImage1.getLayoutParams().height = heightPx / 5;
        extraImage1.setScaleType(ImageView.ScaleType.FIT_XY);
        extraImage2.requestLayout();
        extraImage2.getLayoutParams().height = heightPx / 5;
        extraImage2.setScaleType(ImageView.ScaleType.FIT_XY);

    }


    public Boolean getPrefBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }


    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void resetTextSizes() {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar)
                bottomBar2.setVisibility(View.VISIBLE);
            else
                bottomBar2.setVisibility(View.GONE);

        }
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

        descriptionTextView.setTextSize(24.0f);
        keyLabel13.setTextSize(24.0f);
        buttonText.setTextSize(24.0f);
        countTextView.setTextSize(24.0f);
        footerView.setTextSize(24.0f);
    }


    @SuppressLint("WrongConstant")
    public void applyTheme() {
        adjustLayoutHeights();

        if (isEditMode) {
            setAllTextColor(themeResources.keyLabel.normal.getDefaultColor());
            setHintColor(themeResources.topbar.topbarTextColor);
            setPopupTextColor(themeResources.keyPreview.labelColor);
        } else {
            setPopupTextColor(Color.parseColor(sdCardHelper.keyPreviewTextColor));
            setAllTextColor(Color.parseColor(sdCardHelper.keyTextColor));
            BackgroundUtils.savedThemeTmp.textColor = Color.parseColor(sdCardHelper.keyTextColor); // kept as hint and popup are: the save writes it
            setHintColor(Color.parseColor(sdCardHelper.colorSuggested));
            currentTypeface = Typeface.DEFAULT;
            setAllTypeface(currentTypeface);

        }

        // Writes any edits still pending on the shared editor.
        preferencesEditor.commit();

        if (!isEditMode) {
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


        if (isEditMode) {
            // resourceName takes the stored "onlineTheme" value of the theme being edited.
            BackgroundUtils.resourceName = this.getPreferenceString("onlineTheme");

            if (themeResources.isBgColorApply) {
                // setImageResource(0) clears the image so the background colour can show.
                previewImage.setImageResource(0);
                previewImage.setBackgroundColor(themeResources.bg_color);
            } else {
                try {
                    // Disk and memory caches are skipped, so the preview reads the current
                    // background file.
                    Glide.with(this).load(themeResources.keyboardBackground).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(previewImage);
                } catch (Exception ee) {
                    Glide.with(this).load(R.drawable.diy_default_bg).skipMemoryCache(true).into(previewImage);
                }
            }

        }

        if (isEditMode) {
            barDrawable = themeResources.keyPreview.background;
            backgroundDrawable2 = themeResources.topbar.background;

            backgroundImage.setBackground(null);
            backgroundImage.setImageDrawable(backgroundDrawable2);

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


            if (themeResources.isMenuColorApply) {
                menuIcon1.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
                menuIcon2.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
                menuIcon3.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
                menuIcon4.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
                enterKeyImage.setColorFilter(new PorterDuffColorFilter(themeResources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_IN));
            }
        }


    }


    /**
     * Returns defValue while preferences has not been set up yet.
     */
    public int getPrefInt(String key, int defValue) {
        SharedPreferences prefs = preferences;
        return prefs != null ? prefs.getInt(key, defValue) : defValue;
    }


    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void showAnimation(String animationPath2) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);
        }
        BackgroundUtils.savedThemeTmp.animation = animationPath2;
        if (!animationPath2.equals("")) {
            animationLayer.removeAllViews();
            simAnimView = new AMMySimAnimView(getApplicationContext(), sensorManager, display, windowManager, animationPath2);
            // BackgroundUtils.shadowRed holds the animation transparency copied from the default
            // theme in initThemeEditor.
            simAnimView.setAlpha(BackgroundUtils.shadowRed / 255f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            simAnimView.setLayoutParams(layoutParams);
            simAnimView.setBackgroundResource(android.R.color.transparent);
            // removeAllViews just ran, so the count is 0 and the new view is added.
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
            simAnimView.setAlpha(BackgroundUtils.shadowRed / 255f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            simAnimView.setLayoutParams(layoutParams);
            simAnimView.setBackgroundResource(android.R.color.transparent);
            if (animationLayer.getChildCount() == 0) {
                animationLayer.removeAllViews();
                animationLayer.addView(simAnimView);
            }
            simAnimView.setAlpha(alpha / 255f);
            simAnimView.startSensing();
            return;
        }
        animationLayer.removeAllViews();
    }


    /**
     * Snapshots a laid-out view into an ARGB bitmap, painting its background drawable, or white if
     * it has none, before the view draws. Returns null when the view has no measured size or
     * memory runs out.
     */
    public Bitmap getBitmapFromView(View view) {
        try {
            if (view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Drawable background = view.getBackground();
                if (background != null) {
                    background.draw(canvas);
                } else {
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
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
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
                new Handler().postDelayed(() -> previewImage.setImageBitmap(bitmap), 100L);
                Log.w("msg", "bg_temp==" + bitmap);
                applied = true;
            } catch (Exception | OutOfMemoryError e) {
            }
        }
        if (!applied) {
            previewImage.setBackgroundColor(BackgroundUtils.keyboardBgColor);
        }
        // backgroundBitmap2 is replaced even with null, and applyBackground then draws nothing.
        backgroundBitmap2 = bitmap;
    }


    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void setFalling(String falling) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);
        }
        BackgroundUtils.savedThemeTmp.falling = falling;
        if (!falling.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(falling, new BitmapFactory.Options());
            snowLayout.setImageBitmap(bitmap);
            snowLayout.startSnow();
            snowLayout.setVisibility(View.VISIBLE);
        } else {
            snowLayout.stopSnow();
            snowLayout.setVisibility(View.GONE);
        }
    }


    // Next free number for a "My Theme N" folder, at least the given one when it is larger
    public int getNextThemeNumber(int minNumber) {
        try {
            List<Integer> numbers = new ArrayList<>();
            File dir = new File(AppConfig.getThemesDir());
            if (dir.exists()) {
                String[] names = dir.list();
                if (names != null) {
                    for (int i = 0; i < names.length; i++) {
                        Log.w("msg", "file " + names[i] + " " + names[i].replace("My Theme ", ""));
                        // Example: folders "My Theme 1" and "My Theme 4" with minNumber 2 give max
                        // 4 and a result of 5; with minNumber 9 the result is 9.
                        if (names[i].startsWith("My Theme ")) numbers.add(Integer.valueOf(Integer.parseInt(names[i].replace("My Theme ", ""))));
                    }
                    // With no "My Theme " folder the list is empty and Collections.max throws
                    // NoSuchElementException, which the catch turns into 1. A folder such as "My
                    // Theme x" fails parseInt and ends the same way.
                    Integer max = Collections.max(numbers);
                    Log.w("msg", "final " + max);
                    if (minNumber > max.intValue()) {
                        return minNumber;
                    }
                    return max.intValue() + 1;
                }
            } else {
                // A missing folder is created and numbering starts at 1, whatever minNumber is.
                dir.mkdirs();
            }
        } catch (Exception e) {
        }
        return 1;
    }


    @SuppressLint({"WrongConstant", "RestrictedApi"})
    public void setSparkle(String sparkle) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);
        }
        BackgroundUtils.savedThemeTmp.sparkle = sparkle;
        if (!sparkle.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(sparkle, new BitmapFactory.Options());
            previewLayoutOne.removeAllViews();
            sparkleView.setBitmap(bitmap);
            sparkleView.startTwinkle();
        } else {
            sparkleView.stop();
        }
    }


    /**
     * When the editor was opened from the keyboard, KeyboardMainActivity is started with
     * FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing instance of it, and then
     * this one finishes.
     */
    public void closeActivity() {
        if (returnToMain) {
            Intent intent = new Intent(this, KeyboardMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }


    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void setTextColor(int newColor) {


        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar)
                bottomBar2.setVisibility(View.VISIBLE);
            else
                bottomBar2.setVisibility(View.GONE);
        }
        this.selectedTextColor = newColor;
        BackgroundUtils.savedThemeTmp.textColor = newColor;
        setAllTextColor(newColor);
        putPrefInt("ColorCode", this.selectedTextColor);
        putPrefBoolean("color_select", true);
    }


    /**
     * Tints the four top-bar icons and the enter image with SRC_IN, which keeps each icon's shape
     * and alpha and replaces its colour. The colour is stored in preferences for saveTheme(String)
     * and in the model for buildPreviewJson.
     */
    public void setMenuColor(int menuColor) {
        Log.w("msg", "setMenu_Color==");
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
        fabMain.setX(fabSecondary.getX());
        mainPanel.setVisibility(View.GONE);
        fabSecondary.setVisibility(View.GONE);
        fabMain.setVisibility(View.VISIBLE);
        editorControlsLayout.setVisibility(View.GONE);
        collapsedControlsLayout.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.GONE);
    }


    /**
     * Applies nine-patches: the first to the normal keys, including extraImage6 and extraImage1,
     * the second to the four side key images, the third to keyIconView27. applyThemeFiles passes
     * the unpressed normal, side and space patches.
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


    /**
     * Shows the pressed normal key: keyPressedBitmap for online themes or a new theme with no path
     * yet, the pressed nine-patch for ".9.png" paths, and otherwise the file through Glide. Any
     * exception leaves the image cleared.
     */
    public void loadPreviewImage(ImageView previewImage22) {
        try {
            previewImage22.setImageBitmap(null);
            if (themeSource.equals("online") || (themeSource.equals("new") && backgroundImagePath == null)) {
                previewImage22.setImageBitmap(this.keyPressedBitmap);
                return;
            }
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
            iView.setImageDrawable(((StateListDrawable) themeResources.keyBackground.normal).getStateDrawable(0));
        } catch (Exception e) {


        }

    }


    /**
     * Maps each tab to a pager page. With all tabs shown, the page order is bg 0, key 1, top 2,
     * font 3, fx 4, level 5, pop 6. In edit mode (isEditMode) key and bg are hidden and each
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
        if (isEditMode) {
            keyTab.setVisibility(View.GONE);
            bgTab.setVisibility(View.GONE);
            // selectTab only moves the highlight; pager2 starts on page 0, which is the matching
            // page in both modes.
            selectTab(R.id.diy_tab_top);
        } else {
            keyTab.setVisibility(View.VISIBLE);
            bgTab.setVisibility(View.VISIBLE);
            selectTab(R.id.diy_tab_bg);

        }
        keyTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    // Only reachable when isEditMode is false, because the key tab is hidden
                    // otherwise, so page 1 is always the key page here.
                    pager2.setCurrentItem(1);

            }
        });
        bgTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pager2.setCurrentItem(0);

            }
        });
        topTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    pager2.setCurrentItem(0);
                } else {
                    pager2.setCurrentItem(2);
                }

            }
        });
        fontTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    pager2.setCurrentItem(1);
                } else {
                    pager2.setCurrentItem(3);
                }

            }
        });
        fxTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    pager2.setCurrentItem(2);
                } else {
                    pager2.setCurrentItem(4);
                }

            }
        });
        popTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    pager2.setCurrentItem(4);
                } else {
                    pager2.setCurrentItem(6);
                }
            }

        });
        levelTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    pager2.setCurrentItem(3);
                } else {
                    pager2.setCurrentItem(5);
                }
            }

        });
    }


    /**
     * Selects only the tab whose id equals i and clears the other six; an id not in the list
     * clears all seven.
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
     * Sets up the editor either for an existing theme (isEditMode) or for a new one. Must run before
     * any other method here, since they read preferences and the views that this sets up.
     */
    public void initThemeEditor() {
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        keyLabel10.setText("?123");
        // 50 ms transitions keep the title carousel quick when it scrolls.
        carousel.setItemTransitionTimeMillis(50);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        manager.setReverseLayout(false);
        manager.setStackFromEnd(false);
        recyclerList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        recyclerList.setLayoutManager(manager);
        recyclerList.setNestedScrollingEnabled(false);
        // Replaces the inflater from bindViews with the activity's own.
        layoutInflater = getLayoutInflater();
        hintPreviewText.setText("  \" Hell \"  |  " + "Hello" + "  |  " + "Help" + " ");
        savePreference("bg_name_tmp", "");
        savePreference("key_name_tmp", "");
        // A missing extra counts as a new theme, because the default is false.
        isEditMode = getIntent().getBooleanExtra("thmeEdit", false);
        try {
            returnToMain = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e3) {
            returnToMain = Boolean.FALSE;
        }
        // Copies the stored volume, default 0.3, under the key name from resources, so both keys
        // hold the same value.
        preferences.edit().putFloat(getResources().getString(R.string.pref_keypress_sound_volume), preferences.getFloat("pref_keypress_sound_volume", 0.3f)).commit();
        // Cleared so saveTheme copies the default drawables unless a key theme is picked in this
        // session.
        putPrefBoolean("key_select", false);
        if (isEditMode) {
            themeSource = getIntent().getStringExtra("fromTheme");
        } else {
            // New theme: read the default theme description from storage
            try {
                File file = new File(AppConfig.getThemePath());
                File themeFile = new File(file.getPath() + AppConfig.themeFileName);
                FileInputStream fis = new FileInputStream(themeFile);
                FileChannel fc = fis.getChannel();
                // The whole file is memory-mapped and decoded with the platform charset, then Gson
                // maps it onto AThemeSdCard. On failure only a log line is written and
                // sdCardHelper keeps its previous value.
                MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String data = Charset.defaultCharset().decode(byteBuffer).toString();
                fis.close();
                JSONObject json = new JSONObject(data);
                Gson gson = new Gson();
                sdCardHelper = gson.fromJson(json.toString(), AThemeSdCard.class);
            } catch (Exception e3) {
                Log.v("asd", e3.getMessage());
            }
            themeSource = "new";
            // The default theme's transparency levels go into the BackgroundUtils slots read by
            // the preview and by saveTheme(String): tintGreen for keys, tintBlue for the top bar,
            // tintAlpha for sparkle, shadowRed for animation and shadowAlpha for falling.
            BackgroundUtils.tintGreen = sdCardHelper.KeyTrans;
            BackgroundUtils.tintBlue = sdCardHelper.TopTrans;
            BackgroundUtils.tintAlpha = sdCardHelper.SparkleTrans;
            BackgroundUtils.shadowRed = sdCardHelper.AnimationTrans;
            BackgroundUtils.shadowAlpha = sdCardHelper.FallingTrans;
            int suggestionTextSize = (int) getResources().getDimension(R.dimen.suggestionsTextSize);
            // Stores the suggestion text size, in pixels, both in BackgroundUtils.keyHeightDp and
            // under "suggetiontextsize".
            BackgroundUtils.keyHeightDp = suggestionTextSize;
            putPrefInt("sparkle_trans_tmp", BackgroundUtils.tintAlpha);
            putPrefInt("animation_trans_tmp", BackgroundUtils.shadowRed);
            putPrefInt("falling_trans_tmp", BackgroundUtils.shadowAlpha);
            PrefsHelper.putInt(getApplicationContext(), "suggetiontextsize", suggestionTextSize);
        }
        resetTextSizes();
        if (isEditMode) {
            // Edit mode writes the theme's values into the same "_tmp" keys the new-theme branch
            // resets, so saveTheme(String) reads both cases the same way.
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
            // Transparency is applied to the views right away so the preview matches the theme
            // being edited.
            sparkleImage.setAlpha(themeResources.SparkleTrans);
            showAnimationWithAlpha(themeResources.animation_path, themeResources.AnimationTrans);
            snowLayout.setAlpha(themeResources.FallingTrans);
            setKeyAlpha(themeResources.KeyTrans);
            setBackgroundAlpha(themeResources.TopTrans);

            if (simAnimView != null) simAnimView.setAlpha(themeResources.AnimationTrans / 255f);

            // The temporary model is rebuilt from themeResources; led_mode MIRROR is stored as 0
            // and any other mode as 1.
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

            // The click sound is loaded from the "_tmp" path that was just saved above.
            loadKeySound(this, getPreferenceString("sound_path_tmp"));
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            pagerAdapter = new DiyPagerAdapter(this);
            pager2.setAdapter(pagerAdapter);
            // registerOnPageChangeCallback adds a callback, so each call to this method on the
            // same pager adds another one.
            pager2.registerOnPageChangeCallback(pageChangeListener);
            // Must come after isEditMode has been read from the intent, because the tab visibility
            // and page indexes depend on it.
            bindTabClicks();
            keyHeightDp = (int) BackgroundUtils.dpToPx(getResources(), 65f);
            effectView = new TapEffectView(this, true, getDensityBucket(this));
        } else {
            putPrefBoolean("is_edit_mode", false);
            // A fresh model replaces any left over from a previous edit, since BackgroundUtils
            // outlives the activity.
            BackgroundUtils.savedThemeTmp = new AMThemeSaveTmpModel();
            setKeyAlpha(BackgroundUtils.tintGreen);
            setBackgroundAlpha(BackgroundUtils.tintBlue);
            if (sparkleImage != null) sparkleImage.setAlpha(255);
            if (simAnimView != null) simAnimView.setAlpha((float) 1);
            if (snowLayout != null) snowLayout.setAlpha(1.0f);
            PrefsHelper.putString(this, "gif_name_tmp", "");
            // Every "_tmp" key and selection flag gets its starting value, so nothing from an
            // earlier session reaches saveTheme(String).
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

            loadKeySound(this, getPreferenceString("sound_path_tmp"));
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            pagerAdapter = new DiyPagerAdapter(this);
            pager2.setAdapter(pagerAdapter);
            pager2.registerOnPageChangeCallback(pageChangeListener);
            bindTabClicks();
            keyHeightDp = (int) BackgroundUtils.dpToPx(getResources(), 65f);
            effectView = new TapEffectView(this, true, getDensityBucket(this));
        }
        // Runs for both branches; each one creates effectView above.
        effectContainer.addView(effectView);
    }


    /**
     * Stores the volume, then turns the click sound on with the system style for a non-empty path,
     * or off for an empty one. A null path changes only the volume.
     */
    public void saveSoundVolume(String soundPath, float volume) {
        preferences.edit().putFloat("pref_keypress_sound_volume", volume).commit();
        if (soundPath != null) {
            if (soundPath.equals("")) {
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
     */
    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void setSparkleAlpha(int i) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar) {
                bottomBar2.setVisibility(View.VISIBLE);
            } else {
                bottomBar2.setVisibility(View.GONE);
            }
        }
        try {
            BackgroundUtils.savedThemeTmp.SparkleTrans = i;
        } catch (Exception e3) {
        }
        // ImageView.setAlpha(int) takes 0–255, while View.setAlpha takes 0–1, hence i / 255f for
        // the layout.
        sparkleImage.setAlpha(i);
        previewLayoutOne.setAlpha(i / 255f);
    }


    /**
     * ImageView.setAlpha(int) takes 0–255, so 255 leaves the top-bar image opaque and 0 hides it.
     */
    public void setBackgroundAlpha(int i) {
        backgroundImage.setAlpha(i);
    }


    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void setKeyAlpha(int i) {
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar) {
                bottomBar2.setVisibility(View.VISIBLE);
            } else {
                bottomBar2.setVisibility(View.GONE);
            }
        }
        keyIconView17.setAlpha(i);
        keyIconView23.setAlpha(i);
        keyPreviewImage5.setAlpha(i);
        keyIconView18.setAlpha(i);
        keyIconView20.setAlpha(i);
        keyIconView25.setAlpha(i);
        keyIconView21.setAlpha(i);
        keyPreviewImage9.setAlpha(i);
        keyIconView15.setAlpha(i);
        backgroundGifImage.setAlpha(i);
        keyPreviewImage1.setAlpha(i);
        keyIconView19.setAlpha(i);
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
        emojiImage.setAlpha(i);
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
     * Restores the unpressed normal key after a touch: previewBitmap for online themes, the
     * unpressed nine-patch for ".9.png" paths, otherwise the file through Glide.
     */
    public void loadThemeImage(ImageView personalImage) {
        try {
            personalImage.setImageBitmap(null);
            if (themeSource.equals("online")) {
                personalImage.setImageBitmap(previewBitmap);
            } else if (animationPath.endsWith(".9.png")) {
                personalImage.setImageDrawable(keyUnpressedPatch);
            } else {
                Glide.with(getApplicationContext())
                        .load(Uri.fromFile(new File(animationPath)))
                        .into(personalImage);
            }
        } catch (Exception e3) {
        }
    }


    /**
     * In edit mode a released key gets the theme's normal key drawable back.
     */
    public void setKeyBackground(ImageView todayImage) {
        try {
            todayImage.setImageDrawable(themeResources.keyBackground.normal);
        } catch (Exception e) {
        }
    }


    @SuppressLint("WrongConstant")
    public void trackEffectTouch(View v, MotionEvent motionEvent) {
        float rawX = motionEvent.getRawX() - v.getX();
        float rawY = (motionEvent.getRawY() - v.getY());
        if (preferences.getBoolean("effect_on_tmp", false)) {
            effectView.addTap((int) rawX, (int) (screenHeight - rawY), true);
        }
    }


    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void closeEditor() {
        mainPanel.setVisibility(View.GONE);
        fabMain.setVisibility(View.VISIBLE);
        editorControlsLayout.setVisibility(View.INVISIBLE);
        collapsedControlsLayout.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.GONE);
    }


    // Copies the default themes when the data folder is missing or empty
    public void ensureFilesLoaded() {
        themeFilesRequested = true;
        File file = new File(AppConfig.getThemesDir());
        if (!file.exists()) {
            // mkdir makes only the last folder; CopyDefaultThemesTask creates the storage and
            // themes folders if they are missing.
            file.mkdir();
            new CopyDefaultThemesTask().execute();
        }
        else
        {
            File[] files=file.listFiles();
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
        new Handler().postDelayed(new Runnable() {
            public void run() {
                File file = new File(keyUnpressedPath);
                if (file.exists()) {
                    previewBitmap = BitmapFactory.decodeFile(keyUnpressedPath);
                    keyPressedBitmap = BitmapFactory.decodeFile(keyPressedPath);
                    backgroundBitmap = BitmapFactory.decodeFile(sideKeyUnpressedPath);
                    sideKeyPressedBitmap = BitmapFactory.decodeFile(sideKeyPressedPath);
                    // The space key is decoded from the backgroundPath field, which holds the same
                    // path set above.
                    spaceKeyUnpressedBitmap = BitmapFactory.decodeFile(backgroundPath);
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
                            // The popup and top-bar nine-patches replace barDrawable and
                            // backgroundDrawable2, the same fields loadThumbnails fills for plain
                            // images.
                            barDrawable = NinePatchHelper.createNinePatch(AMDiyActivity.this.getResources(), shapeBitmap, "popup_bg.9.png");
                            backgroundDrawable2 = NinePatchHelper.createNinePatch(AMDiyActivity.this.getResources(), extraBitmap, "top_bg.9.png");
                            applyPreviewDrawables(keyUnpressedPatch, backgroundPatch, spaceKeyUnpressedPatch);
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
     * Colours the text labels and tints four icon images with the same colour; applyTheme and
     * setTextColor both use it.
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
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            editorControlsLayout.setVisibility(View.VISIBLE);
            collapsedControlsLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            if (AppConfig.showBottomBar) {
                bottomBar2.setVisibility(View.VISIBLE);
            } else {
                bottomBar2.setVisibility(View.GONE);
            }
        }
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
                // Runs even when the key file is missing, so the background is redrawn either way.
                applyBackground();
            }
        }, 200);
        Log.w("msg", "bg_temp1==");
    }


    /**
     * Plays only once a sample id exists and the pool has reported a load. Volume comes from
     * am_sound_volume, default 0.3, for both channels at normal rate with no loop.
     */
    public final void playClickSound() {
        if (soundPool != null && clickSoundId != 0) {
            if (soundLoaded) {
                float volume = preferences.getFloat(getResources().getString(R.string.am_sound_volume), 0.3F);
                soundPool.play(clickSoundId, volume, volume, 1, 0, 1.0F);
            }
        }
    }


    /**
     * Same assignments and fallbacks as setPreviewBitmaps.
     */
    public void setKeyBitmaps(Bitmap menuIcon1Bitmap,
                              Bitmap menuIcon2Bitmap,
                              Bitmap menuIcon3Bitmap,
                              Bitmap menuIcon4Bitmap,
                              Bitmap enterKeyBitmap,
                              Bitmap bannerBitmap,
                              Bitmap gifBigBitmap,
                              Bitmap gifSmallBitmap,
                              Bitmap banner2Bitmap) {
        menuIcon2.setBackground(null);
        menuIcon3.setBackground(null);
        menuIcon4.setBackground(null);
        menuIcon1.setBackground(null);
        enterKeyImage.setBackground(null);
        enterKeyImage.setImageBitmap(null);
        try {
            menuIcon1.setImageBitmap(menuIcon1Bitmap);
        } catch (Exception exception) {
            menuIcon1.setImageResource(R.drawable.diy_ic_menu);
        }
        try {
            menuIcon2.setImageBitmap(menuIcon2Bitmap);
        } catch (Exception exception) {
            menuIcon2.setImageResource(R.drawable.diy_ic_emoji);
        }
        try {
            menuIcon3.setImageBitmap(menuIcon3Bitmap);
        } catch (Exception exception) {
            menuIcon3.setImageResource(R.drawable.diy_ic_voice);
        }
        try {
            menuIcon4.setImageBitmap(menuIcon4Bitmap);
        } catch (Exception exception) {
            menuIcon4.setImageResource(R.drawable.diy_ic_trans);
        }
        try {
            enterKeyImage.setImageBitmap(enterKeyBitmap);
        } catch (Exception exception) {
            enterKeyImage.setImageResource(R.drawable.diy_ic_hide);
        }
        try {
            bannerImage.setImageBitmap(bannerBitmap);
            gifBigPreview.setImageBitmap(gifBigBitmap);
            gifSmallPreview.setImageBitmap(gifSmallBitmap);
            bannerImage2.setImageBitmap(banner2Bitmap);
        } catch (Exception exception) {
        }
    }


    /**
     * keyLabel10, hintTextView and hintLabel keep their own font, as they keep their size in
     * resetTextSizes.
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
     * Builds the six background option titles and their pages. Each page gets the same item set
     * tagged with its own index.
     */
    public void loadCustomBgList() {
        ArrayList<AMCustomBgTitle> list = new ArrayList<>();

        list.add(new AMCustomBgTitle("TEXT COLOR","from_bg"));
        list.add(new AMCustomBgTitle("MENU COLOR","from_bg"));
        list.add(new AMCustomBgTitle("BG COLOR","from_bg"));
        list.add(new AMCustomBgTitle("HINT COLOR","from_bg"));
        list.add(new AMCustomBgTitle("POPUP COLOR","from_bg"));
        list.add(new AMCustomBgTitle("BLUR","from_bg"));

           setupSettingsPages(list);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPagerAdapter().notifyDataSetChanged();
            }
        });

    }


    /**
     * Compares the secure DEFAULT_INPUT_METHOD setting with this app's LatinIME component.
     */
    public boolean isDefaultInputMethod() {
        ComponentName myIme = new ComponentName(this, LatinIME.class);
        String defaultIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return myIme.equals(ComponentName.unflattenFromString(defaultIme));
    }



    /**
     * Writes the theme to storage. The target is a new folder under the themes folder for a new
     * theme, the theme's own folder for a re-edited DIY theme, or a shared DIYBackground folder
     * for online and static themes. New themes get copies of the chosen sound, effects and key
     * images; then both bitmaps are written, and each source sets its own selection preferences.
     * Only new themes end with description.json and resources.json.
     */
    public void saveTheme(Context context, String themeName, Bitmap bitmap, Bitmap bitmap2) {
        PrefsHelper.putBoolean(context, "isFontExternal", false);
        PrefsHelper.putBoolean(context, "isSoundExternal", false);
        PrefsHelper.putBoolean(context, "isSwipeColorExternal", false);
        if (!isEditMode) {
            String handle = AppConfig.getThemesDir();
            dataDir = new File(handle + themeName + "/");
            if (!dataDir.exists()) {
                dataDir.mkdir();
            }
            savePreference("themeName", themeName);
        } else {
            // A re-edited DIY theme keeps its folder name, taken from the last part of themePath.
            if (themeSource.equals("diy")) {
                String handle = AppConfig.getThemesDir();
                dataDir = new File(handle + (new File(themePath).getName()));
                if (!dataDir.exists()) {
                    dataDir.mkdir();
                }
                savePreference("themeName", staticThemeModel.name);
            } else {
                savePreference("themeName", staticThemeModel.name);
            }
        }
        // Online and static themes share one DIYBackground folder, holding DiyResize.jpg and
        // DiyBg.jpg.
        String resizePath, backgroundPath;
        if (!isEditMode) {
            resizePath = dataDir.getPath() + "/DiyResize.jpg";
            backgroundPath = dataDir.getPath() + "/DiyBg.jpg";
        } else if (themeSource.equals("online") || themeSource.equals("static")) {
            String handle = AppConfig.getStoragePath();
            if (!new File(handle + "DIYBackground/").exists()) {
                handle = AppConfig.getStoragePath();
                new File(handle + "DIYBackground/").mkdir();
            }
            handle = AppConfig.getStoragePath();
            resizePath = new File(handle + "DIYBackground/").getPath() + "/DiyResize.jpg";
            handle = AppConfig.getStoragePath();
            backgroundPath = new File(handle + "DIYBackground/").getPath() + "/DiyBg.jpg";
        } else {
            resizePath = new File(themePath).getPath() + "/DiyResize.jpg";
            backgroundPath = new File(themePath).getPath() + "/DiyBg.jpg";
        }
        // diy_theme_path points at the full-size background file, DiyBg.jpg.
        preferencesEditor.putString("diy_theme_path", backgroundPath);
        preferencesEditor.commit();
        try {
            if (!isEditMode) {
                // Copy the selected sound, effects and keys into the new theme folder
                if (!BackgroundUtils.savedTheme.selectedSountID.equals("") && new File(AppConfig.getSoundsPath(), BackgroundUtils.savedTheme.selectedSountID).exists()) {
                    File source = new File(AppConfig.getSoundsPath(), BackgroundUtils.savedTheme.selectedSountID);
                    File destination = new File(dataDir, source.getName());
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
                    // Animation and effect paths are folders, so copyDirectory is used; sparkle,
                    // falling and sound are single files.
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
                    // effect_new_path becomes relative to the theme folder, such as "/new_anim/"
                    // plus the effect's name and ".json".
                    BackgroundUtils.savedTheme.effect_new_path = "/new_anim/" + source.getName();
                }
                if (new File(AppConfig.getCustomPath() + "opt_img").exists()) {
                    File source = new File(AppConfig.getCustomPath() + "opt_img");
                    copyDirectory(source, new File(dataDir, source.getName()));
                }
                // A key theme picked in this session is copied whole into dataDir; otherwise the
                // default theme's drawable folders are copied.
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
            File resizeFile = new File(resizePath), bgFile = new File(backgroundPath);
            // bitmap is the thumbnail and bitmap2 the full snapshot; each is written only when
            // present.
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
            if (isEditMode) {
                // Re-saving a static theme switches the keyboard back to the bundled background
                // and clears the online and DIY selection.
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
                    // A still image only records its path. A GIF also marks an online selection,
                    // with the GIF name and its still image.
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
                    putPrefBoolean("custom_theme", false);
                    putPrefBoolean("DiyActivity.key", true);
                    savePreference("onlineTheme", themeFolderName);
                    savePreference("folderName", themeFolderName);
                    putPrefBoolean("onlineThemeSelected", true);
                    putPrefBoolean("diy_bg", true);
                    // DIY themes keep their key images under "Key"; loadKeyBitmaps saves the
                    // nine-patch or plain path for each.
                    loadKeyBitmaps(themePath + "/Key", "");
                    savePreference("ic_menu", themePath + "/Key/ic_menu.png");
                    savePreference("ic_emoji", themePath + "/Key/ic_emoji.png");
                    savePreference("ic_voice", themePath + "/Key/ic_voice.png");
                    savePreference("ic_trans", themePath + "/Key/ic_trans.png");
                    savePreference("ic_keyboard", themePath + "/Key/ic_keyboard.png");
                    putPrefBoolean("menu_color_check", staticThemeModel.menu_color_check_save);
                    putPrefBoolean("menu_color_check_save", staticThemeModel.menu_color_check_save);
                    putPrefInt("menu_color_final", staticThemeModel.menu_color_final);
                    String resourcesDir = dataDir + "/";
                    String resourcesJson = buildFullThemeJson();
                    try {
                        NetworkUtils.writeFile(resourcesDir, resourcesJson, "resources.json");
                    } catch (Exception e) {
                    }
                    // The DIY branch writes resources.json from buildFullThemeJson and returns,
                    // like the other edit branches below.
                    return;
                } else {
                    if (themeSource.equals("sdcard")) {
                        String sdThemePath = AppConfig.getThemesDir() + staticThemeModel.getName();
                        // An sdcard theme uses bg.gif when present and bg.webp otherwise.
                        String bgExtension = new File(sdThemePath + "/bg.gif").exists() ? "/bg.gif" : "/bg.webp";
                        savePreference("keyboard_bg_path", sdThemePath + bgExtension);
                        putPrefBoolean("custom_theme", true);
                        putPrefBoolean("DiyActivity.key", false);
                        savePreference("onlineTheme", themeFolderName);
                        savePreference("folderName", themeFolderName);
                        putPrefBoolean("onlineThemeSelected", true);
                        putPrefBoolean("diy_bg", false);
                        if (new File(themePath + "/drawable-xhdpi").exists()) {
                            // Themes with a drawable-xhdpi folder read keys from the subfolder
                            // named by NetworkUtils.getLocaleSuffix.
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
                    bitmapDrawable = (BitmapDrawable) previewImage.getDrawable();
                    Bitmap bitmap3 = bitmapDrawable.getBitmap();
                    File previewFile = new File(dataDir.getPath(), "/DiyPreview.jpg");
                    savePreference("keyboard_bg_path", dataDir.getPath() + "/DiyPreview.jpg");
                    FileOutputStream fos = new FileOutputStream(previewFile);
                    bitmap3.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e3) {
                }
            } else if (preferences.getBoolean("gif_select", false)) {
                // A GIF from app storage has its big and small previews and its still image
                // copied. Otherwise the big preview is copied twice and the still image is the
                // frame saved by saveScreenshot.
                if (getPreferenceString("keyboard_gif_bigPreview").startsWith(AppConfig.getStoragePath())) {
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
                    saveScreenshot(gifBgFile.getPath());
                }
            } else {
                // No picked image: the default image at AppConfig.getImagePath() is decoded and
                // saved again as DiyPreview.jpg.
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
                String themeDirPath = AppConfig.getThemesDir() + themeName + "/";
                // themeName is the folder made by createThemeDir, so both JSON files land next to
                // the images in dataDir.
                NetworkUtils.writeFile(themeDirPath, buildThemeJson(themeName), "description.json");
                NetworkUtils.writeFile(themeDirPath, buildPreviewJson(), "resources.json");
            } catch (Exception e5) {
            }
        } catch (Exception e6) {
        }
    }


    /**
     * try-with-resources closes the stream even when decoding throws; a missing file throws
     * FileNotFoundException to the caller.
     */
    private static Bitmap decodeFileStream(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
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
                Picasso.get().load(Uri.fromFile(previewFile)).noFade().into(previewImage);
                backgroundBitmap2 = BitmapFactory.decodeFile(previewFile.getAbsolutePath());

                // The sdCardHelper names are appended directly after "/icons", so they need their
                // own leading "/".
                String iconKeyMenu = file.getPath() + "/icons" + sdCardHelper.topMenuUp;
                String iconKeyEmoji = file.getPath() + "/icons" + sdCardHelper.topEmojiUp;
                String iconKeyVoice = file.getPath() + "/icons" + sdCardHelper.topVoiceUp;
                String iconKeyTrans = file.getPath() + "/icons" + sdCardHelper.topTransUp;
                String iconKeyKeyBoard = file.getPath() + "/icons" + sdCardHelper.topHideUp;

                try {
                    menuIcon = decodeFileStream(iconKeyMenu);
                } catch (Exception ignored) {
                }
                try {
                    emojiIcon = decodeFileStream(iconKeyEmoji);
                } catch (Exception ignored) {
                }
                try {
                    voiceIcon = decodeFileStream(iconKeyVoice);
                } catch (Exception ignored) {
                }
                try {
                    transIcon = decodeFileStream(iconKeyTrans);
                } catch (Exception ignored) {
                }
                try {
                    hideIcon = decodeFileStream(iconKeyKeyBoard);
                } catch (Exception ignored) {
                }

                try {
                    deleteIcon = decodeFileStream(file.getPath() + "/icons" + "/kb_delete.png");
                } catch (Exception ignored) {
                }
                try {
                    enterIcon = decodeFileStream(file.getPath() + "/icons" + "/kb_enter.png");
                } catch (Exception ignored) {
                }
                try {
                    spaceIcon = decodeFileStream(file.getPath() + "/icons" + "/kb_space.png");
                } catch (Exception ignored) {
                }
                try {
                    shiftIcon = decodeFileStream(file.getPath() + "/icons" + "/shift_first.png");
                } catch (Exception ignored) {
                }
                // Key paths are built as folder + locale suffix + name, the same layout
                // loadKeyBitmaps reads for sdcard themes.
                String normalKeyUp = file.getPath() + localeSuffix + sdCardHelper.normalKeyUp;
                String normalKeyPress = file.getPath() + localeSuffix + sdCardHelper.normalKeyPress;
                String sideKeyUp = file.getPath() + localeSuffix + sdCardHelper.sideKeyUp;
                String sideKeyPress = file.getPath() + localeSuffix + sdCardHelper.sideKeyPress;
                String spaceKeyUp = file.getPath() + localeSuffix + sdCardHelper.spaceKeyUp;
                String spaceKeyPress = file.getPath() + localeSuffix + sdCardHelper.spaceKeyPress;
                String keyPopup = file.getPath() + localeSuffix + sdCardHelper.keyPopup;
                String suggBg = file.getPath() + localeSuffix + sdCardHelper.sugg_bg;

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



    /**
     * Handles a key release for a new theme: plays the click when a sound is chosen, then restores
     * the unpressed image. Normal keys go through loadThemeImage; the side keys use the unpressed
     * side image, extraImage6 and extraImage1 the unpressed normal key, and keyIconView27 the
     * unpressed space key.
     */
    public void getPressClick(View view) {
        if (!getPreferenceString("sound_path_tmp").equals("")) {
            playClickSound();
        }
        ImageView imgView;
        if (view.getId() == R.id.p4) {
            imgView = keyIconView17;
        } else if (view.getId() == R.id.p10) {
            imgView = keyIconView23;
        } else if (view.getId() == R.id.preview13) {
            imgView = keyPreviewImage5;
        } else if (view.getId() == R.id.p5) {
            imgView = keyIconView18;
        } else if (view.getId() == R.id.p7) {
            imgView = keyIconView20;
        } else if (view.getId() == R.id.p12) {
            imgView = keyIconView25;
        } else if (view.getId() == R.id.p8) {
            imgView = keyIconView21;
        } else if (view.getId() == R.id.preview17) {
            imgView = keyPreviewImage9;
        } else if (view.getId() == R.id.previewView19) {
            imgView = keyIconView15;
        } else if (view.getId() == R.id.background_image2) {
            imgView = backgroundGifImage;
        } else if (view.getId() == R.id.preview9) {
            imgView = keyPreviewImage1;
        } else if (view.getId() == R.id.p6) {
            imgView = keyIconView19;
        } else if (view.getId() == R.id.preview12) {
            imgView = keyPreviewImage4;
        } else if (view.getId() == R.id.preview14) {
            imgView = keyPreviewImage6;
        } else if (view.getId() == R.id.preview15) {
            imgView = keyPreviewImage7;
        } else if (view.getId() == R.id.preview16) {
            imgView = keyPreviewImage8;
        } else if (view.getId() == R.id.previewView13) {
            imgView = keyIconView10;
        } else if (view.getId() == R.id.previewView14) {
            imgView = keyIconView11;
        } else if (view.getId() == R.id.p3) {
            imgView = keyIconView12;
        } else if (view.getId() == R.id.p13) {
            imgView = keyIconView26;
        } else if (view.getId() == R.id.p11) {
            imgView = keyIconView24;
        } else if (view.getId() == R.id.preview11) {
            imgView = keyPreviewImage3;
        } else if (view.getId() == R.id.p9) {
            imgView = emojiImage;
        } else if (view.getId() == R.id.preview_10) {
            imgView = keyPreviewImage2;
        } else if (view.getId() == R.id.previewView17) {
            imgView = keyIconView14;
        } else if (view.getId() == R.id.p14) {
            imgView = keyIconView13;
        } else {
            // the remaining views reload their image from the online bitmap, a nine-patch or a local file
            try {
                if (view.getId() == R.id.background_image3) {
                    extraImage5.setImageBitmap(null);
                    if (themeSource.equals("online")) {
                        extraImage5.setImageBitmap(backgroundBitmap);
                    } else {
                        if (!previewPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(previewPath))).into(extraImage5);
                        } else {
                            extraImage5.setImageDrawable(backgroundPatch);
                        }
                    }
                } else if (view.getId() == R.id.background_3) {
                    extraImage3.setImageBitmap(null);

                    if (themeSource.equals("online")) {
                        extraImage3.setImageBitmap(backgroundBitmap);
                    } else {
                        if (!previewPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(previewPath))).into(extraImage3);
                        } else {
                            extraImage3.setImageDrawable(backgroundPatch);
                        }
                    }
                } else if (view.getId() == R.id.background_2) {
                    extraImage4.setImageBitmap(null);

                    if (themeSource.equals("online")) {
                        extraImage4.setImageBitmap(backgroundBitmap);
                    } else {
                        if (!previewPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(previewPath))).into(extraImage4);
                        } else {
                            extraImage4.setImageDrawable(backgroundPatch);
                        }
                    }
                } else if (view.getId() == R.id.background_image4) {
                    extraImage2.setImageBitmap(null);
                    if (themeSource.equals("online")) {
                        extraImage2.setImageBitmap(backgroundBitmap);
                    } else {
                        if (!previewPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(previewPath))).into(extraImage2);
                        } else {
                            extraImage2.setImageDrawable(backgroundPatch);
                        }
                    }
                } else if (view.getId() == R.id.preview) {
                    // These two views draw from animationPath, keyUnpressedPatch and previewBitmap,
                    // not from the preview set used by the four views above.
                    extraImage6.setImageBitmap(null);
                    if (themeSource.equals("online")) {
                        extraImage6.setImageBitmap(previewBitmap);
                    } else {
                        if (!animationPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(animationPath))).into(extraImage6);
                        } else {
                            extraImage6.setImageDrawable(keyUnpressedPatch);
                        }
                    }
                } else if (view.getId() == R.id.preview_2) {
                    extraImage1.setImageBitmap(null);
                    if (themeSource.equals("online")) {
                        extraImage1.setImageBitmap(previewBitmap);
                    } else {
                        if (!animationPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(animationPath))).into(extraImage1);
                        } else {
                            extraImage1.setImageDrawable(keyUnpressedPatch);
                        }
                    }
                } else if (view.getId() == R.id.key_main_view3) {
                    keyIconView27.setImageBitmap(null);
                    // A new theme whose space path is still unset shows the decoded bitmap
                    // instead.
                    if (themeSource.equals("online") || (themeSource.equals("new") && backgroundPath == null)) {
                        keyIconView27.setImageBitmap(spaceKeyUnpressedBitmap);
                    } else {
                        if (!backgroundPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(backgroundPath))).into(keyIconView27);
                        } else {
                            keyIconView27.setImageDrawable(spaceKeyUnpressedPatch);
                        }
                    }
                }
            } catch (Exception k) {
            }
            return;
        }
        loadThemeImage(imgView);
    }


    /**
     * Edit-mode release: plays the click when a sound is chosen. Normal keys, extraImage6 and
     * extraImage1 get the theme's normal key drawable; the four side keys get noPreview and
     * keyIconView27 the space drawable.
     */
    public void getPressClickForEdit(View view) {
        if (!getPreferenceString("sound_path_tmp").equals("")) {
            playClickSound();
        }
        ImageView imgView;
        // find key view
        if (view.getId() == R.id.p4) {
            imgView = keyIconView17;
        } else if (view.getId() == R.id.p10) {
            imgView = keyIconView23;
        } else if (view.getId() == R.id.preview13) {
            imgView = keyPreviewImage5;
        } else if (view.getId() == R.id.p5) {
            imgView = keyIconView18;
        } else if (view.getId() == R.id.p7) {
            imgView = keyIconView20;
        } else if (view.getId() == R.id.p12) {
            imgView = keyIconView25;
        } else if (view.getId() == R.id.p8) {
            imgView = keyIconView21;
        } else if (view.getId() == R.id.preview17) {
            imgView = keyPreviewImage9;
        } else if (view.getId() == R.id.previewView19) {
            imgView = keyIconView15;
        } else if (view.getId() == R.id.background_image2) {
            imgView = backgroundGifImage;
        } else if (view.getId() == R.id.preview9) {
            imgView = keyPreviewImage1;
        } else if (view.getId() == R.id.p6) {
            imgView = keyIconView19;
        } else if (view.getId() == R.id.preview12) {
            imgView = keyPreviewImage4;
        } else if (view.getId() == R.id.preview14) {
            imgView = keyPreviewImage6;
        } else if (view.getId() == R.id.preview15) {
            imgView = keyPreviewImage7;
        } else if (view.getId() == R.id.preview16) {
            imgView = keyPreviewImage8;
        } else if (view.getId() == R.id.previewView13) {
            imgView = keyIconView10;
        } else if (view.getId() == R.id.previewView14) {
            imgView = keyIconView11;
        } else if (view.getId() == R.id.p3) {
            imgView = keyIconView12;
        } else if (view.getId() == R.id.p13) {
            imgView = keyIconView26;
        } else if (view.getId() == R.id.p11) {
            imgView = keyIconView24;
        } else if (view.getId() == R.id.preview11) {
            imgView = keyPreviewImage3;
        } else if (view.getId() == R.id.p9) {
            imgView = emojiImage;
        } else if (view.getId() == R.id.preview_10) {
            imgView = keyPreviewImage2;
        } else if (view.getId() == R.id.previewView17) {
            imgView = keyIconView14;
        } else if (view.getId() == R.id.p14) {
            imgView = keyIconView13;
        } else if (view.getId() == R.id.preview) {
            imgView = extraImage6;
        } else if (view.getId() == R.id.preview_2) {
            imgView = extraImage1;
        } else {
            try {
                if (view.getId() == R.id.background_image3) {
                    extraImage5.setImageDrawable(themeResources.keyBackground.noPreview);
                } else if (view.getId() == R.id.background_3) {
                    extraImage3.setImageDrawable(themeResources.keyBackground.noPreview);
                } else if (view.getId() == R.id.background_2) {
                    extraImage4.setImageDrawable(themeResources.keyBackground.noPreview);
                } else if (view.getId() == R.id.background_image4) {
                    extraImage2.setImageDrawable(themeResources.keyBackground.noPreview);
                } else if (view.getId() == R.id.key_main_view3) {
                    keyIconView27.setImageDrawable(themeResources.keyBackground.space);
                }
            } catch (Exception k) {
            }
            return;
        }

        // set plain background to edited keyboard id
        setKeyBackground(imgView);
    }


    /**
     * Handles a key press for a new theme: closes any popup, swaps in the pressed image and, when
     * the key_popup preference (default on) allows, shows the key's label above it. Each key is
     * paired with one label; background_3 and background_2 show no popup.
     */
    public void getUnPressClick(View view) {

        dismissPopup();

        if (view.getId() == R.id.p4) {
            loadPreviewImage(keyIconView17);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView17, counterText);
            }
            return;
        } else if (view.getId() == R.id.p10) {
            loadPreviewImage(keyIconView23);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView23, keyLabel6);
            }
            return;
        } else if (view.getId() == R.id.preview13) {
            loadPreviewImage(keyPreviewImage5);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage5, captionView);
            }
            return;
        } else if (view.getId() == R.id.p5) {
            loadPreviewImage(keyIconView18);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView18, keyLabel1);
            }
            return;
        } else if (view.getId() == R.id.p7) {
            loadPreviewImage(keyIconView20);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView20, keyLabel3);
            }
            return;
        } else if (view.getId() == R.id.p12) {
            loadPreviewImage(keyIconView25);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView25, keyLabel8);
            }
            return;
        } else if (view.getId() == R.id.p8) {
            loadPreviewImage(keyIconView21);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView21, descriptionTextView);
            }
            return;
        } else if (view.getId() == R.id.preview17) {
            loadPreviewImage(keyPreviewImage9);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage9, alphaLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView19) {
            loadPreviewImage(keyIconView15);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView15, hintView);
            }
            return;
        } else if (view.getId() == R.id.background_image2) {
            loadPreviewImage(backgroundGifImage);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(backgroundGifImage, keyLabel27);
            }
            return;
        } else if (view.getId() == R.id.preview9) {
            loadPreviewImage(keyPreviewImage1);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage1, headerView);
            }
            return;
        } else if (view.getId() == R.id.p6) {
            loadPreviewImage(keyIconView19);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView19, bgTitle);
            }
            return;
        } else if (view.getId() == R.id.preview12) {
            loadPreviewImage(keyPreviewImage4);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage4, footerText);
            }
            return;
        } else if (view.getId() == R.id.preview14) {
            loadPreviewImage(keyPreviewImage6);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage6, headerText2);
            }
            return;
        } else if (view.getId() == R.id.preview15) {
            loadPreviewImage(keyPreviewImage7);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage7, hintText);
            }
            return;
        } else if (view.getId() == R.id.preview16) {
            loadPreviewImage(keyPreviewImage8);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage8, descriptionText);
            }
            return;
        } else if (view.getId() == R.id.previewView13) {
            loadPreviewImage(keyIconView10);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView10, keyLabel13);
            }
            return;
        } else if (view.getId() == R.id.previewView14) {
            loadPreviewImage(keyIconView11);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView11, keyLabel14);
            }
            return;
        } else if (view.getId() == R.id.p3) {
            loadPreviewImage(keyIconView12);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView12, captionText);
            }
            return;
        } else if (view.getId() == R.id.p13) {
            loadPreviewImage(keyIconView26);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView26, bgLabel);
            }
            return;
        } else if (view.getId() == R.id.p11) {
            loadPreviewImage(keyIconView24);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView24, blurLabel);
            }
            return;
        } else if (view.getId() == R.id.preview11) {
            loadPreviewImage(keyPreviewImage3);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage3, buttonLabel);
            }
            return;
        } else if (view.getId() == R.id.p9) {
            loadPreviewImage(emojiImage);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(emojiImage, keyLabel5);
            }
            return;
        } else if (view.getId() == R.id.preview_10) {
            loadPreviewImage(keyPreviewImage2);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage2, buttonText);
            }
            return;
        } else if (view.getId() == R.id.previewView17) {
            loadPreviewImage(keyIconView14);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView14, countTextView);
            }
            return;
        } else if (view.getId() == R.id.p14) {
            loadPreviewImage(keyIconView13);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView13, footerView);
            }
            return;
        } else if (view.getId() == R.id.preview) {
            try {

                extraImage6.setImageBitmap(null);

                // extraImage6 and extraImage1 show the pressed normal key, the same image
                // loadPreviewImage gives the other normal keys.
                if (themeSource.equals("online") || (themeSource.equals("new") && backgroundImagePath == null)) {
                    extraImage6.setImageBitmap(keyPressedBitmap);
                } else if (backgroundImagePath.endsWith(".9.png")) {
                    extraImage6.setImageDrawable(backgroundDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(backgroundImagePath)))
                            .into(extraImage6);
                }

            } catch (Exception exception) {
            }
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage6, hintTextView);
            }
            return;
        } else if (view.getId() == R.id.preview_2) {

            try {

                extraImage1.setImageBitmap(null);

                if (themeSource.equals("online") || (themeSource.equals("new") && backgroundImagePath == null)) {
                    extraImage1.setImageBitmap(keyPressedBitmap);
                } else if (backgroundImagePath.endsWith(".9.png")) {
                    extraImage1.setImageDrawable(backgroundDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(backgroundImagePath)))
                            .into(extraImage1);
                }

            } catch (Exception exception) {
            }
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage1, keyLabel10);
            }
            return;
        } else if (view.getId() == R.id.background_image3) {

            try {

                extraImage5.setImageBitmap(null);

                // These keys share fallingPath, sideKeyPressedBitmap and keyDrawable, not the background
                // image fields. A change to one of these branches normally applies to all four.
                if (themeSource.equals("online") || (themeSource.equals("new") && fallingPath == null)) {
                    extraImage5.setImageBitmap(sideKeyPressedBitmap);
                } else if (fallingPath.endsWith(".9.png")) {
                    extraImage5.setImageDrawable(keyDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(fallingPath)))
                            .into(extraImage5);
                }

            } catch (Exception exception) {
            }
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage5, hintLabel);
            }
            return;
        } else if (view.getId() == R.id.background_3) {

            try {

                extraImage3.setImageBitmap(null);

                if (themeSource.equals("online") || (themeSource.equals("new") && fallingPath == null)) {
                    extraImage3.setImageBitmap(sideKeyPressedBitmap);
                } else if (fallingPath.endsWith(".9.png")) {
                    extraImage3.setImageDrawable(keyDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(fallingPath)))
                            .into(extraImage3);
                }

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.background_2) {

            try {

                extraImage4.setImageBitmap(null);

                if (themeSource.equals("online") || (themeSource.equals("new") && fallingPath == null)) {
                    extraImage4.setImageBitmap(sideKeyPressedBitmap);
                } else if (fallingPath.endsWith(".9.png")) {
                    extraImage4.setImageDrawable(keyDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(fallingPath)))
                            .into(extraImage4);
                }

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.background_image4) {

            try {

                extraImage2.setImageBitmap(null);

                if (themeSource.equals("online") || (themeSource.equals("new") && fallingPath == null)) {
                    extraImage2.setImageBitmap(sideKeyPressedBitmap);
                } else if (fallingPath.endsWith(".9.png")) {
                    extraImage2.setImageDrawable(keyDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(fallingPath)))
                            .into(extraImage2);
                }

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.key_main_view3) {

            try {

                keyIconView27.setImageBitmap(null);

                // This key is the only one driven by bgPath, spaceKeyPressedBitmap and borderPatch.
                if (themeSource.equals("online") || (themeSource.equals("new") && bgPath == null)) {
                    keyIconView27.setImageBitmap(spaceKeyPressedBitmap);
                } else if (bgPath.endsWith(".9.png")) {
                    keyIconView27.setImageDrawable(borderPatch);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(bgPath)))
                            .into(keyIconView27);
                }

            } catch (Exception exception) {
            }
            return;
        } else {
            return;
        }

    }


    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void getUnPressClickForEdit(View view) {

        dismissPopup();

        if (view.getId() == R.id.p4) {
            applyStateDrawable(keyIconView17);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView17, counterText);
            }
            return;
        } else if (view.getId() == R.id.p10) {
            applyStateDrawable(keyIconView23);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView23, keyLabel6);
            }
            return;
        } else if (view.getId() == R.id.preview13) {
            applyStateDrawable(keyPreviewImage5);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage5, captionView);
            }
            return;
        } else if (view.getId() == R.id.p5) {
            applyStateDrawable(keyIconView18);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView18, keyLabel1);
            }
            return;
        } else if (view.getId() == R.id.p7) {
            applyStateDrawable(keyIconView20);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView20, keyLabel3);
            }
            return;
        } else if (view.getId() == R.id.p12) {
            applyStateDrawable(keyIconView25);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView25, keyLabel8);
            }
            return;
        } else if (view.getId() == R.id.p8) {
            applyStateDrawable(keyIconView21);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView21, descriptionTextView);
            }
            return;
        } else if (view.getId() == R.id.preview17) {
            applyStateDrawable(keyPreviewImage9);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage9, alphaLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView19) {
            applyStateDrawable(keyIconView15);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView15, hintView);
            }
            return;
        } else if (view.getId() == R.id.background_image2) {
            applyStateDrawable(backgroundGifImage);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(backgroundGifImage, keyLabel27);
            }
            return;
        } else if (view.getId() == R.id.preview9) {
            applyStateDrawable(keyPreviewImage1);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage1, headerView);
            }
            return;
        } else if (view.getId() == R.id.p6) {
            applyStateDrawable(keyIconView19);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView19, bgTitle);
            }
            return;
        } else if (view.getId() == R.id.preview12) {
            applyStateDrawable(keyPreviewImage4);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage4, footerText);
            }
            return;
        } else if (view.getId() == R.id.preview14) {
            applyStateDrawable(keyPreviewImage6);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage6, headerText2);
            }
            return;
        } else if (view.getId() == R.id.preview15) {
            applyStateDrawable(keyPreviewImage7);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage7, hintText);
            }
            return;
        } else if (view.getId() == R.id.preview16) {
            applyStateDrawable(keyPreviewImage8);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage8, descriptionText);
            }
            return;
        } else if (view.getId() == R.id.previewView13) {
            applyStateDrawable(keyIconView10);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView10, keyLabel13);
            }
            return;
        } else if (view.getId() == R.id.previewView14) {
            applyStateDrawable(keyIconView11);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView11, keyLabel14);
            }
            return;
        } else if (view.getId() == R.id.p3) {
            applyStateDrawable(keyIconView12);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView12, captionText);
            }
            return;
        } else if (view.getId() == R.id.p13) {
            applyStateDrawable(keyIconView26);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView26, bgLabel);
            }
            return;
        } else if (view.getId() == R.id.p11) {
            applyStateDrawable(keyIconView24);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView24, blurLabel);
            }
            return;
        } else if (view.getId() == R.id.preview11) {
            applyStateDrawable(keyPreviewImage3);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage3, buttonLabel);
            }
            return;
        } else if (view.getId() == R.id.p9) {
            applyStateDrawable(emojiImage);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(emojiImage, keyLabel5);
            }
            return;
        } else if (view.getId() == R.id.preview_10) {
            applyStateDrawable(keyPreviewImage2);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage2, buttonText);
            }
            return;
        } else if (view.getId() == R.id.previewView17) {
            applyStateDrawable(keyIconView14);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView14, countTextView);
            }
            return;
        } else if (view.getId() == R.id.p14) {
            applyStateDrawable(keyIconView13);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView13, footerView);
            }
            return;
        } else if (view.getId() == R.id.preview) {
            applyStateDrawable(extraImage6);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage6, hintTextView);
            }
            return;
        } else if (view.getId() == R.id.preview_2) {
            applyStateDrawable(extraImage1);
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage1, keyLabel10);
            }
            return;
        } else if (view.getId() == R.id.background_image3) {

            try {

                // The side keys take noPreview's first state and keyIconView27 takes the space
                // drawable's; a drawable that is not a StateListDrawable throws and the image
                // stays.
                extraImage5.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.noPreview).getStateDrawable(0));

            } catch (Exception exception) {
            }
            if (getPrefBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage5, hintLabel);
            }
            return;
        } else if (view.getId() == R.id.background_3) {

            try {

                extraImage3.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.noPreview).getStateDrawable(0));

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.background_2) {

            try {

                extraImage4.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.noPreview).getStateDrawable(0));

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.background_image4) {

            try {

                extraImage2.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.noPreview).getStateDrawable(0));

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.key_main_view3) {

            try {

                keyIconView27.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.space).getStateDrawable(0));

            } catch (Exception exception) {
            }
            return;
        } else {
            return;
        }

    }


    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {

        if (mainPanel != null && mainPanel.getVisibility() == View.VISIBLE) {
            hideOptions();
            return;
        }

        // Drop the unsaved changes by restoring the initial values.
        BackgroundUtils.currentBackground = BackgroundUtils.initialBackground;
        BackgroundUtils.currentKeyBackground = BackgroundUtils.initialKeyBackground;
        BackgroundUtils.currentKeyTextColor = BackgroundUtils.initialKeyTextColor;
        BackgroundUtils.currentFont = BackgroundUtils.initialFont;
        BackgroundUtils.currentEffect = BackgroundUtils.initialEffect;

        showQuitDialog();

    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // API 26 leaves the orientation unspecified; every other version locks portrait.
        this.setRequestedOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        sensorManager =(SensorManager) getSystemService(Context.SENSOR_SERVICE);
        display = this.windowManager.getDefaultDisplay();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // This screen-bright lock is held while the activity is in the foreground; onPause
        // releases it and onResume takes it again.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
        wakeLock.acquire();
        setContentView(R.layout.activity_my_diy_keyboard);
        activityContext = this;
        rootLayout = (RelativeLayout) findViewById(R.id.main);
        // The bundled bitmap is the particle that the Twinkle overlay below draws.
        Bitmap bitmapFor = BitmapFactory.decodeResource(getResources(), R.drawable.icicle);
        AppConfig.keyboardReady = false;
        instance = this;
        // Reset on every launch, so the save button asks for an edit first.
        BackgroundUtils.bgCopyPending = false;
        isChangedFlag = false;
        isUpdatedFlag = false;

        bindViews();
        sparkleView = new Twinkle(sparkleImage, bitmapFor, 600, 120, 80, previewLayoutOne);
        sparkleView.startTwinkle();

        initThemeEditor();
        applyTheme();
        setTouchListeners();
        setupClickListeners();
        hideOptions();

        // defaultPrefs is assigned only here, after applyTheme and the listeners, so the ad
        // helpers cannot run earlier in onCreate.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = defaultPrefs.edit();

        this.adHelper = new AdManager(getApplicationContext());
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
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                if (isEditMode) {
                    getUnPressClickForEdit(v);
                } else {
                    getUnPressClick(v);
                }

                int[] xy = new int[2];
                v.getLocationOnScreen(xy);
                // trackEffectTouch adds a tap only when the effect is turned on.
                trackEffectTouch(v, event);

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
        return true;
    }


    /**
     * Decodes the picked image near the preview size off the UI thread, writes it as JPEG to the
     * "crop_path" preference path, then shows the picked file as the keyboard background.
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
            progressBar.setVisibility(View.VISIBLE);
            cropImage.setVisibility(View.GONE);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @TargetApi(19)
        @Override
        public String doInBackground(String... params) {
            try {
                file = new File(getPathFromUri(AMDiyActivity.this, imageUri));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Scaled to designWidth by a third of the screen height, which keeps large photos
                // from being decoded at full size.
                backgroundBitmap2 = decodeScaledBitmap(getPathFromUri(AMDiyActivity.this, imageUri), designWidth, displayMetrics.heightPixels / 3);

                Log.w("msg", "crop_path== " + preferences.getString("crop_path", ""));
                // bg_bitmap_tmp points at the crop file, which saveTheme(String) copies into the
                // model's bgPath.
                savePreference("bg_bitmap_tmp", preferences.getString("crop_path", ""));
                outputStream = new FileOutputStream(preferences.getString("crop_path", ""));
                backgroundBitmap2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (Exception | OutOfMemoryError e) {
            } finally {
                // outputStream is a field, so the finally block can close it even after a throw.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            cropImage.setVisibility(View.VISIBLE);
            try {
                // file is still null if getPathFromUri threw; the exception is then caught and the
                // background falls back to null.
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
                setKeyboardBackground(null);
            }
        }
    }

    /**
     * Saves the theme. onPreExecute snapshots the preview on the UI thread; doInBackground picks a
     * name and builds the model, then posts the file writing and theme registration to the UI
     * thread and waits for the post; onPostExecute reports the result and closes the editor.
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
            // The seek panel is swapped out before the snapshot.
            showPanelOther();

            if (getPrefBoolean("gif_select", false)) {

                if (!preferences.getString("keyboard_gif_bigPreview", "").startsWith(AppConfig.getStoragePath())) {
                    // A GIF not from app storage keeps its current frame in gifPreviewBitmap for
                    // saveScreenshot. The preview is then cleared over a transparent panel, so the
                    // snapshot below holds the keys without the GIF frame.
                    previewImage.buildDrawingCache();
                    gifPreviewBitmap = previewImage.getDrawingCache();
                }
                mainPanel.setBackgroundColor(Color.TRANSPARENT);
                preferencesEditor.putString("diy_bg_path", preferences.getString("keyboard_gif_bigPreview", ""));
                preferencesEditor.commit();
                previewImage.setImageResource(0);
            }
            // previewBitmap is the whole panel, saved as DiyBg.jpg; backgroundBitmap is its
            // 240x164 thumbnail, saved as DiyResize.jpg.
            previewBitmap = getBitmapFromView(mainPanel);
            backgroundBitmap = scaleBitmap(previewBitmap);
            hideOptions();

            // A failed snapshot marks the task failed; doInBackground then does nothing and
            // onPostExecute shows the error toast.
            if (backgroundBitmap == null || previewBitmap == null) {
                failed = true;
            }
        }

        @Override
        public String doInBackground(String... params) {
            if (!failed) {
                // If getNextThemeNumber returns 3, the name is "My Theme 3" and, outside edit mode,
                // the stored count becomes 4. In edit mode the count is left as it is.
                int themeNum = getNextThemeNumber(getPrefInt("customThemeCount", 1));
                themeName = "My Theme " + themeNum;
                saveTheme(themeName);

                if (!isEditMode) {

                    preferencesEditor.putInt("customThemeCount", themeNum + 1);
                    preferencesEditor.commit();
                    savePreference("Customize_Theme", AppConfig.getThemesDir() + themeName);
                }
                // createThemeDir makes the folder before saveTheme writes into it.
                createThemeDir(themeName);

                Thread saveThread = new Thread() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // File writing and registration run on the UI thread through
                                // runOnUiThread.
                                saveTheme(AMDiyActivity.this, themeName, backgroundBitmap, previewBitmap);
                                // The theme is registered with the theme factory, and the returned
                                // name keys each per-theme setting below.
                                CharSequence diyThemeName = MyKeyboardApplication.mKeyboardThemeFactory.AddDiyTheme(themeName);

                                String oldEffPath = PrefsHelper.getString(AMDiyActivity.this, "effect_path_tmp");
                                SettingsPrefs.setClickOldEffectId(AMDiyActivity.this, oldEffPath, diyThemeName.toString());

                                String newEffPath = PrefsHelper.getString(AMDiyActivity.this, "effect_new_path_tmp");
                                SettingsPrefs.setClickNewEffectId(AMDiyActivity.this, newEffPath, diyThemeName.toString());

                                String animPath = PrefsHelper.getString(AMDiyActivity.this, "animation_path_tmp");
                                SettingsPrefs.setAnimId(AMDiyActivity.this, animPath, diyThemeName.toString());

                                String sparkPath = PrefsHelper.getString(AMDiyActivity.this, "sparkle_path_tmp");
                                SettingsPrefs.setSparkleId(AMDiyActivity.this, sparkPath, diyThemeName.toString());

                                String fallPath = PrefsHelper.getString(AMDiyActivity.this, "falling_path_tmp");
                                SettingsPrefs.setFallingId(AMDiyActivity.this, fallPath, diyThemeName.toString());

                                String fntPath = PrefsHelper.getString(AMDiyActivity.this, "font_path_tmp");
                                SettingsPrefs.setClickFontId(AMDiyActivity.this, fntPath, diyThemeName.toString());

                                MyKeyboardApplication.getKeyboardThemeFactory(AMDiyActivity.this).setAddOnEnabled(diyThemeName, true);
                                String soundPath = PrefsHelper.getString(AMDiyActivity.this, "sound_path_tmp");
                                SettingsPrefs.setClickSoundId(AMDiyActivity.this, soundPath, diyThemeName.toString());
                                SettingsPrefs.getClickSoundId(activityContext, diyThemeName.toString());

                                float soundVol = preferences.getFloat(getResources().getString(R.string.am_sound_volume), 0.30f);
                                // Uses the sound path after saveTheme has rewritten it to the copy
                                // in the theme folder.
                                saveSoundVolume(BackgroundUtils.savedTheme.selectedSountID, soundVol);
                            }
                        });
                    }
                };
                saveThread.start();
                // Waiting until the save is posted keeps it queued ahead of onPostExecute.
                try {
                    saveThread.join();
                } catch (InterruptedException ignored) {
                }
            }
            return null;
        }

        @SuppressLint({"WrongThread", "WrongConstant"})
        @Override
        public void onPostExecute(String result) {
            // Saves the volume from the sound page when one was built.
            updateSeekProgress();
            resetState();

            if (!failed) {
                Toast.makeText(AMDiyActivity.this, "Theme Created...!", Toast.LENGTH_SHORT).show();
                closeActivity();
            } else {
                Toast.makeText(AMDiyActivity.this, "Error in save keyboard try again !", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }


    @Override
    public void onDestroy() {
        releaseResources();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        try {
            if (!isFinishing() && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception unused) {
        }


        if (isFinishing()) {
            try {
                Glide.with(AMDiyActivity.this).onDestroy();
            } catch (Exception e) {
            }
        }


        try {
            if (sparkleView != null) sparkleView.stop();
            if (simAnimView != null) simAnimView.stopSensing();
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        } catch (Exception e) {
        }

        // Reads the app-open setting back into AppState.loadOnResume before the activity is gone.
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

        // Glide is torn down here only when the activity is finishing anyway.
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
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        try {
            // A key popup left showing is closed when the activity leaves the foreground.
            if (!isFinishing() && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e){

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null && !wakeLock.isHeld()) wakeLock.acquire();
        try {
            if (!isFinishing() && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }catch (Exception e){
        }
    }


    /**
     * Lists the zipped themes bundled under the DiyDefaultTheme asset folder. Each one not yet
     * unpacked is copied into the themes folder, unzipped into a folder named after it and
     * deleted; then loadThemeImages shows the default theme. Example: asset "A.zip" is written as
     * themes folder + "A.zip" and unzipped into themes folder + "A".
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
                    // The storage and themes folders are created inside the loop, before the first
                    // copy needs them.
                    if (!new File(AppConfig.getStoragePath()).exists()) {
                        new File(AppConfig.getStoragePath()).mkdir();
                    }
                    if (!new File(AppConfig.getThemesDir()).exists()) {
                        new File(AppConfig.getThemesDir()).mkdir();
                    }
                    InputStream is = assetManager.open("DiyDefaultTheme/" + defaultThemeFiles[i]);
                    String themeName = defaultThemeFiles[i].replace(".zip", "");
                    String outPath = AppConfig.getThemesDir();
                    // Only copy bundled themes that are not unpacked yet
                    if (!new File(outPath + themeName).exists()) {
                        copyStreamAndMove(is, new FileOutputStream(AppConfig.getThemesDir() + defaultThemeFiles[i]), AppConfig.getThemesDir() + defaultThemeFiles[i], AppConfig.getThemesDir() + themeName);
                    }
                } catch (IOException e) {
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            loadThemeImages();
        }
    }


    /**
     * Creates the tab fragments in the page order that bindTabClicks and pageChangeListener
     * expect.
     */
    public class DiyPagerAdapter extends FragmentStateAdapter {

        public DiyPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public int getItemCount() {
            // Edit mode drops the background and key tabs, so the shared tabs move two places
            // left: effects, fonts, sounds, falling and sparkle sit at 0–4 instead of 2–6.
            return isEditMode ? 5 : 7;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // A position outside the range falls back to the first page's fragment type in each
            // mode.
            if (isEditMode) {
                switch (position) {
                    case 0:
                        return new EffectPagerAdapter(AMDiyActivity.this);
                    case 1:
                        return new FontListFragment(AMDiyActivity.this);
                    case 2:
                        return new SoundFragment2(AMDiyActivity.this);
                    case 3:
                        return new SoundFragment(AMDiyActivity.this);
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
                        return new SoundFragment(AMDiyActivity.this);
                    case 6:
                        return new SparkleFragment(AMDiyActivity.this);
                    default:
                        return new BackgroundTabFragment(AMDiyActivity.this);
                }
            }
        }
    }

    // Shows the preview panel again; the reverse of hidePreviewPanel.
    public static void showBackground() {
        backgroundLayout.setVisibility(View.VISIBLE);
    }

    // Redraws the settings pages once the first option page has pushed its titles.
    public static void refreshDiy(Context context) {
        if (settingsPagerAdapter != null) {
            settingsPagerAdapter.notifyDataSetChanged();
        }
    }

    // Makes sure the folder of the theme about to be saved exists, parents included.
    public void createThemeDir(String themeName) {
        new File(AppConfig.getThemesDir() + themeName).mkdirs();
    }

    // Frees the click-sound pool; loadKeySound builds a new one when it is needed again.
    public void releaseResources() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    // Puts the current keyboard background back on the preview after the key images change.
    public void applyBackground() {
        if (backgroundBitmap2 != null) {
            previewImage.setImageBitmap(backgroundBitmap2);
        }
    }

    /**
     * Posted after the quit dialog is dismissed with "Yes": closes the editor without saving.
     */
    public static class DelayedDismiss implements Runnable {
        public final AMDiyActivity activity;
        public final DialogInterface dialog;

        public DelayedDismiss(AMDiyActivity activity, DialogInterface dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            activity.closeActivity();
        }
    }
}
