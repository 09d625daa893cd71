/*
 * Shows a full-screen dialog where the user browses clip-art categories in a side drawer, filters
 * them by name, downloads a category's archive when it is not on disk, and picks one clip art from
 * a grid to hand back through ClipArtSelectionListener. newInstance stores the listener and the
 * initial category and sets up the static preferences and ad helpers. onCreateView then inflates
 * the layout and, through setupViews, wires the drawer, search box, category list, grid and info
 * panel, selects a first category and refreshes the category list from ClipArtManager. Selecting a
 * category either fills the grid or shows the info panel, whose retry view starts a download that
 * DownloadListener completes. The top-bar back button and the system back key both go through
 * handleBack, which closes the drawer first, then the preview, then the dialog.
 */
package app.blur;

import base.BaseDialogFragment;

import app.background.NetworkUtils;

import app.fileicons.FileIconLoader;

import app.sticker.content.ClipArtManager;

import ads.AdCounter;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

import common.Logger;

import androidx.annotation.NonNull;

import viewer.IconTarget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cyrirex.boilerplate.utils.FbbApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import krk.anime.animekeyboard.stickermodel.AMClipArt;
import krk.anime.animekeyboard.stickermodel.AMClipArtCategory;
import android.view.Window;

public class ClipArtSelectorDialog extends BaseDialogFragment {
    /**
     * Cache tag passed to FileIconLoader.clearCache in onDestroy, so cached images under this tag
     * are dropped when the dialog is destroyed.
     */
    public static final String IMAGE_CACHE_TAG = "SelectClipArtActivity" + "_IMAGE_CACHE_TAG";
    /**
     * Holds the task returned by downloadArchiveFromServerAndExtract for the current download; it
     * is only assigned in downloadSelectedCategory.
     */
    public FbbApi.FileDownloadTask downloadTask = null;
    /**
     * A new progress dialog is built for each download; DownloadListener updates and dismisses it,
     * but only while the fragment is active.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Guards initPreviewOverlay so the preview's view lookups and listeners are attached once, on
     * the first preview shown.
     */
    public boolean listenersAttached = false;
    public View backButton;
    public TextView titleText;
    /**
     * Main content panel that is shifted right in step with the drawer while it slides open.
     */
    public FrameLayout slidingPanel;
    public FrameLayout drawerPanel;
    public EditText searchInput;
    public DrawerLayout drawerLayout;
    public ListView categoryList;
    public CategoryAdapter categoryAdapter;
    /**
     * Category list as returned by ClipArtManager; it is replaced whenever loadCategories receives
     * fresh data.
     */
    public ArrayList<AMClipArtCategory> allCategories;
    /**
     * The same list object is held by categoryAdapter, so filterCategories must refill it in place
     * rather than assign a new list, or the adapter would keep showing the old one.
     */
    public ArrayList<AMClipArtCategory> filteredCategories;
    public GridView clipArtGrid;
    public ClipArtAdapter clipArtAdapter;
    /**
     * Shared by reference with clipArtAdapter; showCategoryClipArts refills it in place for the
     * same reason.
     */
    public ArrayList<AMClipArt> clipArts;
    public ClipArtSelectionListener listener;
    /**
     * Created on the first preview by loadPreviewIcon, cancelled before each new preview load, and
     * released in onDestroy.
     */
    public IconTarget iconLoader;
    // Category info panel views
    public FrameLayout infoPanel;
    public TextView sizeText;
    public ImageView thumbnailImage;
    public TextView itemCountText;
    public View retryView;
    // Preview panel views
    public View previewOverlay;
    public ImageView previewImage;
    public View confirmButton;
    public View previewContainer;
    /**
     * Non-null exactly while a clip art has been picked for preview; handleBack uses this to
     * decide whether a back press only closes the preview.
     */
    public AMClipArt selectedClipArt;
    /**
     * Set by onCategorySelected; the download, retry and info-panel code all act on this category.
     */
    public AMClipArtCategory selectedCategory;
    public AMClipArtCategory initialCategory;
    /**
     * Static and set by newInstance, so it is shared by every instance and overwritten each time a
     * new dialog is created; the ad and preference helpers below are rebuilt from it on each call.
     */
    public static Activity activity;

    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    public static AdManager adManager;
    public static AdCounter adCounter;

