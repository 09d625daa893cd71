/*
 * Draws a row of filled dots and animates which one is highlighted, using a Handler loop that
 * advances the active index and redraws the view. The constructor's init starts the loop,
 * attaching to a window restarts it from the first dot, and detaching cancels it. onMeasure
 * records the width and a height of one dot diameter plus vertical padding, and onDraw lays the
 * row out from those values.
 */
package torneza.kbd.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {
    private Paint activePaint;
    private Paint inactivePaint;
    private int viewHeight;
    private int viewWidth;
    private float dotRadius;

    private Handler handler = new Handler();
    private int activeDot = 0;

    private int dotSpacing = 7;
    private int dotsCount = 4;

    private int direction = 1;

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    private void init(Context context) {
        dotRadius = 5;

        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.WHITE);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(0x80000000);

        startAnimation();
    }

    // Moves the active dot back and forth across the row every 300 ms.
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // With 4 dots the index runs 0,1,2,3,2,1,0,1,... because stepping past either end
            // jumps to that end's neighbour and reverses the direction.
            activeDot += direction;

            if (activeDot < 0) {
                activeDot = 1;
                direction = 1;
            } else if (activeDot > (dotsCount - 1)) {
                // With a single dot, dotsCount - 2 is negative, so the index falls back to 0
                // instead of bouncing to -1.
                if (dotsCount - 2 >= 0) {
                    activeDot = dotsCount - 2;
                    direction = -1;
                } else {
                    activeDot = 0;
                    direction = 1;
                }
            }
            invalidate();

            // The runnable reposts itself, so the loop keeps going until removeCallbacks is
            // called.
            handler.postDelayed(animationRunnable, 300);
        }
    };

    public void startAnimation() {
        // Starting at -1 makes the first run's increment land on dot 0.
        activeDot = -1;
        direction = 1;
        // Removing first keeps a single chain. init and onAttachedToWindow both call this, and two
        // posted chains would each advance the dot every 300 ms.
        handler.removeCallbacks(animationRunnable);
        handler.post(animationRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example with width 100, 4 dots, radius 5 and spacing 7: (100 - 40 - 21) / 2 = 19.5, so
        // the x positions are 19.5, 36.5, 53.5 and 70.5.
        float marginX = (viewWidth - (dotsCount * dotRadius * 2) - (dotsCount - 1) * dotSpacing) / 2;
        float posX = marginX;
        float posY = viewHeight / 2;
        for (int i = 0; i < dotsCount; i++) {
            float radius = dotRadius;
            Paint paint = inactivePaint;
            if (i == activeDot) {
                paint = activePaint;
            }
            canvas.drawCircle(posX, posY, radius, paint);
            posX = posX + dotRadius * 2 + dotSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The cast binds to dotRadius alone, so radius 5 with no padding gives 10.
        // heightMeasureSpec is ignored.
        viewHeight = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setDotsCount(int count) {
        // Nothing is redrawn or reset here. The new count applies on the next tick, which bounces
        // the index back inside if it now lies past the end.
        dotsCount = count;
    }
}
