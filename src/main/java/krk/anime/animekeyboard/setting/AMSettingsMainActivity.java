/*
 * Runs the keyboard's main settings screen. onCreate binds the rows, loads each stored option into
 * its checkbox or seek bar, and sets listeners that write changes back through PrefsHelper.
 * Interstitial and banner ads are picked by string values in the default SharedPreferences, and a
 * shared counter decides which row taps also show an interstitial. The search field can only take
 * focus after showSearchInput and loses it again in hideSearchInput, which runs on every resume.
 * Back navigation returns to KeyboardMainActivity when the screen was opened with the "isFromKb"
 * extra.
 */
package krk.anime.animekeyboard.setting;

import app.prefs.ListUtils;
import common.Logger;
import app.prefs.CacheUtil;

import app.background.PrefsHelper;

import ads.AdCounter;
import consent.ConsentChecker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.about.AMAboutUsActivity;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import krk.anime.animekeyboard.ui.setting.AMLanguageManageActivity;

public class AMSettingsMainActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "SettingsMainActivity";
    /**
     * Filled from the "isFromKb" intent extra in onCreate and read only by onBackPressed to choose
     * where back leads.
     */
    public boolean fromKeyboard = false;

    /**
     * Default shared preferences that hold the ad settings; the one editor below is reused for
     * every ad rotation flag this screen writes.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public AdManager adManager;
    public AdCounter adCounter;

    public ImageView searchButton;
    public ImageView backButton;
    public EditText inputField;
    /**
     * Set by showSearchInput and cleared by hideSearchInput, so repeated taps on the search button
     * do not rerun the expand steps.
     */
    public boolean inputActive = false;

    /**
     * Each row layout acts as a larger tap target that flips the checkbox inside it and also
     * counts toward the ad counter.
     */
    public RelativeLayout toggleLayout, opacityLayout, fontSizeLayout, advancedLayout;
    public CheckBox toggleCheckBox, opacityCheckBox, fontSizeCheckBox;
    public RelativeLayout checkBoxLayout;
    public CheckBox checkBoxAutoStart;
    public SeekBar opacitySeekBar, fontSizeSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed orientation request is ignored and the screen still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        setContentView(R.layout.am_settings_activity);
        try {
            // A missing extra gives false, and so does any exception, so the default is to simply
            // finish on back.
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        
        adManager = new AdManager(getApplicationContext());
        adCounter = new AdCounter(getApplicationContext());

        // All views are found after setContentView, and the setup calls below need them, so this
        // order must stay.
        advancedLayout = findViewById(R.id.am_advanced_layout);
        inputField = findViewById(R.id.am_search_input);
        searchButton = findViewById(R.id.search_button);
        backButton = findViewById(R.id.back_button);

        searchButton.setVisibility(View.VISIBLE);
        advancedLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findViewById(R.id.am_language_manage).setOnClickListener(this);
        findViewById(R.id.am_rate_us).setOnClickListener(this);
        findViewById(R.id.am_about_us).setOnClickListener(this);
        findViewById(R.id.am_dict_manage).setOnClickListener(this);
        findViewById(R.id.am_clear_cash).setOnClickListener(this);

        // Each setup method finds its own views, reads its stored value and only then attaches
        // listeners, so the initial setChecked calls do not write to preferences.
        setupToggleLayout();
        setupFontSizeControls();
        setupOpacityControls();
        setupCheckBoxLayout();
        // The consent callback may call hideSearchInput, which uses inputField and searchButton,
        // so those must be assigned before this call.
        checkPrivacyConsent();
        showBannerAd(findViewById(R.id.ad_container));
        // Preloads the interstitial for the configured network so later showFullAd calls have an
        // ad ready.
        loadFullAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses the search field and resets inputActive each time the screen comes back to the
        // foreground.
        hideSearchInput();
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing KeyboardMainActivity to the front and closes
        // anything above it in the task, instead of stacking a new copy.
        if (fromKeyboard) {
            Intent intent = new Intent(this, KeyboardMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            if (prefs.getBoolean("ShowOnBackPressFull", false)) {
                showFullAd();
            }
        } else if (prefs.getBoolean("ShowOnBackPressFull", false)) {
            showFullAd();
        }
        // Both branches end here, so the settings screen always closes on back whether or not an
        // ad was shown.
        finish();
    }

    public void onClick(View v) {
        // Stays null for actions handled in place, such as search, rate and clear cache; only a
        // non-null intent is started after the switch.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.search_button:
                // Search, language management and the dictionary all do nothing unless
                // ListUtils.checkInputMethodEnabled returns true.
                if (ListUtils.checkInputMethodEnabled(this)) {
                    showSearchInput();
                }
                break;

            case R.id.back_button:
                onBackPressed();
                break;

            case R.id.am_language_manage:
                if (ListUtils.checkInputMethodEnabled(this)) {
                    intent = new Intent(this, AMLanguageManageActivity.class).putExtra("isFromKb", false);
                }
                break;

            case R.id.am_rate_us:
                openStoreListing(this);
                break;

            case R.id.am_advanced_layout:
                intent = new Intent(this, AMAdvancedSettingsActivity.class);
                break;

            case R.id.am_about_us:
                intent = new Intent(this, AMAboutUsActivity.class);
                break;

            // Opens the system user dictionary screen rather than an activity of this app.
            case R.id.am_dict_manage:
                if (ListUtils.checkInputMethodEnabled(this)) {
                    intent = new Intent();
                    intent.setAction(Settings.ACTION_USER_DICTIONARY_SETTINGS);
                }
                break;

            case R.id.am_clear_cash:
                try {
                    // The size is read before clearing so the toast can report how much was freed;
                    // if either step throws, the message falls back to "0 Kb".
                    String cacheSize = CacheUtil.getCacheSize(this);
                    CacheUtil.clearCache(this);
                    Toast.makeText(this, cacheSize + getString(R.string.am_clear_can_feedback), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, "0 Kb" + getString(R.string.am_clear_can_feedback), Toast.LENGTH_SHORT).show();
                }
                // Clearing the cache counts toward the interstitial counter like the option rows
                // do.
                showAdEveryN();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void showSearchInput() {
        // Checked again here because the method may be reached from other paths than the search
        // button.
        if (ListUtils.checkInputMethodEnabled(this)) {
            if (!inputActive) {
                searchButton.setVisibility(View.GONE);
                // Clears text left from an earlier search before the field is shown again.
                inputField.setText(null);
                // The field is only made focusable now; hideSearchInput turns this off so the
                // collapsed field cannot take focus on a touch.
                inputField.setFocusable(true);
                inputField.setFocusableInTouchMode(true);
                inputField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // After requestFocus the focused view is normally the input field; if nothing has
                // focus or the service is missing, the keyboard is simply not asked to show.
                View view = this.getCurrentFocus();
                if (view != null && imm != null) {
                    imm.showSoftInput(view, 0);
                }
                inputActive = true;
            }
        }
    }

    private void hideSearchInput() {
        // Focus is removed before looking up the window focus so the field gives up the keyboard;
        // the token of whatever view still has focus is enough to hide it.
        inputField.setFocusable(false);
        inputField.setFocusableInTouchMode(false);
        inputField.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null && imm != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with a forced request.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        inputActive = false;
        searchButton.setVisibility(View.VISIBLE);
    }

    // Shows a full-screen ad whenever the counter hits a multiple of its interval.
    private void showAdEveryN() {
        // The count is tested before it is incremented, so with interval 3 and a starting count of
        // 0 the 1st, 4th and 7th calls show an ad.
        if (adCounter.getCount() % adCounter.getInterval() == 0) {
            showFullAd();
        }
        adCounter.increment();
    }

    private void loadFullAd() {
        // Recognised values are "admob", "adx" and "ad-adx"; "none" or any other value preloads
        // nothing, and showFullAd then shows nothing either.
        String fullAdType = prefs.getString("SettingFull", "none");
        if (fullAdType.equals("admob")) {
            adManager.loadAdmobInterstitial(this, this);
        } else if (fullAdType.equals("adx")) {
            adManager.loadAdxInterstitial(this, this);
        } else if (fullAdType.equals("ad-adx")) {
            // Both networks are loaded in the alternating mode because showFullAd may pick either
            // one on the next call.
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadAdxInterstitial(this, this);
        }
    }

    // In "ad-adx" mode the two networks take turns.
    private void showFullAd() {
        // Read on every call, so a changed setting takes effect without recreating the screen.
        String fullAdType = prefs.getString("SettingFull", "none");
        if (fullAdType.equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (fullAdType.equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (fullAdType.equals("ad-adx")) {
            // The flag defaults to true, so the first show uses "admob" and stores false, the next
            // uses "adx" and stores true again, and so on.
            if (prefs.getBoolean("SettingFullAds", true)) {
                prefsEditor.putBoolean("SettingFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("SettingFullAds", true);
                adManager.showAdxInterstitial();
            }
            // Saving the flag keeps the alternation going across screen launches, not only within
            // this instance.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    private void showBannerAd(RelativeLayout adContainer) {
        // Uses the same value scheme as the interstitials, with its own rotation flag
        // "SettingBannerAds".
        String bannerAdType = prefs.getString("SettingBanner", "none");
        if (bannerAdType.equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), this, adContainer, true);
        } else if (bannerAdType.equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), this, adContainer, true);
        } else if (bannerAdType.equals("ad-adx")) {
            // The banner alternates once per onCreate, so opening the screen twice shows each
            // network once.
            if (prefs.getBoolean("SettingBannerAds", true)) {
                prefsEditor.putBoolean("SettingBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), this, adContainer, true);
            } else {
                prefsEditor.putBoolean("SettingBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), this, adContainer, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    public void setupToggleLayout() {
        toggleLayout = findViewById(R.id.am_toggle_layout);
        toggleCheckBox = findViewById(R.id.am_toggle_checkbox);
        // The keyboard-show option defaults to on when nothing is stored yet.
        if (PrefsHelper.getBoolean(this, getResources().getString(R.string.am_settind_keyboard_show_pref), true)) {
            toggleCheckBox.setChecked(true);
        } else {
            toggleCheckBox.setChecked(false);
        }
        // Fires on every change, including setChecked from the row click below, so a row tap
        // writes the same value twice.
        toggleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_settind_keyboard_show_pref), isChecked);
            }
        });
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ad counter advances before the toggle, so every row tap counts whatever its
                // outcome.
                AMSettingsMainActivity.this.showAdEveryN();
                if (AMSettingsMainActivity.this.toggleCheckBox.isChecked()) {
                    PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_settind_keyboard_show_pref), false);
                    AMSettingsMainActivity.this.toggleCheckBox.setChecked(false);
                } else {
                    PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_settind_keyboard_show_pref), true);
                    AMSettingsMainActivity.this.toggleCheckBox.setChecked(true);
                }
            }
        });
    }

    public void setupFontSizeControls() {
        fontSizeLayout = findViewById(R.id.am_font_size_layout);
        fontSizeSeekBar = findViewById(R.id.fontSize_seekBar);
        fontSizeCheckBox = findViewById(R.id.am_font_size_checkbox);

        // The stored default of -1 is clamped by SeekBar to its minimum, so an unset font size
        // shows the bar at the left end.
        fontSizeSeekBar.setProgress(PrefsHelper.getInt(this, getResources().getString(R.string.am_seekbar_fontsize_value), -1));
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The value is written only when the user lets go of the thumb, giving one write per
            // drag instead of one per step.
            public void onStopTrackingTouch(SeekBar seekBar) {
                PrefsHelper.putInt(AMSettingsMainActivity.this, getResources().getString(R.string.am_seekbar_fontsize_value), fontSizeSeekBar.getProgress());
            }
        });
        // A disabled seek bar is drawn at 0.3 alpha so it reads as greyed out while the font size
        // option is off.
        if (PrefsHelper.getBoolean(this, getResources().getString(R.string.am_seekbar_fontsize_pref), getResources().getBoolean(R.bool.am_seekbar_fontsize_pref_default_value))) {
            fontSizeCheckBox.setChecked(true);
            fontSizeSeekBar.setAlpha(1.0f);
            fontSizeSeekBar.setEnabled(true);
        } else {
            fontSizeCheckBox.setChecked(false);
            fontSizeSeekBar.setAlpha(0.3f);
            fontSizeSeekBar.setEnabled(false);
        }

        // Ticking the checkbox itself only stores the flag; the seek bar's alpha and enabled state
        // change through the row click below or on the next onCreate.
        fontSizeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_seekbar_fontsize_pref), isChecked);
            }
        });
        fontSizeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AMSettingsMainActivity.this.showAdEveryN();
                if (AMSettingsMainActivity.this.fontSizeCheckBox.isChecked()) {
                    PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_seekbar_fontsize_pref), false);
                    AMSettingsMainActivity.this.fontSizeCheckBox.setChecked(false);
                    fontSizeSeekBar.setAlpha(0.3f);
                    fontSizeSeekBar.setEnabled(false);
                    // The early return keeps the enable block below from running after the disable
                    // block.
                    return;
                }
                PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_seekbar_fontsize_pref), true);
                AMSettingsMainActivity.this.fontSizeCheckBox.setChecked(true);
                fontSizeSeekBar.setAlpha(1.0f);
                fontSizeSeekBar.setEnabled(true);
            }
        });
    }

    public void setupOpacityControls() {
        opacityLayout = findViewById(R.id.am_transparencay_layout);
        opacitySeekBar = findViewById(R.id.transparencay_seekBar);
        opacityCheckBox = findViewById(R.id.am_transparencay_checkbox);

        // The opacity is stored as a float from 0 to 1 and shown as a percent; the default 0.3
        // gives progress 30, and the int cast truncates, so 0.299 becomes 29.
        opacitySeekBar.setProgress((int) (PrefsHelper.getFloat(this, getResources().getString(R.string.am_seekbar_transprancy_value), 0.3f) * 100.0f));
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts back from percent, so progress 45 is stored as 0.45.
                PrefsHelper.putFloat(AMSettingsMainActivity.this, getResources().getString(R.string.am_seekbar_transprancy_value), ((float) seekBar.getProgress()) / 100.0f);
            }
        });

        // Same dimmed-or-active pattern as the font size bar, keyed by the opacity flag and its
        // resource default.
        if (PrefsHelper.getBoolean(this, getResources().getString(R.string.am_seekbar_transprancy_pref), getResources().getBoolean(R.bool.am_seekbar_transprancy_pref_default_value))) {
            opacityCheckBox.setChecked(true);
            opacitySeekBar.setAlpha(1.0f);
            opacitySeekBar.setEnabled(true);
        } else {
            opacityCheckBox.setChecked(false);
            opacitySeekBar.setAlpha(0.3f);
            opacitySeekBar.setEnabled(false);
        }

        // As with font size, this listener only saves the flag and does not update the seek bar's
        // look.
        opacityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_seekbar_transprancy_pref), isChecked);
            }
        });
        opacityLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AMSettingsMainActivity.this.showAdEveryN();
                if (AMSettingsMainActivity.this.opacityCheckBox.isChecked()) {
                    PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_seekbar_transprancy_pref), false);
                    AMSettingsMainActivity.this.opacityCheckBox.setChecked(false);
                    opacitySeekBar.setAlpha(0.3f);
                    opacitySeekBar.setEnabled(false);
                    // Returns so only the disable branch runs when the option was on.
                    return;
                }
                PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_seekbar_transprancy_pref), true);
                AMSettingsMainActivity.this.opacityCheckBox.setChecked(true);
                opacitySeekBar.setAlpha(1.0f);
                opacitySeekBar.setEnabled(true);
            }
        });
    }

    public void setupCheckBoxLayout() {
        checkBoxLayout = findViewById(R.id.am_check_box_layout);
        checkBoxAutoStart = findViewById(R.id.am_check_box);

        // The auto-start option uses its boolean resource as the default when no value is stored.
        checkBoxAutoStart.setChecked(PrefsHelper.getBoolean(this, getResources().getString(R.string.am_check_box_startin_pref), getResources().getBoolean(R.bool.am_check_box_startin_pref_default_value)));
        checkBoxAutoStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_check_box_startin_pref), isChecked);
            }
        });
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Counts toward the interstitial counter before flipping the checkbox, as the
                // other rows do.
                AMSettingsMainActivity.this.showAdEveryN();
                if (AMSettingsMainActivity.this.checkBoxAutoStart.isChecked()) {
                    PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_check_box_startin_pref), false);
                    AMSettingsMainActivity.this.checkBoxAutoStart.setChecked(false);
                } else {
                    PrefsHelper.putBoolean(AMSettingsMainActivity.this, getResources().getString(R.string.am_check_box_startin_pref), true);
                    AMSettingsMainActivity.this.checkBoxAutoStart.setChecked(true);
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    public final void openStoreListing(Context context) {
        try {
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // FLAG_ACTIVITY_NEW_TASK lets the start work even when the given context is not an
            // Activity.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e) {
            Logger.logError("SettingsMainActivity", "Could not launch Store search!", e);
        }
    }

    private void checkPrivacyConsent() {
        ConsentChecker checker = new ConsentChecker(this);
        // The result arrives through the callback rather than as a return value, so any reaction
        // to the consent outcome has to happen inside onResult.
        checker.check(new ConsentChecker.ConsentCallback() {
            @Override
            public void onResult(boolean allow, int requestType) {
                // When the soft keyboard goes down, the search field is collapsed.
                if (!allow) {
                    hideSearchInput();
                }
            }
        });
    }
}
