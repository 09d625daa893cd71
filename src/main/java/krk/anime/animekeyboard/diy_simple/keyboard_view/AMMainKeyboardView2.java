package krk.anime.animekeyboard.diy_simple.keyboard_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.background.DefaultColors;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;

/**
 * Preview of a simple DIY keyboard: four rows of keys drawn with the theme's key drawables and
 * label colours, over whatever background the parent shows. The LED effect paints the labels and
 * key outlines with a moving gradient of the chosen colours: mode 0 off, 1 linear (tiled, turned
 * by the angle), 2 sweep, 3 radial; speed 0-100, range 0-100 the gradient length.
 */
public class AMMainKeyboardView2 extends View {
    private static final String[][] ROWS = {{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"}, {"\u21E7", "z", "x", "c", "v", "b", "n", "m", "\u232B"},
            {"?123", ",", " ", ".", "\u21B5"}};
    private static final float[][] WEIGHTS = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1.5f, 1, 1, 1, 1, 1, 1, 1, 1.5f}, {1.5f, 1, 5, 1, 1.5f}};

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix ledMatrix = new Matrix();
    private final Rect bounds = new Rect();
    private AMKeyboardThemeResources theme;
    private int ledMode, ledSpeed, ledRange, ledAngle;
    private Shader.TileMode ledTileMode = Shader.TileMode.MIRROR;
    private int[] ledColors;

    public AMMainKeyboardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        ledPaint.setTextAlign(Paint.Align.CENTER);
        ledPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setKeyboardTheme(AMKeyboardThemeResources theme) {
        this.theme = theme;
        invalidate();
    }

    public void setLedEffect(int mode, Shader.TileMode tileMode, int speed, int range, int angle, ArrayList<Integer> colors) {
        updateGradientColors(mode, tileMode, speed, range, angle, DefaultColors.getColors(colors));
    }

    public void updateGradient(int mode, Shader.TileMode tileMode, int speed, int range, int angle, ArrayList<Integer> colors) {
        setLedEffect(mode, tileMode, speed, range, angle, colors);
    }

    public void updateGradientColors(int mode, Shader.TileMode tileMode, int speed, int range, int angle, int[] colors) {
        ledMode = colors.length < 2 ? 0 : mode;
        ledTileMode = tileMode != null ? tileMode : Shader.TileMode.MIRROR;
        ledSpeed = speed;
        ledRange = range;
        ledAngle = angle;
        ledColors = colors;
        ledPaint.setShader(null);
        invalidate();
    }

    private void updateLedShader() {
        float w = getWidth(), h = getHeight();
        float length = Math.max(w * Math.max(ledRange, 5) / 100f, 1f);
        if (ledPaint.getShader() == null) {
            if (ledMode == 1) ledPaint.setShader(new LinearGradient(0, 0, length, 0, ledColors, null, ledTileMode));
            else if (ledMode == 2) ledPaint.setShader(new SweepGradient(w / 2, h / 2, ledColors, null));
            else ledPaint.setShader(new RadialGradient(w / 2, h / 2, length, ledColors, null, ledTileMode));
        }
        // one full turn (or one gradient length) every 10 s at speed 10, every second at 100
        float phase = (SystemClock.uptimeMillis() * ledSpeed / 10000f) % 1f;
        ledMatrix.reset();
        if (ledMode == 1) {
            ledMatrix.setTranslate(phase * length * 2, 0);
            ledMatrix.postRotate(ledAngle, w / 2, h / 2);
        } else if (ledMode == 2) {
            ledMatrix.setRotate(phase * 360, w / 2, h / 2);
        } else {
            ledMatrix.setScale(1 + phase, 1 + phase, w / 2, h / 2);
        }
        ledPaint.getShader().setLocalMatrix(ledMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ledPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (theme == null || getWidth() == 0) return;
        boolean led = ledMode != 0 && ledColors != null;
        if (led) updateLedShader();
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        int rowHeight = getHeight() / ROWS.length;
        labelPaint.setTextSize(rowHeight * 0.4f);
        ledPaint.setTextSize(rowHeight * 0.4f);
        for (int r = 0; r < ROWS.length; r++) {
            float total = 0;
            for (float weight : WEIGHTS[r]) total += weight;
            float unit = getWidth() / Math.max(total, 10f);
            float x = (getWidth() - unit * total) / 2;
            for (int k = 0; k < ROWS[r].length; k++) {
                boolean functional = WEIGHTS[r][k] != 1 && !" ".equals(ROWS[r][k]);
                bounds.set((int) x + gap, r * rowHeight + gap, (int) (x + unit * WEIGHTS[r][k]) - gap, (r + 1) * rowHeight - gap);
                x += unit * WEIGHTS[r][k];
                Drawable key = functional ? theme.keyBackground.noPreview : theme.keyBackground.normal;
                key.setBounds(bounds);
                key.setAlpha(theme.KeyTrans);
                key.draw(canvas);
                float baseline = bounds.exactCenterY() - (labelPaint.descent() + labelPaint.ascent()) / 2;
                if (led) {
                    ledPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawRoundRect(new RectF(bounds), gap, gap, ledPaint);
                    ledPaint.setStyle(Paint.Style.FILL);
                    canvas.drawText(ROWS[r][k], bounds.exactCenterX(), baseline, ledPaint);
                } else {
                    labelPaint.setColor((functional ? theme.keyLabel.noPreview : theme.keyLabel.normal).getDefaultColor());
                    canvas.drawText(ROWS[r][k], bounds.exactCenterX(), baseline, labelPaint);
                }
            }
        }
        if (led && ledSpeed > 0) postInvalidateOnAnimation();
    }
}
