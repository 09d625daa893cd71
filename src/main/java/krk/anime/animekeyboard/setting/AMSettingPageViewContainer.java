/*
 * Hosts the keyboard's in-keyboard settings screen: a main menu view plus at most one sub-page
 * laid over it. The constructor works out a shared color palette from the enabled theme add-on,
 * the fallback theme, an SD-card theme or app defaults. showSettingPage inflates the menu, and
 * handleCommand maps negative command codes to one of three outcomes: launching an activity,
 * forwarding key codes to the IME, or inflating a sub-page. Opening a sub-page hides the menu and
 * adds the page with slide animations, and dismissPageView reverses that. clearPages drops both
 * references and every child view.
 */
package krk.anime.animekeyboard.setting;

import app.prefs.FeatureFlags;

import app.background.NetworkUtils;

import config.AppConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;

import listener.KeyboardHeightListener;
import listener.ActionHandler;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;
import krk.anime.animekeyboard.animation.AMAnimationListActivity;
import krk.anime.animekeyboard.boost.AMBatteryBoostActivity;
import krk.anime.animekeyboard.boost.AMCpuCoolActivity;
import krk.anime.animekeyboard.boost.AMRamBoostActivity;
import anime.animekeyboard.effects.AMEffectListActivity;
import krk.anime.animekeyboard.effects.new_effects.AMNewEffectsActivity;
import krk.anime.animekeyboard.falling.AMFallingListActivity;
import krk.anime.animekeyboard.fancy_fonts.AMSettingPageCoolFontView;
import krk.anime.animekeyboard.fonts.AMFontsActivity;
import krk.anime.animekeyboard.sounds.AMSoundListActivity;
import krk.anime.animekeyboard.sparkle.AMSparkleListActivity;
import krk.anime.animekeyboard.ui.setting.AMLanguageManageActivity;
import krk.anime.animekeyboard.view.AMResizeView;

import page.SettingPage;

/**
 * Implements ActionHandler, and both the menu and each sub-page are handed this container in
 * setup.
 */
public class AMSettingPageViewContainer extends FrameLayout implements ActionHandler {

    /**
     * The sub-page shown over the menu, or null when only the menu is up. handleCommand sets it,
     * and dismissPageView and clearPages clear it.
     */
    public SettingPage currentPage;
    /**
     * Built once in the constructor and passed to the menu and to every sub-page, so all pages
     * share the same colors.
     */
    public AMSettingPalettesViewParam paletteParam;
    /**
     * Main menu created by showSettingPage. Opening a sub-page only hides it, so it keeps its
     * state until dismissPageView shows it again.
     */
    public AMSettingPageView settingPageView;

    public AMSettingPageViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ResourceType")
    public AMSettingPageViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        AMKeyboardThemeAddOn enabledAddOn = MyKeyboardApplication.getKeyboardThemeFactory(context)
                .getEnabledAddOn();

        AMKeyboardThemeAddOn fallbackTheme = MyKeyboardApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();

        // A zero resource id means the theme defines no settings palette, so app resource colors
        // are used instead.
        boolean hasPalette = enabledAddOn.getSettingPaletteViewResId() != 0;

        paletteParam = new AMSettingPalettesViewParam();
        // The dark and light normal backgrounds always come from the app's own resources, whatever
        // the theme.
        paletteParam.darkNormalBackgroundColor = context.getResources().getColor(R.color.dark_normal_bg);
        paletteParam.lightNormalBackgroundColor = context.getResources().getColor(R.color.light_normal_bg);

