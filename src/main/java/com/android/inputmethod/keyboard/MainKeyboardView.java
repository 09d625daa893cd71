package com.android.inputmethod.keyboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import anime.animekeyboard.effects.AMEffectController;
import anime.animekeyboard.effects.TapEffectView;
import app.background.DefaultColors;
import app.background.PrefsHelper;
import app.prefs.EffectsParser;
import app.prefs.SettingsPrefs;
import app.prefs.TypefaceCache;
import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;
import krk.anime.animekeyboard.diy_simple.AMCustomSlot;
import krk.anime.animekeyboard.diy_simple.AMCustomThemeScheme;
import krk.anime.animekeyboard.diy_simple.CustomThemeManager;
import krk.anime.animekeyboard.diy_simple.DiySimpleThemeManager;
import krk.anime.animekeyboard.diy_simple.keyboard_view.LedEffect;
import krk.anime.animekeyboard.diy_simple.keyboard_view.ThemeResourcesFactory;

/** Draws the keys (a tool row, letters or symbols) and sends the touched key's code to the IME. */
public class MainKeyboardView extends View {
    private static final String[][] LETTERS = {{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"}, {"z", "x", "c", "v", "b", "n", "m"}};
    /** The letter rows of the French layout that the language screen offers (KeyboardLayoutSet=azerty). */
    private static final String[][] AZERTY = {{"a", "z", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"q", "s", "d", "f", "g", "h", "j", "k", "l", "m"}, {"w", "x", "c", "v", "b", "n", "'"}};
    private static final String[][] SYMBOLS = {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"@", "#", "$", "%", "&", "-", "+", "(", ")"}, {"*", "\"", "'", ":", ";", "!", "?"}};
    /** The tool row: settings menu, emoji, GIF search, translator, hide. */
    private static final String[] TOOL_LABELS = {"\u2630", "\u263A", "GIF", "\u6587A", "\u25BC"};
    private static final int[] TOOL_CODES = {LatinIME.CODE_SETTINGS, LatinIME.CODE_EMOJI, LatinIME.CODE_GIF_SEARCH, LatinIME.CODE_TRANSLATOR, LatinIME.CODE_HIDE};

    private final List<List<Key>> rows = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path trail = new Path();
    private final Rect previewBounds = new Rect();
    private Drawable keyBackground, functionalKeyBackground, spacebarBackground, keyboardBackground, keyPreview;
    /** The tool row's strip: a simple DIY theme's top bar (none: the background shows). */
    private Drawable topBar;
    private Key pressedKey;
    private int keyAlpha = 255, textColor, functionalTextColor, previewTextColor, toolTextColor;
    /** A simple DIY theme's LED effect over the keys below the tool row, as the editor's preview draws it. */
    private final LedEffect led = new LedEffect(this);
    /** The label size as a part of the row height. */
    private float labelScale = 0.4f;
    private TapEffectView effect;
    private AMEffectController newEffect;
    public boolean shifted, symbols;
    /** The current subtype's layout set (its letter rows; QWERTY for any other) and language, named on the space bar. */
    public String layout = "qwerty", language = "";
    /** When the pressed key went down; where a slide along the space bar last moved the cursor (NaN: no slide). */
    private long pressTime;
    private float spaceSwipeX = Float.NaN;
    /** The letter keys a slide that began on a letter has passed, in order (gesture typing). */
    private final StringBuilder gestureKeys = new StringBuilder();

    public MainKeyboardView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        trailPaint.setStyle(Paint.Style.STROKE);
        trailPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        applyColors(null, Color.rgb(0x26, 0x2B, 0x33), Color.WHITE);
        buildKeys();
    }

    public void setEffect(TapEffectView effect) {
        this.effect = effect;
    }

