package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;

import java.util.ArrayList;
import java.util.List;

import anime.animekeyboard.effects.TapEffectView;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;

/** Draws the keys (a tool row, letters or symbols) and sends the touched key's code to the IME. */
public class MainKeyboardView extends View {
    private static final String[][] LETTERS = {{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"}, {"z", "x", "c", "v", "b", "n", "m"}};
    private static final String[][] SYMBOLS = {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"@", "#", "$", "%", "&", "-", "+", "(", ")"}, {"*", "\"", "'", ":", ";", "!", "?"}};
    /** The tool row: settings menu, emoji, GIF search, translator, hide. */
    private static final String[] TOOL_LABELS = {"\u2630", "\u263A", "GIF", "\u6587A", "\u25BC"};
    private static final int[] TOOL_CODES = {LatinIME.CODE_SETTINGS, LatinIME.CODE_EMOJI, LatinIME.CODE_GIF_SEARCH, LatinIME.CODE_TRANSLATOR, LatinIME.CODE_HIDE};

    private final List<List<Key>> rows = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path trail = new Path();
    private Drawable keyBackground, functionalKeyBackground, spacebarBackground, keyboardBackground;
    private Key pressedKey;
    private int keyAlpha = 255;
    private TapEffectView effect;
    public boolean shifted, symbols;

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
        final String[][] chars = symbols ? SYMBOLS : LETTERS;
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
        bottom.add(new Key(",", ',', Key.TYPE_NORMAL, 1f));
        bottom.add(new Key("", ' ', Key.TYPE_SPACE, 5f));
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

    /** Key images of an SD card theme; other themes get plain colours. */
    public void applyTheme(AMKeyboardThemeAddOn addOn, boolean reload) {
        if (addOn != null && "sdcard".equals(addOn.from)) {
            final KeyThemeResources.BackgroundParams params = new KeyThemeResources.BackgroundParams(addOn.themePath);
            int textColor = Color.WHITE;
            try {
                textColor = Color.parseColor(params.card.keyTextColor);
            } catch (Exception ignored) {
            }
            applyColors(params.background, Color.rgb(0x26, 0x2B, 0x33), textColor);
            if (params.keyBackground != null) keyBackground = params.keyBackground;
            if (params.functionalKeyBackground != null) functionalKeyBackground = params.functionalKeyBackground;
            if (params.spacebarBackground != null) spacebarBackground = params.spacebarBackground;
        } else {
            applyColors(null, Color.rgb(0x26, 0x2B, 0x33), Color.WHITE);
        }
        if (reload) buildKeys();
    }

    /** Background image (or colour) with rounded keys drawn lighter than it, and the label colour. */
    public void applyColors(Drawable background, int backgroundColor, int textColor) {
        keyboardBackground = background != null ? background : new ColorDrawable(backgroundColor);
        keyBackground = keyShape(0x40FFFFFF);
        functionalKeyBackground = keyShape(0x28FFFFFF);
        spacebarBackground = keyShape(0x40FFFFFF);
        textPaint.setColor(textColor);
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
        textPaint.setTextSize(rowHeight * 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        keyboardBackground.setBounds(0, 0, getWidth(), getHeight());
        keyboardBackground.draw(canvas);
        for (List<Key> row : rows) {
            for (Key key : row) {
                if (key.code == 0) continue;
                final Drawable background = key.selectBackgroundDrawable(keyBackground, functionalKeyBackground, spacebarBackground);
                background.setBounds(key.bounds);
                background.setAlpha(keyAlpha);
                background.draw(canvas);
                canvas.drawText(key.label, key.bounds.exactCenterX(), key.bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
        trailPaint.setColor(InputView.getSwipeColor());
        canvas.drawPath(trail, trailPaint);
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
                if (pressedKey != null) {
                    pressedKey.pressed = true;
                    AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(this);
                }
                if (effect != null) effect.addTap((int) event.getX(), (int) event.getY(), false);
                break;
            case MotionEvent.ACTION_MOVE:
                trail.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trail.reset();
                if (pressedKey != null) {
                    pressedKey.pressed = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && LatinIME.lIme != null) {
                        LatinIME.lIme.onCodeInput(pressedKey.code, (int) event.getX(), (int) event.getY(), false);
                    }
                }
                pressedKey = null;
                break;
        }
        invalidate();
        return true;
    }
}
