/*
 * Lays out a fixed four-row key grid from parallel label and width-weight tables. Each row is
 * fitted to the view width and a quarter of the view height. Every key is drawn with the theme's
 * key drawable at the theme's key alpha, then labelled in the theme's label colours. When
 * LedEffect reports itself on for the frame, the LED gradient paints each key's outline and label
 * instead. All LED setters end in updateGradientColors, which hands the settings to LedEffect, and
 * LedEffect redraws the view.
 */
package krk.anime.animekeyboard.diy_simple.keyboard_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.background.DefaultColors;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;

/**
 * Preview of a simple DIY keyboard: four rows of keys drawn with the theme's key drawables and
 * label colours, over whatever background the parent shows, or in the LED effect (LedEffect).
 */
public class AMMainKeyboardView2 extends View {
    private static final String[][] ROWS = {{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"}, {"\u21E7", "z", "x", "c", "v", "b", "n", "m", "\u232B"},
            {"?123", ",", " ", ".", "\u21B5"}};
    /**
     * Must match ROWS entry by entry. A weight other than 1 marks the function keys and the space
     * bar.
     */
    private static final float[][] WEIGHTS = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1.5f, 1, 1, 1, 1, 1, 1, 1, 1.5f}, {1.5f, 1, 5, 1, 1.5f}};

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LedEffect led = new LedEffect(this);
    private final Rect bounds = new Rect();
    private AMKeyboardThemeResources theme;

    public AMMainKeyboardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeyboardTheme(AMKeyboardThemeResources theme) {
        this.theme = theme;
        invalidate();
    }

    public void setLedEffect(int mode, Shader.TileMode tileMode, int speed, int range, int angle, ArrayList<Integer> colors) {
        // DefaultColors.getColors turns the list into the int array that LedEffect takes.
        updateGradientColors(mode, tileMode, speed, range, angle, DefaultColors.getColors(colors));
    }

    public void updateGradient(int mode, Shader.TileMode tileMode, int speed, int range, int angle, ArrayList<Integer> colors) {
        setLedEffect(mode, tileMode, speed, range, angle, colors);
    }

    public void updateGradientColors(int mode, Shader.TileMode tileMode, int speed, int range, int angle, int[] colors) {
        led.set(mode, tileMode, speed, range, angle, colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (theme == null || getWidth() == 0) return;
        // Called once per frame before any key is drawn, so every key shares the same gradient
        // phase.
        boolean ledOn = led.update();
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        int rowHeight = getHeight() / ROWS.length;
        labelPaint.setTextSize(rowHeight * 0.4f);
        for (int r = 0; r < ROWS.length; r++) {
            float total = 0;
            for (float weight : WEIGHTS[r]) total += weight;
            // Dividing by at least 10 keeps keys the same width in every row, and a shorter row is
            // centred. Example: width 1000 px and second-row total 9 give unit 100, so the first
            // key starts at 50.
            float unit = getWidth() / Math.max(total, 10f);
            float x = (getWidth() - unit * total) / 2;
            for (int k = 0; k < ROWS[r].length; k++) {
                // Covers shift, backspace, ?123 and enter. The space bar has weight 5 but is drawn
                // with the normal key background and label colour.
                boolean functional = WEIGHTS[r][k] != 1 && !" ".equals(ROWS[r][k]);
                // Each key's rectangle is inset by the 3 dp gap on every side.
                bounds.set((int) x + gap, r * rowHeight + gap, (int) (x + unit * WEIGHTS[r][k]) - gap, (r + 1) * rowHeight - gap);
                x += unit * WEIGHTS[r][k];
                Drawable key = functional ? theme.keyBackground.noPreview : theme.keyBackground.normal;
                key.setBounds(bounds);
                // One drawable serves every key, so its bounds and alpha are set again before each
                // draw.
                key.setAlpha(theme.KeyTrans);
                key.draw(canvas);
                if (ledOn) {
                    led.drawKey(canvas, bounds, ROWS[r][k], labelPaint);
                } else {
                    labelPaint.setColor((functional ? theme.keyLabel.noPreview : theme.keyLabel.normal).getDefaultColor());
                    // Moves the baseline so the middle of the glyphs lands on the key's centre.
                    canvas.drawText(ROWS[r][k], bounds.exactCenterX(), bounds.exactCenterY() - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint);
                }
            }
        }
    }
}