    /**
     * Dialogs must be created here: the static preferences and ad helpers used by the ad methods
     * are only set here, and the listener given here is the one checked in onCreateView.
     */
    public static ClipArtSelectorDialog newInstance(Activity activity1, AMClipArtCategory initialCategory, ClipArtSelectionListener selectionListener) {
        ClipArtSelectorDialog fragment = new ClipArtSelectorDialog();
        fragment.listener = selectionListener;
        fragment.initialCategory = initialCategory;
        activity = activity1;

        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity1);
        preferencesEditor = preferences.edit();
        adManager = new AdManager(activity);
        adCounter = new AdCounter(activity);
        return fragment;
    }

    /**
     * The ad network is chosen by the "DownloadStiDataFull" preference. "ad-adx" loads both
     * interstitials. Any other value, including the default "none", loads nothing.
     */
    private void loadInterstitials() {

        if (preferences.getString("DownloadStiDataFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(activity, activity);
        } else if (preferences.getString("DownloadStiDataFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(activity, activity);
        } else if (preferences.getString("DownloadStiDataFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(activity, activity);
            adManager.loadAdxInterstitial(activity, activity);
        }
    }

    /**
     * Under "ad-adx" the stored flag flips on every call, so the AdMob and the Adx interstitial
     * take turns, starting with AdMob because the flag defaults to true. Other values leave the
     * flag untouched.
     */
    private void rotateAds() {
        if (preferences.getString("DownloadStiDataFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (preferences.getString("DownloadStiDataFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (preferences.getString("DownloadStiDataFull", "none").equals("ad-adx")) {
            // The stored flag says which network's interstitial shows next.
            if (preferences.getBoolean("DownloadStiDataFullAds", true)) {
                preferencesEditor.putBoolean("DownloadStiDataFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                preferencesEditor.putBoolean("DownloadStiDataFullAds", true);
                adManager.showAdxInterstitial();
            }
            // Writing the flipped flag to storage lets the alternation carry on across calls and
            // across dialog instances.
            preferencesEditor.commit();
            preferencesEditor.apply();
        }
    }

    /**
     * An empty or null query restores every category; otherwise a category is kept when its
     * display name contains the query, ignoring case, in the order of allCategories. For example,
     * the query "Cat" keeps "Cute Cats" and drops "Dogs". The adapter is notified after the
     * in-place refill so the list redraws.
     */
    public final void filterCategories(String query) {
        if (TextUtils.isEmpty(query)) {
            filteredCategories.clear();
            filteredCategories.addAll(allCategories);
        } else {
            String lowerQuery = query.toString().toLowerCase();
            filteredCategories.clear();
            for (AMClipArtCategory category : allCategories) {
                if (category.getDisplayName().toLowerCase().contains(lowerQuery)) {
                    filteredCategories.add(category);
                }
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Each press undoes only the top layer: an open drawer is closed, otherwise an open preview is
     * cleared, and only when neither is showing is the caller told the selection was cancelled and
     * the dialog dismissed.
     */
    public void handleBack() {
        if (drawerLayout.isDrawerOpen(drawerPanel)) {
            drawerLayout.closeDrawers();
        } else if (selectedClipArt != null) {
            clearSelectedClipArt();
        } else {
            listener.onSelectionCancelled();
            this.dismiss();
        }
    }

    public final void hideInfoPanel() {
        infoPanel.setVisibility(View.GONE);
    }

    /**
     * Clearing the field hides the preview; the next back press then falls through to closing the
     * dialog.
     */
    public void clearSelectedClipArt() {
        selectedClipArt = null;
        previewOverlay.setVisibility(View.GONE);
    }

    /**
     * Needs drawerPanel from findViews, since the category list is looked up inside it. The
     * adapter is built on filteredCategories, a copy of the manager's list at this moment, so at
     * setup a category's index is the same in both lists.
     */
    public final void initSearchAndCategories() {
        searchInput = rootView.findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        searchInput.setTypeface(NetworkUtils.getAppTypeface(this.getContext()));
        allCategories = ClipArtManager.getInstance(getActivity().getApplicationContext()).getCategories();
        filteredCategories = new ArrayList<>();
        filteredCategories.addAll(allCategories);
        categoryList = drawerPanel.findViewById(R.id.category_list);
        categoryList.setOnItemClickListener(new CategoryClickListener());
        categoryAdapter = new CategoryAdapter(getActivity(), filteredCategories);
        categoryList.setAdapter(categoryAdapter);
    }

    /**
     * The grid starts empty; it is filled later by showCategoryClipArts once a downloaded category
     * is selected.
     */
    public final void initClipArtGrid() {
        clipArts = new ArrayList<>();
        clipArtGrid = rootView.findViewById(R.id.sticker_grid);
        clipArtGrid.setOnItemClickListener(new ClipArtClickListener());
        clipArtAdapter = new ClipArtAdapter(getActivity(), clipArts);
        clipArtGrid.setAdapter(clipArtAdapter);
    }

    /**
     * Runs lazily on the first preview; the confirm button is looked up inside previewOverlay,
     * while the preview container comes from the root view.
     */
    public final void initPreviewOverlay() {
        confirmButton = previewOverlay.findViewById(R.id.layout2_cancel_btn);
        previewContainer = rootView.findViewById(R.id.preview_container);
        previewImage = previewContainer.findViewById(R.id.preview_image);
        // A touch that ends on the overlay hides the preview; returning false leaves the event
        // unconsumed by this listener.
        previewOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearSelectedClipArt();
                }
                return false;
            }
        });
        // Confirming returns the current category and clip art to the caller and closes the
        // dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelection();
            }
        });
    }

    /**
     * The panel starts hidden and is shown by showCategoryInfo for categories not on disk; its
     * retry view starts a download of the selected category.
     */
    public final void initInfoPanel() {
        infoPanel = rootView.findViewById(R.id.info_panel);
        itemCountText = infoPanel.findViewById(R.id.count_text);
        sizeText = infoPanel.findViewById(R.id.file_type_total_size_text);
        thumbnailImage = infoPanel.findViewById(R.id.thumbnail_image);
        retryView = infoPanel.findViewById(R.id.retry_info);
        retryView.setOnClickListener(new RetryClickListener());
        hideInfoPanel();
    }

    public void initDrawer() {
        // Maximum shift of the main panel while the drawer slides open. If this returns 300, a
        // half-open drawer (slideOffset 0.5) moves the panel 150 pixels to the right.
        final int marginForOffset = Logger.dpToPx(getActivity(), 100.0f);
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is open the search box replaces the title, so the user can
                // filter categories.
                searchInput.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Resetting the translation removes any shift left over from the slide, and the
                // title replaces the search box again.
                slidingPanel.setTranslationX(0.0f);
                searchInput.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                // The soft keyboard opened for the search box is hidden; any exception thrown
                // while doing so is ignored.
                try {
                    ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                slidingPanel.setTranslationX(((float) marginForOffset) * slideOffset);
            }
        });
    }

    /**
     * Asks ClipArtManager for the latest categories, forcing a full update when the flag is true.
     * On success the list is read again from the manager, not from result, and the current search
     * text is applied again, so an active filter survives the refresh. Errors are only logged.
     */
    public void loadCategories(boolean forceAllDataUpdate) {
        final ClipArtManager clipArtManager = ClipArtManager.getInstance(getActivity().getApplicationContext());
        // Captured before the fetch only so the success log can compare the old count with the new
        // result.
        final int categoryCountBefore = clipArtManager.getCategories().size();
        clipArtManager.fetchLatest(forceAllDataUpdate, new ClipArtManager.ClipArtCategoriesCallback() {
            @Override
            public void onError(String errorMsg) {
                log("onGetAllClipArtsDataError : " + errorMsg);
            }

            @Override
            public void onLoaded(ArrayList<AMClipArtCategory> result) {
                log("onGetAllClipArtsDataSuccessful (" + categoryCountBefore + ") : " + result + " : " + result.size());
                allCategories = clipArtManager.getCategories();
                filterCategories(searchInput.getText().toString());
            }
        });
    }

    /**
     * Hands back both the category and the clip art, then dismisses the dialog.
     */
    public void returnSelection() {
        log("returnSelectedItemToCaller : " + selectedCategory + " , " + selectedClipArt);
        listener.onClipArtPicked(selectedCategory, selectedClipArt);
        this.dismiss();
    }

    public final void onClipArtSelected(AMClipArt clipArt) {
        selectedClipArt = clipArt;
        showPreview();
    }

    /**
     * A category already on disk fills the grid and hides the info panel. One not yet downloaded
     * shows the info panel and leaves the grid holding the previous category's clip arts. The
     * title shows the category name in both cases.
     */
    public final void onCategorySelected(AMClipArtCategory category) {
        selectedCategory = category;
        if (selectedCategory.isDownloaded()) {
            showCategoryClipArts();
            hideInfoPanel();
        } else {
            showCategoryInfo();
        }
        titleText.setText(selectedCategory.getDisplayName());
    }

    /**
     * The image is blanked first so the previous clip art never shows under the new one, and any
     * earlier load is cancelled through iconLoader. Both callbacks check that a clip art is still
     * selected and the fragment is active, so a result arriving after the preview or dialog closed
     * is dropped.
     */
    public final void loadPreviewIcon(File clipArtFile) {
        previewImage.setImageBitmap(null);
        FileIconLoader iconLoadTask;
        if (iconLoader != null) {
            iconLoader.cancel();
        } else {
            iconLoader = new IconTarget(previewImage);
        }
        iconLoadTask = new FileIconLoader(getActivity(), clipArtFile, new FileIconLoader.IconLoadListener() {
            @Override
            public void onFileIconLoadingError() {
                if (selectedClipArt != null && !isFragmentInactive()) {
                    iconLoader.cancel();
                }
            }

            @Override
            public void onFileIconLoadingComplete(Bitmap icon) {
                if (selectedClipArt != null && !isFragmentInactive()) {
                    previewImage.setImageBitmap(icon);
                    iconLoader.cancel();
                }
            }
        }, true, FileIconLoader.SizePresets.mediumSize);
        iconLoadTask.executeOnPreferredExecutor();
    }

    /**
     * Fills the info panel from the category's metadata. The thumbnail is decoded synchronously on
     * the calling thread when its file exists; otherwise a bundled background image is used.
     */
    public final void showCategoryInfo() {
        sizeText.setText(Logger.formatFileSize(selectedCategory.getSizeOfArchiveFileInBytes()));
        itemCountText.setText(selectedCategory.getNumberOfItems() + " Items ");
        if (selectedCategory.getThumbnailImageFile().exists()) {
            Bitmap thumbImage = selectedCategory.getThumbnailSync(getActivity());
            thumbnailImage.setImageBitmap(thumbImage);
        } else {
            thumbnailImage.setImageResource(R.drawable.category_background_1);
        }
        infoPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The overlay's listeners are attached on the first call only, then the selected clip art's
     * file is loaded into the preview before the overlay is shown.
     */
    public void showPreview() {
        if (!listenersAttached) {
            initPreviewOverlay();
            listenersAttached = true;
        }
        loadPreviewIcon(selectedClipArt.getFile());
        previewOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * The working folder is created before the download so the archive has a place to extract to.
     * The progress dialog cannot be cancelled, so it stays up until DownloadListener dismisses it
     * on success or error.
     */
    public final void downloadSelectedCategory() {
        selectedCategory.getWorkingFolder().mkdirs();
        progressDialog = new ProgressDialog(getActivity(), R.style.clean_dialog);
        progressDialog.setTitle("Downloading...");
        progressDialog.setMessage("Downloading " + selectedCategory.getDisplayName());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(1);
        progressDialog.setMax(100);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a progress bar running from 0 to the max of
        // 100 set above.
        progressDialog.setProgressStyle(1);
        if (selectedCategory.getThumbnailImageFile().exists()) {
            progressDialog.setIcon(new BitmapDrawable(getResources(),
                    FileIconLoader.loadIconForSize(getActivity(), selectedCategory.getThumbnailImageFile(),
                            true, FileIconLoader.SizePresets.smallIconSize)));
        } else {
            progressDialog.setIcon(R.drawable.extra_new_sticker);
        }
        progressDialog.show();
        downloadTask = selectedCategory.downloadArchiveFromServerAndExtract(new DownloadListener());
    }

    /**
     * Refills the list shared with the grid adapter, then notifies it so the grid redraws.
     */
    public final void showCategoryClipArts() {
        clipArts.clear();
        clipArts.addAll(selectedCategory.getClipArts());
        clipArtAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the inflated layout in rootView, which every find and init method reads from.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.layout_select_clipart_2, container, false);
        return rootView;
    }

    /**
     * Order matters: findViews supplies the panels that the drawer and category setup use, and the
     * grid and info panel must exist before onCategorySelected fills one of them. The drawer is
     * opened at start so the user first sees the category list.
     */
    @Override
    public void setupViews() {
        findViews();
        initDrawer();
        bindClickListeners();
        initSearchAndCategories();
        initClipArtGrid();
        initInfoPanel();
        drawerLayout.openDrawer(android.view.Gravity.LEFT);
        if (initialCategory != null) {
            // The index is taken from the manager's list and used on the adapter, which works
            // because the adapter's list was copied from that same list during setup.
            int selectedClipArtCategory = ClipArtManager.getInstance(getActivity().getApplicationContext()).getCategories().indexOf(initialCategory);
            log("defaultSelectedClipArtCategory index : " + selectedClipArtCategory + " , " + clipArts.size());
            if (selectedClipArtCategory != -1) {
                onCategorySelected(categoryAdapter.getItem(selectedClipArtCategory));
                // Downloads the initial category 300 ms after setup if it is not on disk yet,
                // through the same path as the retry button.
                new Handler().postDelayed(new DelayedDownloadRunnable(), 300);
                // With a preset category, the title stays visible instead of the search box, even
                // though the drawer was just opened.
                searchInput.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
            } else {
                // The fallback picks the first category; this needs at least one category, since
                // get(0) on an empty list throws IndexOutOfBoundsException.
                onCategorySelected(categoryAdapter.getItem(0));
            }
        } else {
            onCategorySelected(categoryAdapter.getItem(0));
        }
        // A full update is forced only while ClipArtManager has not been initialized.
        loadCategories(!ClipArtManager.initialized);
    }

    @Override
    public void bindClickListeners() {
        backButton = rootView.findViewById(R.id.top_bar_back_btn);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
    }

    @Override
    public void findViews() {
        titleText = rootView.findViewById(R.id.top_bar_title);
        slidingPanel = rootView.findViewById(R.id.main_panel);
        drawerPanel = rootView.findViewById(R.id.drawer_panel);
        previewOverlay = rootView.findViewById(R.id.preview_overlay);
        previewOverlay.setVisibility(View.GONE);
    }

    /**
     * Uses a custom Dialog so the system back key goes through handleBack, unwinding the drawer
     * and preview before the dialog closes.
     */
    @SuppressLint("ResourceType")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                handleBack();
            }
        };
        // The no-title feature must be requested before any content is set on the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds and wires the whole view here, so every view field is set once this returns,
        // except in a restored dialog that closes (below).
        onCreateContentView(inflater, container);
        if (closesWhenRestoredWithout(listener)) {
            return rootView;
        }
        setupViews();
        return rootView;
    }

    /**
     * Releases the preview loader and clears the cache under IMAGE_CACHE_TAG so neither outlives
     * the dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iconLoader != null) {
            iconLoader.release();
            iconLoader = null;
        }
        FileIconLoader.clearCache(IMAGE_CACHE_TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        log("On Pause Called : " + selectedClipArt);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("On Resume Called : " + selectedClipArt);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT makes the dialog full screen. It is set in onStart because
            // the dialog window exists by then.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * onClipArtPicked is called on confirm from the preview; onSelectionCancelled is called when a
     * back press finds neither the drawer nor the preview open.
     */
    public interface ClipArtSelectionListener {
        void onClipArtPicked(AMClipArtCategory category, AMClipArt selectedClipArt);

        void onSelectionCancelled();
    }

    /**
     * Built with no backing list for the superclass; getCount and getItem read the shared
     * categories list directly. Rows are cached by display name and reused whatever the position
     * or convertView, so each category row is inflated once and two categories with the same name
     * would share a row.
     */
    public static class CategoryAdapter extends ArrayAdapter<AMClipArtCategory> {
        public Context context;
        public ArrayList<AMClipArtCategory> categories;
        public LayoutInflater inflater;
        public HashMap<String, View> viewCache = new HashMap<>();

        public CategoryAdapter(Context context, ArrayList<AMClipArtCategory> categories) {
            super(context, 0);
            this.context = context;
            this.categories = categories;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.categories.size();
        }

        @Override
        public AMClipArtCategory getItem(int i) {
            return this.categories.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Only changes a row already in the cache; a row inflated later reads isDownloaded itself.
         */
        public void hideDownloadBadge(AMClipArtCategory category) {
            if (viewCache.containsKey(category.getDisplayName())) {
                viewCache.get(category.getDisplayName()).findViewById(R.id.download_notifier).setVisibility(View.GONE);
            }
        }

        /**
         * The previous row gets back its selectable background and the new row is tinted. The
         * selected category's row must already be in the cache, which holds for a row the user has
         * just tapped.
         */
        public void highlightSelected(AMClipArtCategory selected, AMClipArtCategory previous) {
            if (previous != null && viewCache.containsKey(previous.getDisplayName())) {
                viewCache.get(previous.getDisplayName()).setBackgroundResource(R.drawable.selectable_background);
            }
            viewCache.get(selected.getDisplayName()).setBackgroundColor(this.context.getResources().getColor(R.color.transparent_black));
        }

        /**
         * On a cache miss the row is filled with name, item count and, for a category not
         * downloaded, the download badge and archive size, then cached before the thumbnail loads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AMClipArtCategory category = getItem(position);
            if (viewCache.containsKey(category.getDisplayName())) {
                return viewCache.get(category.getDisplayName());
            }
            final View row = this.inflater.inflate(R.layout.clip_art_category_list_item_layout, parent, false);
            ((TextView) row.findViewById(R.id.file_type_name_text)).setText(category.getDisplayName());
            ((TextView) row.findViewById(R.id.file_type_count_text)).setText(category.getNumberOfItems() + " Items");
            if (category.isDownloaded()) {
                row.findViewById(R.id.download_notifier).setVisibility(View.GONE);
            } else {
                row.findViewById(R.id.download_notifier).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.file_type_total_size_text)).setText(Logger.formatFileSize(category.getSizeOfArchiveFileInBytes()));
            }
            this.viewCache.put(category.getDisplayName(), row);
            // The thumbnail loads asynchronously and is written into the captured row when it
            // completes; load errors leave the row without one.
            category.getThumbnailAsync(this.context, new FileIconLoader.IconLoadListener() {
                @Override
                public void onFileIconLoadingError() {
                }

                @Override
                public void onFileIconLoadingComplete(Bitmap icon) {
                    ((ImageView) row.findViewById(R.id.file_type_thumbnail_image)).setImageBitmap(icon);
                }
            });
            return row;
        }
    }

    /**
     * Backed by the shared clipArts list the same way CategoryAdapter is; getCount and getItem
     * read it directly.
     */
    public static class ClipArtAdapter extends ArrayAdapter<AMClipArt> {
        public Context context;
        public ArrayList<AMClipArt> clipArts;
        public LayoutInflater inflater;
        public HashMap<String, View> viewCache = new HashMap<>();

        public ClipArtAdapter(Context context, ArrayList<AMClipArt> clipArts) {
            super(context, 0);
            this.context = context;
            this.clipArts = clipArts;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.clipArts.size();
        }

        @Override
        public AMClipArt getItem(int i) {
            return this.clipArts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a row for the clip art and loads its thumbnail asynchronously at icon size into
         * that row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AMClipArt clipArt = getItem(position);
            File imgFile = clipArt.getFile();
            if (viewCache.containsKey(imgFile.getAbsolutePath())) {
                return viewCache.get(imgFile.getAbsolutePath());
            }
            final View row = this.inflater.inflate(R.layout.clip_art_clip_art_list_item_layout, parent, false);
            clipArt.getThumbnailAsync(this.context, FileIconLoader.SizePresets.iconSize, new FileIconLoader.IconLoadListener() {
                @Override
                public void onFileIconLoadingError() {
                }

                @Override
                public void onFileIconLoadingComplete(Bitmap icon) {
                    ((ImageView) row.findViewById(R.id.clip_art_thumbnail_image)).setImageBitmap(icon);
                }
            });
            return row;
        }

    }

    /**
     * Each change to the search text filters the category list at once; the other two callbacks do
     * nothing.
     */
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterCategories(s.toString());
        }

    }

    /**
     * Highlighting runs before onCategorySelected because it needs the old selectedCategory as the
     * row to un-highlight. The drawer then closes to show the grid or the info panel.
     */
    public class CategoryClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            categoryAdapter.highlightSelected(categoryAdapter.getItem(position), selectedCategory);
            onCategorySelected(categoryAdapter.getItem(position));
            drawerLayout.closeDrawers();
        }
    }

    /**
     * A tap on a clip art opens its preview; nothing is returned to the caller until the confirm
     * button is pressed.
     */
    public class ClipArtClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            onClipArtSelected(clipArtAdapter.getItem(position));
        }
    }

    /**
     * Every callback is ignored once the fragment is inactive, so no view or dialog is touched
     * after the dialog has gone.
     */
    public class DownloadListener implements AMClipArtCategory.DownloadAndExtractArchiveListener {
        @Override
        public void onDownloadAndExtractArchiveSuccess() {
            // The clip arts are loaded from disk and the category's badge is hidden, then the
            // category is selected again so the grid fills and the info panel hides.
            if (!isFragmentInactive()) {
                selectedCategory.loadClipArtsFromDisk();
                categoryAdapter.hideDownloadBadge(selectedCategory);
                onCategorySelected(selectedCategory);
                progressDialog.dismiss();

                // Ads are shown only on every interval-th completed download
                if (adCounter.getCount() % adCounter.getInterval() == 0) {
                    loadInterstitials();
                    rotateAds();
                }
                adCounter.increment();
            }
        }

        @Override
        public void onDownloadAndExtractArchiveProgress(int progress) {
            if (!isFragmentInactive()) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void onDownloadAndExtractArchiveError(String errorMessage) {
            // On failure the category stays undownloaded, so the info panel and its retry view
            // remain for another attempt.
            if (!isFragmentInactive()) {
                log("onDownloadFailed : " + errorMessage);
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Posted from setupViews; it does nothing when the category is already on disk and otherwise
     * starts the download as the retry view would.
     */
    public class DelayedDownloadRunnable implements Runnable {
        @Override
        public void run() {
            if (!selectedCategory.isDownloaded()) {
                new RetryClickListener().onClick(retryView);
            }
        }
    }

    /**
     * Starts the download only when NetworkUtils reports a network; otherwise a short toast is
     * shown and nothing else changes.
     */
    public class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                downloadSelectedCategory();
            } else {
                Toast.makeText(getContext(), "No Internet..!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
