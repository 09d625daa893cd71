/*
 * Shows and edits the keyboard's advanced settings. Each setting row pairs a RelativeLayout with a
 * CheckBox or a text label, reads its starting value through PrefsHelper under a key from string
 * resources, and writes every change back under that key. onCreate sets up the shared preferences,
 * the ad helpers and the search bar, then runs three groups of bind methods that look up the views
 * and attach listeners. Most row taps pass through onSettingToggled, which counts actions with
 * AdCounter and now and then shows a full-screen ad; the string prefs AdvanceSettingFull and
 * AdvanceSettingBanner choose the network. Two dialogs edit the gesture delay and the delay
 * choice, and a color picker sets the swipe color and forwards it to InputView.
 */
package krk.anime.animekeyboard.setting;

import app.prefs.ListUtils;

import app.background.PrefsHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import com.meldevan.PermissionDialogs;
import com.android.inputmethod.dictionarypack.DictionarySettingsActivity;
import com.android.inputmethod.latin.InputView;

import androidx.annotation.NonNull;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

import ads.AdCounter;

import consent.ConsentChecker;

import androidx.core.content.ContextCompat;

/**
 * Every row view is a public field so the listeners made in the bind methods can reach it later.
 * Each field stays null until the bind method that looks it up has run.
 */
public class AMAdvancedSettingsActivity extends AppCompatActivity {

    /**
     * These are the tappable rows. Tapping a row flips its check box from code, while tapping the
     * box itself goes through the box's own change listener.
     */
    public RelativeLayout contactsLayout, emojiLayout, autoCorrectLayout, spaceLayout, vibrateLayout, soundLayout, rememberLayout;

    /**
     * The last two rows are the delay rows; tapping them opens a dialog instead of flipping a
     * check box.
     */
    public RelativeLayout
            pinLayout, shiftLayout, gestureLayout, hapticLayout, numberRowLayout, suggestLayout,
            delayBarLayout, delayChoiceLayout;
    /**
     * These rows are looked up in bindViews, not in a bind method of their own. adsLayout,
     * tipsLayout and fullscreenLayout are also disabled and dimmed by setControlsEnabled whenever
     * swipe controls are off.
     */
    public RelativeLayout swipeLayout, adsLayout, tipsLayout, fullscreenLayout;
    public CheckBox contactsBox, emojiBox, spaceBox, vibrateBox, soundBox, rememberBox;
    public CheckBox autoCorrectBox, gestureBox, numberRowBox, suggestBox, hapticBox, shiftBox, pinBox;
    public CheckBox swipeBox, adsBox, tipsBox;
    /**
     * Held in a field because the click lambdas in showDelayChoiceDialog are made before the
     * dialog is built and must dismiss it later. It always points to the most recently built
     * choice dialog.
     */
    public AlertDialog choiceDialog;
    /**
     * Set while the search field holds focus and the keyboard has been asked to show. showSearch
     * does nothing while it is true, and hideSearch clears it.
     */
    public boolean searchActive = false;
    public AdManager adManager;
    public ImageView searchButton;
    public EditText searchField;
    /**
     * Read and advanced by maybeShowAd on every counted action. Its count and interval decide when
     * a full-screen ad is tried.
     */
    public AdCounter adCounter;
    /**
     * These are the default shared preferences of the application context. The network choices and
     * the alternation flags are read from them directly, not through PrefsHelper.
     */
    public SharedPreferences prefs;
    /**
     * One editor is made in onCreate and reused for every write of the two alternation flags. It
     * must be set before showBannerAd or showFullScreenAdIfEnabled runs.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Color swatch whose GradientDrawable background shows the current swipe color. bindSwipeColor
     * sets that background, and the color picker listener recolors it.
     */
    public View swipeColorView;
    /**
     * delayBarText shows the gesture delay as a number of ms, or Default while none is stored.
     * delayChoiceText shows either No Delay or Default.
     */
    public TextView delayBarText, delayChoiceText;
    public AppCompatImageView colorPickerButton;

