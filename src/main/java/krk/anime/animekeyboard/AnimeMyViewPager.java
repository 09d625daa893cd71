/*
 * A ViewPager whose finger swiping can be switched off. While blockSwipe is true, both touch
 * handlers return false: the pager neither takes gestures from its children nor drags pages, and
 * pages change only through setCurrentItem. While it is false, which is the default, it behaves as
 * a plain ViewPager.
 */
package krk.anime.animekeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class AnimeMyViewPager extends ViewPager {
    private boolean blockSwipe = false;

    public AnimeMyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning false here lets child views keep receiving the gesture.
        if (this.blockSwipe) {
            return false; // Never allow swiping to switch between keyboardSetting tabs
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (this.blockSwipe) {
            return false; // Never allow swiping to switch between keyboardSetting tabs
        }
        return super.onTouchEvent(e);
    }

    /**
     * The settings activity sets this to true in onCreate.
     */
    public void setBlockSwipe(boolean value) {
        this.blockSwipe = value;
    }
}
