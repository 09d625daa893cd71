/*
 * Hosts the keyboard-theme editing fragment on a portrait screen whose back and done buttons lead
 * to either a quit confirmation or a save, each preceded by a full-screen ad. Back presses route
 * through showQuitDialog, which shows a bottom-sheet dialog built 400 ms after onCreate; "Yes"
 * waits 300 ms, then loads and shows an interstitial and cancels editing through the fragment. The
 * done button loads and shows an interstitial, then asks the fragment to save. prefs, prefsEditor
 * and adLoader are assigned late in onCreate and are read by every ad helper, so those helpers
 * must not run before that point. The public static isActive and instance fields mirror this
 * activity's lifecycle.
 */
package krk.anime.animekeyboard.diy_simple;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.crowdfire.cfalertdialog.CFAlertDialog;

import app.background.PrefsHelper;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

public class AMCustomActivity extends androidx.appcompat.app.AppCompatActivity {
    public KeyboardThemeFragment themeFragment;
    public ImageView backButton;
    public ImageView doneButton;
    public CFAlertDialog.Builder quitDialog = null;

    /**
     * Set true in onCreate and onResume, false in onPause and onDestroy.
     */
    public static boolean isActive;
    /**
     * Points at the most recently created instance; onDestroy clears it only if it still points at
     * the one being destroyed.
     */
    public static AMCustomActivity instance;
    /**
     * Taken from the "isFromKb" intent extra in onCreate, defaulting to false.
     */
    public static boolean isFromKeyboard;

    /*this is for text shadow*/
    public static float textShadowValue = 0.0f;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adLoader;

    /**
     * Picks the interstitial network from the "LEDDiyThemeFull" preference; "ad-adx" loads both so
     * that either one can be shown by toggleFullScreenAd, and any other value, including the
     * default "none", loads nothing.
     */
    private void loadFullScreenAd() {
        if (prefs.getString("LEDDiyThemeFull", "none").equals("admob")) {
            adLoader.loadAdmobInterstitial(this, this);
        } else if (prefs.getString("LEDDiyThemeFull", "none").equals("adx")) {
            adLoader.loadAdxInterstitial(this, this);
        } else if (prefs.getString("LEDDiyThemeFull", "none").equals("ad-adx")) {
            adLoader.loadAdmobInterstitial(this, this);
            adLoader.loadAdxInterstitial(this, this);
        }
    }

