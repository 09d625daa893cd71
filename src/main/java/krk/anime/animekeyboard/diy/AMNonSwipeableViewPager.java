package krk.anime.animekeyboard.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The DIY editor's settings pager. Its pages are changed only from code (the title carousel), so
 * it ignores swipe gestures and leaves them to the views inside its pages.
 */
public class AMNonSwipeableViewPager extends ViewPager {

    public AMNonSwipeableViewPager(Context context) {
        super(context);
    }

    public AMNonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
