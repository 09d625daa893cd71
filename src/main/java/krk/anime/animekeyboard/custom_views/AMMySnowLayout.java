/*
 * Keeps position and speed of 18 flakes in parallel arrays; startSnow scatters them and runs an
 * endless animator whose every frame moves each flake down and redraws, and onDraw paints the
 * bitmap scaled into a square at each position. Since onDraw needs both a bitmap and a running
 * animator, stopSnow leaves the layer showing no flakes.
 */
package krk.anime.animekeyboard.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Layer of the DIY keyboard preview that lets copies of one bitmap fall from top to bottom (the
 * "falling" effect). setAlpha(int) takes the editor's 0-255 transparency value.
 */
public class AMMySnowLayout extends RelativeLayout {
    private static final int FLAKES = 18;
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float[] flakeX = new float[FLAKES], flakeY = new float[FLAKES], flakeSpeed = new float[FLAKES];
    private Bitmap bitmap;
    private ValueAnimator animator;

    public AMMySnowLayout(Context context) {
        super(context);
        // A layout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    public AMMySnowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setAlpha(int alpha) {
        // An overload beside View.setAlpha(float): 255 maps to 1.0 and 128 to about 0.5.
        setAlpha(alpha / 255f);
    }

    public void startSnow() {
        stopSnow();
        for (int i = 0; i < FLAKES; i++) {
            resetFlake(i, true);
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // The listener ignores the animated value and uses each frame as a tick, so fall speed is
        // in pixels per frame, not per second.
        animator.addUpdateListener(a -> {
            for (int i = 0; i < FLAKES; i++) {
                flakeY[i] += flakeSpeed[i];
                // A flake that passes the bottom restarts above the top edge at a new x.
                if (flakeY[i] > getHeight()) resetFlake(i, false);
            }
            invalidate();
        });
        animator.start();
    }

    public void stopSnow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    private void resetFlake(int i, boolean anywhere) {
        int size = bitmap != null ? bitmap.getHeight() : 0;
        // Math.max(1, ...) keeps nextInt legal before layout, when the size is 0; every flake then
        // starts at 0.
        flakeX[i] = random.nextInt(Math.max(1, getWidth()));
        flakeY[i] = anywhere ? random.nextInt(Math.max(1, getHeight())) : -size;
        // Between 2 and 6 pixels per frame.
        flakeSpeed[i] = 2f + random.nextFloat() * 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || animator == null) return;
        // Flake side is an eighth of the shorter view side, at least 1: a 720 by 240 view gives
        // 30-pixel flakes.
        int size = Math.max(1, Math.min(getWidth(), getHeight()) / 8);
        for (int i = 0; i < FLAKES; i++) {
            canvas.drawBitmap(bitmap, null, new android.graphics.RectF(flakeX[i], flakeY[i], flakeX[i] + size, flakeY[i] + size), paint);
        }
    }
}
