/*
 * Shows a five-column grid of effect themes that are fetched as one JSON list and revealed ten
 * entries at a time. onCreateView builds the views and an adapter bound to visibleItems, then
 * loadEffectThemes requests the list through Volley. EffectThemeLoadTask parses the response into
 * items on a worker thread and, in onPostExecute, calls loadNextPage for the first page. Later
 * pages come from the scroll listener once the last cell is on screen. The flags loading,
 * allLoaded and firstLoad and the counters totalItems and loadedItems are shared by these paths
 * and decide when another fetch or page may start.
 */
package app.diy.fragments;

import app.diy.adapter.EffectThemeAdapter2;

import network.UrlStringRequest;
import network.VolleyQueue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMEffectNewThemeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import app.background.BackgroundUtils;
import app.background.NetworkUtils;

@SuppressLint("ValidFragment")
public class EffectThemeFragment extends Fragment {
    public ProgressBar progressBar, bottomProgress;
    public RelativeLayout emptyView, bottomLoadingLayout;
    public RecyclerView recyclerView;
    /**
     * Defaults to the static activity instance as it is when this object is built; the
     * one-argument constructor replaces it. It supplies the preferences and the adapter's context.
     */
    public Activity activity = AMDiyActivity.instance;
    public View rootView;
    public EffectThemeAdapter2 adapter;
    public SharedPreferences prefs;
    /**
     * Size of items once parsing ends, counting the leading placeholder; loadNextPage pages
     * against it.
     */
    public int totalItems = 0;
    /**
     * Number of items already copied into visibleItems; it grows in steps of ten until the last
     * page sets it to totalItems.
     */
    public int loadedItems = 0;
    /**
     * Set once every item is visible, or when a fetch fails or finds nothing; while true the
     * scroll listener requests no pages.
     */
    public boolean allLoaded = false;

    public RelativeLayout retryLayout;
    /**
     * True from the start of a fetch until the parse task or error handler ends it; it blocks a
     * fetch at view creation and paging while a fetch runs.
     */
    public boolean loading = false;
    /**
     * Makes loadEffectThemes show the full-screen progress bar; the first fetch clears it and
     * retry sets it again.
     */
    public boolean firstLoad = true;
    public GridLayoutManager layoutManager;


    /**
     * Every parsed model, filled by the parse task; a fresh list is assigned by setupRecycler and
     * by retry.
     */
    public ArrayList<AMEffectNewThemeModel> items = new ArrayList<>();
    /**
     * The prefix of items that the adapter shows; the adapter is built on this exact list object,
     * so it is appended to and never reassigned outside setupRecycler.
     */
    public ArrayList<AMEffectNewThemeModel> visibleItems = new ArrayList<>();

    public EffectThemeFragment() {
    }

