package krk.anime.animekeyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import listener.KeyboardHeightListener;

/**
 * Bar shown over the bottom of the keyboard: dragging it up or down changes the keyboard height,
 * which is reported to the listener on every move.
 */
public class AMResizeView extends LinearLayout {
    private KeyboardHeightListener listener;
    private int currentHeight, startHeight;
    private float startY;

    public AMResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardHeightChangeListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public void setCurrentHeight(int height) {
        currentHeight = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getRawY();
            startHeight = currentHeight;
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging up makes the keyboard taller.
            currentHeight = Math.max(0, startHeight + (int) (startY - event.getRawY()));
            if (listener != null) listener.onKeyboardHeightChanged(currentHeight);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
