/*
 * A text view that animates a number and displays each frame formatted with an optional
 * DecimalFormat, prefix and suffix, in a font loaded from assets. Callers set the format and
 * suffix first, then call animateValues. Each new animation cancels the previous one, so only one
 * animator writes the text.
 */
package krk.anime.animekeyboard.boost;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.text.DecimalFormat;

import androidx.appcompat.widget.AppCompatTextView;

public class AMCounterTextView extends AppCompatTextView {

    public DecimalFormat decimalFormat;
    public ValueAnimator animator;
    public String prefix, suffix;

    public AMCounterTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public AMCounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public AMCounterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }


    /**
     * Loads rotunda_regular.otf from assets on every construction.
     */
    private void applyFont(Context context) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "rotunda_regular.otf"));
    }

    public void setDecimalFormat(DecimalFormat format) {
        decimalFormat = format;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void animateValues(long durationMillis, float... values) {
        animateValuesWithListener(null, durationMillis, values);
    }

    /**
     * Each frame's float is formatted, then the prefix and suffix are added. Without a
     * DecimalFormat the raw float is shown, so 7.5 gives "7.5"; with a "0" format, 7.6 shows "8".
     */
    public void animateValuesWithListener(final Animator.AnimatorListener animatorListener, long durationMillis, float... values) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(values);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                String textValue = decimalFormat != null ? decimalFormat.format(value) : String.valueOf(value);

                if (prefix != null) {
                    textValue = prefix + textValue;
                }

                if (suffix != null) {
                    textValue = textValue + suffix;
                }

                setText(textValue);
            }
        });
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.start();
    }

    /**
     * Cancel runs first, so an attached listener still gets its cancel and end calls; the
     * listeners are then removed, so the old animator holds none.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
        }
    }
}
