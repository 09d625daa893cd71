/*
 * Sets up process-wide state as the Application: onCreate stores the context singletons,
 * configures ad requests, hands default preferences to EditorState, builds the theme and
 * quick-text factories and the twinkle effect, caches system services, loads sticker sets and font
 * and language settings from SettingsPrefs, then starts OneSignal push handling. Static fields
 * such as mContext, wm and twinkle stay null until onCreate has run. Static getters reach
 * per-instance state by casting the caller's application context to this class. Notification taps
 * are routed by NotificationClickHandler according to a "customkey" string, and ad display is
 * passed to the AppOpenManager created in onCreate.
 */
package krk.anime.animekeyboard;

import app.prefs.SettingsPrefs;

import androidx.core.content.ContextCompat;

import editor.EditorState;

import config.AppConfig;

import core.ThemeManager;

import common.Logger;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.talnovik.SplashActivity;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationAction;
import com.onesignal.OneSignal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import krk.anime.animekeyboard.addons.AMAddOnsFactory;
import krk.anime.animekeyboard.addons.emoji.AMQuickTextKeyFactory;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeFactory;
import krk.anime.animekeyboard.custom_views.Twinkle;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;
import krk.anime.animekeyboard.diy_simple.CustomThemeManager;

import org.json.JSONObject;

public class MyKeyboardApplication extends androidx.multidex.MultiDexApplication implements Serializable {
    /**
     * Static and transient, assigned in onCreate; getKeyboardThemeFactory reads it through an
     * instance reference, which still resolves to this one static field.
     */
    public static transient AMKeyboardThemeFactory mKeyboardThemeFactory;
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    public static WindowManager wm;
    public static SensorManager mSensorManager;
    public static Display mDisplay;
    public static Twinkle twinkle;
    public static PowerManager mPowerManager;
    public static DisplayMetrics deviceScreenInfo;
    /**
     * Created in onCreate and handed, together with the theme factory, to AMAddOnsFactory when an
     * external pack changes.
     */
    private transient AMQuickTextKeyFactory mQuickTextKeyFactory;
    /**
     * Starts empty and is replaced in onCreate by the stored cool-font style, or
     * "cool_font_default" when none is stored.
     */
    private String coolFontName = "";
    private String currentLanguage;
    /**
     * Filled in onCreate by SettingsPrefs.addStickerBuysSync; getStickerBuys returns this same set
     * object, so every caller shares its contents.
     */
    private Set<String> stickerBuys = new HashSet<>();
    /**
     * Glide options for sticker loads: skip the memory cache but keep all variants in the disk
     * cache.
     */
    private transient RequestOptions stickerDefaultRequestOptions = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    /**
     * Created empty here and filled in onCreate by SettingsPrefs.addStickerPurchaseSet.
     */
    private Set<String> stickerPurchases = new HashSet<>();
    /**
     * Created empty here and filled in onCreate by SettingsPrefs.addStickerAdSync.
     */
    private Set<String> stickerRewardedAdWatch = new HashSet<>();
    public static MyKeyboardApplication mApp;
    /**
     * Null until onCreate; static helpers that dereference it, such as getDeviceScreenInfo, must
     * not run before then.
     */
    public static Context mContext = null;
    public static boolean shouldShowEffectOnce = false;
    public static int amountOfRam = 512;
    public static boolean isAndroidJellyBean4_3OrGreater = false;
    public static boolean isAndroidLollipop5_0OrGreater = false;
    public static String appOpen = "Google";
    public static AppOpenManager appOpenManager;
    public static boolean isShowingAppOpen = true;

    public static boolean isInSearchMode = false;
    public static boolean isInTranslatorMode = false;

    public interface AdDismissListener {
        void onAdDismissed();
    }

    public enum PhonePerformanceType {NORMAL, GOOD, VERY_GOOD, EXCELLENT, DOUBLE_EXCELLENT}

    /**
     * Holds one of the tiers above; nothing in this class assigns it, so
     * getCurrentPhonePerformanceType returns null until other code does.
     */
    public static PhonePerformanceType currentPhonePerformanceType;
    private static final String APP_ID_FOR_GLOBAL = "Sticker_Maker";