    /** Builds the rows for the current shift and symbol state. */
    public void buildKeys() {
        rows.clear();
        final List<Key> tools = new ArrayList<>();
        for (int i = 0; i < TOOL_CODES.length; i++) tools.add(new Key(TOOL_LABELS[i], TOOL_CODES[i], Key.TYPE_FUNCTIONAL, 1f));
        rows.add(tools);
        final String[][] chars = symbols ? SYMBOLS : "azerty".equals(layout) ? AZERTY : LETTERS;
        // the digit row above the letters while number_row is on (the symbols' first row is the digits already)
        if (!symbols && isOn(R.string.am_general_setting_number_row_boolean, true)) {
            final List<Key> digits = new ArrayList<>();
            for (String c : SYMBOLS[0]) digits.add(new Key(c, c.codePointAt(0), Key.TYPE_NORMAL, 1f));
            rows.add(digits);
        }
        for (int r = 0; r < chars.length; r++) {
            final List<Key> row = new ArrayList<>();
            if (r == 2) row.add(new Key(symbols ? "" : "\u21E7", symbols ? 0 : LatinIME.CODE_SHIFT, Key.TYPE_FUNCTIONAL, 1.5f));
            for (String c : chars[r]) {
                final String label = shifted ? c.toUpperCase() : c;
                row.add(new Key(label, label.codePointAt(0), Key.TYPE_NORMAL, 1f));
            }
            if (r == 2) row.add(new Key("\u232B", LatinIME.CODE_DELETE, Key.TYPE_FUNCTIONAL, 1.5f));
            rows.add(row);
        }
        final List<Key> bottom = new ArrayList<>();
        bottom.add(new Key(symbols ? "ABC" : "?123", LatinIME.CODE_SWITCH_ALPHA_SYMBOL, Key.TYPE_FUNCTIONAL, 1.5f));
        bottom.add(new Key("\uD83C\uDF10", LatinIME.CODE_LANGUAGE_SWITCH, Key.TYPE_FUNCTIONAL, 1f));
        bottom.add(new Key(",", ',', Key.TYPE_NORMAL, 1f));
        bottom.add(new Key(language, ' ', Key.TYPE_SPACE, 4f));
        bottom.add(new Key(".", '.', Key.TYPE_NORMAL, 1f));
        bottom.add(new Key("\u21B5", LatinIME.CODE_ENTER, Key.TYPE_FUNCTIONAL, 1.5f));
        rows.add(bottom);
        layoutKeys(getWidth(), getHeight());
        invalidate();
    }

