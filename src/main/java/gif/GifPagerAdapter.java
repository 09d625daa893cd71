/*
 * Builds a two-column staggered GIF grid for each page the pager asks for, and removes it when the
 * page is dropped. The tab titles come from categories, and each tab's Giphy search word is the
 * suggestion at the same index, so the two lists must line up. A recents tab is recognised only at
 * position 0, by its title. Its grid is filled at once from the history store; other grids start
 * empty and fill when their search callback returns. Every grid gets a GifAdapter built with the
 * keyboard service, its current editor info, the history and the palette.
 */
package gif;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.GPHApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.belrirel.GifAdapter;
import app.belrirel.GifHistoryStore;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;
import listeners.GifRecyclerListener;

/**
 * One GIF grid per tab: the recently sent GIFs on the recents tab, otherwise the Giphy search results
 * for the tab's word.
 */
public class GifPagerAdapter extends PagerAdapter {
    private final Context context;
    private final GPHApi api;
    /**
     * Read together by index, so suggestions needs at least as many entries as categories.
     */
    private final List<String> categories, suggestions;
    private final LatinIME ime;
    private final GifHistoryStore history;
    private final AMSettingPalettesViewParam palette;

    public GifPagerAdapter(Context context, GPHApi api, List<String> categories, List<String> suggestions, LatinIME ime,
                           GifHistoryStore history, AMSettingPalettesViewParam palette) {
        this.context = context;
        this.api = api;
        this.categories = categories;
        this.suggestions = suggestions;
        this.ime = ime;
        this.history = history;
        this.palette = palette;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each page is its own view, which instantiateItem also returns as the page key;
        // isViewFromObject matches them by identity.
        final RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The scroll listener gets the same Glide manager for this context that release pauses.
        grid.addOnScrollListener(new GifRecyclerListener(Glide.with(context)));
        container.addView(grid);
        // Because the check compares titles, a recents grid appears only when the tab list starts
        // with the recents string. Otherwise position 0 runs a search like any other tab.
        if (position == 0 && context.getString(R.string.quick_text_subtab_recents).equals(categories.get(0))) {
            final List<Media> recents = new ArrayList<>();
            for (String url : history.getRecent()) {
                try {
                    // Each stored URL becomes a Media whose id and original image URL are both
                    // that URL. An entry that fails to build is skipped. Inserting at index 0
                    // reverses the store's order: [a, b, c] shows as c, b, a.
                    recents.add(0, new Media(new JSONObject().put("id", url)
                            .put("images", new JSONObject().put("original", new JSONObject().put("url", url)))));
                } catch (Exception ignored) {
                }
            }
            show(grid, recents);
        } else {
            // Asks for up to 60 GIFs for the tab's word, leaving the remaining options unset. A
            // failed search gives a null result, which shows as an empty grid.
            api.search(suggestions.get(position), MediaType.gif, 60, null, null, null,
                    (result, e) -> show(grid, result == null ? new ArrayList<>() : result.getData()));
        }
        return grid;
    }

    private void show(RecyclerView grid, List<Media> medias) {
        // The editor info is read when the results arrive, so a late search callback binds to
        // whatever field is focused at that moment.
        grid.setAdapter(new GifAdapter(context, medias, ime, ime.getCurrentInputEditorInfo(), history, palette, Glide.with(context)));
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Stops the pending GIF loads. */
    public void release() {
        // Pauses every request of the Glide manager returned for this context, not only those of
        // this pager's grids.
        Glide.with(context).pauseRequests();
    }
}
