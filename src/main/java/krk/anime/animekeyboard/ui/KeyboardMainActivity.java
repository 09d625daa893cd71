/*
 * Main screen of the keyboard app. On creation it locks portrait, loads preferences, ad helpers
 * and storage paths, then either forwards to a welcome or data-copy screen or stays and shows the
 * sticker fragment under a toolbar and a sliding side menu. Menu items and toolbar buttons each
 * start a feature screen, and several of them go through countAndShowAd, which shows a fullscreen
 * ad from the network chosen in preferences. A consent request gates Mobile Ads initialization,
 * which the shared adsInitialized flag lets run once. Layout changes of the root view track
 * whether the soft keyboard is up, which drives hiding the search bar and nudging the search
 * button. The back key, unless a download is flagged, closes the menu, then the search bar, and
 * otherwise, when the sticker fragment reports no local packs, shows the exit dialog built in
 * advance.
 */
package krk.anime.animekeyboard.ui;

import app.prefs.ContactsPermissionDialog;
import app.prefs.DisplayUtils;
import app.prefs.ListUtils;
import common.Logger;
import app.prefs.SettingsPrefs;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import app.background.PrefsHelper;

import editor.EditorState;

import ads.AdCounter;
import config.AppConfig;

import androidx.core.content.ContextCompat;

import com.cyrirex.boilerplate.utils.FbbFileSystem;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardeno.AMHelpActivity;
import com.android.inputmethod.latin.setup.ActivatingLoadingDialog;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;
import com.talnovik.AMCopyDataActivity;
import com.talnovik.AMWelcomeActivity;

import ui.KeyboardHost;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.about.AMAboutUsActivity;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeFactory;
import krk.anime.animekeyboard.animation.AMAnimationListActivity;
import krk.anime.animekeyboard.bigmoji.AMBigmojiDownloadActivity;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import anime.animekeyboard.effects.AMEffectListActivity;
import krk.anime.animekeyboard.effects.new_effects.AMNewEffectsActivity;
import krk.anime.animekeyboard.falling.AMFallingListActivity;
import krk.anime.animekeyboard.fonts.AMFontsActivity;
import krk.anime.animekeyboard.quicktext.fenmenex.AMFenmeNexOnlineActivity;
import krk.anime.animekeyboard.setting.AMSettingsMainActivity;
import krk.anime.animekeyboard.sounds.AMSoundListActivity;
import krk.anime.animekeyboard.ui.setting.AMLanguageManageActivity;
import krk.anime.animekeyboard.ui.sticker.AMStickerFragment2;
import krk.anime.animekeyboard.ui.themes.my_themes.AMMyThemesActivity;
import krk.anime.animekeyboard.ui.themes.online_themes.AMThemesActivity;
import krk.anime.animekeyboard.wallpapers.AMWallpaperActivity;

import base.BaseActivity;
import navmenu.NavMenuAdapter;
import navmenu.NavMenuItem;
import navmenu.SimpleNavMenuItem;
import navmenu.SpaceNavMenuItem;