    /** How opaque the keys are drawn (0 to 255) and the font of their labels. */
    public void setKeyStyle(int alpha, android.graphics.Typeface typeface) {
        keyAlpha = alpha;
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Key images, colours and key preview of an SD card theme (downloaded, or saved by the DIY editor), the applied
     * slot's scheme of a simple DIY theme with its top bar and LED; other themes get plain colours. The tool row's
     * labels take the theme's menu colour when it has one. Then the chosen font, and the main settings' text size and
     * transparency when they are switched on.
     */
    public void applyTheme(AMKeyboardThemeAddOn addOn, boolean reload) {
        int alpha = 255, trailColor = Color.TRANSPARENT;
        keyPreview = topBar = null;
        led.set(0, null, 0, 0, 0, new int[0]);
        final AMCustomThemeScheme scheme = simpleDiyScheme(addOn);
        if (addOn != null && "sdcard".equals(addOn.from)) {
            final KeyThemeResources.BackgroundParams params = new KeyThemeResources.BackgroundParams(addOn.themePath);
            applyColors(params.background, Color.rgb(0x26, 0x2B, 0x33), parseColor(params.card.keyTextColor, Color.WHITE));
            if (params.keyBackground != null) keyBackground = params.keyBackground;
            if (params.functionalKeyBackground != null) functionalKeyBackground = params.functionalKeyBackground;
            if (params.spacebarBackground != null) spacebarBackground = params.spacebarBackground;
            keyPreview = params.keyPreview != null ? params.keyPreview : shape(0xFF262B33);
            previewTextColor = parseColor(params.card.keyPreviewTextColor, textColor);
            trailColor = parseColor(params.card.gestureTrailColor, trailColor);
            // the DIY editor's MENU COLOR, which its preview puts on the top bar's icons once chosen
            if (params.card.isMenuColorApply) toolTextColor = parseColor(params.card.topMenuColor, textColor);
        } else if (scheme != null) {
            final AMKeyboardThemeResources theme = ThemeResourcesFactory.create(getContext(), scheme);
            applyColors(theme.keyboardBackground, scheme.background.baseColor, theme.keyLabel.normal.getDefaultColor());
            functionalTextColor = theme.keyLabel.noPreview.getDefaultColor();
            keyBackground = theme.keyBackground.normal;
            functionalKeyBackground = theme.keyBackground.noPreview;
            spacebarBackground = theme.keyBackground.space;
            trailColor = theme.swipeTrailColor;
            alpha = theme.KeyTrans;
            topBar = theme.topbar.background;
            topBar.setAlpha(theme.TopTrans);
            toolTextColor = theme.topbar.topbarFunctionsColor;
            led.set(theme.led_type, theme.led_mode, theme.led_speed, theme.led_color_range, theme.led_angle, DefaultColors.getColors(theme.al_rgb_colors));
        } else {
            applyColors(null, Color.rgb(0x26, 0x2B, 0x33), Color.WHITE);
        }
        // the theme's finger trail, unless the user picked its colour in the advanced settings
        if (!PrefsHelper.getBoolean(getContext(), "isSwipeColorExternal", false)) InputView.updateSwipeColor(trailColor);
        final Resources res = getResources();
        final int size = PrefsHelper.getInt(getContext(), res.getString(R.string.am_seekbar_fontsize_value), -1);
        // the size bar's 0..100 runs the label from a fifth to three fifths of the row height (its middle: the default look)
        labelScale = isOn(R.string.am_seekbar_fontsize_pref, res.getBoolean(R.bool.am_seekbar_fontsize_pref_default_value)) && size >= 0 ? 0.2f + size / 250f : 0.4f;
        // the transparency bar stores 0..1; fully transparent keys at 1
        if (isOn(R.string.am_seekbar_transprancy_pref, res.getBoolean(R.bool.am_seekbar_transprancy_pref_default_value))) {
            alpha = Math.round(255 * (1 - PrefsHelper.getFloat(getContext(), res.getString(R.string.am_seekbar_transprancy_value), 0.3f)));
        }
        Typeface typeface = Typeface.DEFAULT;
        try {
            typeface = TypefaceCache.getKeyboardTypeface(getContext(), Typeface.DEFAULT);
        } catch (RuntimeException ignored) { // the chosen font file is gone
        }
        setKeyStyle(alpha, typeface);
        layoutKeys(getWidth(), getHeight());
        loadNewEffect(addOn);
        if (reload) buildKeys();
    }

    /**
     * The theme's new (Lottie) effect, played over each pressed key while it is on: a name in the effects folder (the
     * effect lists), or a file of the theme (its JSON); of the file's effects the last, as the DIY editor's preview plays.
     */
    private void loadNewEffect(AMKeyboardThemeAddOn addOn) {
        newEffect = null;
        if (addOn == null) return;
        final String themeId = addOn.getId().toString();
        final String name = SettingsPrefs.isNewEffectOn(getContext(), themeId) ? SettingsPrefs.getClickNewEffectId(getContext(), themeId) : "";
        if (TextUtils.isEmpty(name)) return;
        final List<AMEffectController> effects = new ArrayList<>();
        for (File json : new File[]{new File(AppConfig.getEffectsPath(), name.endsWith(".json") ? name : name + ".json"),
                new File(addOn.themePath, name), new File(name)}) {
            if (!json.isFile()) continue;
            try {
                EffectsParser.parseEffects(effects, FileUtils.readFileToString(json, "UTF-8"));
            } catch (IOException ignored) {
            }
            break;
        }
        if (!effects.isEmpty()) newEffect = effects.get(effects.size() - 1);
    }

    /**
     * The scheme of the applied simple DIY slot: the live one of DiySimpleThemeManager while that slot is the one
     * selected (its editor's preview reloads the keyboard), else the scheme saved with the slot.
     */
    private static AMCustomThemeScheme simpleDiyScheme(AMKeyboardThemeAddOn addOn) {
        if (addOn == null || !"simple_diy".equals(addOn.from) || addOn.itd == null) return null;
        final AMCustomSlot slot = CustomThemeManager.getInstance().getSlot(addOn.itd.id);
        if (slot == null) return null;
        return slot == CustomThemeManager.getInstance().getSelectedSlot() ? DiySimpleThemeManager.getInstance().getThemeScheme() : slot.cts;
    }

    private static int parseColor(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }

    /** Background image (or colour) with rounded keys drawn lighter than it, and the label colour. */
    public void applyColors(Drawable background, int backgroundColor, int textColor) {
        if (keyboardBackground != null) keyboardBackground.setCallback(null);
        keyboardBackground = background != null ? background : new ColorDrawable(backgroundColor);
        keyboardBackground.setCallback(this); // a GIF background animates
        keyBackground = keyShape(0x40FFFFFF);
        functionalKeyBackground = keyShape(0x28FFFFFF);
        spacebarBackground = keyShape(0x40FFFFFF);
        this.textColor = functionalTextColor = toolTextColor = textColor;
        invalidate();
    }

    private Drawable keyShape(int color) {
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(0x80FFFFFF));
        states.addState(new int[0], shape(color));
        return states;
    }

