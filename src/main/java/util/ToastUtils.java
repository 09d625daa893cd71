package util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

    /**
     * Shows the title and the message on two lines; an empty title shows the message alone.
     */
    public static void show(Context context, String title, String message) {
        Toast.makeText(context, TextUtils.isEmpty(title) ? message : title + "\n" + message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows (or with show false hides) the view with a circle growing from (centerX, centerY);
     * a negative duration keeps the default one.
     */
    public static void reveal(View view, Animator.AnimatorListener listener, boolean show, int centerX, int centerY, long duration) {
        float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, show ? 0 : radius, show ? radius : 0);
        if (duration >= 0) animator.setDuration(duration);
        final View target = view;
        if (show) target.setVisibility(View.VISIBLE);
        else animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.INVISIBLE);
            }
        });
        if (listener != null) animator.addListener(listener);
        animator.start();
    }
}