        if (hasPalette) {
            // The add-on's attribute ids are translated through its resource mapping before the
            // lookup in its own package context, while the fallback theme is read with the local
            // styleable array as is.
            TypedArray typedArray = enabledAddOn.getPackageContext().obtainStyledAttributes(enabledAddOn.getSettingPaletteViewResId(), enabledAddOn.getResourceMapping().getRemoteStyleableArrayFromLocal(R.styleable.SettingPaletteView));
            TypedArray fallbackTypedArray = fallbackTheme.getPackageContext().obtainStyledAttributes(fallbackTheme.getSettingPaletteViewResId(), R.styleable.SettingPaletteView);
            // Both typed arrays are obtained before this branch, so they are recycled after it
            // even when the SD-card path never reads them.
            if (enabledAddOn.from.equals("sdcard")){
                // Themes loaded from the SD card carry their palette colors as strings
                AThemeSdCard card = AppConfig.sdCardTheme;
                // An empty string gives 0, which is fully transparent. A non-empty string that
                // Color.parseColor cannot read throws IllegalArgumentException out of the
                // constructor.
                paletteParam.backgroundColor = card.paletteBgColor.equals("") ?  0 : Color.parseColor(card.paletteBgColor);
                paletteParam.contentColor = card.paletteContentColor.equals("") ?  0 : Color.parseColor(card.paletteContentColor);
            }else {
                // Index 0 of the SettingPaletteView array is read for the background and index 1
                // for the content, with the fallback array passed alongside and 0 as the last
                // argument.
                paletteParam.backgroundColor = FeatureFlags.getColor(typedArray, fallbackTypedArray, 0, 0);
                paletteParam.contentColor = FeatureFlags.getColor(typedArray, fallbackTypedArray, 1, 0);
            }
            typedArray.recycle();
            fallbackTypedArray.recycle();
        } else {
            // No palette: the normal background color and black content.
            paletteParam.backgroundColor = context.getResources().getColor(R.color.normal_bg);
            paletteParam.contentColor = context.getResources().getColor(android.R.color.black);
        }