    private Drawable shape(int color) {
        final GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        return d;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == keyboardBackground || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutKeys(w, h);
    }

    private void layoutKeys(int w, int h) {
        if (w == 0 || rows.isEmpty()) return;
        final int rowHeight = h / rows.size();
        final int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int r = 0; r < rows.size(); r++) {
            float total = 0;
            for (Key key : rows.get(r)) total += key.widthWeight;
            final float unit = w / Math.max(total, 10f);
            float x = (w - unit * total) / 2;
            for (Key key : rows.get(r)) {
                key.bounds.set((int) x + gap, r * rowHeight + gap, (int) (x + unit * key.widthWeight) - gap, (r + 1) * rowHeight - gap);
                x += unit * key.widthWeight;
            }
        }
        textPaint.setTextSize(rowHeight * labelScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        keyboardBackground.setBounds(0, 0, getWidth(), getHeight());
        keyboardBackground.draw(canvas);
        if (topBar != null) {
            topBar.setBounds(0, 0, getWidth(), getHeight() / rows.size());
            topBar.draw(canvas);
        }
        final boolean ledOn = led.update();
        for (List<Key> row : rows) {
            final boolean tools = row == rows.get(0); // the top bar's keys
            for (Key key : row) {
                if (key.code == 0) continue;
                final Drawable background = key.selectBackgroundDrawable(keyBackground, functionalKeyBackground, spacebarBackground);
                background.setBounds(key.bounds);
                background.setAlpha(keyAlpha);
                background.draw(canvas);
                textPaint.setColor(tools ? toolTextColor : key.type == Key.TYPE_FUNCTIONAL ? functionalTextColor : textColor);
                if (ledOn && !tools) led.drawKey(canvas, key.bounds, key.label, textPaint);
                else drawLabel(canvas, key.label, key.bounds);
            }
        }
        // the theme's key preview while the setting grid's Key Popup is on: the pressed letter in the popup colour, one
        // row above the key, once held for the key delay
        if (keyPreview != null && isOn(R.string.settings_key_popup_on, true) && pressedKey != null && pressedKey.type == Key.TYPE_NORMAL && SystemClock.uptimeMillis() - pressTime >= keyPreviewDelay()) {
            previewBounds.set(pressedKey.bounds);
            previewBounds.offset(0, -Math.min(previewBounds.height(), previewBounds.top));
            keyPreview.setBounds(previewBounds);
            keyPreview.draw(canvas);
            textPaint.setColor(previewTextColor);
            drawLabel(canvas, pressedKey.label, previewBounds);
        }
        trailPaint.setColor(InputView.getSwipeColor());
        // the advanced settings' swipe controls (the trail's colour is chosen under them): off draws no trail
        if (isOn(R.string.am_swipe_control_setting_boolean, true)) canvas.drawPath(trail, trailPaint);
    }

