/*
 * Walks the user through two setup steps before handing off to the keyboard's main screen: first
 * enabling this keyboard in the system input settings, then making it the current input method.
 * The current step lives in mSetupState. onCreate seeds it from ContextUtils checks, and each time
 * the window regains focus, updateActivity re-derives it from the live settings; once it reaches
 * DONE, KeyboardMainActivity is started and this activity finishes. The two image buttons open a
 * prompt dialog or a guide screen and record that the user went to the matching screen, so the
 * next refresh can tell whether that step succeeded. A content observer on secure settings is
 * registered in onCreate and removed in onDestroy. A banner chosen by a stored preference fills
 * the banner layout.
 */
package com.android.inputmethod.latin.setup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.talnovik.AMPrivacyPolicyActivity;

import util.ToastUtils;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy_simple.ViewUtils;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import android.content.pm.ActivityInfo;

public class SimpleSetupActivity extends AppCompatActivity {
    /**
     * Key of the boolean extra put on the intent built in relaunchSetupActivity.
     */
    static final String BACK_FROM_ENABLE_SETTINGS = "back_from_enable_settings";
    /**
     * Assigned in onCreate to the instance being created, so other classes can reach the running
     * setup screen.
     */
    public static SimpleSetupActivity simpleAct;
    SharedPreferences.Editor edit;
    InputMethodManager inputMethodManager;
    KeyboardEnabledObserver keyboardEnabledObserver;
    ImageView mActivateButton;
    ImageView mEnableButton;
    /**
     * Current setup step; every change in this class goes through setState.
     */
    SetupState mSetupState;
    AdManager manager;

    SharedPreferences prefs;
    ImageView iv_img;

    // Allows vector drawables to be loaded from resources.
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

  @Override
  public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Any exception from the orientation request is swallowed so setup still loads.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        CompatMaterial.setStatusBarColor(getWindow(), ViewUtils.resolveColor(this, R.color.primary_color));
        setContentView(R.layout.simple_setup_activity);
        simpleAct = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor is kept for the activity and reused by loadBannerAds to record which banner
        // network comes next.
        edit = this.prefs.edit();

        manager = new AdManager(getApplicationContext());
      inputMethodManager = initInputMethodManager();
      keyboardEnabledObserver = initKeyboardEnabledObserver();
        initViews();
      setState(initSetupState());

