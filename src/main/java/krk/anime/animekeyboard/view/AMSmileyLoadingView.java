/*
 * Draws a turning smiley. startLoading runs a ValueAnimator from 0 to 360 degrees that stores
 * angle and invalidates the view. onDraw then draws the mouth arc and two eyes, all rotated by
 * that angle. stopLoading cancels the animator, and detaching from the window calls it too.
 */
package krk.anime.animekeyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Placeholder shown while a sticker loads: a smiling mouth arc that turns around until
 * stopLoading.
 */
public class AMSmileyLoadingView extends View {
    /**
     * Its style switches to FILL for the eyes and back to STROKE on each frame, so the next frame
     * starts with a stroked mouth.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public ValueAnimator animator;
    public float angle;

    public AMSmileyLoadingView(Context context) {
        this(context, null);
    }

    public AMSmileyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
    }

    /**
     * One turn takes duration ms; a duration of 0 or less uses 1000 ms. Loops until stopLoading.
     */
    public void startLoading(int duration) {
        // Any running animator is cancelled first, so two never update angle at once.
        stopLoading();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(duration > 0 ? duration : 1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a third of the smaller side; a 90×120 view gives 30 px, with a stroke of
        // 3.75 px and eyes of radius 3.75.
        float size = Math.min(getWidth(), getHeight()) / 3f;
        if (size <= 0) return;
        paint.setStrokeWidth(size / 8f);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The square is centred, so the face stays round in a view that is not square.
        bounds.set(cx - size, cy - size, cx + size, cy + size);
        // the mouth, turning
        canvas.drawArc(bounds, 20 + angle, 140, false, paint);
        // the eyes, turning with it
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 2; i++) {
            // The eyes sit at 235 and 305 degrees plus angle, at 0.6 of the radius from the
            // centre. With angle 0 and y growing downward, that is upper left and upper right,
            // above the mouth spanning 20 to 160 degrees.
            double a = Math.toRadians(angle + 235 + i * 70);
            canvas.drawCircle(cx + (float) (Math.cos(a) * size * 0.6), cy + (float) (Math.sin(a) * size * 0.6), size / 8f, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
    }
}
