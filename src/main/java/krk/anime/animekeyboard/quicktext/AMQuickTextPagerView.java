/*
 * Builds the keyboard's quick-text panel, in which each page is a self-contained view with its own
 * inner ViewPager and TabLayout, all placed under an outer pager with custom icon tabs. Every
 * constructor calls initTheme to fill paletteParam, and every page builder and tab listener later
 * reads its colors and alphas. setup must run before any page builder because it stores the
 * context and preferences fields that the builders and their click and page listeners use. The
 * sticker, GIF and britenix pages save the last viewed inner tab in shared preferences and restore
 * it, clamped to the current tab count, when rebuilt; the emoji page does the same through a
 * recorder. release undoes setup by freeing adapter pages, pausing Glide requests and clearing the
 * outer pager and tabs.
 */
package krk.anime.animekeyboard.quicktext;

import app.prefs.StickerManager;
import app.prefs.FeatureFlags;
import app.prefs.ListUtils;

import config.AppConfig;

import app.background.NetworkUtils;
import gif.GifCategories;
import app.belrirel.GifHistoryStore;
import gif.GifPagerAdapter;
import app.britenix.BritenixCategory;
import app.britenix.BritenixHistory;
import app.britenix.BritenixLoader;
import app.britenix.BritenixPagerAdapter;
import app.sticker.StickerHistory;
import app.sticker.StickerLoader;
import app.sticker.StickerPagerAdapter;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.google.android.material.tabs.TabLayout;

import emoji.EmojiCommitListener;
import emoji.EmojiDefaultKey;
import emoji.EmojiKeyParser;
import emoji.EmojiPagerAdapter;
import emoji.FileUtils2;
import emoji.Emoji;

import fenmenex.ArtPagerAdapter;
import fenmenex.EmojiTextAdapter;

import pager.ViewAttacher;
import pager.ViewPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.emoji.AMQuickTextKey;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;
import krk.anime.animekeyboard.bigmoji.AMBigmojiDownloadActivity;
import krk.anime.animekeyboard.quicktext.fenmenex.AMAddCustomArtEmotiActivity;
import krk.anime.animekeyboard.quicktext.fenmenex.AMFenmeNexOnlineActivity;
import krk.anime.animekeyboard.ui.sticker.StickerAddOn;
import krk.anime.animekeyboard.ui.sticker.StickerPack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Quick-text panel holding five pages: emoji, sticker, GIF, art and britenix. Its colors come from
 * the enabled keyboard theme, read once in initTheme.
 */
public class AMQuickTextPagerView extends LinearLayout {
    /**
     * Adapters are kept as fields so release can free them; each one stays null until its
     * create...Page method has run.
     */
    public EmojiPagerAdapter emojiAdapter;
    public StickerPagerAdapter stickerAdapter;
    public BritenixPagerAdapter britenixAdapter;
    public GifPagerAdapter gifAdapter;
    public AMSettingPalettesViewParam paletteParam;
    /**
     * Tinted button on the GIF page that sends key code -24 to the IME; only createGifPage assigns
     * it.
     */
    public ImageView actionButton;
    public CharSequence closeText;
    /**
     * Null until setup copies getContext() into it. createArtPage, tabIcon, release and the click
     * listeners that reach it through contextOf all read this field, so they depend on setup
     * having run first.
     */
    public Context context = null;
    /**
     * These two fields point at the GIF page's inner tabs and pager, not the outer quick-text
     * ones; only createGifPage assigns them.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Default shared preferences of the application context, set by setup; the emoji, sticker, GIF
     * and britenix builders read and save their tab state through it.
     */
    public SharedPreferences preferences;
    /**
     * Giphy client that createGifPage builds from the "ApiKey" preference and hands to the GIF
     * adapter.
     */
    public GPHApi gphApi;


    /**
     * Every constructor calls initTheme, so paletteParam is filled before setup or any page
     * builder reads it.
     */
    public AMQuickTextPagerView(Context context) {
        super(context);
        initTheme(context);
    }

