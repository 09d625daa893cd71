/*
 * A view that keeps its place in layout without ever drawing. It switches itself from visible to
 * invisible on construction, paints nothing, and measures to its suggested minimum size within the
 * parent's constraints.
 */
package app.view.placeholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Deprecated
public class PlaceholderView extends View {

    @Deprecated
    public PlaceholderView(@NonNull Context context) {
        this(context, null);
    }

    @Deprecated
    public PlaceholderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Deprecated
    public PlaceholderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only VISIBLE is changed, so a view created as GONE stays GONE and takes no space, while
        // INVISIBLE still keeps its measured area.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    @Deprecated
    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        //do nothing since we are not calling super
    }

    @Deprecated
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec)
        );
    }

    /**
     * Hides View's static method of the same signature, so the calls in onMeasure bind here. With
     * a minimum of 40: AT_MOST 100 gives 40, AT_MOST 30 gives 30, EXACTLY 100 gives 100, and
     * UNSPECIFIED gives 40.
     */
    public static int resolveSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }
}