    // Prepares the full-screen ad of the network chosen in the preferences
    private void loadInterstitials() {
        // The network choice is read again in each branch. Any value other than the three handled
        // here, including the default none, loads nothing.
        if (prefs.getString("AdvanceSettingFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this, this);
        } else if (prefs.getString("AdvanceSettingFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this, this);
        } else if (prefs.getString("AdvanceSettingFull", "none").equals("ad-adx")) {
            // With ad-adx both networks are loaded, so whichever network showFullScreenAdIfEnabled
            // alternates to has already had a load requested.
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadAdxInterstitial(this, this);
        }
    }

    /**
     * Fills the banner container according to AdvanceSettingBanner. With ad-adx it takes turns
     * between the two networks; with none or any unknown value the container is emptied and
     * hidden.
     */
    private void showBannerAd(RelativeLayout bannerRoute) {
        if (prefs.getString("AdvanceSettingBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), this, bannerRoute, true);
        } else if (prefs.getString("AdvanceSettingBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), this, bannerRoute, true);
        } else if (prefs.getString("AdvanceSettingBanner", "none").equals("ad-adx")) {
            // Alternates between the two networks on each call
            if (prefs.getBoolean("AdvanceSettingBannerAds", true)) {
                prefsEditor.putBoolean("AdvanceSettingBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), this, bannerRoute, true);
            } else {
                prefsEditor.putBoolean("AdvanceSettingBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), this, bannerRoute, true);
            }
            // The flipped flag has to be written before the next call, or the same network would
            // be picked twice in a row.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            bannerRoute.setBackgroundColor(Color.TRANSPARENT);
            bannerRoute.removeAllViews();
            bannerRoute.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows ads; loading is done earlier by loadInterstitials, which reads the same
     * AdvanceSettingFull value in onCreate. Any value other than the three handled leaves this a
     * no-op.
     */
    private void showFullScreenAdIfEnabled() {
        if (prefs.getString("AdvanceSettingFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("AdvanceSettingFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("AdvanceSettingFull", "none").equals("ad-adx")) {
            // Alternates between the two networks on each call
            if (prefs.getBoolean("AdvanceSettingFullAds", true)) {
                prefsEditor.putBoolean("AdvanceSettingFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("AdvanceSettingFullAds", true);
                adManager.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }
    /**
     * Makes the search field unfocusable, drops its focus, asks the soft keyboard to hide, then
     * shows the search button again. onResume and the consent callback both call it.
     */
    private void hideSearch() {
        searchField.setFocusable(false);
        searchField.setFocusableInTouchMode(false);
        searchField.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from whatever view holds focus after clearFocus. If no view has
        // focus, or no InputMethodManager is found, the hide request is skipped.
        View view = getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Clearing the flag lets the next tap on the search button open the field again.
        searchActive = false;
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the search field and asks for the soft keyboard. It does nothing unless
     * ListUtils.checkInputMethodEnabled passes and search is not already active.
     */
    private void showSearch() {
        if (ListUtils.checkInputMethodEnabled(this) && !searchActive) {
            searchButton.setVisibility(View.GONE);
            // Clears any earlier query before the field takes focus.
            searchField.setText(null);
            searchField.setFocusable(true);
            searchField.setFocusableInTouchMode(true);
            // Focus is requested first, so getCurrentFocus below returns the search field and the
            // keyboard is asked to open for it.
            searchField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null && imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
            searchActive = true;
        }
    }

    /**
     * A static entry point used by the row listeners and the color picker; it just forwards to
     * maybeShowAd on the given activity.
     */
    public static void onSettingToggled(AMAdvancedSettingsActivity activity) {
        activity.maybeShowAd();
    }

    /**
     * Static wrappers that forward to the private search methods. The consent callback and the
     * search button reach hideSearch and showSearch through them.
     */
    public static void hideSearchAction(AMAdvancedSettingsActivity activity) {
        activity.hideSearch();
    }

    public static void showSearchAction(AMAdvancedSettingsActivity activity) {
        activity.showSearch();
    }

    // Shows a full-screen ad once every configured number of actions
    private void maybeShowAd() {
        // Worked case: with an interval of 3 and a count starting at 0, the check sees 0, 1, 2, 3,
        // 4 and so on. An ad is therefore tried on the 1st, 4th and 7th action. The interval must
        // be nonzero, or the modulo throws ArithmeticException.
        if (adCounter.getCount() % adCounter.getInterval() == 0) {
            showFullScreenAdIfEnabled();
        }
        // The increment comes after the check, so the value tested is the number of actions
        // counted before this one.
        adCounter.increment();
    }

    /**
     * Pattern shared by the check box settings. The box is set from the stored value before its
     * listener is attached, so loading writes nothing back. After that, the listener stores every
     * change. A row tap counts an action, writes the opposite value and calls setChecked.
     * setChecked fires the box listener, because the state changes, and that writes the same value
     * again. The pin setting defaults to true.
     */
    public void bindPinSetting() {
        pinLayout = findViewById(R.id.general_pin_relative_layout);
        pinBox = findViewById(R.id.general_pin_checkbox);

        String pinKey = getResources().getString(R.string.am_general_setting_pin_boolean);
        pinBox.setChecked(PrefsHelper.getBoolean(this, pinKey, true));
        pinBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_pin_boolean), isActive));

        pinLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (pinBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_pin_boolean), false);
                pinBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_pin_boolean), true);
                pinBox.setChecked(true);
            }
        });
    }


    /**
     * Same toggle pattern for playing key sounds. The default is false, so sound stays off until
     * the user turns it on.
     */
    public void bindSoundSetting() {
        soundLayout = findViewById(R.id.general_sound_relative_layout);
        soundBox = findViewById(R.id.general_sound_checkbox);
        String playSoundKeys = getResources().getString(R.string.am_general_setting_play_sound_boolean);
        soundBox.setChecked(PrefsHelper.getBoolean(this, playSoundKeys, false));
        soundBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_play_sound_boolean), isActive));

        soundLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (soundBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_play_sound_boolean), false);
                soundBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_play_sound_boolean), true);
                soundBox.setChecked(true);
            }
        });
    }

    /**
     * Same toggle pattern for space swipe. Unlike the others, its default is read from a bool
     * resource, so it can differ per resource configuration.
     */
    public void bindSpaceSetting() {
        spaceLayout = findViewById(R.id.general_space_relative_layout);
        spaceBox = findViewById(R.id.general_space_checkbox);
        String spaceSwipeKey = getResources().getString(R.string.am_general_setting_space_swipe_boolean);
        boolean spaceSwipeDefault = getResources().getBoolean(R.bool.am_general_setting_space_swipe_boolean_default);
        spaceBox.setChecked(PrefsHelper.getBoolean(this, spaceSwipeKey, spaceSwipeDefault));
        spaceBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_space_swipe_boolean), isActive));

        spaceLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (spaceBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_space_swipe_boolean), false);
                spaceBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_space_swipe_boolean), true);
                spaceBox.setChecked(true);
            }
        });
    }

    /**
     * Same toggle pattern for vibration, default true. This row's click handler does not call
     * onSettingToggled, so vibrate taps never count toward the ad interval.
     */
    public void bindVibrateSetting() {
        vibrateLayout = findViewById(R.id.general_vibrate_relative_layout);
        vibrateBox = findViewById(R.id.general_vibrate_checkbox);
        String vibrateKey = getResources().getString(R.string.am_general_setting_vibrate_boolean);
        vibrateBox.setChecked(PrefsHelper.getBoolean(this, vibrateKey, true));
        vibrateBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_vibrate_boolean), isActive));

        vibrateLayout.setOnClickListener(view -> {
            if (vibrateBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_vibrate_boolean), false);
                vibrateBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_vibrate_boolean), true);
                vibrateBox.setChecked(true);
            }
        });
    }

    /**
     * The contacts suggestion toggle defaults to false. Its row tap is gated on the READ_CONTACTS
     * permission, while its box listener stores changes the same way as the other boxes.
     */
    public void bindContactsSetting() {
        contactsLayout = findViewById(R.id.contacts_relative_layout);
        contactsBox = findViewById(R.id.contacts_checkbox);
        String contactsSuggestKey = getResources().getString(R.string.am_contact_setting_contacts_suggestion_boolean);
        contactsBox.setChecked(PrefsHelper.getBoolean(this, contactsSuggestKey, false));
        contactsBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_contact_setting_contacts_suggestion_boolean), isActive));

        // A row tap calls PermissionDialogs.requestWithRationale with 3, this activity, a result
        // listener and READ_CONTACTS. The value flips only in onGranted, so a row tap changes
        // nothing unless that callback runs.
        contactsLayout.setOnClickListener(view -> PermissionDialogs.requestWithRationale(3, this, new PermissionDialogs.PermissionResultListener() {
            @Override
            public void onResult(boolean granted) {
            }

            @Override
            public void onGranted() {
                // The action is counted toward the ad interval only once the permission has been
                // granted, not when the row is tapped.
                onSettingToggled(AMAdvancedSettingsActivity.this);
                if (contactsBox.isChecked()) {
                    PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_contact_setting_contacts_suggestion_boolean), false);
                    contactsBox.setChecked(false);
                } else {
                    PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_contact_setting_contacts_suggestion_boolean), true);
                    contactsBox.setChecked(true);
                }
            }
        }, new String[]{Manifest.permission.READ_CONTACTS}));
    }

    /**
     * Same toggle pattern for auto-correct, with a default of true.
     */
    public void bindAutoCorrectSetting() {
        autoCorrectLayout = findViewById(R.id.general_auto_correct_relative_layout);
        autoCorrectBox = findViewById(R.id.general_auto_correct_checkbox);
        String autoCorrectKey = getResources().getString(R.string.am_general_setting_auto_correct_boolean);
        autoCorrectBox.setChecked(PrefsHelper.getBoolean(this, autoCorrectKey, true));
        autoCorrectBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_auto_correct_boolean), isActive));

        autoCorrectLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (autoCorrectBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_auto_correct_boolean), false);
                autoCorrectBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_auto_correct_boolean), true);
                autoCorrectBox.setChecked(true);
            }
        });
    }

    /**
     * Unlike most bind methods, this one looks up no views. It uses adsBox and adsLayout from
     * bindViews, so it must run after those lookups or it throws NullPointerException. The default
     * is true.
     */
    public void bindAdsSetting() {
        String adsKey = getResources().getString(R.string.am_general_setting_ads_boolean);
        adsBox.setChecked(PrefsHelper.getBoolean(this, adsKey, true));
        adsBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_ads_boolean), isActive));

        adsLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (adsBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_ads_boolean), false);
                adsBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_ads_boolean), true);
                adsBox.setChecked(true);
            }
        });
    }

    /**
     * Order matters here. All eight lookups come first, because bindSwipeSetting (through
     * setControlsEnabled), bindAdsSetting, bindTipsSetting and bindSwipeColor all read these
     * fields.
     */
    public void bindViews() {
        swipeLayout = findViewById(R.id.swipe_controls_relative_layout);
        adsLayout = findViewById(R.id.ads_relative_layout);
        tipsLayout = findViewById(R.id.settings_tips_relative_layout);
        fullscreenLayout = findViewById(R.id.settings_fullscreen_relative_layout);
        adsBox = findViewById(R.id.ads_checkbox);
        tipsBox = findViewById(R.id.am_advance_general_setting_tips_checkbox);
        swipeColorView = findViewById(R.id.am_swipe_color_customize_view);
        colorPickerButton = findViewById(R.id.am_color_picker_material_button);

        bindSwipeSetting();
        bindAdsSetting();
        bindTipsSetting();
        bindSwipeColor();
    }

    /**
     * Runs ConsentChecker and, when its callback reports resume as false, closes the search bar
     * through hideSearchAction. No ad is loaded here, and the position argument is not read.
     */
    public final void setupInterstitial() {
        new ConsentChecker(this).check(new ConsentChecker.ConsentCallback() {
            @Override
            public void onResult(boolean resume, int position) {
                if (!resume) {
                    hideSearchAction(AMAdvancedSettingsActivity.this);
                }
            }
        });
    }

    /**
     * -1 marks a delay that was never set; the row then shows Default. Otherwise the row shows the
     * stored value with ms, so a stored 250 shows 250ms. A row tap opens the slider dialog and
     * does not count toward the ad interval.
     */
    public void bindDelaySetting() {
        delayBarLayout = findViewById(R.id.delay_bar_relative_layout);
        delayBarText = findViewById(R.id.delay_bar_text);

        int gestureDelay = PrefsHelper.getInt(this, getResources().getString(R.string.am_general_setting_gesture_delay_integer), -1);
        if (gestureDelay == -1) {
            delayBarText.setText("Default");
        } else {
            delayBarText.setText(gestureDelay + "ms");
        }
        delayBarLayout.setOnClickListener(view -> showDelayBarDialog());
    }

    /**
     * Same toggle pattern for shift gestures, with a default of true.
     */
    public void bindShiftSetting() {
        shiftLayout = findViewById(R.id.shift_gesture_relative_layout);
        shiftBox = findViewById(R.id.am_shift_gesture_checkbox);
        String shiftGesturesKey = getResources().getString(R.string.am_general_setting_shift_gesture_boolean);
        shiftBox.setChecked(PrefsHelper.getBoolean(this, shiftGesturesKey, true));
        shiftBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_shift_gesture_boolean), isActive));

        shiftLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (shiftBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_shift_gesture_boolean), false);
                shiftBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_shift_gesture_boolean), true);
                shiftBox.setChecked(true);
            }
        });
    }

    /**
     * The delay choice is stored as a String, although its key and default come from integer
     * resources. Only the exact string 0 reads as No Delay; any other stored value, including the
     * resource default, shows Default.
     */
    public void bindDelayChoice() {
        delayChoiceLayout = findViewById(R.id.delay_choice_relative_layout);
        delayChoiceText = findViewById(R.id.delay_choice_text);

        String delayChoiceKey = getResources().getString(R.string.am_general_setting_delay_integer);
        // The integer default is turned into its decimal string, so it can be the fallback for
        // getString and be compared with what is stored.
        String delayDefault = Integer.toString(getResources().getInteger(R.integer.am_general_setting_delay_integer_default));

        String savedDelay = PrefsHelper.getString(this, delayChoiceKey, delayDefault);
        if (savedDelay.equals("0")) {
            delayChoiceText.setText("No Delay");
        } else {
            delayChoiceText.setText("Default");
        }

        delayChoiceLayout.setOnClickListener(view -> showDelayChoiceDialog());
    }

    /**
     * Same toggle pattern for tips, default true. Like bindAdsSetting, it depends on tipsBox and
     * tipsLayout having been looked up in bindViews first.
     */
    public void bindTipsSetting() {
        String tipsKey = getResources().getString(R.string.am_general_setting_tips_boolean);
        tipsBox.setChecked(PrefsHelper.getBoolean(this, tipsKey, true));
        tipsBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_tips_boolean), isActive));

        tipsLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (tipsBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_tips_boolean), false);
                tipsBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_tips_boolean), true);
                tipsBox.setChecked(true);
            }
        });
    }

    /**
     * Same toggle pattern for haptic feedback, with a default of true.
     */
    public void bindHapticSetting() {
        hapticLayout = findViewById(R.id.haptic_feedback_relative_layout);
        hapticBox = findViewById(R.id.haptic_feedback_checkbox);
        String hapticKey = getResources().getString(R.string.am_general_setting_haptic_boolean);
        hapticBox.setChecked(PrefsHelper.getBoolean(this, hapticKey, true));
        hapticBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_haptic_boolean), isActive));

        hapticLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (hapticBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_haptic_boolean), false);
                hapticBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_haptic_boolean), true);
                hapticBox.setChecked(true);
            }
        });
    }

    /**
     * Same toggle pattern for gesture typing, with a default of true.
     */
    public void bindGestureSetting() {
        gestureLayout = findViewById(R.id.gesture_typing_relative_layout);
        gestureBox = findViewById(R.id.gesture_typing_checkbox);
        String gestureTypingKey = getResources().getString(R.string.am_general_setting_gesture_typing_boolean);
        gestureBox.setChecked(PrefsHelper.getBoolean(this, gestureTypingKey, true));
        gestureBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_gesture_typing_boolean), isActive));

        gestureLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (gestureBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_gesture_typing_boolean), false);
                gestureBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_gesture_typing_boolean), true);
                gestureBox.setChecked(true);
            }
        });
    }
    /**
     * Same toggle pattern for the emoji layout. The default is false.
     */
    public void bindEmojiSetting() {
        emojiLayout = findViewById(R.id.emoji_layout_relative_layout);
        emojiBox = findViewById(R.id.emoji_layout_checkbox);
        String emojiLayoutKey = getResources().getString(R.string.am_general_setting_emoji_layout_boolean);
        emojiBox.setChecked(PrefsHelper.getBoolean(this, emojiLayoutKey, false));
        emojiBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_emoji_layout_boolean), isActive));

        emojiLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (emojiBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_emoji_layout_boolean), false);
                emojiBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_emoji_layout_boolean), true);
                emojiBox.setChecked(true);
            }
        });
    }

    /**
     * Binds rows that each look up their own views, so the order among these calls does not
     * matter. It runs before bindViews in onCreate.
     */
    public void bindAllToggles() {
        bindSpaceSetting();
        bindShiftSetting();
        bindGestureSetting();
        bindRememberSetting();
        bindHapticSetting();
        bindContactsSetting();
        bindPinSetting();
        bindEmojiSetting();
    }


    /**
     * Sets the background to the drawable resource and then casts it to GradientDrawable. That
     * resource must inflate to a GradientDrawable, or the cast throws ClassCastException.
     */
    public void bindSwipeColor() {
        swipeColorView.setBackgroundResource(R.drawable.am_color_button_background);
        GradientDrawable swipeColorBackground = (GradientDrawable) swipeColorView.getBackground();
        // The color comes from the swipeColor key through PrefsHelper.getColor; the color picker's
        // listener writes the same key.
        swipeColorBackground.setColor(PrefsHelper.getColor(this, "swipeColor"));
        // The picker button is the only way into the color dialog on this screen.
        colorPickerButton.setOnClickListener(v -> showColorPicker(true));
    }

    /**
     * Dims and switches the controls that depend on swipe controls: alpha 1.0 and enabled when on,
     * 0.3 and disabled when off. Only the three layouts and the picker button change their enabled
     * state; the text views, boxes and swatch only change alpha. The text views are looked up
     * again by ID on every call.
     */
    public void setControlsEnabled(boolean enabled, float alpha) {
        adsLayout.setEnabled(enabled);
        tipsLayout.setEnabled(enabled);
        fullscreenLayout.setEnabled(enabled);
        colorPickerButton.setEnabled(enabled);
        findViewById(R.id.ad_toggle_text).setAlpha(alpha);
        findViewById(R.id.am_tip_toggle_text3).setAlpha(alpha);
        findViewById(R.id.am_tip_toggle_text2).setAlpha(alpha);
        adsBox.setAlpha(alpha);
        findViewById(R.id.am_tip_toggle_text21).setAlpha(alpha);
        findViewById(R.id.am_tip_toggle_text1).setAlpha(alpha);
        tipsBox.setAlpha(alpha);
        findViewById(R.id.am_tip_toggle_text11).setAlpha(alpha);
        findViewById(R.id.am_tip_toggle_text31).setAlpha(alpha);
        findViewById(R.id.am_tip_toggle_text4).setAlpha(alpha);
        swipeColorView.setAlpha(alpha);
        colorPickerButton.setAlpha(alpha);
    }

    /**
     * Binds the swipe controls toggle, which also drives setControlsEnabled. It must run after
     * bindViews has filled every field that setControlsEnabled touches.
     */
    public void bindSwipeSetting() {
        float alpha;
        swipeBox = findViewById(R.id.swipe_controls_checkbox);
        String swipeKey = getResources().getString(R.string.am_swipe_control_setting_boolean);
        // Default true. The branch below maps the stored value to alpha 1.0 or 0.3 and sets the
        // box to match.
        boolean isActive = PrefsHelper.getBoolean(this, swipeKey, true);
        if (isActive) {
            swipeBox.setChecked(true);
            alpha = 1.0f;
            isActive = true;
        } else {
            swipeBox.setChecked(false);
            alpha = 0.3f;
            isActive = false;
        }
        // Applied before the listener is attached, so the first pass dims or restores the controls
        // without writing the preference.
        setControlsEnabled(isActive, alpha);
        // A direct tap on the box stores the new value and dims or restores the dependent views in
        // the same step.
        swipeBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_swipe_control_setting_boolean), isChecked);
            setControlsEnabled(isChecked, isChecked ? 1.0f : 0.3f);
        });
        // Both a tap on the row and a tap on the check box itself update the dependent controls'
        // enabled state and alpha.
        swipeLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            boolean enabled;
            float controlsAlpha;
            // setChecked fires the box listener above, which already stores the value and calls
            // setControlsEnabled. The call at the end of this handler repeats both with the same
            // values.
            if (swipeBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_swipe_control_setting_boolean), false);
                swipeBox.setChecked(false);
                controlsAlpha = 0.3f;
                enabled = false;
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_swipe_control_setting_boolean), true);
                swipeBox.setChecked(true);
                controlsAlpha = 1.0f;
                enabled = true;
            }
            setControlsEnabled(enabled, controlsAlpha);
        });
    }

    /**
     * Same toggle pattern for suggestions on the space bar, with a default of true.
     */
    public void bindSuggestSetting() {
        suggestLayout = findViewById(R.id.suggestion_space_bar_relative_layout);
        suggestBox = findViewById(R.id.suggestion_space_bar_checkbox);
        String suggestKey = getResources().getString(R.string.am_general_setting_suggest_boolean);
        suggestBox.setChecked(PrefsHelper.getBoolean(this, suggestKey, true));
        suggestBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_suggest_boolean), isActive));

        suggestLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (suggestBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_suggest_boolean), false);
                suggestBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_suggest_boolean), true);
                suggestBox.setChecked(true);
            }
        });
    }

    /**
     * Opens a ColorPickerDialog that starts at green whatever color is stored, has the alpha
     * slider off and offers 50 preset colors, am_color_1 to am_color_50. The title string is
     * passed to show as the fragment tag.
     */
    @SuppressLint("ResourceType")
    public void showColorPicker(boolean isBackground) {
        int defaultColor = Color.GREEN;
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(defaultColor);
        String colorPickerTitle = "Swipe Color";
        boolean alphaSliderAvailable = false;
        dialog.withAlphaEnabled(alphaSliderAvailable);

        dialog.withPresets(
                ContextCompat.getColor(this, R.color.am_color_1),
                ContextCompat.getColor(this, R.color.am_color_2),
                ContextCompat.getColor(this, R.color.am_color_3),
                ContextCompat.getColor(this, R.color.am_color_4),
                ContextCompat.getColor(this, R.color.am_color_5),
                ContextCompat.getColor(this, R.color.am_color_6),
                ContextCompat.getColor(this, R.color.am_color_7),
                ContextCompat.getColor(this, R.color.am_color_8),
                ContextCompat.getColor(this, R.color.am_color_9),
                ContextCompat.getColor(this, R.color.am_color_10),
                ContextCompat.getColor(this, R.color.am_color_11),
                ContextCompat.getColor(this, R.color.am_color_12),
                ContextCompat.getColor(this, R.color.am_color_13),
                ContextCompat.getColor(this, R.color.am_color_14),
                ContextCompat.getColor(this, R.color.am_color_15),
                ContextCompat.getColor(this, R.color.am_color_16),
                ContextCompat.getColor(this, R.color.am_color_17),
                ContextCompat.getColor(this, R.color.am_color_18),
                ContextCompat.getColor(this, R.color.am_color_19),
                ContextCompat.getColor(this, R.color.am_color_20),
                ContextCompat.getColor(this, R.color.am_color_21),
                ContextCompat.getColor(this, R.color.am_color_22),
                ContextCompat.getColor(this, R.color.am_color_23),
                ContextCompat.getColor(this, R.color.am_color_24),
                ContextCompat.getColor(this, R.color.am_color_25),
                ContextCompat.getColor(this, R.color.am_color_26),
                ContextCompat.getColor(this, R.color.am_color_27),
                ContextCompat.getColor(this, R.color.am_color_28),
                ContextCompat.getColor(this, R.color.am_color_29),
                ContextCompat.getColor(this, R.color.am_color_30),
                ContextCompat.getColor(this, R.color.am_color_31),
                ContextCompat.getColor(this, R.color.am_color_32),
                ContextCompat.getColor(this, R.color.am_color_33),
                ContextCompat.getColor(this, R.color.am_color_34),
                ContextCompat.getColor(this, R.color.am_color_35),
                ContextCompat.getColor(this, R.color.am_color_36),
                ContextCompat.getColor(this, R.color.am_color_37),
                ContextCompat.getColor(this, R.color.am_color_38),
                ContextCompat.getColor(this, R.color.am_color_39),
                ContextCompat.getColor(this, R.color.am_color_40),
                ContextCompat.getColor(this, R.color.am_color_41),
                ContextCompat.getColor(this, R.color.am_color_42),
                ContextCompat.getColor(this, R.color.am_color_43),
                ContextCompat.getColor(this, R.color.am_color_44),
                ContextCompat.getColor(this, R.color.am_color_45),
                ContextCompat.getColor(this, R.color.am_color_46),
                ContextCompat.getColor(this, R.color.am_color_47),
                ContextCompat.getColor(this, R.color.am_color_48),
                ContextCompat.getColor(this, R.color.am_color_49),
                ContextCompat.getColor(this, R.color.am_color_50));

        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull ColorPickerDialog dialog, int color) {
                Toast.makeText(AMAdvancedSettingsActivity.this, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                // Casts the swatch background that bindSwipeColor set, so bindSwipeColor must have
                // run before the picker can be opened.
                GradientDrawable shape = (GradientDrawable) swipeColorView.getBackground();
                shape.setColor(color);
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, "isSwipeColorExternal", true);
                PrefsHelper.putInt(AMAdvancedSettingsActivity.this, "swipeColor", color);
                InputView.updateSwipeColor(color);
                onSettingToggled(AMAdvancedSettingsActivity.this);
            }
        });
        dialog.show(getSupportFragmentManager(), colorPickerTitle);
    }

    /**
     * Builds a slider dialog for the gesture delay. Each step of the bar is 10ms, and every move
     * stores its value at once.
     */
    public void showDelayBarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.am_general_delay_bar_dialog, null);
        SeekBar seekBar = dialogView.findViewById(R.id.am_delay_seek_bar);
        TextView newDelayBarText = dialogView.findViewById(R.id.am_delay_bar_text_layout);

        int gestureDelay = PrefsHelper.getInt(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_gesture_delay_integer), -1);
        // An unset delay (-1) opens at progress 30, which is 300ms on the 10ms-per-step scale used
        // below.
        if (gestureDelay == -1) {
            newDelayBarText.setText("300ms");
            newDelayBarText.setText("300ms");
            seekBar.setProgress(30);
        } else {
            newDelayBarText.setText(gestureDelay + "ms");
            newDelayBarText.setText(gestureDelay + "ms");
            // Values written by this dialog are always multiples of 10, so dividing by 10 gives
            // back the step: 250 becomes progress 25.
            seekBar.setProgress(gestureDelay / 10);
        }

        // The listener is attached after setProgress, so opening the dialog writes nothing. The
        // stored delay stays -1 until the bar actually moves.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked case: progress 25 gives 250. Every change, whether from the user or not,
                // updates both the dialog label and the row label and stores the value right away;
                // there is no confirm button.
                int delay = progress * 10;
                newDelayBarText.setText(delay + "ms");
                delayBarText.setText(delay + "ms");
                PrefsHelper.putInt(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_gesture_delay_integer), delay);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        builder.setView(dialogView);
        // show both builds and displays the dialog. It is not kept in a field, because the slider
        // writes its value directly.
        builder.show();
    }

    /**
     * Builds the two-choice delay dialog. The ticks show the current choice, and a tap on either
     * row stores the choice, updates the row label and closes the dialog.
     */
    public void showDelayChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // Using standard AppCompat dialog builder
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.am_general_delay_choice_dialog, null);

        RelativeLayout noDelayLayout = dialogView.findViewById(R.id.am_delay_choice_no_delay_relative_layout);
        RelativeLayout defaultLayout = dialogView.findViewById(R.id.am_delay_choice_default_relative_layout);

        ImageView noDelayImage = dialogView.findViewById(R.id.am_delay_no_delay_image_layout);
        ImageView defaultImage = dialogView.findViewById(R.id.am_delay_default_image_layout);

        String savedDelay = PrefsHelper.getString(this,
                getResources().getString(R.string.am_general_setting_delay_integer),
                Integer.toString(getResources().getInteger(R.integer.am_general_setting_delay_integer_default)));

        // The same rule as bindDelayChoice: only the exact string 0 ticks No Delay; any other
        // stored value ticks Default.
        if (savedDelay.equals("0")) {
            noDelayImage.setImageResource(R.drawable.am_tick);
            defaultImage.setImageResource(R.drawable.am_untick);
        } else {
            defaultImage.setImageResource(R.drawable.am_tick);
            noDelayImage.setImageResource(R.drawable.am_untick);
        }

        // Writes the string 0, the only value that bindDelayChoice and this dialog read as No
        // Delay.
        noDelayLayout.setOnClickListener(v -> {
            noDelayImage.setImageResource(R.drawable.am_tick);
            defaultImage.setImageResource(R.drawable.am_untick);
            delayChoiceText.setText("No Delay");
            PrefsHelper.putString(this, getResources().getString(R.string.am_general_setting_delay_integer), "0");
            choiceDialog.dismiss();
        });

        // Writes the integer resource default as a string, so a later read falls into the Default
        // branch, unless that default is itself 0.
        defaultLayout.setOnClickListener(v -> {
            defaultImage.setImageResource(R.drawable.am_tick);
            noDelayImage.setImageResource(R.drawable.am_untick);
            delayChoiceText.setText("Default");
            PrefsHelper.putString(this, getResources().getString(R.string.am_general_setting_delay_integer),
                    Integer.toString(getResources().getInteger(R.integer.am_general_setting_delay_integer_default)));
            choiceDialog.dismiss();
        });

        builder.setView(dialogView);
        // choiceDialog is set here, before show, so the row lambdas above find it set when a tap
        // runs them.
        choiceDialog = builder.create();
        choiceDialog.show();
    }
    /**
     * Same toggle pattern for the number row, with a default of true.
     */
    public void bindNumberRowSetting() {
        numberRowLayout = findViewById(R.id.number_row_relative_layout);
        numberRowBox = findViewById(R.id.number_row_checkbox);
        String numberRowKey = getResources().getString(R.string.am_general_setting_number_row_boolean);
        numberRowBox.setChecked(PrefsHelper.getBoolean(this, numberRowKey, true));
        numberRowBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_number_row_boolean), isActive));

        numberRowLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (numberRowBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_number_row_boolean), false);
                numberRowBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_number_row_boolean), true);
                numberRowBox.setChecked(true);
            }
        });
    }
    /**
     * The full-screen ad is tried only when ShowOnBackPressFull is true, which defaults to false.
     * finish runs either way, right after the ad call returns.
     */
    @Override
    public void onBackPressed() {
        if (prefs.getBoolean("ShowOnBackPressFull", false)) {
            showFullScreenAdIfEnabled();
        }
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation request is wrapped so that any exception it throws is ignored and the
        // layout still loads.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.am_advanced_setting_layout);
        // prefs, prefsEditor, adManager and adCounter must be set before any listener can fire and
        // before the ad calls at the end, all of which read them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        adCounter = new AdCounter(getApplicationContext());
        searchField = findViewById(R.id.am_board_search_edittext_layout);
        searchButton = findViewById(R.id.am_board_search_button_layout);
        searchButton.setVisibility(View.VISIBLE);
        // The back button in the layout reuses onBackPressed, so it follows the same ad rule and
        // finishes the activity.
        findViewById(R.id.am_settings_back_button_layout).setOnClickListener(view -> onBackPressed());
        searchButton.setOnClickListener(view -> {
            // Checked here and again inside showSearch. When it fails, the tap does nothing.
            if (ListUtils.checkInputMethodEnabled(AMAdvancedSettingsActivity.this)) {
                showSearchAction(AMAdvancedSettingsActivity.this);
            }
        });
        findViewById(R.id.open_dictionary_relative_layout).setOnClickListener(view -> {
            // Opens DictionarySettingsActivity with ACTION_MAIN and a clientId extra taken from a
            // string resource.
            Intent dictIntent = new Intent(AMAdvancedSettingsActivity.this, DictionarySettingsActivity.class);
            dictIntent.setAction(Intent.ACTION_MAIN);
            dictIntent.putExtra("clientId", getResources().getString(R.string.am_dictionary_settings_client_id));
            startActivity(dictIntent);
        });

        // bindViews must come before anything that reads its fields. The other two groups look up
        // their own views, so their place in this order does not matter.
        bindAllToggles();
        bindViews();
        bindAllSettings();

        // Ad work comes last, after every view has been bound. The banner goes into the
        // banner_route container, and the full-screen ads are loaded ahead of the first counted
        // action.
        setupInterstitial();
        showBannerAd(findViewById(R.id.banner_route));
        loadInterstitials();
    }

    @Override
    public void onResume() {
        // Closes the search bar each time the screen comes to the front, including the first start
        // right after onCreate. So searchActive begins false and the search button is visible.
        super.onResume();
        hideSearch();
    }

    /**
     * Binds the remaining rows, each of which looks up its own views. It includes the two delay
     * rows, which open dialogs instead of flipping a box.
     */
    public void bindAllSettings() {
        bindAutoCorrectSetting();
        bindDelayChoice();
        bindDelaySetting();
        bindSoundSetting();
        bindSuggestSetting();
        bindVibrateSetting();
        bindNumberRowSetting();
    }

    /**
     * Same toggle pattern for remembering settings, with a default of true.
     */
    public void bindRememberSetting() {
        rememberLayout = findViewById(R.id.remember_settings_relative_layout);
        rememberBox = findViewById(R.id.remember_settings_checkbox);
        String rememberKey = getResources().getString(R.string.am_general_setting_remember_settings_boolean);
        rememberBox.setChecked(PrefsHelper.getBoolean(this, rememberKey, true));
        rememberBox.setOnCheckedChangeListener((compoundButton, isActive) -> PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_remember_settings_boolean), isActive));

        rememberLayout.setOnClickListener(view -> {
            onSettingToggled(AMAdvancedSettingsActivity.this);
            if (rememberBox.isChecked()) {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_remember_settings_boolean), false);
                rememberBox.setChecked(false);
            } else {
                PrefsHelper.putBoolean(AMAdvancedSettingsActivity.this, getResources().getString(R.string.am_general_setting_remember_settings_boolean), true);
                rememberBox.setChecked(true);
            }
        });
    }
}