    public AMQuickTextPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTheme(context);
    }

    public AMQuickTextPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTheme(context);
    }

    /**
     * Lets the anonymous click listeners reach the enclosing view's context field; the value is
     * whatever setup stored, or null before setup.
     */
    public static Context contextOf(AMQuickTextPagerView view) {
        return view.context;
    }

    public void setCloseText(CharSequence text) {
        closeText = text;
    }

    /**
     * Each adapter is released only if its page was built. Glide requests for the stored context
     * are then paused. Finally the outer pager and tab strip lose their listeners, child views and
     * tabs. The outer views are found by id, so this expects the layout that setup works on.
     */
    public void release() {
        if (emojiAdapter != null) {
            emojiAdapter.releaseViews();
        }
        if (britenixAdapter != null) {
            britenixAdapter.clearPages();
        }
        if (gifAdapter != null) {
            gifAdapter.release();
        }
        if (stickerAdapter != null) {
            stickerAdapter.clearPages();
        }
        if (context != null) {
            Glide.with(context).pauseRequests();
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.quick_text_view_pager);
        TabLayout tabs = (TabLayout) findViewById(R.id.quick_text_tabs);
        // Clearing the listener lists drops the listeners that setupWithViewPager and setup
        // attached, which hold references back to the tab strip and to this view.
        viewPager.clearOnPageChangeListeners();
        viewPager.removeAllViews();
        tabs.removeAllTabs();
        tabs.clearOnTabSelectedListeners();
    }

    /**
     * Returns the outer tab icon for a page position, tinted with SRC_IN so the shape keeps its
     * alpha and its pixels take the given color. Position 0 takes defaultColor, positions 1 to 4
     * take color, and any other position gives null; setup passes the same color for both.
     */
    public final Drawable tabIcon(int position, int defaultColor, int color) {
        Drawable d;
        switch (position) {
            case 0:
                d = context.getResources().getDrawable(R.drawable.ic_happy);
                d.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                return d;
            case 1:
                d = context.getResources().getDrawable(R.drawable.ic_sticker);
                d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                return d;
            case 2:
                d = context.getResources().getDrawable(R.drawable.ic_gif);
                d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                return d;
            case 3:
                d = context.getResources().getDrawable(R.drawable.ic_art);
                d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                return d;
            case 4:
                d = context.getResources().getDrawable(R.drawable.ic_kaomji);
                d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                return d;
            default:
                return null;
        }
    }

    /**
     * Fills paletteParam from the enabled theme. When the theme declares a setting-palette style,
     * the background and content colors come from that style, or from the hex strings in
     * AppConfig.sdCardTheme for a theme loaded from "sdcard". Otherwise fixed app colors with
     * black content are used. The disabled and pressed content colors are then derived from the
     * content color.
     */
    @SuppressLint("ResourceType")
    public final void initTheme(Context context) {
        AMKeyboardThemeAddOn currentTheme = MyKeyboardApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        AMKeyboardThemeAddOn fallbackTheme = MyKeyboardApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();
        // A zero resource id means the theme declares no setting-palette style.
        boolean hasSettingPalettes = currentTheme.getSettingPaletteViewResId() != 0;
        paletteParam = new AMSettingPalettesViewParam();
        // The dark and light normal backgrounds always come from app colors, whatever the theme.
        paletteParam.darkNormalBackgroundColor = context.getResources().getColor(R.color.dark_setting_palette_background);
        paletteParam.lightNormalBackgroundColor = context.getResources().getColor(R.color.light_setting_palette_background);
        if (hasSettingPalettes) {
            // The enabled theme's attribute ids go through its resource mapping before the style
            // is read, while the fallback theme uses the local styleable directly.
            TypedArray a = currentTheme.getPackageContext().obtainStyledAttributes(
                    currentTheme.getSettingPaletteViewResId(),
                    currentTheme.getResourceMapping().getRemoteStyleableArrayFromLocal(krk.anime.animekeyboard.AppResources.ThemeStyleable.SettingPaletteView)
            );
            TypedArray fallbackA = fallbackTheme.getPackageContext().obtainStyledAttributes(
                    fallbackTheme.getSettingPaletteViewResId(),
                    krk.anime.animekeyboard.AppResources.ThemeStyleable.SettingPaletteView
            );

            // An empty color string maps to 0, fully transparent, instead of being parsed; any
            // other string goes through Color.parseColor, so "#336699" gives 0xFF336699.
            if (currentTheme.from.equals("sdcard")) {
                paletteParam.backgroundColor = AppConfig.sdCardTheme.paletteBgColor.equals("") ? 0
                        : Color.parseColor(AppConfig.sdCardTheme.paletteBgColor);
                paletteParam.contentColor = AppConfig.sdCardTheme.paletteContentColor.equals("") ? 0
                        : Color.parseColor(AppConfig.sdCardTheme.paletteContentColor);
            } else {
                // Index 0 of the styleable array is read as the background and index 1 as the
                // content color, with the fallback theme's array passed alongside and 0 as the
                // last argument.
                paletteParam.backgroundColor = FeatureFlags.getColor(a, fallbackA, 0, 0);
                paletteParam.contentColor = FeatureFlags.getColor(a, fallbackA, 1, 0);
            }
            // Both arrays are recycled only after every color has been read, because a TypedArray
            // must not be used after recycle.
            a.recycle();
            fallbackA.recycle();
        } else {
            paletteParam.backgroundColor = context.getResources().getColor(R.color.setting_palette_background);
            paletteParam.contentColor = context.getResources().getColor(android.R.color.black);
        }
        // Keeps the RGB of the content color and forces the alpha byte to 0x7F (127 of 255) for
        // disabled and 0x80 (128) for pressed. For example, content 0xFF336699 gives disabled
        // 0x7F336699 and pressed 0x80336699.
        paletteParam.contentDisabledColor = (paletteParam.contentColor & 0x00FFFFFF) | 0x7F000000;
        paletteParam.contentPressedColor = (paletteParam.contentColor & 0x00FFFFFF) | 0x80000000;
    }

    /**
     * Builds the art page from the category folders under filePath. Page 0 lists custom art ids
     * saved in preferences, and each later page lists the art ids from the JSON files in one
     * folder. Tab k's icon is pngImages[k], which lines up with page k when each folder holds one
     * PNG. Any exception stops the build, and the root view is returned with whatever was built up
     * to that point.
     */
    public View createArtPage(String filePath) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.kb_fenmenex_viewpager_root_layout, null);
        ImageView art_searchbtn = rootView.findViewById(R.id.art_searchbtn);
        ViewPager viewPager = rootView.findViewById(R.id.view_pager);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        // The tabs scroll instead of squeezing to fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The indicator and both dividers use the content color, with the dividers at 20% opacity.
        tabLayout.setSelectedTabIndicatorColor(paletteParam.contentColor);
        final View headerViewTop = rootView.findViewById(R.id.header_divider);
        headerViewTop.setBackgroundColor(paletteParam.contentColor);
        headerViewTop.setAlpha(0.20f);
        View headerViewBot = rootView.findViewById(R.id.mydivider2);
        headerViewBot.setBackgroundColor(paletteParam.contentColor);
        headerViewBot.setAlpha(0.20f);

        Drawable d = context.getResources().getDrawable(R.drawable.ic_cross);
        d.setColorFilter(paletteParam.contentColor, PorterDuff.Mode.SRC_IN);
        art_searchbtn.setImageDrawable(d);
        art_searchbtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                Intent i = new Intent(contextOf(AMQuickTextPagerView.this), AMFenmeNexOnlineActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a context
                // that is not an Activity; CLEAR_TASK, which requires NEW_TASK, clears any
                // existing task for it first.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("isFromKb",true);
                contextOf(AMQuickTextPagerView.this).startActivity(i);
            }
        });
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArtPagerAdapter adapter = new ArtPagerAdapter();
        // A missing folder is created, so on a first run, when creation succeeds, the listing is
        // empty and only the custom page is built.
        File catFile = new File(filePath);
        if (!catFile.exists()) {
            catFile.mkdir();
        }
        File[] listfiles = catFile.listFiles();
        ArrayList pngImages = new ArrayList<>();
        try {
            // count stays 0 for an empty folder, so the loop runs only once, for the custom page.
            // A listing of 3 folders runs j = -1, 0, 1, 2 and gives 4 pages.
            int count = 0;
            if (listfiles.length != 0) {
                count = listfiles.length;
            }
            // page -1 is the user's custom art, the others come from the category folders
            for (int j = -1; j < count; j++) {
                ArrayList<String> jsonImages = new ArrayList<>();
                if (j == -1) {
                    pngImages.add(R.drawable.add_sticker);
                    // The empty list is replaced by the custom art ids stored as a string list
                    // under "art_custom".
                    jsonImages = NetworkUtils.loadStringList(preferences, "art_custom");
                } else {
                    File[] subListFile = listfiles[j].listFiles();
                    if (subListFile.length != 0) {
                        for (int k = 0; k < subListFile.length; k++) {
                            // The extension is the text after the last dot, so "cat.json" gives
                            // "json", and a name with no dot gives the whole name. matches needs a
                            // full, case-sensitive match, so "PNG" falls into neither branch.
                            String[] nameParts = subListFile[k].getName().split("\\.");
                            String fileExt = nameParts[nameParts.length - 1];
                            if (fileExt.matches("png")) {
                                // Every PNG in the folder is added as a tab icon path, in listing
                                // order.
                                pngImages.add(filePath + "/" + listfiles[j].getName() + File.separator + subListFile[k].getName());
                            } else if (fileExt.matches("json")) {
                                // Each JSON file must hold an object whose "artInfo" array
                                // contains objects with a string "artid"; those ids fill this
                                // page's list. A missing key or bad JSON throws and ends the whole
                                // build through the outer catch.
                                JSONArray jsonArray =
                                        new JSONObject(NetworkUtils.readFileText(filePath + "/" + listfiles[j].getName() + File.separator + subListFile[k].getName())).getJSONArray("artInfo");
                                for (int l = 0; l < jsonArray.length(); l++) {
                                    jsonImages.add(jsonArray.getJSONObject(l).getString("artid"));
                                }
                            }
                        }
                    }
                }
                RelativeLayout gridView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.kb_custom_recycler_view, null);
                RecyclerView custom_recyclerview = (RecyclerView) gridView.findViewById(R.id.custom_recyclerview);
                ImageView addArtButton = gridView.findViewById(R.id.backbutton);
                Drawable csize = context.getResources().getDrawable(R.drawable.ic_back);
                csize.setColorFilter(paletteParam.contentColor, PorterDuff.Mode.SRC_IN);
                addArtButton.setImageDrawable(csize);
                // j reaches the adapter as the page's category index, -1 for custom art. The grid
                // has a single column, so the page reads as a vertical list.
                EmojiTextAdapter artListAdapter = new EmojiTextAdapter(context, jsonImages, j, paletteParam.contentColor);
                custom_recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                custom_recyclerview.setAdapter(artListAdapter);
                // Page j is inserted at index j + 1, so custom art sits at 0 and folder i at i +
                // 1.
                adapter.insertView(gridView, j + 1);
                adapter.notifyDataSetChanged();

                // The add button shows only on the custom page.
                if (j == -1) {
                    addArtButton.setVisibility(View.VISIBLE);
                } else addArtButton.setVisibility(View.GONE);
                addArtButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View v) {
                        Intent go = new Intent(contextOf(AMQuickTextPagerView.this), AMAddCustomArtEmotiActivity.class);

                        go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        go.putExtra("from_custom", "art");
                        go.putExtra("mode", "click");
                        contextOf(AMQuickTextPagerView.this).startActivity(go);
                    }
                });
                // The adapter is set and the tabs are re-linked on every pass. setupWithViewPager
                // rebuilds the tabs from the adapter each time, so the custom tab views are
                // applied only after the loop.
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
            }
            // Tab icons load through Glide without disk caching and show the sticker placeholder
            // while loading or on error.
            RequestManager rq = Glide.with(context);
            RequestOptions reqOptions = new RequestOptions()
                    .placeholder(R.drawable.sticker_placeholder)
                    .error(R.drawable.sticker_placeholder);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            for (int k = 0; k < pngImages.size(); k++) {
                View imagestab = layoutInflater.inflate(R.layout.kb_em_images_tabs_item, null);
                ImageView tabImage = imagestab.findViewById(R.id.art_tabs_item);
                View mydivider = imagestab.findViewById(R.id.mydivider1);
                mydivider.setBackgroundColor(paletteParam.contentColor);
                mydivider.setAlpha(0.20f);
                // The last tab drops its trailing divider.
                if (k == pngImages.size() - 1) {
                    mydivider.setVisibility(View.GONE);
                }
                // Tab 0 shows the custom page's add icon from resources instead of loading it
                // through Glide.
                if (k == 0) {
                    tabImage.setImageResource(R.drawable.add_sticker);
                    tabImage.setColorFilter(paletteParam.contentColor, PorterDuff.Mode.SRC_IN);
                } else {
                    rq.load(pngImages.get(k))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(reqOptions)
                            .into(tabImage);
                    tabImage.setColorFilter(paletteParam.contentColor, PorterDuff.Mode.SRC_IN);
                }
                // Icon k goes on tab k, so the icon list and the page list must stay in the same
                // order.
                tabLayout.getTabAt(k).setCustomView(imagestab);
            }
        } catch (Exception e) {
        }
        return rootView;
    }

    /**
     * Builds the GIF page. Categories come from GifCategories, a recents tab is prepended when the
     * GIF history is not empty, and the adapter builds the pages with the Giphy client. The last
     * viewed tab is restored from preferences and saved again on each page change.
     */
    public final View createGifPage(final Context context, final LatinIME ime) {
        View gifView = LayoutInflater.from(context).inflate(R.layout.kb_gif_viewpager_root_layout, null);
        viewPager = (ViewPager) gifView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) gifView.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        gphApi = new GPHApiClient(preferences.getString("ApiKey", ""));
        final ArrayList categories = new ArrayList<>(GifCategories.loadCategories(context));
        ArrayList suggestions = new ArrayList<>(GifCategories.getSuggestions());
        // History is backed by the preferences field set in setup, not by the local preferences
        // read above.
        GifHistoryStore gifHistory = new GifHistoryStore(this.preferences);
        // Recents is prepended to both lists so that categories and suggestions keep the same
        // index for each tab.
        if (gifHistory.getRecent().size() != 0) {
            categories.add(0, context.getString(R.string.quick_text_subtab_recents));
            suggestions.add(0, context.getString(R.string.quick_text_subtab_recents));
        }
        gifAdapter = new GifPagerAdapter(context, gphApi, categories, suggestions, ime, gifHistory, paletteParam);
        viewPager.setAdapter(gifAdapter);
        tabLayout.setupWithViewPager(viewPager);

        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The position saved here is read back at the next build.
                AMQuickTextPagerView.this.preferences.edit().putInt("last_gif_position", position).apply();
            }
        };

        // A saved tab past the current count falls back to 0. With 5 categories the last index is
        // 4, so a saved 7 becomes 0.
        int lastSelectedTab = this.preferences.getInt("last_gif_position", 0);
        if (lastSelectedTab > (categories.size() - 1)) {
            lastSelectedTab = 0;
        }
        // The tab is restored before the listener is attached, so restoring it does not write the
        // preference again.
        viewPager.setCurrentItem(lastSelectedTab);
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setSelectedTabIndicatorColor(paletteParam.contentColor);
        // Unselected tab text uses the half-alpha disabled color, and the selected tab uses the
        // full content color.
        tabLayout.setTabTextColors(paletteParam.contentDisabledColor, paletteParam.contentColor);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextUtils.isEmpty(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        actionButton = gifView.findViewById(R.id.gif_keyboard);
        actionButton.setColorFilter(paletteParam.contentColor, PorterDuff.Mode.SRC_IN);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends key code -24 to the IME as a key press, with -1 for the x and y arguments.
                ime.onCodeInput(-24, -1, -1, false);
            }
        });
        return gifView;
    }

    /**
     * Builds the britenix page on the same pattern as the GIF page: categories come from
     * BritenixLoader, a recents category built from the history records is prepended when any
     * exist, and the last tab is kept under "last_britenix_position".
     */
    public final View createBritenixPage(Context context, LatinIME ime) {
        View view = LayoutInflater.from(context).inflate(R.layout.kb_britenix_viewpager_root_layout, null);
        List<BritenixCategory> categories = BritenixLoader.loadCategories(context);
        // History is backed by the preferences field set in setup.
        BritenixHistory history = new BritenixHistory(preferences);
        List<String> records = history.getRecords();
        if (records.size() != 0) {
            // The recents category takes its name from the shared recents string and its values
            // straight from the history records.
            BritenixCategory category = new BritenixCategory();
            category.setCategoryName(context.getString(R.string.quick_text_subtab_recents));
            category.setValues(records);
            categories.add(0, category);
        }
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        britenixAdapter = new BritenixPagerAdapter(context, history, categories, paletteParam, ime);
        viewPager.setAdapter(britenixAdapter);
        tabLayout.setupWithViewPager(viewPager);
        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                preferences.edit().putInt("last_britenix_position", position).apply();
            }
        };
        // Same clamp as on the GIF page: a saved index past the last category resets to 0.
        int lastSelectedTab = preferences.getInt("last_britenix_position", 0);
        if (lastSelectedTab > (categories.size() - 1)) {
            lastSelectedTab = 0;
        }
        viewPager.setCurrentItem(lastSelectedTab);
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setSelectedTabIndicatorColor(paletteParam.contentColor);
        tabLayout.setTabTextColors(paletteParam.contentDisabledColor, paletteParam.contentColor);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextUtils.isEmpty(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /**
     * Builds the emoji page, filling categories and emojiPages in parallel. Index 0 holds the
     * default key, with emoji parsed from resources, and the enabled quick-text add-ons follow
     * with their emoji lists. A bigmoji download prompt appears when the bigmoji switch is off and
     * the bigmoji folder is empty. The selected tab icon is tinted with the content color and the
     * others with the disabled color.
     */
    public final View createEmojiPage(final Context context, final LatinIME ime) {
        View emojiView = LayoutInflater.from(context).inflate(R.layout.kb_emoji_viewpager_root_layout, null);
        ArrayList<List<Emoji>> emojiPages = new ArrayList<>();
        final ArrayList categories = new ArrayList<>();
        // One commit listener, backed by the default preferences, is shared by the default key,
        // the resource parser and the adapter.
        final EmojiCommitListener emojiCommitListener = new EmojiCommitListener(PreferenceManager.getDefaultSharedPreferences(getContext()));
        // The page listener and the icon loop below cast each entry to AMQuickTextKey, so only
        // such keys may be added.
        categories.add(new EmojiDefaultKey(context, emojiCommitListener));
        categories.addAll(MyKeyboardApplication.getQuickTextKeyFactory(context).getEnabledAddOns());
        Context emojiContext =  MyKeyboardApplication.getQuickTextKeyFactory(context).getEnabledPkgContext();
        // Parses the default emoji using the enabled add-on package context, with the app's
        // package name passed alongside.
        emojiPages.add(EmojiKeyParser.loadFromResources(emojiContext, emojiCommitListener, context.getPackageName()));
        emojiPages.addAll(MyKeyboardApplication.getQuickTextKeyFactory(context).getAllEmoji());
        final FileUtils2 recorder = new FileUtils2(context);
        final ImageView bigmojiAdd = emojiView.findViewById(R.id.bigmoji_add);
        final ImageView bigmojiclose = emojiView.findViewById(R.id.bigmoji_close);
        final RelativeLayout bigmojiLayout = emojiView.findViewById(R.id.l_bigmoji);
        final ImageView switchButton = emojiView.findViewById(R.id.emojiswitch_button);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored flag and swaps the switch image. commit writes synchronously,
                // so the new value is stored before the click handler returns.
                if (preferences.getBoolean("isBigmojiChecked", false)) {
                    switchButton.setImageResource(R.drawable.ic_switch_off_bigmoji);
                    preferences.edit().putBoolean("isBigmojiChecked", false).commit();
                } else {
                    switchButton.setImageResource(R.drawable.ic_switch_on_bigmojii);
                    preferences.edit().putBoolean("isBigmojiChecked", true).commit();
                }
            }
        });
        // At build time the switch image follows the stored flag.
        if (!preferences.getBoolean("isBigmojiChecked", false)) {
            switchButton.setImageResource(R.drawable.ic_switch_off_bigmoji);
            File file = new File(AppConfig.getBigmojiDir());
            // The prompt shows only when the bigmoji folder cannot be listed or is empty.
            if (file.listFiles() == null || file.listFiles().length < 1) {
                bigmojiLayout.setVisibility(View.VISIBLE);
                bigmojiAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no network the prompt stays up and a toast is shown; otherwise the
                        // download activity starts and the prompt is hidden.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            Intent i = new Intent(context, AMBigmojiDownloadActivity.class);
                            i.putExtra("isFromKb",true);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                            bigmojiLayout.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, "No internet..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                bigmojiclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bigmojiLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                bigmojiLayout.setVisibility(View.GONE);
            }
        } else {
            switchButton.setImageResource(R.drawable.ic_switch_on_bigmojii);
            bigmojiLayout.setVisibility(View.GONE);
        }
        ViewPager viewPager = (ViewPager) emojiView.findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) emojiView.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        emojiAdapter = new EmojiPagerAdapter(context, emojiContext, emojiCommitListener, emojiPages, ime, paletteParam, categories);
        viewPager.setAdapter(emojiAdapter);
        tabLayout.setupWithViewPager(viewPager);
        final ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Records the id of the selected key; the next build passes the category list to
                // findSelectedIndex to get the starting tab.
                recorder.recordSelection(((AMQuickTextKey) categories.get(position)).getId());
            }
        };
        int lastSelectedTab = recorder.findSelectedIndex(categories);
        // The tab is restored before the listener is attached, so restoring it does not record a
        // selection.
        viewPager.setCurrentItem(lastSelectedTab);
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        tabLayout.setSelectedTabIndicatorColor(paletteParam.contentColor);
        // Two shared filters: the disabled one for unselected icons and the full content color for
        // the selected one; the tab listener below swaps between them.
        PorterDuffColorFilter disableColorFilter = new PorterDuffColorFilter(paletteParam.contentDisabledColor, PorterDuff.Mode.SRC_IN);
        final PorterDuffColorFilter selectedColorFilter = new PorterDuffColorFilter(paletteParam.contentColor, PorterDuff.Mode.SRC_IN);
        Drawable icon = null;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            try {
                icon = null;
                AMQuickTextKey key = (AMQuickTextKey) categories.get(i);
                int resId = key.getKeyIconRes();
                Context keyPkgContext = key.getPackageContext();
                // Tab 0's icon is a resource of this app, so it is read with the app context,
                // while add-on icons are read from their own package context. When an add-on has
                // no package context, icon stays null and the exception thrown below is caught,
                // leaving that tab without an icon.
                if(i==0){
                    icon = ContextCompat.getDrawable(context, resId);
                }
                else {
                    if(keyPkgContext!=null) {
                        icon = ContextCompat.getDrawable(keyPkgContext, resId);
                    }
                }
                // Only the tab restored as current starts with the selected tint.
                if (i == lastSelectedTab) {
                    icon.setColorFilter(selectedColorFilter);
                } else {
                    icon.setColorFilter(disableColorFilter);
                }
                tabLayout.getTabAt(i).setIcon(icon);
            }catch (Exception e) {
            }
        }
        // The pager still follows tab clicks through the listener that setupWithViewPager added;
        // this one only swaps the icon tint.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable icon = tab.getIcon();
                if (icon != null) {
                    icon.setColorFilter(selectedColorFilter);
                    tab.setIcon(icon);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable icon = tab.getIcon();
                if (icon != null) {
                    icon.setColorFilter(disableColorFilter);
                    tab.setIcon(icon);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return emojiView;
    }

    /**
     * Builds the sticker page, where tab 0 is an options tab and each tab i from 1 holds
     * categories[i - 1] after StickerManager sorts the list. Each category tab shows the pack icon
     * and shows the ic_back image for packs that have a "gif" folder. Both the back and the search
     * buttons send key code -20 to the IME, and the last tab is kept under
     * "last_sticker_position".
     */
    @SuppressLint("WrongConstant")
    public final View createStickerPage(final Context context, final LatinIME ime) {
        View view = LayoutInflater.from(context).inflate(R.layout.kb_sticker_viewpager_root_layout, null);
        List<StickerAddOn> categories = StickerLoader.loadStickers(context);
        StickerManager.sortStickers(context, categories);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        final ImageView backbutton = view.findViewById(R.id.art_searchbtn);
        final ImageView searchbutton = view.findViewById(R.id.sticker_searchbtn);
        StickerHistory history = new StickerHistory(preferences);

        // The back button starts hidden and the pager visible.
        backbutton.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        backbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ime.onCodeInput(-20, -1, -1, false);
            }
        });
        searchbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ime.onCodeInput(-20, -1, -1, false);
            }
        });

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        final View headerViewTop = view.findViewById(R.id.header_divider);
        headerViewTop.setBackgroundColor(paletteParam.contentColor);
        headerViewTop.setAlpha(0.20f);
        View headerViewBot = view.findViewById(R.id.mydivider2);
        headerViewBot.setBackgroundColor(paletteParam.contentColor);
        headerViewBot.setAlpha(0.20f);
        stickerAdapter = new StickerPagerAdapter(context, history, categories, ime, paletteParam.contentColor);
        viewPager.setAdapter(stickerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        final ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                preferences.edit().putInt("last_sticker_position", position).apply();
            }
        };

        // Clamp like the other pages, counting the options tab at index 0 before the categories.
        int lastSelectedTab = preferences.getInt("last_sticker_position", 0);
        // With 4 categories there are 5 tabs, so saved positions 0 to 4 are kept and 5 resets to
        // 0.
        if (lastSelectedTab > categories.size()) {
            lastSelectedTab = 0;
        }

        viewPager.setCurrentItem(lastSelectedTab);
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setOffscreenPageLimit(1);

        tabLayout.setSelectedTabIndicatorColor(paletteParam.contentColor);
        tabLayout.setTabTextColors(paletteParam.contentDisabledColor, paletteParam.contentColor);

        // The search button gets the tinted cross icon, while the back button keeps its own
        // untinted image.
        Drawable d = context.getResources().getDrawable(R.drawable.ic_cross);
        d.setColorFilter(paletteParam.contentColor, PorterDuff.Mode.SRC_IN);
        backbutton.setImageResource(R.drawable.ic_sticker_back);
        searchbutton.setImageDrawable(d);
        RequestManager rq = Glide.with(context);
        RequestOptions reqOptions = new RequestOptions()
                .placeholder(R.drawable.sticker_placeholder)
                .error(R.drawable.sticker_placeholder);
        // True when the tabs plus one more, at the fixed tab width, reach the screen width. For
        // example, 10 tabs at 100 px give 1100 px, which on a 1080 px screen sets it and hides the
        // last tab's divider.
        boolean forceShowFirstTabDividierAsLast = (tabLayout.getTabCount() + 1) * getResources().getDimensionPixelSize(R.dimen.kb_tab_button_width) >= getResources().getDisplayMetrics().widthPixels;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View imagestab = layoutInflater.inflate(R.layout.kb_em_images_tabs_item, null);
            ImageView tabImage = imagestab.findViewById(R.id.art_tabs_item);
            ImageView imageViewback = imagestab.findViewById(R.id.ic_back);
            View mydivider = imagestab.findViewById(R.id.mydivider1);
            mydivider.setBackgroundColor(paletteParam.contentColor);
            mydivider.setAlpha(0.20f);
            if (forceShowFirstTabDividierAsLast && i == tabLayout.getTabCount() - 1) {
                mydivider.setVisibility(View.GONE);
            }
            // The options tab uses a fixed, tinted icon and no ic_back image.
            if (i == 0) {
                imageViewback.setVisibility(View.GONE);
                tabImage.setImageResource(R.drawable.ic_sticker_opt);
                tabImage.setColorFilter(paletteParam.contentColor, PorterDuff.Mode.SRC_IN);
                tabLayout.getTabAt(i).setCustomView(imagestab);
            } else {
                StickerAddOn category;
                String iconPath;
                try {
                    // A category that cannot be read skips its tab, which keeps the default tab
                    // view.
                    category = categories.get(i - 1);
                    iconPath = category.getIconPath();
                } catch (Exception e) {
                    continue;
                }
                // Breaking out of this block leaves the tab with its default view; only a
                // successful Glide call sets the custom view.
                loadIcon:
                {
                    boolean isAnimated;
                    try {
                        // When the pack's icon file is gone, the pack's icon address is used instead
                        // and the pack is restored.
                        if (!new File(iconPath).exists()) {
                            try {
                                StickerPack stickerPack = category.getInfo();
                                if (stickerPack != null) {
                                    iconPath = stickerPack.getIconUrl();
                                    StickerManager.exportStickerPackage(context, stickerPack, null);
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Animated packs keep their animated copies in a "gif" folder.
                        isAnimated = new File(category.getFilePath(), "gif").isDirectory();
                    } catch (Exception e) {
                        break loadIcon;
                    }
                    // Animated packs show the ic_back image and all others hide it.
                    if (isAnimated) {
                        try {
                            imageViewback.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            imageViewback.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // The icon loads from the file path, or from the pack's URL after the
                        // fallback above, with no disk cache and the sticker placeholder while
                        // loading or on error.
                        rq.load(iconPath)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .apply(reqOptions)
                                .into(tabImage);
                        tabLayout.getTabAt(i).setCustomView(imagestab);
                        continue;
                    } catch (Exception e) {
                    }
                }
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextUtils.isEmpty(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /**
     * Builds the whole panel and opens it at pageIndex. It first stores the context and
     * preferences the page builders rely on, then builds each page and places them all in the
     * outer pager. Each outer tab gets a custom icon view, and the toolbar, background and
     * dividers are tinted with the palette colors.
     */
    @SuppressLint("RestrictedApi")
    public void setup(final LatinIME ime, int pageIndex) {
        this.context = this.getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext());
        // ViewAttacher gets the context and IME and attaches to this view before the pages are
        // built and the outer views are looked up by id.
        new ViewAttacher(context, ime).attach(this);
        // The page order here (emoji, sticker, GIF, art, britenix) must match the positions handled
        // by tabIcon.
        List<View> pages = new ArrayList<>();
        pages.add(createEmojiPage(context, ime));
        pages.add(createStickerPage(context, ime));
        pages.add(createGifPage(context, ime));
        pages.add(createArtPage(AppConfig.getArtDir()));
        pages.add(createBritenixPage(context, ime));
        ViewPager viewPager = (ViewPager) findViewById(R.id.quick_text_view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.quick_text_tabs);
        tabLayout.setVisibility(VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        // ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
        // kept.
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setupWithViewPager(viewPager);
        // setCurrentItem runs after setupWithViewPager, so the tab strip selects the same page.
        viewPager.setCurrentItem(pageIndex);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Each tab gets a custom view holding the tabIcon drawable in the content color
                // and a divider at 20% opacity.
                View imagestab = layoutInflater.inflate(R.layout.kb_quick_text_tab_item, null);
                View mydivider = imagestab.findViewById(R.id.tab_divider);
                mydivider.setBackgroundColor(paletteParam.contentColor);
                mydivider.setAlpha(0.20f);
                ImageView categoryIcon = imagestab.findViewById(R.id.tab_icon);
                categoryIcon.setImageDrawable(tabIcon(i, paletteParam.contentColor, paletteParam.contentColor));
                tab.setCustomView(imagestab);
                // Only the starting page's tab gets the normal alpha and the selected background;
                // the listener below keeps this in step afterwards.
                if (i == pageIndex) {
                    categoryIcon.setAlpha(paletteParam.normalAlpha);
                    imagestab.setBackgroundResource(R.color.quick_text_tab_selected);
                } else {
                    categoryIcon.setAlpha(paletteParam.tabDisableAlpha);
                }
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    ImageView categoryIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
                    categoryIcon.setAlpha(paletteParam.normalAlpha);
                    tabView.setBackgroundResource(R.color.quick_text_tab_selected);
                }
            }

            @Override
            @SuppressLint("ResourceType")
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    // An unselected tab goes back to a transparent background and the disabled
                    // alpha.
                    tabView.setBackgroundResource(android.R.color.transparent);
                    ImageView categoryIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
                    categoryIcon.setAlpha(paletteParam.tabDisableAlpha);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        AppCompatImageView toolbarRightView = (AppCompatImageView) findViewById(R.id.quick_text_toolbar_right_icon);
        AppCompatImageView toolbarLeftView = (AppCompatImageView) findViewById(R.id.quick_text_toolbar_left_icon);
        // The chevrons are tinted through a state list built from the content and disabled colors.
        ColorStateList iconColor = ListUtils.createColorStateList(paletteParam.contentColor, paletteParam.contentDisabledColor);
        toolbarLeftView.setImageResource(R.drawable.ic_chevron_left);
        toolbarLeftView.setSupportImageTintList(iconColor);
        toolbarRightView.setImageResource(R.drawable.ic_chevron_right);
        toolbarRightView.setSupportImageTintList(iconColor);

        // The panel background and header dividers take the palette colors, with the dividers at
        // 20% opacity.
        setBackgroundColor(paletteParam.backgroundColor);
        findViewById(R.id.quick_text_tab_header_divider_right_above).setBackgroundColor(paletteParam.contentColor);
        findViewById(R.id.quick_text_tab_header_divider_right_above).setAlpha(0.20f);
        findViewById(R.id.quick_text_tab_header_divider_right_below).setBackgroundColor(paletteParam.contentColor);
        findViewById(R.id.quick_text_tab_header_divider_right_below).setAlpha(0.20f);
        findViewById(R.id.quick_text_tab_header_divider_left_above).setBackgroundColor(paletteParam.contentColor);
        findViewById(R.id.quick_text_tab_header_divider_left_above).setAlpha(0.20f);
    }

}
