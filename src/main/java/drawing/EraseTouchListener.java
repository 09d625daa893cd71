/*
 * Moves the view by the finger's raw screen motion. While two fingers are down, scales it by the
 * ratio of their current spacing to their spacing when the second finger landed. After a finger
 * lifts, the next single-finger move only resets the origin, so the view does not jump.
 */
package drawing;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and zooms it (0.5x to 8x) with two.
 */
public class EraseTouchListener implements View.OnTouchListener {
    private float lastX, lastY, startSpacing, startScale;
    private boolean skipMove;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                skipMove = false;
                // Uses raw screen coordinates because the view itself moves, which would shift
                // local coordinates under a finger that stays still.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger may be another one, so its first move only sets the origin
                skipMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startSpacing > 0) {
                        // For example, startScale 1 with spacing growing from 100 to 250 px gives
                        // 2.5; results are clamped to 0.5–8, and the startSpacing check avoids
                        // dividing by zero.
                        float scale = Math.max(0.5f, Math.min(8f, startScale * spacing(event) / startSpacing));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (!skipMove) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                // Once a single finger has moved, the following moves translate normally again.
                if (event.getPointerCount() == 1) skipMove = false;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
