/*
 * Supplies one page per category to a ViewPager. Each page is a RecyclerView with a wrapping
 * flexbox row layout, filled by a BritenixAdapter, and all pages share one history, palette and
 * input method. Built pages are cached by position and reused, so each page's views are inflated
 * once.
 */
package app.britenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;

public class BritenixPagerAdapter extends PagerAdapter {

    public List<BritenixCategory> categories;
    public BritenixHistory history;
    public LayoutInflater inflater;
    /**
     * The array is sized once from the category count at construction. The count must not grow
     * later, or instantiateItem would index past the end of the array.
     */
    public View[] pageViews;

    public Context context;
    public AMSettingPalettesViewParam settingParam;
    public LatinIME ime;

    public BritenixPagerAdapter(Context context, BritenixHistory history, final List<BritenixCategory> britenixCategories, AMSettingPalettesViewParam settingParam, LatinIME ime) {
        categories = britenixCategories;
        this.history = history;
        this.context = context;
        this.settingParam = settingParam;
        this.ime = ime;

        pageViews = new View[categories.size()];
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the very list passed to the constructor, so getCount falls to 0, and drops every
     * cached page so none is reused.
     */
    public void clearPages() {
        categories.clear();
        for (int i = 0; i < pageViews.length; i++) {
            pageViews[i] = null;
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are returned as their own key objects, so an identity check is enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCategoryName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // destroyItem only detaches a page, so a cached view can be added back here without
        // rebuilding its adapter.
        View pageView = pageViews[position];
        if (pageView == null) {
            pageView = inflater.inflate(R.layout.britenix_page, container, false);

            RecyclerView recyclerView = pageView.findViewById(R.id.britenix_recycler_view);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            // Rows wrap and items stretch to the row height. Together with the grow set on each
            // item in BritenixAdapter, this fills each row edge to edge.
            layoutManager.setAlignItems(AlignItems.STRETCH);
            recyclerView.setLayoutManager(layoutManager);
            BritenixAdapter adapter = new BritenixAdapter(context,
                    categories.get(position).getValues(),
                    history, settingParam, ime);
            recyclerView.setAdapter(adapter);

            pageViews[position] = pageView;
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
