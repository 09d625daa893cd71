/*
 * Sets the intro's next button each time a page is selected. A page with its own next action wins,
 * with the localized "next" label and a handler that runs that action. Otherwise a button
 * configured for that position supplies the text and listener. With neither, the button fades out
 * and becomes invisible.
 */
package app.intro;

import slides.EffectIds;
import slides.PageAction;
import slides.PageItem;
import adapters.PageAdapter;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

public class NavButtonPresenter implements PageSelectedListener {

    public Button nextButton;
    public PageAdapter pagerSource;
    /**
     * Keyed by page position; a missing entry or empty text counts as no button.
     */
    public SparseArray<PageAction> pageButtons;

    public NavButtonPresenter(Button nextButton, PageAdapter pagerSource, SparseArray<PageAction> buttons) {
        this.nextButton = nextButton;
        this.pagerSource = pagerSource;
        pageButtons = buttons;
    }

    @Override
    public void onPageSelected(final int position) {
        final PageItem page = pagerSource.getPage(position);

        // If the page has a next action, then inject "next" button and override its actions
        if (page.hasNextAction()) {
            showButton(page);
            nextButton.setText(page.getActivity().getString(EffectIds.Labels.NEXT));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.runNextAction();
                }
            });
        } else if (hasPageContent(position)) {
            // Otherwise restore button from page configuration
            showButton(page);
            nextButton.setText(pageButtons.get(position).getText());
            nextButton.setOnClickListener(pageButtons.get(position).getListener());
        } else if (nextButton.getVisibility() != View.INVISIBLE) {
            nextButton.startAnimation(AnimationUtils.loadAnimation(page.getContext(), EffectIds.Animations.FADE_OUT));
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    public final boolean hasPageContent(int position) {
        // Null check first, so the text is read only from an existing entry.
        return pageButtons.get(position) != null && PageItem.isNonEmpty(pageButtons.get(position).getText());
    }

    public final void showButton(PageItem page) {
        // Animates only when the button changes to visible; without an activity it becomes visible
        // with no fade-in.
        if (nextButton.getVisibility() != View.VISIBLE) {
            nextButton.setVisibility(View.VISIBLE);
            if (page.getActivity() != null) {
                nextButton.startAnimation(AnimationUtils.loadAnimation(page.getActivity(), EffectIds.Animations.FADE_IN));
            }
        }
    }
}
