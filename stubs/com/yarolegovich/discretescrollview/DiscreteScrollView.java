// Stand-in for the unserved library DiscreteScrollView (com.yarolegovich.discretescrollview): a
// horizontal RecyclerView that snaps one item to the centre and tells its listeners which item is
// current and when a scroll starts and ends.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<OnItemChangedListener<ViewHolder>> itemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener<ViewHolder>> scrollStateListeners = new ArrayList<>();
    private int currentItem = NO_POSITION;
    private int transitionTimeMillis = 150;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The orientation is always horizontal here, whereas the library's setOrientation can make
        // it vertical.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // With this snap helper a fling can pass several items, whereas the library by default
        // moves one item per swipe unless slide-on-fling is enabled.
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING || newState == SCROLL_STATE_SETTLING) {
                    ViewHolder holder = holderAt(currentItem);
                    if (newState == SCROLL_STATE_DRAGGING && holder != null) {
                        for (ScrollStateChangeListener<ViewHolder> l : scrollStateListeners) l.onScrollStart(holder, currentItem);
                    }
                } else if (newState == SCROLL_STATE_IDLE) {
                    updateCurrent();
                    ViewHolder holder = holderAt(currentItem);
                    if (holder != null) {
                        for (ScrollStateChangeListener<ViewHolder> l : scrollStateListeners) l.onScrollEnd(holder, currentItem);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int target = centerPosition();
                if (target == NO_POSITION || scrollStateListeners.isEmpty()) return;
                View child = getLayoutManager().findViewByPosition(target);
                float offset = child == null ? 0 : (getWidth() / 2f - (child.getLeft() + child.getRight()) / 2f) / Math.max(1, child.getWidth());
                for (ScrollStateChangeListener<ViewHolder> l : scrollStateListeners) {
                    l.onScroll(offset, currentItem, target, holderAt(currentItem), holderAt(target));
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        currentItem = NO_POSITION;
        post(this::updateCurrent);
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    @SuppressWarnings("unchecked")
    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add((ScrollStateChangeListener<ViewHolder>) listener);
    }

    public void removeItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.remove(listener);
    }

    public void removeScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.remove(listener);
    }

    public void setItemTransitionTimeMillis(int millis) {
        // The value is only stored here, whereas in the library it sets how long the snap to an
        // item takes.
        this.transitionTimeMillis = millis;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        post(this::updateCurrent);
    }

    private int centerPosition() {
        View center = snapHelper.findSnapView(getLayoutManager());
        return center == null ? NO_POSITION : getChildAdapterPosition(center);
    }

    private ViewHolder holderAt(int position) {
        return position == NO_POSITION ? null : findViewHolderForAdapterPosition(position);
    }

    private void updateCurrent() {
        int position = centerPosition();
        if (position == NO_POSITION || position == currentItem) return;
        currentItem = position;
        ViewHolder holder = holderAt(position);
        for (OnItemChangedListener<ViewHolder> l : itemChangedListeners) l.onCurrentItemChanged(holder, position);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }
}
