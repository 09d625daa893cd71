package krk.anime.animekeyboard.ui.themes.online_themes;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A button frame that pulses (fades its content in and out) while its shimmer runs, to draw the
 * eye to it.
 */
public class AMShimmerLayout extends FrameLayout {
    public ObjectAnimator shimmer;

    public AMShimmerLayout(Context context) {
        super(context);
    }

    public AMShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShimmerAnimation() {
        if (shimmer == null) {
            shimmer = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.6f);
            shimmer.setDuration(800);
            shimmer.setRepeatMode(ValueAnimator.REVERSE);
            shimmer.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!shimmer.isStarted()) {
            shimmer.start();
        }
    }

    public void stopShimmerAnimation() {
        if (shimmer != null) {
            shimmer.cancel();
        }
        setAlpha(1f);
    }
}
