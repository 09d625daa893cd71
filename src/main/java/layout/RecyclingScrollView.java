/*
 * Fills a scrolling layout with adapter views as the horizontal window moves, treating positions
 * as repeating rounds of the adapter's columns, so positions can run below zero or past the last
 * column. fling and scrollByClamped both keep vertical movement between 0 and the content height
 * minus the view height, leave horizontal movement unbounded and record the scroll direction.
 * fillLeft and fillRight turn a window edge into a position, split it into a column and a cycle,
 * obtain views for the missing columns, shift their positions by whole cycles, add them, and then
 * update firstPosition or lastPosition.
 */
package layout;

import arrays.ArrayUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RecyclingScrollView extends ScrollLayoutBase {
    public RecyclingScrollView(Context context) {
        super(context);
    }

    public RecyclingScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RecyclingScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void fling(int velocityX, int velocityY) {
        this.scrollState = 2;
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // Content height is the offset of the position just past the last item plus padding. The
        // fling's vertical range is capped at that height minus the view height, while the
        // horizontal range is unbounded.
        int contentHeight = getOffsetForPosition(this.adapter.getItemCount()) + this.contentPadding;
        this.scroller.fling(scrollX, scrollY, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, contentHeight - getHeight());
        // Negative horizontal velocity records direction 1 and positive records 0; a zero velocity
        // keeps the previous direction.
        if (velocityX < 0) {
            this.scrollDirection = 1;
        } else if (velocityX > 0) {
            this.scrollDirection = 0;
        }
        invalidate();
    }

    @Override
    public void fillLeft() {
        View[] views;
        int scrollX = getScrollX();
        int firstPosition = this.firstPosition;
        int leftPosition = getPositionAt(scrollX);
        // At or before position 0 the target is stepped one further left, e.g. 0 becomes -1.
        if (leftPosition <= 0) {
            leftPosition--;
        }
        int columnCount = this.adapter.getColumnCount();
        // A column count of 0 would divide by zero, so nothing is filled in that case.
        if (leftPosition < firstPosition && columnCount != 0) {
            // Java's % and / round toward zero, so negative results are moved to floor form below:
            // -1 with 4 columns gives column 3 and cycle -1.
            int leftColumn = leftPosition % columnCount;
            int firstColumn = firstPosition % columnCount;
            int leftCycle = leftPosition / columnCount;
            int firstCycle = firstPosition / columnCount;
            if (leftColumn < 0) {
                leftColumn += columnCount;
                leftCycle--;
            }
            if (firstColumn < 0) {
                firstColumn += columnCount;
                firstCycle--;
            }
            // The range wraps around the end of the columns, so it is fetched in two parts
            if (leftColumn > firstColumn) {
                // Example with 4 columns, left position -2 and first position 1: columns 2 to 4
                // are shifted by cycle -1, so column 2 becomes position -2, and columns 0 to 1 by
                // cycle 0.
                View[] tailViews = this.adapter.obtainLeftViews(leftColumn, columnCount);
                View[] headViews = this.adapter.obtainLeftViews(0, firstColumn);
                shiftViews(tailViews, leftCycle);
                shiftViews(headViews, firstCycle);
                views = (View[]) ArrayUtils.concat(tailViews, headViews);
            } else {
                views = this.adapter.obtainLeftViews(leftColumn, firstColumn);
                shiftViews(views, leftCycle);
            }
            // firstPosition ends as the smallest position among the new views; each view is
            // appended to the children without requesting a layout pass.
            for (View view : views) {
                int position = ((ScrollLayoutBase.LayoutParams) view.getLayoutParams()).position;
                if (position < firstPosition) {
                    firstPosition = position;
                }
                addViewInLayout(view, -1, view.getLayoutParams(), true);
            }
            if (views.length > 0) {
                onViewsAdded(views);
            }
            this.firstPosition = firstPosition;
        }
    }

    @Override
    public void fillRight() {
        View[] views;
        int rightEdge = getScrollX() + getWidth();
        int lastPosition = this.lastPosition;
        int columnCount = this.adapter.getColumnCount();
        int rightPosition = getPositionAt(rightEdge);
        // Mirrors fillLeft: from position 0 upward, one extra position to the right is requested,
        // e.g. 5 becomes 6.
        if (rightPosition >= 0) {
            rightPosition++;
        }
        if (lastPosition < rightPosition && columnCount != 0) {
            int rightColumn = rightPosition % columnCount;
            int lastColumn = lastPosition % columnCount;
            int rightCycle = rightPosition / columnCount;
            int lastCycle = lastPosition / columnCount;
            if (rightColumn < 0) {
                rightColumn += columnCount;
                rightCycle--;
            }
            if (lastColumn < 0) {
                lastColumn += columnCount;
                lastCycle--;
            }
            // The range wraps around the end of the columns, so it is fetched in two parts
            if (lastColumn > rightColumn) {
                View[] tailViews = this.adapter.obtainRightViews(lastColumn, columnCount);
                View[] headViews = this.adapter.obtainRightViews(0, rightColumn);
                shiftViews(tailViews, lastCycle);
                shiftViews(headViews, rightCycle);
                views = (View[]) ArrayUtils.concat(tailViews, headViews);
            } else {
                views = this.adapter.obtainRightViews(lastColumn, rightColumn);
                shiftViews(views, lastCycle);
            }
            int endPosition = 0;
            for (View view : views) {
                LayoutParams layoutParams = (ScrollLayoutBase.LayoutParams) view.getLayoutParams();
                if (layoutParams.getEndPosition() > endPosition) {
                    endPosition = layoutParams.getEndPosition();
                }
                addViewInLayout(view, -1, view.getLayoutParams(), true);
            }
            if (views.length > 0) {
                onViewsAdded(views);
            }
            // lastPosition becomes the largest end position among the views just added.
            this.lastPosition = endPosition;
        }
    }

    @Override
    public void scrollByClamped(int dx, int dy) {
        // Clamps dy so scrollY stays within 0 and contentHeight minus getHeight(). With content
        // 1000, height 400, scrollY 580 and dy 50, dy becomes 20; with scrollY 10 and dy -30, it
        // becomes -10. dx is not clamped.
        int contentHeight = getOffsetForPosition(this.adapter.getItemCount()) + this.contentPadding;
        int targetScrollY = getScrollY() + dy;
        if (targetScrollY >= 0) {
            if (targetScrollY > contentHeight - getHeight()) {
                dy -= targetScrollY - (contentHeight - getHeight());
            }
        } else {
            dy -= targetScrollY;
        }
        // Unlike fling, a zero dx records direction 0 here.
        this.scrollDirection = dx < 0 ? 1 : 0;
        scrollBy(dx, dy);
    }

    /**
     * Moves each view's layout position by whole rounds of columns, e.g. cycles -1 with 4 columns
     * subtracts 4; zero cycles or an empty array change nothing.
     */
    public final void shiftViews(View[] views, int cycles) {
        if (cycles != 0 && views.length != 0) {
            int columnCount = this.adapter.getColumnCount();
            for (View view : views) {
                ((ScrollLayoutBase.LayoutParams) view.getLayoutParams()).position += cycles * columnCount;
            }
        }
    }
}
