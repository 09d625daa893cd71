/*
 * Supplies the pages of a sticker ViewPager: page 0 holds recent stickers and the user's own
 * images, and each later page shows one StickerAddOn's stickers through StickerPackAdapter. The
 * constructor reads history, loads the EditorState image map if it is empty, and builds the page-0
 * item list before any page is created. Pages are built lazily in instantiateItem and kept in
 * pages, so the pager gets the same view back when it asks again. clearPages empties both that
 * cache and the category list.
 */
package app.sticker;

import editor.EditorState;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.latin.LatinIME;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.sticker.StickerAddOn;

public class StickerPagerAdapter extends PagerAdapter {



    public Context context;

    public StickerHistory history;

    public LatinIME ime;

    public List<StickerAddOn> categories;

    public List<HistoryEntry> recent;
    public List<StickerItem> items;

    public LayoutInflater inflater;

    /**
     * Cached page views: index 0 is the recents page, index n is categories.get(n - 1).
     */
    public View[] pages;

    public int columns;

    public StickerPagerAdapter(Context context, StickerHistory history,
                              List<StickerAddOn> categories,
                              LatinIME ime, int columns) {

        this.categories = categories;

        this.history = history;

        this.context = context;



        this.ime = ime;

        this.columns = columns;



        // One slot per category plus page 0; the length is fixed here.
        pages = new View[categories.size() + 1];

        inflater = LayoutInflater.from(context);

        // Only the constructor calls buildItems, so the recents shown on page 0 are those present
        // at construction.
        recent = history.getEntries();


        // The image map is loaded only when absent or empty, so a populated map is reused as is.
        if(EditorState.imageMap==null || EditorState.imageMap.size()==0)
            EditorState.load(this.context);
        buildItems();
    }




    public void clearPages() {

        // Clears the caller's own category list, so getCount drops to 1 after this.
        categories.clear();

        for (int i = 0; i < pages.length; i++)
            pages[i] = null;

    }

    public void buildItems() {

            items = new ArrayList<>();
            // Recents get a header and one file item each, with code copied to index and name to
            // title for the click handler.
            if (!recent.isEmpty()) {
                // Recent item header
                StickerItem headerItem = new StickerItem();
                headerItem.path = context.getString(R.string.user_recents);
                headerItem.viewType = ITEM_TYPE_HEADER;
                items.add(headerItem);

                // Fill entries
                for (HistoryEntry entry : recent) {
                    StickerItem item = new StickerItem();
                    item.path = entry.path;
                    item.index = entry.code;
                    item.title = entry.name;
                    item.viewType = ITEM_TYPE_FILE;
                    items.add(item);
                }
            }
            // Asset title item.
            StickerItem headerItem = new StickerItem();
            headerItem.path = context.getString(R.string.my_bigmojis);
            headerItem.viewType = ITEM_TYPE_HEADER;
            items.add(headerItem);
            boolean myMojiAvailable = false;
                List<String> myMojiItems = EditorState.imageMap.get("1000");
                for (Object bean : myMojiItems) {
                    String path = bean.toString().replace("file:///", "");
                    File file = new File(path);
                    if(file.exists()) {
                        StickerItem item = new StickerItem();
                        item.path = path;
                    item.viewType = ITEM_TYPE_FILE;
                        items.add(item);
                        myMojiAvailable = true;
                    }
                }

            // With no existing image a full-width add row is shown; otherwise a single-cell button
            // (type 3), which StickerAdapter draws as its fallback add image.
            if(!myMojiAvailable){
                StickerItem item = new StickerItem();
                item.viewType = ITEM_TYPE_ADD;
                items.add(item);
            }
            else  {StickerItem item = new StickerItem();
                item.viewType = ITEM_TYPE_BUTTON;
                items.add(item); }

    }




    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);

    }



    @Override
    public int getCount() {

        return (categories.size() + 1);

    }



    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        RecyclerView recyclerView;

        RecyclerView.Adapter adapter;

        View view;



        if (pages[position] == null) {

            if (position == 0) {

                view = inflater.inflate(R.layout.ak_emojigifs_sticker_page, container, false);

                recyclerView = (RecyclerView) view.findViewById(R.id.ak_stickers_recyclerview);



                // 5 applies only if reading the orientation throws; page 0 uses 7 columns in
                // landscape and 4 otherwise.
                int spanCount = 5;

                try {

                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        spanCount = 7;

                    } else {

                        spanCount = 4;

                    }

                } catch (Exception e) {

                }

                final GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);

                // The adapter sizes cells from spanCount, so cell width matches the grid's column
                // count.
                StickerAdapter stickerAdapter=new StickerAdapter(context, items, ime, columns,spanCount);
                adapter = stickerAdapter;
                // Without this lookup a header or add row would fill just one column.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int viewType = stickerAdapter.getItemViewType(position);
                        // Header and add cells use the full span count. Every other
                        // cell takes one span.
                        return (viewType == ITEM_TYPE_HEADER||viewType== ITEM_TYPE_ADD) ? layoutManager.getSpanCount() : 1;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);


            }

            else {

                StickerAddOn category = categories.get(position - 1);

                view = inflater.inflate(R.layout.ak_emojigifs_sticker_page, container, false);

                recyclerView = (RecyclerView) view.findViewById(R.id.ak_stickers_recyclerview);



                // Pack pages use 6 columns in landscape and 4 otherwise, with 5 only if the
                // orientation read throws.
                int spanCount = 5;

                try {

                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        spanCount = 6;

                    } else {

                        spanCount = 4;

                    }

                } catch (Exception e) {

                }

                recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));

                // Each pack page receives its stickers, the shared history, the pack id, its
                // enabled flag and the same span count.
                adapter = new StickerPackAdapter(context,category.getInfo().getStickers(), history,ime,category.getInfo().getId(), category.isEnabled(), spanCount);

            }



            recyclerView.setAdapter(adapter);

            pages[position] = view;

        }



        // destroyItem removes the view but the cache keeps it, so a revisited page is re-added
        // without being rebuilt.
        container.addView(pages[position]);



        return pages[position];

    }


    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    /**
     * These codes must match StickerAdapter's 0, 1 and 2; 3 has no case there and gets its
     * fallback ImageHolder.
     */
    private static final int ITEM_TYPE_FILE = 0;
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_ADD = 2;
    private static final int ITEM_TYPE_BUTTON = 3;
}
