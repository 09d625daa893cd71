/*
 * A ViewPager adapter that shows one seven-column RecyclerView grid per emoji page. Each grid is
 * inflated on first use and cached by position, so paging back reuses it, and the cache is only
 * cleared by releaseViews. Each page's EmojiRecyclerAdapter receives that page's emoji list and
 * the resource mapping of the quick-text key at the same index.
 */
package emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.latin.LatinIME;

import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.emoji.AMQuickTextKey;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;

/**
 * Holds PagerAdapter for Emojis.
 */
public class EmojiPagerAdapter extends PagerAdapter {
    public List<List<Emoji>> emojiPages;
    public EmojiCommitListener accessor;
    public LayoutInflater inflater;
    public RecyclerView[] gridViews;
    public Context context;
    public Context resourceContext;
    public AMSettingPalettesViewParam paletteParam;
    public LatinIME latinIme;
    public List<AMQuickTextKey> quickTextKeys;

    public EmojiPagerAdapter(Context appContext, Context resourceContext, EmojiCommitListener listener, List<List<Emoji>> emojis,
                             LatinIME latinIme, AMSettingPalettesViewParam paletteParam, List<AMQuickTextKey> quickTextKeys) {
        emojiPages = emojis;
        accessor = listener;
        context = appContext;
        this.paletteParam = paletteParam;
        this.latinIme = latinIme;
        this.resourceContext = resourceContext;
        this.quickTextKeys = quickTextKeys;
        // The cache is sized once, so the page list must not grow after construction, and
        // quickTextKeys needs an entry for each page.
        gridViews = new RecyclerView[emojis.size()];
        inflater = LayoutInflater.from(context);
    }

    public void releaseViews() {
        // This clears the list the caller passed in, because the adapter keeps that same
        // reference; getCount returns 0 afterwards.
        emojiPages.clear();
        for (int i = 0; i < gridViews.length; i++) {
            if (gridViews[i] != null) {
                EmojiRecyclerAdapter emojiRecyclerAdapter = (EmojiRecyclerAdapter) gridViews[i].getAdapter();
                // Closes any variant popup still open on a cached grid before the reference is
                // dropped.
                emojiRecyclerAdapter.dismissVariantPopup();
            }
            gridViews[i] = null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached grid stays in gridViews and is added again on the
        // next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return emojiPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView view = gridViews[position];
        if (null == view) {
            view = (RecyclerView) inflater.inflate(R.layout.emoji_gridview, container, false);
            view.setLayoutManager(new GridLayoutManager(context, 7));
            // The position selects both the page's emojis and the quick-text key whose resource
            // mapping is used for that page.
            view.setAdapter(new EmojiRecyclerAdapter(context, resourceContext, emojiPages.get(position), accessor, paletteParam, latinIme, quickTextKeys.get(position).getResourceMapping()));
            gridViews[position] = view;
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so an identity check is
        // enough.
        return view == object;
    }
}