        // Disabled and pressed states use the content color at half alpha
        paletteParam.contentDisabledColor = 0x7F << 24 | ((0x00FFFFFF) & paletteParam.contentColor);
        // Both colors end up identical. For example, content 0xFF336699 is masked to 0x00336699
        // and then ORed with 0x7F000000, giving 0x7F336699.
        paletteParam.contentPressedColor = 0x7F << 24 | ((0x00FFFFFF) & paletteParam.contentColor);

    }

    /**
     * Shows the menu again with a fade-in and removes the open sub-page with a fade-out. Either
     * step is skipped if its view is null.
     */
    @Override
    public void dismissPageView() {
        if (settingPageView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.am_squeeze_left_fade_in);
            settingPageView.setAnimation(animation);
            animation.start();
            settingPageView.setVisibility(View.VISIBLE);
        }
        if (currentPage != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.am_squeeze_right_fade_out);
            currentPage.setAnimation(animation);
            animation.start();
            removeView(currentPage);
            // Clearing the field makes dispatchPageEvent a no-op and lets the next handleCommand
            // start fresh.
            currentPage = null;
        }
    }

    /**
     * Activity and IME-forwarding cases return early, so the menu stays visible. Only the page
     * cases break out to the swap block at the end.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void handleCommand(LatinIME kp, int code) {
        switch (code) {
            // Each launched activity gets "isFromKb" set to true. FLAG_ACTIVITY_NEW_TASK is set
            // because the start comes from the input method service, not from an Activity.
            case -10040:
                Intent intentF = new Intent(kp, AMFallingListActivity.class);
                intentF.putExtra("isFromKb", true);
                intentF.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentF);
                return;
            case -10041:
                Intent intentFont = new Intent(kp, AMFontsActivity.class);
                intentFont.putExtra("isFromKb", true);
                intentFont.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentFont);
                return;
            case -10042:
                Intent intentCpu = new Intent(kp, AMCpuCoolActivity.class);
                intentCpu.putExtra("isFromKb", true);
                intentCpu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentCpu);
                return;
            case -10043:
                Intent intentRam = new Intent(kp, AMRamBoostActivity.class);
                intentRam.putExtra("isFromKb", true);
                intentRam.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentRam);
                return;
            case -10044:
                Intent intentBattery = new Intent(kp, AMBatteryBoostActivity.class);
                intentBattery.putExtra("isFromKb", true);
                intentBattery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentBattery);
                return;

            case -10038:
                Intent intentA = new Intent(kp, AMAnimationListActivity.class);
                intentA.putExtra("isFromKb", true);
                intentA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentA);
                return;
            case -10036:
                Intent intentS = new Intent(kp, AMSparkleListActivity.class);
                intentS.putExtra("isFromKb", true);
                intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentS);
                return;

            // These commands are forwarded to the IME as key codes
            case -10016:
                // The keyboard is shown first, then the GIF search code is sent, and the
                // translator case follows the same order.
                kp.onCodeInput(LatinIME.CODE_SHOW_KEYBOARD, -1, -1, false);
                kp.onCodeInput(LatinIME.CODE_GIF_SEARCH, -1, -1, false);
                return;
            case -10015:
                kp.onCodeInput(LatinIME.CODE_VOICE, -1, -1, false);
                return;
            case -10014:
                kp.onCodeInput(LatinIME.CODE_SHOW_KEYBOARD, -1, -1, false);
                kp.onCodeInput(LatinIME.CODE_TRANSLATOR, -1, -1, false);
                return;

            case -10011:
                Intent intentL = new Intent(kp, AMLanguageManageActivity.class);
                intentL.putExtra("isFromKb", true);
                intentL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentL);
                return;

            case -10012:
                // Uses addFlags so CLEAR_TOP and NEW_TASK are both kept, and an existing settings
                // activity in the task is reused with anything above it cleared.
                Intent intentD = new Intent(kp, AMSettingsMainActivity.class);
                intentD.putExtra("isFromKb", true);
                intentD.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentD.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentD);
                return;
            case -10013:
                // Opens the store listing for this app's own package name.
                NetworkUtils.openPlayStore(getContext(),getContext().getPackageName());
                return;
            case -10001:
                // Page views are inflated with attachToRoot false so they get this container's
                // layout params but are only added in the swap block below.
                currentPage = (AMSettingPageThemeView) LayoutInflater.from(getContext()).inflate(R.layout.am_setting_page_theme_view, this, false);
                break;
            case -10017:
                currentPage = (AMSettingPageClipboardView) LayoutInflater.from(getContext()).inflate(R.layout.am_setting_page_clipboard_view, this, false);
                break;
            case -10002:
                currentPage = (AMSettingPageCoolFontView) LayoutInflater.from(getContext()).inflate(R.layout.am_setting_page_coolfont_view, this, false);
                break;

            case -10007:
                currentPage = (AMSettingPageSelectorView) LayoutInflater.from(getContext()).inflate(R.layout.am_setting_page_selector_view, this, false);
                // The selector page is given this container's current height, which is 0 if the
                // container has not been laid out yet.
                currentPage.setHeight(getHeight());
                break;
            case -10032:
                Intent intentEffect = new Intent(kp, AMEffectListActivity.class);
                intentEffect.putExtra("isFromKb", true);
                intentEffect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentEffect);
                return;

            case -10034:
                Intent i = new Intent(kp, AMNewEffectsActivity.class);
                i.putExtra("isFromKb", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(i);
                return;
            case -10004:
                Intent intentSound = new Intent(kp, AMSoundListActivity.class);
                intentSound.putExtra("isFromKb", true);
                intentSound.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                kp.startActivity(intentSound);
                return;
            default:
                break;
        }

        // The menu is set to GONE rather than removed, so dismissPageView can bring it back
        // without re-inflating it.
        if (settingPageView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.am_left_enter);
            settingPageView.setAnimation(animation);
            animation.start();
            settingPageView.setVisibility(View.GONE);
        }
        if (currentPage != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.am_right_enter);
            currentPage.setAnimation(animation);
            animation.start();
            addView(currentPage);
            // The palette and setup are applied after the page is attached to this container.
            currentPage.setSettingPaletteViewParam(paletteParam);
            currentPage.setup(kp, this);
        }
    }

    /**
     * Forwards a page event to the open sub-page only, and does nothing while just the menu is
     * shown.
     */
    public void dispatchPageEvent() {
        if (currentPage != null)
            currentPage.onPageEvent();
    }

    /**
     * Adds a resize view pinned to the bottom on top of whatever children exist. The listener is
     * attached before the initial height is set.
     */
    public void addKeyboardResizeView(KeyboardHeightListener listener, int initialHeight) {
        AMResizeView view = (AMResizeView) LayoutInflater.from(getContext()).inflate(R.layout.am_resize_keyboard_view, this, false);
        addView(view);
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        view.setLayoutParams(params);
        view.setOnKeyboardHeightChangeListener(listener);
        view.setCurrentHeight(initialHeight);
    }

    public void showSettingPage(LatinIME lt) {
        // Removes any earlier menu, sub-page or resize view before the new menu is added.
        removeAllViews();
        settingPageView = (AMSettingPageView) LayoutInflater.from(getContext()).inflate(R.layout.am_setting_page_view, this, false);
        addView(settingPageView);
        settingPageView.setSettingPaletteViewParam(paletteParam);
        settingPageView.setup(lt, this);
    }

    /**
     * Both references are nulled before the views are removed, so later calls see no menu and no
     * page.
     */
    public void clearPages() {
        settingPageView = null;
        currentPage = null;
        removeAllViews();
    }

}