    /**
     * Returns true only when both the read and the write external-storage permissions are granted;
     * if either is missing it returns false without logging.
     */
    public static boolean arePermissionsAlreadyGranted(Context context) {
        int result_read_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result_write_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result_read_permission == PackageManager.PERMISSION_GRANTED && result_write_permission == PackageManager.PERMISSION_GRANTED) {
            log("permission already greanted before");
            return true;
        }
        return false;
    }

    public static PhonePerformanceType getCurrentPhonePerformanceType() {
        return currentPhonePerformanceType;
    }

    public static Twinkle getTwinkles() {
        return twinkle;
    }

    public static void log(String msg) {
        Logger.log(MyKeyboardApplication.class.getSimpleName(), msg);
    }

    /**
     * Compares the running package name with the app's package name, ignoring case; any exception,
     * for example getIntance throwing when no context has been stored yet, gives false instead of
     * propagating.
     */
    public static boolean isGlobalVersion() {
        try {
            return "krk.anime.animekeyboard".equalsIgnoreCase(getIntance().getPackageName()) ? true : false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRrmVersion() {
        return false;
    }

    /**
     * Fetches the display metrics from mContext on the first call and caches them; later calls
     * return that same object.
     */
    public static DisplayMetrics getDeviceScreenInfo() {
        if (deviceScreenInfo == null) {
            deviceScreenInfo = mContext.getResources().getDisplayMetrics();
        }
        return deviceScreenInfo;
    }

    public static String getAppId() {
        return APP_ID_FOR_GLOBAL;
    }

    /**
     * Receives the application context at index 0 in onCreate; getIntance reads it only when
     * mContext is null.
     */
    private static List<Context> appContexts = new ArrayList<>();

    /**
     * Prefers mContext's application context; otherwise takes the first list entry, which throws
     * IndexOutOfBoundsException if onCreate has not added one yet.
     */
    public static Context getIntance() {
        return mContext != null ? mContext.getApplicationContext() : appContexts.get(0);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Casts the caller's application context to this class, so this and the similar accessors
     * below throw ClassCastException if that context is a different Application type.
     */
    public static String getCoolFontName(Context context) {
        Context applicationContext = context.getApplicationContext();
        final MyKeyboardApplication application = (MyKeyboardApplication) applicationContext;
        return application.coolFontName;
    }

    /**
     * Changes only the in-memory value; nothing here writes it back to SettingsPrefs.
     */
    public static void setCoolFontName(Context context, String coolFontName) {
        Context applicationContext = context.getApplicationContext();
        final MyKeyboardApplication application = (MyKeyboardApplication) applicationContext;
        application.coolFontName = coolFontName;
    }

    /**
     * Returns the language read in onCreate, or whatever setCurrentLanguage stored since; null
     * before onCreate.
     */
    public static String getCurrentLanguage(Context context) {
        Context applicationContext = context.getApplicationContext();
        final MyKeyboardApplication application = (MyKeyboardApplication) applicationContext;
        return application.currentLanguage;
    }

    public static void setCurrentLanguage(Context context, String currentLanguage) {
        Context applicationContext = context.getApplicationContext();
        final MyKeyboardApplication application = (MyKeyboardApplication) applicationContext;
        application.currentLanguage = currentLanguage;
    }

    /**
     * The result is null until onCreate has created the factory.
     */
    public static AMKeyboardThemeFactory getKeyboardThemeFactory(Context context) {
        Context applicationContext = context.getApplicationContext();
        final MyKeyboardApplication application = (MyKeyboardApplication) applicationContext;
        return application.mKeyboardThemeFactory;
    }

    public static AMQuickTextKeyFactory getQuickTextKeyFactory(Context context) {
        Context applicationContext = context.getApplicationContext();
        final MyKeyboardApplication application = (MyKeyboardApplication) applicationContext;
        return application.mQuickTextKeyFactory;
    }

    public static Set<String> getStickerBuys(Context context) {
        Context applicationContext = context.getApplicationContext();
        final MyKeyboardApplication application = (MyKeyboardApplication) applicationContext;
        return application.stickerBuys;
    }

    /**
     * Returns the same options object on every call.
     */
    public static RequestOptions getStickerRequestOptions(Context context) {
        Context applicationContext = context.getApplicationContext();
        final MyKeyboardApplication application = (MyKeyboardApplication) applicationContext;
        return application.stickerDefaultRequestOptions;
    }


    /**
     * Called once from onCreate; each call builds a new factory bound to this application.
     */
    public AMKeyboardThemeFactory createKeyboardThemeFactory() {
        return new AMKeyboardThemeFactory(this);
    }

    public AMQuickTextKeyFactory createQuickTextKeyFactory() {
        return new AMQuickTextKeyFactory(this);
    }

    /**
     * Non-static inner class so it can call the application's startActivity and
     * getApplicationContext; registered with OneSignal near the end of onCreate.
     */
    public class NotificationClickHandler implements OneSignal.OSNotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {

            String customKey;
            OSNotificationAction.ActionType actionType = result.getAction().getType();
            // No additional data, or data without a "customkey" field, both give "none", which
            // opens the splash screen below.
            JSONObject data = result.getNotification().getAdditionalData();
            if (data != null) {
                customKey = data.optString("customkey", "none");
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            } else
                customKey = "none";
            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.getAction().getActionId());
            }
            try {
                // A key starting with "Url" or "url" opens a store listing whose package id is the
                // text after the last '-': "url-pkg.name" gives "pkg.name", and a key with no '-'
                // is used whole because lastIndexOf returns -1.
                if (customKey.startsWith("Url") || customKey.startsWith("url")) {
                    String url = "http://play.google.com/store/apps/details?id=" + customKey.substring(customKey.lastIndexOf("-") + 1);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context rather than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Please Install Google Play Store!", Toast.LENGTH_LONG).show();
                    }
                } else if (customKey.equals("None") || customKey.equals("none")) {
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (customKey.startsWith("theme") || customKey.startsWith("Theme")) {
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                } else if (customKey.startsWith("Web") || customKey.startsWith("web")) {
                    try {
                        // Drops the first four characters, the word "web" plus one separator, and
                        // trims the rest: "Web X" gives "X"; any failure to parse or start is
                        // swallowed here, so nothing opens.
                        String url = customKey.substring(4).trim();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }

                } else {
                    // Any other key falls back to SplashActivity.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            } catch (Exception e) {
                {
                    // An exception thrown in the branches above, such as a failing startActivity,
                    // falls back to SplashActivity; an exception thrown here is not caught.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context holders are set first so the static getters in this class work for
        // everything initialized after them.
        mApp = this;
        mContext = getApplicationContext();
        appContexts.add(0, getApplicationContext());
        new AppConfig(mContext);
        List<String> testDeviceIds = Arrays.asList();
        // Applies an empty test-device list and caps ad content at the PG rating.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG).build());
        // Gives EditorState the default shared preferences before the theme managers and feedback
        // manager below are initialized.
        EditorState.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Built before the theme managers are initialized, so the static field is already set
        // while they run.
        mKeyboardThemeFactory = createKeyboardThemeFactory();
        CustomThemeManager.init(mContext);
        DiySimpleThemeManager.init(mContext);
        ThemeManager.init(mContext);
        appOpenManager = new AppOpenManager(this);
        Bitmap mBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.star_twinl
        );
        // The twinkle effect is built on a fresh View and RelativeLayout that are not attached to
        // any window here.
        twinkle = new Twinkle(new View(getApplicationContext()), mBitmap, 600, 120, 80, new RelativeLayout(getApplicationContext()));
        // Window, sensor, display and power handles are cached in static fields for use outside
        // this class.
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mDisplay = wm.getDefaultDisplay();
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Both SettingsPrefs timestamps are set up with the stored context before anything else
        // reads settings.
        SettingsPrefs.initInstallTime(mContext);
        SettingsPrefs.initDefaultTimestamp(mContext);
        mQuickTextKeyFactory = createQuickTextKeyFactory();
        AudioAndHapticFeedbackManager.init(mContext);
        // The sticker sets already exist from their field initializers, so they are non-null but
        // empty until these calls fill them.
        SettingsPrefs.addStickerPurchaseSet(mContext, stickerPurchases);
        SettingsPrefs.addStickerBuysSync(mContext, stickerBuys);
        SettingsPrefs.addStickerAdSync(mContext, stickerRewardedAdWatch);
        // Loads the stored font style and language into the fields read by the static getters.
        coolFontName = SettingsPrefs.getCoolFontStyle(mContext, "cool_font_default");
        currentLanguage = SettingsPrefs.getCurrentLanguage(mContext);
        // Verbose OneSignal logging goes to logcat only; on-screen log alerts are off.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        // The click handler is set before initWithContext, so it is already registered when
        // OneSignal starts.
        OneSignal.setNotificationOpenedHandler(new NotificationClickHandler());
        OneSignal.initWithContext(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Forwards a package-change intent with both factories so AMAddOnsFactory can update them;
     * both are null if onCreate has not run.
     */
    public void onPackageChanged(Intent updateIntent) {
        Context context = getApplicationContext();
        AMAddOnsFactory.onExternalPackChanged(updateIntent, context,
                mKeyboardThemeFactory, mQuickTextKeyFactory);
    }

    /**
     * Passes the activity and listener unchanged to the AppOpenManager created in onCreate;
     * appOpenManager is null before then.
     */
    public void showAdIfAvailable(
            final Activity activity,
            final AdDismissListener adDismissedListener
    ) {
        appOpenManager.showAdIfAvailable(activity, adDismissedListener);
    }

    /**
     * Same hand-off as showAdIfAvailable, but to AppOpenManager's home-screen variant.
     */
    public void showAdIfHomeAvailable(
            final Activity activity,
            final AdDismissListener adDismissedListener
    ) {
        appOpenManager.showAdIfHomeAvailable(activity, adDismissedListener);
    }
}
