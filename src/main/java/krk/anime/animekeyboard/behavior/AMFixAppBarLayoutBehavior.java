package krk.anime.animekeyboard.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class AMFixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public AMFixAppBarLayoutBehavior() {
    }

    public AMFixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
            AppBarLayout appBarLayout, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout,appBarLayout,target,dxConsumed,dyConsumed,dxUnconsumed,dyUnconsumed,type);
        notifyScrollEdge(dyUnconsumed, appBarLayout, target, type);
    }

    /**
     * Acts only on non-touch scrolls (type 1). When called from onNestedPreScroll it gets the full
     * dy, not an unconsumed remainder. It fires in two cases: the delta is negative and getTopAndBottomOffset() is 0,
     * or the delta is positive and getTopAndBottomOffset() equals -getTotalScrollRange(). A zero delta never fires.
     */
    public final void notifyScrollEdge(int dyUnconsumed, AppBarLayout appBarLayout, View target, int type) {
       if ( type == ViewCompat.TYPE_NON_TOUCH ) {

           int currentOffset = getTopAndBottomOffset();

           if ((dyUnconsumed < 0 && currentOffset == 0)
                   || (dyUnconsumed > 0 && currentOffset == -appBarLayout.getTotalScrollRange())) {
               // The app bar sits at its top or bottom edge during a non-touch scroll.
               ViewCompat.stopNestedScroll(target,ViewCompat.TYPE_NON_TOUCH);
           }

       }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
            AppBarLayout appBarLayout, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout,appBarLayout,target,dx,dy,consumed,type);
        notifyScrollEdge(dy,appBarLayout,target,type);
    }
}
