package krk.anime.animekeyboard.diy_simple.keyboard_view;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.view.View;

/**
 * The LED effect of a simple DIY theme, drawn by the editor's preview and by the keyboard: it paints the labels and key
 * outlines of the view with a moving gradient of the chosen colours: mode 0 off, 1 linear (tiled, turned by the
 * angle), 2 sweep, 3 radial; speed 0-100, range 0-100 the gradient length.
 */
public class LedEffect {
    private final View view;
    private final Paint ledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix ledMatrix = new Matrix();
    private final int corner;
    private int ledMode, ledSpeed, ledRange, ledAngle, width, height;
    private Shader.TileMode ledTileMode = Shader.TileMode.MIRROR;
    private int[] ledColors;

    public LedEffect(View view) {
        this.view = view;
        corner = (int) (3 * view.getResources().getDisplayMetrics().density);
        ledPaint.setTextAlign(Paint.Align.CENTER);
        ledPaint.setStrokeWidth(2 * view.getResources().getDisplayMetrics().density);
    }

    public void set(int mode, Shader.TileMode tileMode, int speed, int range, int angle, int[] colors) {
        ledMode = colors.length < 2 ? 0 : mode;
        ledTileMode = tileMode != null ? tileMode : Shader.TileMode.MIRROR;
        ledSpeed = speed;
        ledRange = range;
        ledAngle = angle;
        ledColors = colors;
        ledPaint.setShader(null);
        view.invalidate();
    }

    /** Whether the effect is on; then its gradient is moved to this moment, and the view drawn again while it moves. */
    public boolean update() {
        if (ledMode == 0 || ledColors == null) return false;
        float w = view.getWidth(), h = view.getHeight();
        float length = Math.max(w * Math.max(ledRange, 5) / 100f, 1f);
        if (ledPaint.getShader() == null || width != view.getWidth() || height != view.getHeight()) {
            width = view.getWidth();
            height = view.getHeight();
            if (ledMode == 1) ledPaint.setShader(new LinearGradient(0, 0, length, 0, ledColors, null, ledTileMode));
            else if (ledMode == 2) ledPaint.setShader(new SweepGradient(w / 2, h / 2, ledColors, null));
            else ledPaint.setShader(new RadialGradient(w / 2, h / 2, length, ledColors, null, ledTileMode));
        }
        // one full turn (or one gradient length) every 10 s at speed 10, every second at 100
        float phase = ((SystemClock.uptimeMillis() * ledSpeed) % 10000L) / 10000f;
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
        if (ledSpeed > 0) view.postInvalidateOnAnimation();
        return true;
    }

    /** The key's outline and its label (in the label paint's size and font) in the gradient. */
    public void drawKey(Canvas canvas, Rect bounds, String label, Paint labelPaint) {
        ledPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(bounds), corner, corner, ledPaint);
        ledPaint.setStyle(Paint.Style.FILL);
        ledPaint.setTextSize(labelPaint.getTextSize());
        ledPaint.setTypeface(labelPaint.getTypeface());
        canvas.drawText(label, bounds.exactCenterX(), bounds.exactCenterY() - (ledPaint.descent() + ledPaint.ascent()) / 2, ledPaint);
    }
}
