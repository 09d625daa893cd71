package consent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches whether the soft keyboard over the activity is up. The settings screens use it to
 * collapse their search (test) field once the keyboard goes down: the callback gets
 * (true, keyboard height) when the keyboard comes up and (false, 0) when it goes down.
 */
public class ConsentChecker {
    public interface ConsentCallback {
        void onResult(boolean shown, int keyboardHeight);
    }

    private final Activity activity;

    public ConsentChecker(Activity activity) {
        this.activity = activity;
    }

    public void check(final ConsentCallback callback) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                boolean nowShown = keyboardHeight > screenHeight / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    callback.onResult(shown, shown ? keyboardHeight : 0);
                }
            }
        });
    }
}
