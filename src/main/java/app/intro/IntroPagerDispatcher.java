/*
 * Fans out page-change callbacks from an intro pager to three listener lists. Scroll events go
 * first to effect views, classed as first, last or middle page, and then to offset listeners.
 * Selection events go to page-selected listeners. The add methods return this for chaining, and
 * scroll state changes are ignored.
 */
package app.intro;

import adapters.PageAdapter;
import effects.BaseEffectView;

import io.github.dreierf.materialintroscreen.widgets.a_2;

import java.util.ArrayList;
import java.util.List;

public class IntroPagerDispatcher implements a_2.OnPageChangeListener {

    public List<PageSelectedListener> pageSelectedListeners = new ArrayList<>();
    public List<BaseEffectView> scrollListeners = new ArrayList<>();
    public List<PageOffsetListener> offsetListeners = new ArrayList<>();
    /**
     * Decides which position counts as the last page.
     */
    public final PageAdapter pagerSource;

    public IntroPagerDispatcher(PageAdapter pagerSource) {
        this.pagerSource = pagerSource;
    }

    public IntroPagerDispatcher addOffsetListener(PageOffsetListener listener) {
        offsetListeners.add(listener);
        return this;
    }

    public IntroPagerDispatcher addPageSelectedListener(PageSelectedListener listener) {
        pageSelectedListeners.add(listener);
        return this;
    }

    public IntroPagerDispatcher addScrollListener(BaseEffectView listener) {
        scrollListeners.add(listener);
        return this;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
        // The first-page test runs first, so a single-page pager at position 0 gets only
        // scrollFirstPage.
        if (isFirstPage(position)) {
            for (BaseEffectView scrollListener : scrollListeners) {
                scrollListener.scrollFirstPage(positionOffset);
            }
        } else if (pagerSource.isLastPage(position)) {
            for (BaseEffectView scrollListener : scrollListeners) {
                scrollListener.scrollLastPage(positionOffset);
            }
        } else {
            for (BaseEffectView scrollListener : scrollListeners) {
                scrollListener.scrollMiddlePage(positionOffset);
            }
        }
        // Offset listeners get every scroll, whatever the page kind, after all effect views.
        for (PageOffsetListener listener : offsetListeners) {
            listener.onPageOffset(position, positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (PageSelectedListener listener : pageSelectedListeners) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public final boolean isFirstPage(int position) {
        return position == 0;
    }
}
