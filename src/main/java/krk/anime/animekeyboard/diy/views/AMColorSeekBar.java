/*
 * Draws a rounded bar filled with an evenly spaced gradient of the seed colours, plus a two-ring
 * thumb. Each position from 0 to maxPosition maps to a colour by blending linearly between
 * neighbouring seeds. Positions change through setColorBarPosition, whether called directly, from
 * setColor's nearest-colour search, or from touches; each path clamps the position, redraws and
 * notifies the listener. Sizes are kept in dp and converted with dp() when measuring and drawing.
 */
package krk.anime.animekeyboard.diy.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal colour bar of the theme editors: a gradient through a list of seed colours with a
 * thumb that picks one of maxPosition + 1 positions. Each change reports (position, 0, colour).
 */
public class AMColorSeekBar extends View {

    public interface ColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }

    private int[] seeds = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};
    private int maxPosition = 100;
    private int position;
    /**
     * Values in dp; dp() turns them into pixels at measure and draw time.
     */
    private float barHeight = 3f, thumbHeight = 20f, barMargin = 10f;
    private boolean initializing = true;
    private ColorChangeListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AMColorSeekBar(Context context) {
        super(context);
    }

    public AMColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    /**
     * Array entries with no value become black. A list of fewer than two colours is ignored,
     * because getColor always blends a seed with the next one.
     */
    public void setColorSeeds(int arrayRes) {
        TypedArray array = getResources().obtainTypedArray(arrayRes);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) colors[i] = array.getColor(i, Color.BLACK);
        array.recycle();
        if (colors.length > 1) seeds = colors;
        invalidate();
    }

    public void setMaxPosition(int maxPosition) {
        // Kept at least 1, since getColor and onDraw divide by maxPosition; the current position
        // is pulled down into the new range.
        this.maxPosition = Math.max(1, maxPosition);
        this.position = Math.min(this.position, this.maxPosition);
        invalidate();
    }

    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(maxPosition, position));
        invalidate();
        // Notifies even when the position did not change, so each call reaches the listener.
        notifyChange();
    }

    /** Moves the thumb to the seed position closest to the given colour. */
    public void setColor(int color) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        // Tries every position by squared RGB distance, ignoring alpha. The strict comparison
        // keeps the lowest position on ties, and the cost grows with maxPosition.
        for (int p = 0; p <= maxPosition; p++) {
            int c = getColor(p);
            double d = Math.pow(Color.red(c) - Color.red(color), 2) + Math.pow(Color.green(c) - Color.green(color), 2)
                    + Math.pow(Color.blue(c) - Color.blue(color), 2);
            if (d < bestDistance) { bestDistance = d; best = p; }
        }
        setColorBarPosition(best);
    }

    public void setBarHeight(float dp) { barHeight = dp; requestLayout(); }

    public void setThumbHeight(float dp) { thumbHeight = dp; requestLayout(); }

    public void setBarMargin(float dp) { barMargin = dp; invalidate(); }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** True until the user first touches the bar: changes made while setting it up. */
    public boolean isInitializing() {
        return initializing;
    }

    public int getColor() {
        return getColor(position);
    }

    private int getColor(int p) {
        // Example with the eight default seeds and maxPosition 100: p 50 gives f 3.5, i 3 and t
        // 0.5. That is halfway from green to cyan, rgb(0, 255, 127).
        float f = (float) p / maxPosition * (seeds.length - 1);
        // Capping i at seeds.length - 2 keeps i + 1 in range at p == maxPosition. There f equals
        // seeds.length - 1 and t becomes 1, which yields the last seed.
        int i = Math.min(seeds.length - 2, (int) f);
        float t = f - i;
        int a = seeds[i], b = seeds[i + 1];
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    private void notifyChange() {
        // The alpha position is always reported as 0; this bar has no alpha part.
        if (listener != null) listener.onColorChanged(position, 0, getColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the larger of thumb and bar, plus vertical padding; the width follows
        // the parent's spec.
        int h = (int) (dp(Math.max(thumbHeight, barHeight)) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    // Reports the starting colour once the bar is laid out, as the listeners expect one setup call.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0) notifyChange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = dp(barMargin), right = getWidth() - dp(barMargin), cy = getHeight() / 2f;
        // Nothing to draw once the margins leave no bar length.
        if (right <= left) return;
        // The gradient is rebuilt on every draw. Null positions spread the seeds evenly, matching
        // getColor's equal segments.
        barPaint.setShader(new LinearGradient(left, 0, right, 0, seeds, null, Shader.TileMode.CLAMP));
        float half = dp(barHeight) / 2f;
        canvas.drawRoundRect(new RectF(left, cy - half, right, cy + half), half, half, barPaint);
        // Thumb centre: the position's share of the bar length, measured from the left edge.
        float x = left + (right - left) * position / maxPosition;
        thumbPaint.setColor(Color.WHITE);
        // Draws a white disc, then a disc 2 dp smaller in the current colour, leaving a white
        // ring.
        canvas.drawCircle(x, cy, dp(thumbHeight) / 2f, thumbPaint);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, cy, dp(thumbHeight) / 2f - dp(2), thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = dp(barMargin), right = getWidth() - dp(barMargin);
        // Returns false when the bar has no length, so the touch is not consumed.
        if (right <= left) return false;
        initializing = false;
        // Stops a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Every touch event (down, move or up) moves the thumb, and touches beyond the ends are
        // clamped. Example: width 300 px, density 1, margin 10 gives left 10 and right 290; x 150
        // gives round(140 / 280 * 100) = 50.
        setColorBarPosition(Math.round((event.getX() - left) / (right - left) * maxPosition));
        return true;
    }
}
