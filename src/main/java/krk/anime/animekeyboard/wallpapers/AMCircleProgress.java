/*
 * Draws a grey track, an arc from the top in proportion to progress over max, and a centred
 * percentage. setMax and setProgress store the value and invalidate, so onDraw recomputes the
 * whole ring.
 */
package krk.anime.animekeyboard.wallpapers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the download progress, with the percentage in its middle.
 */
public class AMCircleProgress extends View {
    /**
     * With max 0 or less, onDraw shows no arc and 0%.
     */
    public int max = 100;
    public int progress;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public AMCircleProgress(Context context) {
        this(context, null);
    }

    public AMCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by a full stroke width, so the stroke, which is centred on the oval's edge, is not
        // cut off.
        float inset = trackPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        // The arc starts at -90 degrees, which is 12 o'clock; progress 25 of 100 sweeps 90
        // degrees, a quarter turn clockwise.
        float sweep = max > 0 ? 360f * progress / max : 0;
        canvas.drawArc(bounds, -90, sweep, false, arcPaint);
        // Integer division rounds down, so 2 of 3 shows 66%.
        int percent = max > 0 ? progress * 100 / max : 0;
        // Shifting the baseline by half of ascent plus descent centres the text vertically in the
        // view.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
