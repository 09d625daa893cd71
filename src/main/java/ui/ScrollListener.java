package ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list scroll listener that reports only scrolls the user starts by dragging.
 */
public abstract class ScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            onUserScroll();
        }
    }

    public abstract void onUserScroll();
}
