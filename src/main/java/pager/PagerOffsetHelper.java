/*
 * Passes the pager's scroll offset to the page at a position and, shifted by one, to the page
 * after it, so both pages follow the same swipe.
 */
package pager;

import adapters.PageAdapter;

import items.PageItem;

import views.OffsetAwarePage;

import androidx.annotation.Nullable;

import app.intro.PageOffsetListener;

public class PagerOffsetHelper implements PageOffsetListener {
    public PageAdapter adapter;

    public PagerOffsetHelper(PageAdapter pageAdapter) {
        this.adapter = pageAdapter;
    }

    @Override
    public void onPageOffset(int position, float offset) {
        // A position equal to the page count has no page, so it is ignored.
        if (position == this.adapter.getCount()) {
            return;
        }
        OffsetAwarePage offsetAwarePage = (OffsetAwarePage) this.adapter.getPage(position);
        PageItem nextItem = getNextItem(position);
        if (offsetAwarePage != null) {
            offsetAwarePage.setOffset(offset);
        }
        // The next page gets the offset minus one: an offset of 0.3 gives the current page 0.3 and
        // the next page -0.7.
        if (nextItem != null && (nextItem instanceof OffsetAwarePage)) {
            ((OffsetAwarePage) nextItem).setOffset(offset - 1.0f);
        }
    }

    @Nullable
    public final PageItem getNextItem(int position) {
        // Returns null at or past the last index, so the final page has no following page.
        if (position < this.adapter.getLastIndex()) {
            return this.adapter.getPage(position + 1);
        }
        return null;
    }
}