    @SuppressLint("ValidFragment")
    public EffectThemeFragment(Activity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.am_fragment_diy_effect_new, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        allLoaded = false;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.layout_empty_view);
        retryLayout = (RelativeLayout) rootView.findViewById(R.id.retryLayout);
        bottomLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_loading_layout);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.bottom_progress_bar);
        loadedItems = 0;
        // Retry acts only with a network. It restarts paging from zero on a fresh items list and
        // skips the fetch while the full-screen progress bar is showing, that is, while the first
        // fetch is still pending.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    firstLoad = true;
                    loadedItems = 0;
                    items = new ArrayList<AMEffectNewThemeModel>();
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        loadEffectThemes();
                    }
                }
            }
        });


        // Must run before any fetch, because it assigns the items and visibleItems lists that the
        // parse task and loadNextPage write into.
        setupRecycler();
        // allLoaded was reset above, so this fetch is gated only by loading and the network check.
        if (!allLoaded) {
            if (!loading) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadEffectThemes();
                } else {
                    showEmptyState();
                }
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Posting defers the check and any adapter insertion until after the current
                // scroll or layout pass, since RecyclerView rejects adapter notifications made
                // while it computes a layout.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // The first test holds once the last adapter position is on screen, and
                        // firstVisibleItem >= 0 rules out NO_POSITION (-1) when nothing is laid
                        // out. Example: 20 cells with last visible position 19 gives 19 <= 19, so
                        // the next page loads.
                        if (totalItemCount - 1 <= lastVisibleItem && firstVisibleItem >= 0) {
                            if (!loading && !allLoaded) {
                                loadNextPage();
                            }
                        }
                    }
                });
            }
        });

        return rootView;
    }

    @SuppressLint("WrongConstant")
    public String loadEffectThemes() {
        recyclerView.setVisibility(View.VISIBLE);
        hideEmptyState();
        // hideEmptyState has just hidden the empty view, so in practice the progress bar appears
        // only when firstLoad is set.
        if (firstLoad || emptyView.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;
        // The base URL stored in shared preferences, empty by default, prefixes the list URL and,
        // through the parse task, every preview and JSON path.
        String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        final String url = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.newEffectsFile;

        // Use custom StringRequest
        UrlStringRequest stringRequest = new UrlStringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing runs off the main thread; loading stays true until the task
                        // resets it.
                        new EffectThemeLoadTask(response, baseUrl).execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // A failed fetch marks paging finished so scrolling requests no pages, and
                        // shows the empty view only if nothing was parsed earlier.
                        allLoaded = true;
                        loading = false;
                        if (items.size() <= 0) {
                            showEmptyState();
                        }
                    }
                }
        );

        // getActivity() is dereferenced here, so the fragment must be attached whenever a fetch
        // starts.
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void hideEmptyState() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public class EffectThemeLoadTask extends AsyncTask<String, Integer, String> {
        public String baseUrl;
        public String json;

        public EffectThemeLoadTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // mkdir creates only the last path segment, so the parent directories must already
            // exist for the effects folder to be made.
            File direct = new File(AppConfig.getEffectsPath());
            if (!direct.exists()) {
                direct.mkdir();
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... params) {
            try {
                String id, previewUrl, name, jsonpath;
                if (json != null) {
                    // Needs a top-level object with an effect_list array; a missing key throws
                    // JSONException, which stops parsing and keeps whatever was already added to
                    // items.
                    JSONArray ja = new JSONObject(json).getJSONArray("effect_list");
                    // An empty placeholder model comes first once the list is found
                    items.add(new AMEffectNewThemeModel("", "", "", ""));
                    totalItems = ja.length();
                    // With zero entries, only the placeholder is in items and paging is
                    // marked finished.
                    if (ja.length() > 0) {
                        allLoaded = false;
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject o = ja.getJSONObject(i);
                            id = o.getString("eff_id");
                            name = o.getString("eff_name");
                            // Preview and JSON paths in the list are relative and get the same
                            // base URL prepended.
                            previewUrl = baseUrl + o.getString("eff_preview");
                            jsonpath = baseUrl + o.getString("eff_jsonpath");
                            AMEffectNewThemeModel soundModel = new AMEffectNewThemeModel(id, name, previewUrl, jsonpath);

                            items.add(soundModel);
                        }
                    } else {
                        allLoaded = true;
                    }
                    return null;
                } else {
                    allLoaded = true;
                }
            } catch (JSONException e) {
                // On a JSON error loading is cleared here; onPostExecute clears it again and still
                // pages whatever was parsed.
                loading = false;
            }
            try {
                // Reached only when the response was null or parsing failed; it shows the empty
                // view if nothing was added. It depends on the static activity instance being set.
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (items.size() <= 0) {
                            showEmptyState();
                        }
                    }
                });
            } catch (Exception ex) {

            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            // items counts the placeholder, so totalItems is the entry count plus one: 23 entries
            // give 24, shown as pages of 10, 10 and 4.
            if (items.size() == 0) {
                totalItems = 0;
                showEmptyState();
            } else {
                totalItems = items.size();
                loadNextPage();
            }
        }
    }

    public void setupRecycler() {
        items = new ArrayList<AMEffectNewThemeModel>();
        visibleItems = new ArrayList<AMEffectNewThemeModel>();
        // loadNextPage appends to visibleItems and reports the inserted range, so the adapter sees
        // new cells without being rebuilt.
        adapter = new EffectThemeAdapter2(activity, visibleItems);
        recyclerView.setItemViewCacheSize(10);
        layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        // Every span size is 1, so each cell takes one of the five columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Posted so the scroll to the top happens after the first layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    public void loadNextPage() {
        try {
            // start is the first new adapter position, used in the insertion notice below.
            final int start = visibleItems.size();

            bottomLoadingLayout.setVisibility(View.VISIBLE);
            bottomProgress.setVisibility(View.VISIBLE);
            // With ten or more items, pages hold ten and a final short page sets allLoaded.
            // Example with totalItems 24: loadedItems goes 0 to 10, 10 to 20, then 30 > 24 copies
            // 20 to 23 and finishes. With exactly 20, the third call copies nothing and only then
            // sets allLoaded.
            if (totalItems >= 10) {
                if ((loadedItems + 10 <= totalItems)) {
                    for (int i = loadedItems; i < (loadedItems + 10); i++) {
                        visibleItems.add(items.get(i));
                    }
                    loadedItems = loadedItems + 10;
                } else {
                    for (int i = loadedItems; i < (totalItems); i++) {
                        visibleItems.add(items.get(i));
                    }
                    loadedItems = totalItems;
                    allLoaded = true;
                }
            } else {
                // Fewer than ten items are all shown in one call starting at index 0, whatever
                // loadedItems holds.
                for (int i = 0; i < (totalItems); i++) {
                    visibleItems.add(items.get(i));
                }
                allLoaded = true;
            }
            adapter.notifyItemRangeInserted(start, visibleItems.size() - start);
            // Handler() binds to the calling thread's looper, so this method must run on a looper
            // thread. Both callers run on the main thread. The bottom loader is hidden a second
            // later, and the last position is refreshed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (visibleItems.size() != 0) {
                        AMDiyActivity.instance.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.notifyItemChanged(visibleItems.size() - 1);
                                bottomLoadingLayout.setVisibility(View.GONE);
                                bottomProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);

        } catch (Exception ex) {
        }
    }

    @SuppressLint("WrongConstant")
    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void setMenuVisibility(final boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // When shown, the settings panel gets a single key-press popup page tagged from_effect.
        if (isVisibleToUser) {
            customBgTitles = new ArrayList<>();
            customBgTitles.add(new AMCustomBgTitle("KEY PRESS POPUP", "from_effect"));
            AMDiyActivity.setupSettingsPages(customBgTitles);
            AMDiyActivity.showPanelOther();
        }
        // Cleared on both show and hide, while the key-theme page sets it only when shown.
        AppConfig.keyThemeSelected = false;

    }

    public ArrayList<AMCustomBgTitle> customBgTitles;

}