    /** The label centred in the bounds, in the text paint as it is set. */
    private void drawLabel(Canvas canvas, String label, Rect bounds) {
        canvas.drawText(label, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    private Key keyAt(float x, float y) {
        for (List<Key> row : rows) {
            for (Key key : row) {
                if (key.code != 0 && key.bounds.contains((int) x, (int) y)) return key;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = keyAt(event.getX(), event.getY());
                trail.reset();
                trail.moveTo(event.getX(), event.getY());
                spaceSwipeX = pressedKey != null && pressedKey.type == Key.TYPE_SPACE && isOn(R.string.am_general_setting_space_swipe_boolean, getResources().getBoolean(R.bool.am_general_setting_space_swipe_boolean_default)) ? event.getX() : Float.NaN;
                gestureKeys.setLength(0);
                if (isLetter(pressedKey)) gestureKeys.append(pressedKey.label);
                if (pressedKey != null) {
                    pressedKey.pressed = true;
                    pressTime = SystemClock.uptimeMillis();
                    postInvalidateDelayed(keyPreviewDelay());
                    AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(this);
                    if (newEffect != null) playNewEffect(pressedKey);
                }
                if (effect != null) effect.addTap((int) event.getX(), (int) event.getY(), false);
                break;
            case MotionEvent.ACTION_MOVE:
                trail.lineTo(event.getX(), event.getY());
                if (!Float.isNaN(spaceSwipeX)) moveCursorAlongSpace(event.getX());
                final Key passed = keyAt(event.getX(), event.getY());
                if (gestureKeys.length() > 0 && isLetter(passed) && gestureKeys.charAt(gestureKeys.length() - 1) != passed.label.charAt(0)) gestureKeys.append(passed.label);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trail.reset();
                if (pressedKey != null) {
                    pressedKey.pressed = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && LatinIME.lIme != null) {
                        final Key over = keyAt(event.getX(), event.getY());
                        if (pressedKey.code == LatinIME.CODE_SHIFT && isLetter(over) && isOn(R.string.am_general_setting_shift_gesture_boolean, true)) {
                            // the shift gesture: sliding from shift to a letter types that letter capitalised
                            LatinIME.lIme.onCodeInput(over.label.toUpperCase().codePointAt(0), (int) event.getX(), (int) event.getY(), false);
                        } else if (!isGesture(event) || !LatinIME.lIme.onGestureInput(gestureKeys.toString())) {
                            LatinIME.lIme.onCodeInput(pressedKey.code, (int) event.getX(), (int) event.getY(), false);
                        }
                    }
                }
                pressedKey = null;
                break;
        }
        invalidate();
        return true;
    }

    /** am_general_delay of the advanced settings: how long a press is held before its popup shows ("0": no delay). */
    private long keyPreviewDelay() {
        final Resources res = getResources();
        return Long.parseLong(PrefsHelper.getString(getContext(), res.getString(R.string.am_general_setting_delay_integer),
                Integer.toString(res.getInteger(R.integer.am_general_setting_delay_integer_default))));
    }

    private static boolean isLetter(Key key) {
        return key != null && key.type == Key.TYPE_NORMAL && Character.isLetter(key.code);
    }

    private boolean isOn(int keyId, boolean defaultValue) {
        return PrefsHelper.getBoolean(getContext(), getResources().getString(keyId), defaultValue);
    }

    /**
     * Gesture typing (am_general_gesture_typing): a slide that began on a letter and passed another one, held for the
     * gesture delay (am_general_gesture_delay, the advanced settings' bar in ms; unset, the 300 ms the bar opens at).
     * A quicker slide is a tap of its first key.
     */
    private boolean isGesture(MotionEvent event) {
        final int delay = PrefsHelper.getInt(getContext(), getResources().getString(R.string.am_general_setting_gesture_delay_integer), -1);
        return gestureKeys.length() > 1 && isOn(R.string.am_general_setting_gesture_typing_boolean, true)
                && event.getEventTime() - pressTime >= (delay == -1 ? 300 : delay);
    }

    /** Sliding along the space bar moves the cursor one character for each key width slid; the space is then not typed. */
    private void moveCursorAlongSpace(float x) {
        final float step = getWidth() / 10f;
        final int steps = (int) ((x - spaceSwipeX) / step);
        if (steps == 0 || LatinIME.lIme == null) return;
        spaceSwipeX += steps * step;
        for (int i = 0; i < Math.abs(steps); i++) {
            LatinIME.lIme.sendDownUpKeyEvents(steps < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        if (pressedKey != null) pressedKey.pressed = false;
        pressedKey = null;
    }

    /**
     * Plays the new effect once over the key, as the DIY editor's preview does: its size is the effect's own divided by
     * 3 (in dp), centred on the key and lifted by a bit more than half its height; the view goes when it ends.
     */
    private void playNewEffect(Key key) {
        final FrameLayout layer = KeyboardSwitcher.effectContainer;
        if (layer == null) return;
        final float density = getResources().getDisplayMetrics().density;
        final int animWidth = (int) (newEffect.getAnimWidth() / 3 * density), animHeight = (int) (newEffect.getAnimHeight() / 3 * density);
        final LottieAnimationView view = new LottieAnimationView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layer.addView(view, ViewLayoutUtils.newLayoutParam(layer, 0, 0));
        ViewLayoutUtils.placeAnimViewAt(view, key.bounds.left - (animWidth / 2 - key.bounds.width() / 2),
                key.bounds.top - (int) (animHeight / 1.9d), animWidth, animHeight, layer.getWidth(), layer.getHeight());
        view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layer.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                layer.removeView(view);
            }
        });
        view.setAnimationFromJson(newEffect.getAnimationJson(), null);
        view.playAnimation();
    }
}