public class KeyboardMainActivity extends BaseActivity implements View.OnLayoutChangeListener,
        KeyboardHost, NavMenuAdapter.OnItemSelectedListener {

    /**
     * Intent extra key: when true, onCreate shows the activation loading dialog and then removes
     * the extra from the activity's intent.
     */
    public static final String SHOW_LOADING_EXTRA = "show_loading";

    /**
     * These numbers are positions in the list built by setupMenuList, where index 15 is a spacer,
     * so the numbering jumps from 14 to 16. createMenuItem uses them as indexes into tabIcons and
     * tabTitles, so both resource arrays need an entry at every index used, up to 19, or it
     * throws. onItemSelected switches on the same numbers.
     */
    public static final int TAB_STICKERS = 0;
    public static final int MENU_THEMES = 1;
    public static final int MENU_DIY = 2;
    public static final int MENU_LANGUAGE = 3;
    public static final int MENU_FONTS = 4;
    public static final int MENU_SOUNDS = 5;
    public static final int MENU_EFFECTS = 6;
    public static final int MENU_NEW_EFFECTS = 7;
    public static final int MENU_ANIMATIONS = 8;
    public static final int MENU_FALLING = 9;
    public static final int MENU_BIGMOJI = 10;
    public static final int MENU_EMOJI_ART = 11;
    public static final int MENU_SETTINGS = 12;
    public static final int MENU_WALLPAPERS = 13;
    public static final int MENU_SHARE = 14;
    public static final int MENU_RATE = 16;
    public static final int MENU_UPDATE = 17;
    public static final int MENU_ABOUT = 18;
    public static final int MENU_HELP = 19;

    public static final String TAG = "KeyboardMainActivity";
    /**
     * Set in onCreate to the most recently created instance, and cleared when that instance is
     * destroyed.
     */
    public static KeyboardMainActivity instance;

    /**
     * Bound to the looper of the thread that constructs the activity; it runs the fade-in and the
     * delayed search opening.
     */
    public Handler handler = new Handler();

    public View keyboardLayoutView;
    public ImageView searchButton;
    public ImageView settingsButton;
    public ImageView fontsButton;
    public ImageView themesButton;
    public ImageView myThemesButton;
    public ImageView wallpapersButton;
    public RelativeLayout searchLayout;
    public ImageView clearSearchButton;
    public LinearLayout menuLayout;

    public Toolbar toolbar;

    /**
     * Written only by onLayoutChange; read by isKeyboardVisible, nudgeSearchButton and onStop.
     */
    public boolean keyboardVisible;
    /**
     * Zero until initViews sets it to a quarter of the screen height.
     */
    public int keyboardHeightThreshold = 0;

    public ImageView stickersTab;

    public EditText searchEditText;
    public InputMethodManager inputMethodManager;

    public AMStickerFragment2 stickerFragment;
    public FragmentManager fragmentManager;
    public com.yarolegovich.slidingrootnav.SlidingRootNav slidingRootNav;
    public SharedPreferences defaultPrefs;

    public Drawable[] tabIcons;
    public String[] tabTitles;

    /**
     * Rebuilt on each requestStoragePermissions call with the storage permissions not yet granted.
     */
    public List<String> pendingPermissions = new ArrayList<>();
    public boolean permissionsRequested;
    public String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Holds the latest search-button animation. Each nudge and each fade-in replaces it, and
     * onDestroy cancels it if it is still running.
     */
    public AnimatorSet animatorSet;

    /**
     * Static, so the value outlives an instance; onCreate resets it to false, and while it is true
     * the back key only shows a toast.
     */
    public static boolean downloadInProgress = false;

    /**
     * A single shared instance, so handler.removeCallbacks can drop a pending fade-in before a new
     * one is posted.
     */
    public Runnable fadeInRunnable = new FadeInRunnable();
    /**
     * Creation time; nudgeSearchButton ignores calls in the first 1500 ms after it.
     */
    public long startTime = System.currentTimeMillis();//This method returns the current time in milliseconds

    public SharedPreferences prefs;
    public AdManager adManager;
    public AdCounter actionCounter;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Lets the body of initMobileAds run only once, although both requestConsentInfo and
     * onConsentResult can reach it.
     */
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * Assigned in requestConsentInfo; onConsentResult reads it and is only reached through the
     * form that requestConsentInfo starts.
     */
    public ConsentInformation consentInformation;

    /**
     * Built by showExitDialog; it is null before the first build finishes and after a build that
     * threw.
     */
    public CFAlertDialog.Builder exitDialog = null;

    /**
     * Shows a fullscreen ad when the counter is a multiple of its interval, checking before the
     * increment. For example, with interval 3 and a count of 0, the first action shows an ad, the
     * next two do not, and the fourth shows one again.
     */
    private void countAndShowAd() {
        if (actionCounter.getCount() % actionCounter.getInterval() == 0) {
            showFullscreenAd();
        }
        actionCounter.increment();
    }

    /**
     * Shows the exit dialog prepared by showExitDialog and does nothing while none is prepared. If
     * showing throws, it finishes and removes the task, so the back press still leaves the app.
     */
    public final void closeExitDialog() {

        try {
            if (exitDialog != null) {
                exitDialog.show();
            }
        } catch (Exception e) {
            finishAndRemove();

        }
    }

    /**
     * Called by FinishTaskRunnable and by the failure path of closeExitDialog.
     */
    public final void finishAndRemove() {
        finishAndRemoveTask();
    }

    /**
     * Builds the exit dialog but does not show it. It is a bottom sheet whose header holds a
     * native ad loaded into a freshly inflated layout. onCreate calls this 400 ms after startup,
     * and the No and Rate Us handlers call it again after dismissing, so a new dialog with a new
     * ad is ready for the next back press. Any exception while building sets exitDialog to null.
     */
    private void showExitDialog() {

        View view = View.inflate(getApplicationContext(), R.layout.exit_layout, null);
        loadNativeAd((RelativeLayout) view.findViewById(R.id.nativeP));
        try {
            exitDialog = new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET).setHeaderView(view)
                    .setTitle("Exit Dialog")
                    .setMessage("Are You Want to Exit?")
                    .setCancelable(false).addButton("Yes", -1, getResources().getColor(R.color.md_green_800),
                            CFAlertDialog.CFAlertActionStyle.POSITIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            (dialog, which) -> onExitConfirmed(dialog, which))
                    .addButton("No", -1, getResources().getColor(R.color.md_red_700),
                            CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            (dialog, which) -> onExitCancelled(dialog, which))
                    .addButton("Rate Us", -1, getResources().getColor(R.color.red_100),
                            CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            (dialog, which) -> onRateUsClicked(dialog, which));
            exitDialog.create();


        } catch (Exception e) {
            exitDialog = null;
        }
    }

    /**
     * Logs the consent form error as "code: message" under the Consent tag; for example, code 2
     * with message X is logged as "2: X".
     */
    public static void logConsentError(com.google.android.ump.FormError error) {
        Log.w("Consent", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    /**
     * Dismisses the dialog and then finishes the task 300 ms later through a Handler, instead of
     * finishing at once, so the dismissal is handled first.
     */
    public final void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        new Handler().postDelayed(new FinishTaskRunnable(KeyboardMainActivity.this), 300);
    }

    /**
     * After dismissing, rebuilds the exit dialog so the next back press has a fresh one with a new
     * native ad.
     */
    public final void onExitCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
        showExitDialog();
    }

    /**
     * Dismisses, passes this app's package name to NetworkUtils.openPlayStore, then rebuilds the
     * exit dialog for the next back press.
     */
    public final void onRateUsClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        NetworkUtils.openPlayStore(KeyboardMainActivity.this, getPackageName());
        showExitDialog();
    }

    /**
     * Result of the consent form. An error is only logged, and ads are initialized whenever
     * requests are now allowed, whether or not there was an error; initMobileAds itself stops a
     * second initialization.
     */
    public final void onConsentResult(com.google.android.ump.FormError error) {
        if (error != null) {
            logConsentError(error);
        }
        if (consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * The MainBackNative preference (default admob) picks the source. admob or adx loads from that
     * network, ad-adx alternates using the MainBackNativeAds flag, and any other value hides the
     * placeholder. With ad-adx the flag defaults to false, so the first load uses admob and stores
     * true, and the next uses adx and stores false. The flag goes through the shared prefsEditor,
     * so committing it also writes any other pending edits on that editor.
     */
    private void loadNativeAd(RelativeLayout nativeAdPlaceHolder) {
        if (prefs.getString("MainBackNative", "admob").equals("admob")) {
            adManager.loadAdmobNative(getApplicationContext(), this, nativeAdPlaceHolder, false);
        } else if (prefs.getString("MainBackNative", "admob").equals("adx")) {
            adManager.loadAdxNative(getApplicationContext(), this, nativeAdPlaceHolder, false);
        } else if (prefs.getString("MainBackNative", "admob").equals("ad-adx")) {
            if (prefs.getBoolean("MainBackNativeAds", false)) {
                adManager.loadAdxNative(getApplicationContext(), this, nativeAdPlaceHolder, false);
                prefsEditor.putBoolean("MainBackNativeAds", false);
            } else {
                adManager.loadAdmobNative(getApplicationContext(), this, nativeAdPlaceHolder, false);
                prefsEditor.putBoolean("MainBackNativeAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            nativeAdPlaceHolder.setVisibility(View.GONE);

        }

    }

    /**
     * Preloads interstitials according to the FunctionClickFull preference (default none, which
     * loads nothing). ad-adx preloads both networks because showFullscreenAd alternates between
     * them. showFullscreenAd reads the same key, so both act on the same value.
     */
    private void loadFullscreenAd() {
        if (prefs.getString("FunctionClickFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this, this);
        } else if (prefs.getString("FunctionClickFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this, this);
        } else if (prefs.getString("FunctionClickFull", "none").equals("ad-adx")) {
            // both networks are preloaded so that either can be shown later
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadAdxInterstitial(this, this);
        }
    }

    /**
     * The FunctionClickFull preference picks the network. With ad-adx the FunctionClickFullAds
     * flag (default true) alternates: true shows admob and stores false, false shows adx and
     * stores true. With none, or any value not matched here, nothing is shown.
     */
    private void showFullscreenAd() {
        if (prefs.getString("FunctionClickFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("FunctionClickFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("FunctionClickFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("FunctionClickFullAds", true)) {
                prefsEditor.putBoolean("FunctionClickFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("FunctionClickFullAds", true);
                adManager.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();

        }
    }

    /**
     * Returns the MD5 digest of s, taken over its bytes in the platform default charset, as 32
     * lowercase hex characters; a null s throws.
     */
    public final static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF removes sign extension, and the loop pads to two digits. For
                // example, byte -1 becomes 255, giving "ff", and byte 10 gives "a", padded to
                // "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Brings the search button back to translation 0 and full opacity over 500 ms, undoing the
     * slide and fade from nudgeSearchButton. It stores its animation in animatorSet so that
     * onDestroy can cancel it.
     */
    public final class FadeInRunnable implements Runnable {

        @Override
        public void run() {
            animatorSet = new AnimatorSet();

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(searchButton, View.TRANSLATION_X, 0.0f);

            ObjectAnimator animatorA = ObjectAnimator.ofFloat(searchButton, "alpha", 1.0f);

            animatorSet.setDuration(500);

            animatorSet.play(animatorX).with(animatorA);
            animatorSet.start();

        }
    }

    /**
     * Order matters here. prefs, prefsEditor and adManager must exist before showExitDialog and
     * loadFullscreenAd use them. initViews must run before selectTab, which uses its views, and
     * the sticker fragment must be found before selectTab shows it. routeToStartupScreen may start
     * another screen and call finish(), but it only returns from itself, so the rest of onCreate
     * still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Wrapped so that a failure to lock portrait or to keep the screen on does not stop
            // startup.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }

        if (getIntent().getBooleanExtra(SHOW_LOADING_EXTRA, false)) {
            showLoadingDialog();
            getIntent().removeExtra(SHOW_LOADING_EXTRA);
        }

        // Reset on every creation because the static flag outlives earlier instances.
        downloadInProgress = false;
        setContentView(R.layout.activity_keyboard_main);
        // Two handles to the default shared preferences: prefs through androidx, used for ad
        // choices and alternation flags, and defaultPrefs through the framework PreferenceManager.
        prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor is kept for the activity's lifetime and shared by loadNativeAd and
        // showFullscreenAd.
        prefsEditor = prefs.edit();

        adManager = new AdManager(getApplicationContext());
        actionCounter = new AdCounter(getApplicationContext());
        fragmentManager = getSupportFragmentManager();

        // Any earlier instance is replaced here; onDestroy clears the field only if it still
        // points to this instance.
        instance = this;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(KeyboardMainActivity.this);

        FbbFileSystem.initPaths(getApplicationContext());
        EditorState.init(getApplicationContext());

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initViews();

        // Looked up by id after setContentView; setupTabButtons is called on the result right
        // away.
        stickerFragment = (AMStickerFragment2) fragmentManager.findFragmentById(R.id.stickerFragment);
        stickerFragment.setupTabButtons();

        routeToStartupScreen();
        initThemeFactory();
        selectTab(TAB_STICKERS);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The lambda reads slidingRootNav when the button is clicked, and the field is assigned
        // just below, before any click can arrive.
        toolbar.setNavigationOnClickListener(v -> slidingRootNav.openMenu());

        // The builder receives the saved state and the menu starts closed; content is not
        // clickable while the menu is open.
        slidingRootNav = new com.yarolegovich.slidingrootnav.SlidingRootNavBuilder(this)
                .withMenuOpened(false)
                .withContentClickableWhenMenuOpened(false)
                .withSavedState(savedInstanceState)
                .withMenuLayout(R.layout.sliding_root_nav)
                .inject();
        setupMenuList();

        // The exit dialog is built 400 ms after startup. Until then exitDialog is null, and a back
        // press that reaches closeExitDialog shows nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showExitDialog();

            }
        }, 400);
        loadFullscreenAd();
        // Starts the consent request; it may initialize ads right away or after the form.
        requestConsentInfo();

    }

    /**
     * Clears the static instance only if it still points here, because a newer instance may
     * already have replaced it. Also cancels a search-button animation that is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * Shows the contacts guide dialog when contacts access is not granted and
     * SettingsPrefs.isFirstShowContactsGuide returns false; the dialog's dismiss handler then
     * calls setFirstShowContactsGuide. In every other case it goes straight to the storage
     * permission request.
     */
    public void checkPermissions() {

        boolean hasContactP = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (!hasContactP && !SettingsPrefs.isFirstShowContactsGuide(MyKeyboardApplication.getContext())) {
            showPermissionDialog();
        } else {
            requestStoragePermissions();
        }
    }

    /**
     * Requests only the storage permissions not yet granted, with request code 1; if both are
     * already granted, nothing is requested.
     */
    public void requestStoragePermissions() {
        pendingPermissions.clear();
        for (int i = 0; i < storagePermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, storagePermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(storagePermissions[i]);
            }
        }
        if (!pendingPermissions.isEmpty()) {
            androidx.core.app.ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 1);
        }
    }

    /**
     * Decides whether this screen stays. Without storage permission it forwards to the welcome
     * screen. With permission but without the marker font file and the stickers folder, it
     * forwards to the copy-data screen. In both cases it finishes itself. Only when both exist
     * does it stay and apply any theme handed over in BackgroundUtils.launchIntent.
     */
    public void routeToStartupScreen() {
        Class activityClass;

        // Stores an intent that carries ThemeFromApk for applyThemeFromIntent, which reads it from
        // BackgroundUtils.launchIntent.
        if (getIntent().getBooleanExtra("ThemeFromApk", false)) {
            BackgroundUtils.launchIntent = getIntent();
        }

        AssetManager assetManager = getAssets();
        String[] files = new String[0];
        // An IOException is only printed; the empty array then takes the no-bundled-font path.
        try {
            files = assetManager.list("TextStickerFonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The first bundled text-sticker font serves as a marker. Its copy in the fonts folder,
        // plus an existing data folder, means the data has already been copied. With no bundled
        // font the fonts folder itself is the marker.
        final String fileName = files.length > 0 ? new File(files[0]).getName() : "";

        if (!BackgroundUtils.hasStoragePermission(this)) {
            activityClass = AMWelcomeActivity.class;
        } else {
            // A null stickers path counts as missing, which leads to the copy-data screen.
            if (new File(AppConfig.getTextStickerFontsDir(), fileName)
                    .exists() && (AppConfig.getStickersDir() != null && new File(AppConfig.getStickersDir()).exists())) {
                applyThemeFromIntent();

                return;
            }
            // the app data is missing, so it has to be copied first
            activityClass = AMCopyDataActivity.class;
        }
        // Reached only when the app is forwarding; finish() after starting the next screen takes
        // this activity off the back stack.
        Intent startUpIntent = new Intent(this, activityClass);
        startActivity(startUpIntent);
        finish();
    }

    /**
     * Called by the activation dialog after its dismiss button: asks for the contacts guide and
     * the storage permissions, which nothing else on this screen requests.
     */
    public void onActivationDialogDismissed() {
        checkPermissions();
    }

    /**
     * Creates and shows the activation loading dialog the first time; later calls find
     * loadingDialog set and do nothing.
     */
    public final void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ActivatingLoadingDialog(KeyboardMainActivity.this);
            loadingDialog.show();
        }
    }

    @ColorInt
    private int getColorRes(@ColorRes int id) {
        return ContextCompat.getColor(this, id);
    }

    /**
     * Builds a menu entry from the icon and title at the same index, so tabIcons and tabTitles
     * must be loaded first, as setupMenuList does. An icon whose resource id was 0 stays null in
     * tabIcons and is passed on as null. Every entry uses the dark green color when selected and
     * the bright green color otherwise.
     */
    public final NavMenuItem createMenuItem(int menuItemPosition) {
        Drawable icon = tabIcons[menuItemPosition];
        String title = tabTitles[menuItemPosition];
        return new SimpleNavMenuItem(icon, title)
                .setSelectedIconColor(getColorRes(R.color.os_kb_dark_green)) // Set the highlighted icon color
                .setSelectedTitleColor(getColorRes(R.color.os_kb_dark_green)) // Set the highlighted title color
                .setIconColor(getColorRes(R.color.os_kb_dark_green_bright)) // Set the non-highlighted icon color
                .setTitleColor(getColorRes(R.color.os_kb_dark_green_bright)); // Set the non-highlighted title color
    }

    /**
     * Opens the DIY editor with the extras thmeEdit and isFromKb both false; reached from the DIY
     * menu item.
     */
    public void saveTheme() {

        Intent intent = new Intent(KeyboardMainActivity.this, AMDiyActivity.class);
        intent.putExtra("thmeEdit", false);
        intent.putExtra("isFromKb", false);
        startActivity(intent);
    }

    public void initThemeFactory() {
        AMKeyboardThemeFactory keyboardThemeFactory = MyKeyboardApplication.getKeyboardThemeFactory(this);
    }

    /**
     * Asks for an updated consent status. On success initConsent_ loads and shows the form if
     * required; on failure the error is only logged. The canRequestAds check below runs before the
     * asynchronous update finishes, so it uses the status stored from an earlier session, and a
     * device with consent already given initializes ads without waiting.
     */
    public void requestConsentInfo() {
        com.google.android.ump.ConsentRequestParameters params = new com.google.android.ump.ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = com.google.android.ump.UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params,
                () -> initConsent_(),
                formError -> logConsentError(formError)
        );

        if (consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * getAndSet lets only the first caller through: it sets the flag and goes on, and every later
     * caller sees true and returns.
     */
    public final void initMobileAds() {
        if (adsInitialized.getAndSet(true)) {
            return;
        }

        // The test-device list is empty, so no device is registered as a test device.
        List<String> testDeviceIds = Arrays.asList(new String[0]);

        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds
        ).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG
        ).build();
        // The configuration is set before initialize, so the PG rating cap applies from the first
        // ad request.
        MobileAds.setRequestConfiguration(configuration);

        MobileAds.initialize(this);

    }

    /**
     * Applies a theme handed over through BackgroundUtils.launchIntent and does nothing when that
     * is null. It enables the add-on named by theme_id. It then switches on the add-on's click
     * effect when its package has a raw resource named effect, and sets up click sound settings
     * from the add-on or from this app. With show_keyboard set, it also sets isSwipeColorExternal
     * to false and opens the search bar one second later, clearing launchIntent at that point.
     * Without show_keyboard, launchIntent stays set.
     */
    @SuppressLint("ResourceType")
    public final void applyThemeFromIntent() {

        final Intent launchIntent = BackgroundUtils.launchIntent;
        if (launchIntent != null) {

            final boolean isFromTheme = launchIntent.getBooleanExtra("show_keyboard", false);

            if (isFromTheme) {
                PrefsHelper.putBoolean(this, "isSwipeColorExternal", false);

            }

            final AMKeyboardThemeFactory keyboardThemeFactory = MyKeyboardApplication.getKeyboardThemeFactory(this);
            keyboardThemeFactory.loadAllAddOn();

            if (!TextUtils.isEmpty(launchIntent.getStringExtra("theme_id"))) {
                keyboardThemeFactory.setAddOnEnabled(launchIntent.getStringExtra("theme_id"), true);

                // When the enabled add-on's package context is null, both resource checks below
                // are skipped and no effect or sound setting changes.
                Context packageContext = MyKeyboardApplication.getKeyboardThemeFactory(this).getEnabledAddOn()
                        .getPackageContext();
                String packageName;

                // getIdentifier returns 0 when the package has no raw resource with that name.
                if (packageContext != null && packageContext.getResources()
                        .getIdentifier("effect", "raw", packageContext.getPackageName()) != 0) {

                    // The effect id is stored under the theme id and read back; the effect is then
                    // switched on exactly when the stored id is non-empty.
                    SettingsPrefs.setClickNewEffectId(KeyboardMainActivity.this, "apk effect", launchIntent.getStringExtra("theme_id"));

                    String effectId = SettingsPrefs.getClickNewEffectId(KeyboardMainActivity.this, launchIntent.getStringExtra("theme_id"));
                    boolean effectOn = !effectId.equals("");

                    SettingsPrefs.setNewEffectOnOff(KeyboardMainActivity.this, effectOn,
                            launchIntent.getStringExtra("theme_id"));

                }

                if (packageContext != null) {

                int resId = packageContext.getResources().getIdentifier("keyboard_theme_sound", "raw", packageContext.getPackageName());

                // With a bundled theme sound, sound is switched on, the sound style is
                // default_system_sound and the add-on's package becomes the sound package. Without
                // one, the style is cleared and this app's own package is used.
                if (resId != 0) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(KeyboardMainActivity.this).edit();
                    edit.putBoolean(getString(R.string.pref_key_sound_on), true);
                    edit.apply();
                    SettingsPrefs.setClickSoundId(KeyboardMainActivity.this, "", launchIntent.getStringExtra("theme_id"));
                    SettingsPrefs.setCurrentSoundStyle(packageContext, "default_system_sound");
                    packageName = packageContext.getPackageName();

                } else {
                    SettingsPrefs.setClickSoundId(KeyboardMainActivity.this, "", launchIntent.getStringExtra("theme_id"));
                    SettingsPrefs.setCurrentSoundStyle(packageContext, "");
                    packageName = getPackageName();

                }

                SettingsPrefs.setCurrentSoundPackage(this, packageName);
                }
            }

            if (isFromTheme) {
                // Runs 1000 ms later on the activity handler; launchIntent is cleared only after
                // openSearch has run there.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openSearch();
                        BackgroundUtils.launchIntent = null;
                    }
                }, 1000);

            }

        }
    }

    /**
     * Sets up the items on the slide-out menu.
     */
    public void setupMenuList() {
        tabIcons = getTabIcons();
        tabTitles = getTabTitles();

        // The list order defines the positions. Fifteen items take 0 to 14, a SpaceNavMenuItem
        // takes 15, and four items take 16 to 19, matching the MENU_ constants that onItemSelected
        // switches on. Only the stickers entry starts checked.
        final List<NavMenuItem> list = Arrays.asList(
                createMenuItem(TAB_STICKERS).setChecked(true),
                createMenuItem(MENU_THEMES),
                createMenuItem(MENU_DIY),
                createMenuItem(MENU_LANGUAGE),
                createMenuItem(MENU_FONTS),
                createMenuItem(MENU_SOUNDS),
                createMenuItem(MENU_EFFECTS),
                createMenuItem(MENU_NEW_EFFECTS),
                createMenuItem(MENU_ANIMATIONS),
                createMenuItem(MENU_FALLING),
                createMenuItem(MENU_BIGMOJI),
                createMenuItem(MENU_EMOJI_ART),
                createMenuItem(MENU_SETTINGS),
                createMenuItem(MENU_WALLPAPERS),
                createMenuItem(MENU_SHARE),


                new SpaceNavMenuItem(15)

                , createMenuItem(MENU_RATE)
                , createMenuItem(MENU_UPDATE)
                ,
                createMenuItem(MENU_ABOUT),
                createMenuItem(MENU_HELP)
        );

        NavMenuAdapter adapter = new NavMenuAdapter(list);
        // The adapter reports taps to onItemSelected on this activity.
        adapter.setListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.lv_menu_list);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }
    /**
     * Created by showLoadingDialog; null until the loading extra has been seen.
     */
    public ActivatingLoadingDialog loadingDialog;



    /**
     * Initiates the views contained by this activity.
     */
    public final void initViews() {
        // setup the search button

        searchButton = (ImageView) findViewById(R.id.searchCircleButton);
        // Each findViewById result in this method is used without a null check, so every id must
        // exist in the activity_keyboard_main layout. A tap on the search button opens the search
        // bar.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });


        searchButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    throw null;
                } catch (Exception npe) {
                    Logger.logError(TAG, "I have caught the NPE" + npe.getMessage());
                    return true;
                }
            }
        });


        /*
         * the keyboard height threshold: if the height of the root view becomes smaller
         * by this threshold it means that the keyboard has become visible, and the other way
         * around. we take the screen height into account to use threshold = a quarter of
         * the screen height
         */
        keyboardHeightThreshold = DisplayUtils.getScreenHeight(this) / 4;

        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);

        stickersTab = (ImageView) findViewById(R.id.tabStickers);
        fontsButton = (ImageView) findViewById(R.id.fonts);

        themesButton = (ImageView) findViewById(R.id.themes);
        wallpapersButton = (ImageView) findViewById(R.id.wallpapers);
        settingsButton = (ImageView) findViewById(R.id.settings);
        myThemesButton = (ImageView) findViewById(R.id.my_themes);

        // The themes, wallpapers and my-themes buttons also advance the ad counter; fonts and
        // settings do not.
        fontsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeyboardMainActivity.this, AMFontsActivity.class);
                startActivity(intent);
            }
        });

        themesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeyboardMainActivity.this, AMThemesActivity.class);
                startActivity(intent);
                countAndShowAd();
            }
        });
        wallpapersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeyboardMainActivity.this, AMWallpaperActivity.class);
                startActivity(intent);
                countAndShowAd();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeyboardMainActivity.this, AMSettingsMainActivity.class);
                intent.putExtra("isFromKb", false);
                startActivity(intent);
            }
        });

        myThemesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeyboardMainActivity.this, AMMyThemesActivity.class);
                startActivity(intent);
                countAndShowAd();

            }
        });

        // Layout changes of this root view go to onLayoutChange, which works out whether the soft
        // keyboard is visible.
        keyboardLayoutView = (View) findViewById(R.id.rootWrapper);
        keyboardLayoutView.addOnLayoutChangeListener(this);

        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        clearSearchButton = (ImageView) findViewById(R.id.clearSearch);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible exactly while the search text is non-empty.
                if (searchEditText.getText().toString().length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);

                }
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which hides the clear button.
                searchEditText.setText(null);
            }
        });
    }

    /**
     * Selects the specified tab and switches to the corresponding activity.
     *
     * @param position the tab position
     */
    public void selectTab(int position) {
        // Only TAB_STICKERS is handled; any other position changes nothing.
        if (position == TAB_STICKERS) {
            stickersTab.setSelected(true);
            settingsButton.setSelected(false);
            showFragment(stickerFragment);
        }
    }

    /**
     * Show a StickerFragment.
     */
    public final void showFragment(Fragment fragment) {
        // Hides the sticker fragment and then shows the given one in a single transaction. When
        // the given fragment is the sticker fragment itself, the later show wins and it stays
        // visible.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(stickerFragment);
        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Compares the root view's old and new bottom. Shrinking by more than the threshold means the
     * keyboard opened; growing by more than it means the keyboard closed, which also hides the
     * search bar; smaller changes leave keyboardVisible as it is. For example, on a 2000 px screen
     * the threshold is 500, so the bottom going from 1900 to 1100 (800) marks the keyboard
     * visible, and going back to 1900 clears it. A zero old or new bottom, as on the first layout,
     * is ignored.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardHeightThreshold) {
            // the keyboard has become visible

            keyboardVisible = true;

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardHeightThreshold) {
            // the keyboard has become hidden
            keyboardVisible = false;
            hideSearch();

        }
    }

    @Override
    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Does nothing unless ListUtils.checkInputMethodEnabled passes. Otherwise it replaces the
     * search button and menu bar with the search bar, focuses the emptied field and forces the
     * soft keyboard up.
     */
    @Override
    public void openSearch() {
        if (ListUtils.checkInputMethodEnabled(this)) {
            searchButton.setVisibility(View.GONE);
            searchEditText.setText(null); // Clear the search text
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();

            searchLayout.setVisibility(View.VISIBLE);
            // Show the soft keyboard for the search bar
            inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
            menuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when all four views and the input manager are set. It undoes openSearch, closing
     * the soft keyboard through the field's window token and making the field unfocusable again.
     */
    @Override
    public void hideSearch() {
        if (searchButton != null && searchLayout != null && searchEditText != null && inputMethodManager != null && menuLayout != null) {

            searchButton.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            // Hide the soft keyboard of the search bar
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(false);

            searchEditText.clearFocus();

            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshContent() {
        // No action needed on this screen.
    }

    /**
     * Skipped while the keyboard is up and within 1500 ms of creation. If the button is already
     * faded (alpha below 1), it only reschedules the fade-in. Otherwise it slides the button right
     * by half its width plus 10 dp and fades it to 0.4 over 500 ms, and the fade-in posted 1500 ms
     * later brings it back. For a 120 px button where 10 dp is 30 px, the shift is 60 + 30 = 90
     * px.
     */
    @Override
    public void nudgeSearchButton() {


        if (keyboardVisible || (System.currentTimeMillis() - startTime) < 1500) {
            return;
        }
        if (searchButton.getAlpha() < 1.0f) {
            // just set the alpha to avoid unneeded animation
            handler.removeCallbacks(fadeInRunnable);
            handler.postDelayed(fadeInRunnable, 1500);

            return;
        }

        // slide the search button partly aside and fade it
        animatorSet = new AnimatorSet();

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(searchButton, View.TRANSLATION_X,
                searchButton.getWidth() / 2 + DisplayUtils.dpToPx(this, 10.0f));

        ObjectAnimator animatorA = ObjectAnimator.ofFloat(searchButton, "alpha", 0.4f);

        animatorSet.setDuration(500);

        animatorSet.play(animatorX).with(animatorA);
        animatorSet.start();
        handler.removeCallbacks(fadeInRunnable);
        handler.postDelayed(fadeInRunnable, 1500);
    }

    /**
     * The dismiss listener records that the contacts guide was shown and then requests storage
     * permissions; the click listener only dismisses the dialog.
     */
    public final void showPermissionDialog() {
        ContactsPermissionDialog.show(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SettingsPrefs.setFirstShowContactsGuide(MyKeyboardApplication.getContext());
                requestStoragePermissions();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Checks in order. An open menu is closed first. Next, a visible search bar is hidden, without
     * closing the soft keyboard as hideSearch would. Only when the sticker fragment has no local
     * packs is the exit dialog shown; with local packs the press does nothing. While
     * downloadInProgress is set, only a toast appears.
     */
    @Override
    public void onBackPressed() {
        if (!downloadInProgress) {
            if (slidingRootNav.isMenuOpened()) {
                slidingRootNav.closeMenu();
            } else if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);

            } else if (!stickerFragment.hasLocalPacks()) {
                closeExitDialog();


            }

        } else Toast.makeText(this, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the slid_menu_icons array into drawables at the same indices; entries without a
     * resource id stay null. The TypedArray is recycled before returning because it is a pooled
     * resource.
     */
    public final Drawable[] getTabIcons() {
        TypedArray ar = getResources().obtainTypedArray(R.array.slid_menu_icons);
        Drawable[] resIds = new Drawable[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
            int resId = ar.getResourceId(i, 0);
            if (resId != 0) {
                resIds[i] = ContextCompat.getDrawable(this, resId);
            }
        }
        ar.recycle();
        return resIds;
    }

    /**
     * Titles must line up index by index with slid_menu_icons, since createMenuItem reads both at
     * the same position.
     */
    public final String[] getTabTitles() {
        return getResources().getStringArray(R.array.slid_menu_item_titles);
    }

    /**
     * Closes the menu first and then acts on the position. MENU_RATE, MENU_SHARE and MENU_UPDATE
     * hand off to NetworkUtils, and the rest start feature screens. Sounds, effects, new effects,
     * animations, falling, bigmoji, settings and language also advance the ad counter.
     * TAB_STICKERS and the spacer position have no case, so they only close the menu.
     */
    @Override
    public void onItemSelected(int menuItemPosition) {
        Intent intent;
        slidingRootNav.closeMenu();
        switch (menuItemPosition) {
            case MENU_RATE:
                NetworkUtils.rateApp(KeyboardMainActivity.this);

                break;
            case MENU_SHARE:
                NetworkUtils.shareApp(KeyboardMainActivity.this, getPackageName());

                break;
            case MENU_UPDATE:
                NetworkUtils.openPlayStore(KeyboardMainActivity.this, getPackageName());

                break;
            case MENU_ABOUT:
                intent = new Intent(getApplicationContext(), AMAboutUsActivity.class);
                startActivity(intent);

                break;
            case MENU_HELP:
                intent = new Intent(getApplicationContext(), AMHelpActivity.class);
                startActivity(intent);


                break;
            case MENU_THEMES:
                intent = new Intent(KeyboardMainActivity.this, AMThemesActivity.class);
                startActivity(intent);
                break;
            case MENU_DIY:
                saveTheme();
                break;


            case MENU_FONTS:
                intent = new Intent(KeyboardMainActivity.this, AMFontsActivity.class);
                startActivity(intent);
                break;
            case MENU_SOUNDS:
                intent = new Intent(KeyboardMainActivity.this, AMSoundListActivity.class);
                intent.putExtra("isFromKb", false);
                startActivity(intent);
                countAndShowAd();
                break;
            case MENU_EFFECTS:
                intent = new Intent(KeyboardMainActivity.this, AMEffectListActivity.class);
                intent.putExtra("isFromKb", false);
                startActivity(intent);
                countAndShowAd();
                break;

            case MENU_NEW_EFFECTS:
                intent = new Intent(KeyboardMainActivity.this, AMNewEffectsActivity.class);
                intent.putExtra("isFromKb", false);
                startActivity(intent);
                countAndShowAd();
                break;
            case MENU_ANIMATIONS:
                intent = new Intent(KeyboardMainActivity.this, AMAnimationListActivity.class);
                intent.putExtra("isFromKb", false);
                startActivity(intent);
                countAndShowAd();
                break;
            case MENU_FALLING:
                intent = new Intent(KeyboardMainActivity.this, AMFallingListActivity.class);
                intent.putExtra("isFromKb", false);
                startActivity(intent);
                countAndShowAd();
                break;
            case MENU_BIGMOJI:
                intent = new Intent(KeyboardMainActivity.this, AMBigmojiDownloadActivity.class);
                intent.putExtra("isFromKb", false);
                startActivity(intent);
                countAndShowAd();
                break;
            case MENU_EMOJI_ART:
                intent = new Intent(KeyboardMainActivity.this, AMFenmeNexOnlineActivity.class);
                intent.putExtra("isFromKb", false);
                startActivity(intent);
                break;
            case MENU_SETTINGS: {
                intent = new Intent(KeyboardMainActivity.this, AMSettingsMainActivity.class);
                intent.putExtra("isFromKb", false);
                startActivity(intent);
                countAndShowAd();
                break;
            }
            case MENU_LANGUAGE:
                intent = new Intent(KeyboardMainActivity.this, AMLanguageManageActivity.class);
                startActivity(intent);
                countAndShowAd();
                break;
            case MENU_WALLPAPERS:
                intent = new Intent(KeyboardMainActivity.this, AMWallpaperActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Hides the search bar and soft keyboard on every pause, whether or not the keyboard is
     * tracked as visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        // hide the keyboard if its opened
        hideSearch();
    }

    /**
     * Hides search here only when the keyboard is tracked as visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        // hide the keyboard if its opened
        if (keyboardVisible) {
            hideSearch();
        }
    }
    /**
     * Makes the new intent the activity's own, so later getIntent calls see it. An intent with
     * ThemeFromApk is stored for the theme path, and any stored theme intent is applied at once,
     * without the storage and data checks of routeToStartupScreen.
     */
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);

        if(getIntent().getBooleanExtra("ThemeFromApk", false)){
            BackgroundUtils.launchIntent = getIntent();
        }

        applyThemeFromIntent();
        initThemeFactory();

    }

    /**
     * Runs after a successful consent info update. The form is loaded and shown only when
     * required, and onConsentResult is called when this finishes, whether or not a form was shown.
     */
    public final void initConsent_() {
        com.google.android.ump.UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentResult);
    }


}