    /**
     * Shows the interstitial prepared by loadFullScreenAd, so it is always called right after it.
     * With "ad-adx" the stored flag defaults to true: the first call shows AdMob and stores false,
     * the second shows AdX and stores true, and so on across launches.
     */
    private void toggleFullScreenAd() {
        if (prefs.getString("LEDDiyThemeFull", "none").equals("admob")) {
            adLoader.showAdmobInterstitial();
        } else if (prefs.getString("LEDDiyThemeFull", "none").equals("adx")) {
            adLoader.showAdxInterstitial();
        } else if (prefs.getString("LEDDiyThemeFull", "none").equals("ad-adx")) {
            // "ad-adx" alternates between the two networks on each call
            if (prefs.getBoolean("LEDDiyThemeFullAds", true)) {
                prefsEditor.putBoolean("LEDDiyThemeFullAds", false);
                adLoader.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("LEDDiyThemeFullAds", true);
                adLoader.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Cancels through the fragment; if that throws, the activity is finished directly. When
     * themeFragment is null nothing happens.
     */
    public void finishEditing() {
        try {
            if (themeFragment != null) {
                themeFragment.cancelAndFinish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Builds the quit dialog with a header view holding a native banner, which is loaded before
     * the dialog is built. If building throws, quitDialog is left null and later back presses do
     * nothing. It is rebuilt after each "No", so every showing gets a fresh header and banner.
     */
    public final void buildQuitDialog() {
        RelativeLayout ln_banner_ad;
        View dialogLayout = View.inflate(getApplicationContext(), R.layout.dialog_quit_cusomt_theme, null);
        ln_banner_ad = (RelativeLayout) dialogLayout.findViewById(R.id.ln_banner_ad);
        loadBannerAd(ln_banner_ad);
        try {
            // The dialog cannot be dismissed by tapping outside, so only the two buttons close it.
            quitDialog = new CFAlertDialog.Builder(AMCustomActivity.this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setHeaderView(dialogLayout)
                    .setTitle("Quit without saving.")
                    .setMessage("Do you want to discard your created theme?")
                    .setCancelable(false)

                    // Positive button
                    .addButton("Yes",
                            Color.WHITE,
                            getResources().getColor(R.color.red),
                            CFAlertDialog.CFAlertActionStyle.POSITIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            this::onConfirmQuit)

                    .addButton("No",
                            Color.WHITE,
                            getResources().getColor(R.color.colorWhite),
                            CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                            this::onCancelQuit);
            quitDialog.create();
        } catch (Exception e) {
            quitDialog = null;
        }
    }

    public final void onConfirmQuit(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The 300 ms delay lets the dismiss finish before the ad and the cancel run.
        new Handler().postDelayed(new DismissRunnable(this, dialog), 300);
    }

    public final void onCancelQuit(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dismissed dialog is replaced so the next back press has one to show.
        buildQuitDialog();
    }

    /**
     * Chooses the native ad source from "LEDDiyBackNative" (default "admob"). With "ad-adx" the
     * flag defaults to false, so the first call loads AdMob and stores true, the next loads AdX
     * and stores false. Any unrecognised value hides the container instead.
     */
    public final void loadBannerAd(RelativeLayout adContainer) {
        if (prefs.getString("LEDDiyBackNative", "admob").equals("admob")) {
            adLoader.loadAdmobNative(getApplicationContext(), this, adContainer, false);
        } else if (prefs.getString("LEDDiyBackNative", "admob").equals("adx")) {
            adLoader.loadAdxNative(getApplicationContext(), this, adContainer, false);
        } else if (prefs.getString("LEDDiyBackNative", "admob").equals("ad-adx")) {
            if (prefs.getBoolean("LEDDiyBackNativeAds", false)) {
                adLoader.loadAdxNative(getApplicationContext(), this, adContainer, false);
                prefsEditor.putBoolean("LEDDiyBackNativeAds", false);
            } else {
                adLoader.loadAdmobNative(getApplicationContext(), this, adContainer, false);
                prefsEditor.putBoolean("LEDDiyBackNativeAds", true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * If showing throws, editing is cancelled so the user is not left stuck on the screen.
     */
    public final void showQuitDialog() {
        try {
            // quitDialog is still null during the first 400 ms after onCreate or after a failed
            // build, and in that case a back press does nothing.
            if (quitDialog != null)
                quitDialog.show();
        } catch (Exception e) {
            finishEditing();
        }
    }

    /**
     * Deferred "Yes" action: it holds the activity and the dialog so that the ad and the cancel
     * run after the delay posted by onConfirmQuit.
     */
    private static class DismissRunnable implements Runnable {
        private final AMCustomActivity activity;
        private final DialogInterface dialog;

        DismissRunnable(AMCustomActivity activity, DialogInterface dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
        public void run() {
            activity.loadFullScreenAd();
            activity.toggleFullScreenAd();
            activity.finishEditing();
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press, including the on-screen back button, goes through the confirmation
        // instead of closing at once.
        showQuitDialog();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.am_activity_simple_mode_custom);
        instance = AMCustomActivity.this;
        isActive = true;

        try {
            // Failure to read the extra leaves the previous static value unchanged.
            isFromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
        }

        this.backButton = (ImageView) findViewById(R.id.backNavigationButton);
        this.doneButton = (ImageView) findViewById(R.id.doneImageButton);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any exception from the ads or the save is swallowed, so the screen then stays
                // open.
                try {
                    loadFullScreenAd();
                    toggleFullScreenAd();
                    themeFragment.saveAndFinish();
                } catch (Exception e) {
                }
            }
        });

        // A fresh activity always has a null field here, so a new fragment is created and placed
        // in the container.
        if (themeFragment == null) {
            themeFragment = new KeyboardThemeFragment(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, themeFragment).commit();

        // The stored shadow value is read once and then reset to 0 in storage, so it applies only
        // to this opening of the editor.
        textShadowValue = PrefsHelper.getFloat(getApplicationContext(), "text_shadow_value", 0.0f);
        PrefsHelper.putFloat(getApplicationContext(), "text_shadow_value", 0.0f);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adLoader = new AdManager(getApplicationContext());

        // Deferred so that prefs and adLoader, which are set just above, exist before
        // buildQuitDialog loads its banner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                buildQuitDialog();
            }
        }, 400);
    }

    public void onDestroy() {
        isActive = false;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void onPause() {
        isActive = false;
        super.onPause();
    }

    public void onResume() {
        isActive = true;
        super.onResume();
    }
}