      // Setup is already complete, so go straight to the main screen; startNextActivity calls
      // finish(), but the rest of onCreate still runs and loads the banner.
      if (mSetupState == SetupState.DONE) {
            startNextActivity(KeyboardMainActivity.class);
        }
        loadBannerAds((RelativeLayout) findViewById(R.id.banner));
    }

    public void initViews() {
        mEnableButton = (ImageView) findViewById(R.id.ic_settings);
        mActivateButton = (ImageView) findViewById(R.id.ic_lang);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        mEnableButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
              onEnableKeyboardClicked();
            }
        });
        mActivateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
              onActivateKeyboardClicked();
            }
        });
    }

    /**
     * Shows the enable-step artwork and highlights the first button.
     */
    public void setEnableOption() {
        iv_img.setImageResource(R.drawable.u01_a);
        mEnableButton.setImageResource(R.drawable.btn_u01_a);
        mActivateButton.setImageResource(R.drawable.btn_u02);
    }

    /**
     * Shows the activate-step artwork and highlights the second button.
     */
    public void setActivateOption() {
        iv_img.setImageResource(R.drawable.u02_a);
        mEnableButton.setImageResource(R.drawable.btn_u01);
        mActivateButton.setImageResource(R.drawable.btn_u02_a);
    }

    /**
     * Focus returns when the user comes back from the system settings, the guide or the picker, so
     * this is where progress made outside the app is detected.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
          updateActivity();
        }
    }

    public void setState(SetupState state) {
        mSetupState = state;
    }
    public void updateActivity() {
        updateSetupState();
        if (mSetupState == SetupState.DONE) {
            onSetupComplete();
        }
    }


  /**
   * Counts the "did not" state too, so the user can retry after returning without enabling.
   */
  public boolean userShouldEnableKeyboard() {
        return mSetupState == SetupState.USER_SHOULD_ENABLE_KEYBOARD
                || mSetupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD;
  }

  public boolean userShouldActivateKeyboard() {
        return mSetupState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD
                || mSetupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD;
  }

  /**
   * Back only leaves when setup is DONE; in every other state it shows a toast whose message
   * matches the pending step, and the OPENED states are included.
   */
  public void onBackPressed() {
        if (mSetupState == SetupState.DONE) {
            super.onBackPressed();
        } else if (mSetupState == SetupState.USER_SHOULD_ENABLE_KEYBOARD
                || mSetupState == SetupState.USER_OPENED_ENABLE_SCREEN
                || mSetupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD) {
            ToastUtils.show(this, getString(R.string.quit_setup_enable), getString(R.string.resume_setup));
        } else if (mSetupState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD
                || mSetupState == SetupState.USER_OPENED_ACTIVATE_SCREEN
                || mSetupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD) {
            ToastUtils.show(this, getString(R.string.quit_setup_activate), getString(R.string.resume_setup));
        } else {
            ToastUtils.show(this, "", getString(R.string.resume_setup));
        }
    }

    /**
     * Acts only while enabling is pending. Pressing the positive button just dismisses the dialog,
     * and the dismiss listener then records USER_OPENED_ENABLE_SCREEN and opens the settings. Any
     * dismissal of the dialog therefore leads to the settings.
     */
    public void onEnableKeyboardClicked() {
        if (userShouldEnableKeyboard()) {
            final Dialog dialog = new PromptDialogEnable(this).setDialogType(3).setAnimationEnable(true).setPositiveListener(new PromptDialogEnable.OnPositiveListener() {
                @Override
                public void onClick(PromptDialogEnable dialog) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    setState(SetupState.USER_OPENED_ENABLE_SCREEN);
                    invokeLanguageAndInputSettings();
                }
            });
            dialog.show();
        }
    }
    /**
     * Opens the system input method settings, then after 100 ms puts GuideActivity with guide type
     * 100 on top of them. If startActivity throws, the exception is swallowed and the guide is
     * never scheduled.
     */
    @SuppressLint("WrongConstant")
    public void invokeLanguageAndInputSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.INPUT_METHOD_SETTINGS");
        CompatMaterial.setIntentNewTaskFlag(intent);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent i = new Intent(SimpleSetupActivity.this, GuideActivity.class);
                    i.putExtra("guide_type", 100);
                    startActivity(i);
                }
            }, 100);
        } catch (Exception e) {
        }
    }

    public void onActivateKeyboardClicked() {
        // Refreshes the state first, so a keyboard already enabled or activated elsewhere is taken
        // into account; if that reaches DONE, onSetupComplete leaves this screen and the check
        // below is false.
        onWindowFocusChanged(true);
        if (userShouldActivateKeyboard()) {
            setState(SetupState.USER_OPENED_ACTIVATE_SCREEN);
            Intent i = new Intent(this, GuideActivity.class);
            // Guide type 200 is the activate-step guide, as opposed to 100 for enabling.
            i.putExtra("guide_type", 200);
            startActivity(i);
        }
    }
    /**
     * Shows the system input method picker after a 500 ms delay.
     */
    public void invokeInputMethodPicker() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputMethodManager.showInputMethodPicker();
            }
        }, 500);
    }
    /**
     * SHOULD means the step is pending, OPENED means the user was sent to the system screen for
     * it, and DID_NOT means they came back without completing it.
     */
    public enum SetupState {
        USER_SHOULD_ENABLE_KEYBOARD,
        USER_OPENED_ENABLE_SCREEN,
        USER_DID_NOT_ENABLE_KEYBOARD,
        USER_SHOULD_ACTIVATE_KEYBOARD,
        USER_OPENED_ACTIVATE_SCREEN,
        USER_DID_NOT_ACTIVATE_KEYBOARD,
        DONE
    }
    /**
     * If the keyboard is not enabled, the state always returns to USER_SHOULD_ENABLE_KEYBOARD.
     * Otherwise each pass advances at most one step, and the method recurses while the state
     * changes so it settles in one call. Example: from USER_OPENED_ENABLE_SCREEN with the keyboard
     * enabled and activated, pass one gives USER_SHOULD_ACTIVATE_KEYBOARD, pass two gives DONE,
     * and pass three leaves DONE unchanged, which stops the recursion.
     */
    private void updateSetupState() {
        SetupState oldState = mSetupState;
        boolean isShiftKeyboardEnabled = ContextUtils.isKeyboardEnabled(this);
        boolean isKeyboardActivated = ContextUtils.isKeyboardActivated(this);
        if (!isShiftKeyboardEnabled) {
            setState(SetupState.USER_SHOULD_ENABLE_KEYBOARD);
        } else {
            switch (mSetupState) {
                case USER_SHOULD_ENABLE_KEYBOARD:
                case USER_DID_NOT_ENABLE_KEYBOARD:
                    if (isShiftKeyboardEnabled) {
                        setState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                        break;
                    }
                    break;
                case USER_OPENED_ENABLE_SCREEN:
                    if (isShiftKeyboardEnabled) {
                        setState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                        break;
                    } else {
                        setState(SetupState.USER_DID_NOT_ENABLE_KEYBOARD);
                        break;
                    }
                case USER_SHOULD_ACTIVATE_KEYBOARD:
                case USER_DID_NOT_ACTIVATE_KEYBOARD:
                    if (isKeyboardActivated) {
                        setState(SetupState.DONE);
                        break;
                    }
                    break;
                case USER_OPENED_ACTIVATE_SCREEN:
                    if (isKeyboardActivated) {
                        setState(SetupState.DONE);
                        break;
                    } else {
                        setState(SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD);
                        break;
                    }
                // If the user later switched to another input method, setup falls back to the
                // activate step.
                case DONE:
                    if (!isKeyboardActivated) {
                        setState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                        break;
                    }
                    break;
            }
        }
        if (mSetupState != oldState) {
            updateSetupState();
        }
    }

    public void onSetupComplete() {
        startNextActivity(KeyboardMainActivity.class);
  }

  /**
   * Passes show_loading=true to the target activity and finishes this one, so Back from the next
   * screen does not return to setup.
   */
  public void startNextActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("show_loading", true);
        startActivity(intent);
        finish();
    }

  /**
   * Constructed without a Handler, so onChange is not posted to the main thread.
   */
  public class KeyboardEnabledObserver extends ContentObserver {
        public KeyboardEnabledObserver() {
            super(null);
        }

        public void onChange(boolean selfChange) {
            // Fires on any secure-setting change, but acts only while the user is on the enable
            // screen and the keyboard now reads as enabled.
            if (mSetupState == SetupState.USER_OPENED_ENABLE_SCREEN
                    && ContextUtils.isKeyboardEnabled(getBaseContext())) {
                relaunchSetupActivity();
            }
        }

        public boolean deliverSelfNotifications() {
            // Returning false means notifications caused by this observer itself are not reported.
            return false;
        }
    }

    @SuppressLint("WrongConstant")
    public void relaunchSetupActivity() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SetupActivity instance in the task
        // forward instead of stacking a new one, and the extra tells it the user came back from
        // the enable settings.
        Intent backFromSettingsIntent = new Intent(getApplicationContext(), SetupActivity.class);
        backFromSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        backFromSettingsIntent.putExtra(BACK_FROM_ENABLE_SETTINGS, true);
        startActivity(backFromSettingsIntent);
    }

    private InputMethodManager initInputMethodManager() {
        return (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE);
    }

    private KeyboardEnabledObserver initKeyboardEnabledObserver() {
        KeyboardEnabledObserver keyboardEnabledObserver = new KeyboardEnabledObserver();
        // Watches the whole Settings.Secure tree, descendants included, so every secure-setting
        // change reaches onChange.
        getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, keyboardEnabledObserver);
        return keyboardEnabledObserver;
    }

    private SetupState initSetupState() {
        // Activation is checked before enabling, so an already-current keyboard starts directly at
        // DONE.
        if (ContextUtils.isKeyboardActivated(this)) {
            return SetupState.DONE;
  }
        if (ContextUtils.isKeyboardEnabled(this)) {
            return SetupState.USER_SHOULD_ACTIVATE_KEYBOARD;
        }
        return SetupState.USER_SHOULD_ENABLE_KEYBOARD;
    }

    private void unregisterKeyboardEnabledObserver() {
        getContentResolver().unregisterContentObserver(keyboardEnabledObserver);
  }

  public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
  }

  public void openPrivacy() {
        startActivity(new Intent(this, AMPrivacyPolicyActivity.class));
  }

  public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the observer does not outlive the activity.
        unregisterKeyboardEnabledObserver();
  }

    private void loadBannerAds(RelativeLayout layout) {
        // "admob" and "adx" always load that network, "ad-adx" alternates between the two on each
        // visit, and any other value, including the default "none", hides the banner layout.
        // Example with "ad-adx": on the first visit SetupKeypadBannerAds is unset and defaults to
        // true, so Admob loads and false is stored; the next visit loads Adx and stores true.
        if (prefs.getString("SetupKeypadBanner", "none").equals("admob")) {
            manager.loadAdmobBanner(getApplicationContext(), layout, AdSize.SMART_BANNER, false);
        } else if (prefs.getString("SetupKeypadBanner", "none").equals("adx")) {
            manager.loadAdxBanner(getApplicationContext(), layout, AdSize.SMART_BANNER, false);
        } else if (prefs.getString("SetupKeypadBanner", "none").equals("ad-adx")) {
            if (prefs.getBoolean("SetupKeypadBannerAds", true)) {
                edit.putBoolean("SetupKeypadBannerAds", false);
                manager.loadAdmobBanner(getApplicationContext(), layout, AdSize.SMART_BANNER, false);
            } else {
                edit.putBoolean("SetupKeypadBannerAds", true);
                manager.loadAdxBanner(getApplicationContext(), layout, AdSize.SMART_BANNER, false);
            }
            // commit() writes the toggle to storage synchronously before the activity continues.
            edit.commit();
            edit.apply();
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
  }
}
