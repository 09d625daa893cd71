/*
 * Shows a five-column grid of effect themes fetched from a JSON list on the server and reveals
 * them ten at a time as the user scrolls to the end. onCreateView binds the views, builds the grid
 * with setupRecyclerView and, when the network is up, calls loadEffects. The Volley response goes
 * to Effect_Load_Task, which parses it into fetchedItems; its onPostExecute then calls
 * loadNextPage, which copies the next slice into displayedItems, the list the adapter draws. The
 * loading and allLoaded flags, with loadedCount and totalCount, are shared by the task, the scroll
 * listener and the retry handler, and together decide whether another page may be loaded.
 */
package app.diy.fragments;

import androidx.annotation.NonNull;
import androidx.annotation.NonNull;
import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import config.AppConfig;
import app.diy.adapter.EffectThemeAdapter;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMEffectThemeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ValidFragment"})
public class EffectFragment extends Fragment {
    // Page size: how many fetched items each loadNextPage call moves into the displayed list. It
    // is also used as the recycler's item view cache size.
    private static final int LOAD_SIZE = 10;
    // Draws displayedItems. setupRecyclerView creates it holding that exact list object, so the
    // list is appended to rather than replaced while the adapter is in use.
    public EffectThemeAdapter adapter;
    // Set when no more pages remain or the request failed. The scroll listener stops calling
    // loadNextPage while it is true.
    public boolean allLoaded = false;
    public ProgressBar loadMoreProgress;
    public RelativeLayout loadMoreLayout;
    // Defaults to the activity's static instance, and the two-argument constructor replaces it.
    // Serves as the context for preferences and the adapter.
    public Activity activity = AMDiyActivity.instance;
    public ArrayList<AMCustomBgTitle> bgTitles;
    // Items handed to the adapter, always a growing prefix of fetchedItems.
    public ArrayList<AMEffectThemeModel> displayedItems = new ArrayList<>();
    public RelativeLayout emptyLayout;
    // Every parsed entry, with a blank one first. The task fills it on a background thread.
    public ArrayList<AMEffectThemeModel> fetchedItems = new ArrayList<>();
    // Makes loadEffects show the full-screen spinner. It is cleared on the first load and set
    // again by a retry.
    public boolean firstLoad = true;
    public GridLayoutManager layoutManager;
    // True from loadEffects until the response is handled. It blocks paging and a second load from
    // onCreateView.
    public boolean loading = false;
    public AMDiyActivity.Callback listener;
    // Index in fetchedItems where the next page starts, raised by LOAD_SIZE per full page.
    public int loadedCount = 0;
    public ProgressBar progressBar;
    public SharedPreferences preferences;
    public RecyclerView recyclerView;
    public RelativeLayout retryLayout;
    public View rootView;
    // Entries available to page through. onPostExecute sets it to fetchedItems.size(), which
    // includes the blank entry.
    public int totalCount = 0;

    public EffectFragment() {
    }

    // Parses the downloaded effect list off the main thread, then starts paging on the main
    // thread.
    public class Effect_Load_Task extends AsyncTask<String, Integer, String> {

        public String response;
        public String baseUrl;

        /**
         * Keeps the raw response body and the base URL that prefixes every preview and zip path.
         */
        public Effect_Load_Task(String res,String bURL) {
            this.response = res;
            baseUrl = bURL;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
            // Makes sure the folder from AppConfig.getEffectsPath() exists before effects are
            // handled. mkdir creates only the last path element, so its parent must already exist.
            File cmFile = new File(AppConfig.getEffectsPath());
            if (!cmFile.exists()) {
                cmFile.mkdir();
            }
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public String doInBackground(String... paramsx) {
            try {
                // A null body skips parsing, marks everything loaded and falls through to the
                // empty check below.
                if (this.response != null) {
                    JSONObject object = new JSONObject(this.response);
                    // getJSONArray throws JSONException when the key is missing. That lands in the
                    // catch with fetchedItems still empty.
                    JSONArray array = object.getJSONArray("effect_list");
                    // Empty first entry ahead of the fetched effects, added once the list is
                    // found. Parsed effects start at index 1.
                    EffectFragment.this.fetchedItems.add(new AMEffectThemeModel("", "", "", ""));
                    // Provisional count only; onPostExecute overwrites it with the list size
                    // including the blank entry.
                    EffectFragment.this.totalCount = array.length();
                    // An empty list adds no effects and marks everything loaded, leaving only the
                    // blank entry.
                    if (array.length() > 0) {
                        EffectFragment.this.allLoaded = false;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String eff_id = obj.getString("eff_id");
                            String eff_name = obj.getString("eff_name");
                            // Both links are plain concatenations of the base URL and the entry's
                            // path, so any separator has to come from the stored values.
                            String eff_preview_link = baseUrl + obj.getString("eff_preview");
                            String eff_zip_link = baseUrl + obj.getString("eff_zippath");
                            EffectFragment.this.fetchedItems.add(new AMEffectThemeModel(eff_id, eff_name, eff_preview_link, eff_zip_link));
                        }
                    } else {
                        EffectFragment.this.allLoaded = true;
                    }
                    // A parsed list returns here and never reaches the empty check below;
                    // onPostExecute handles that case instead.
                    return null;
                }
                EffectFragment.this.allLoaded = true;
            } catch (JSONException e2) {
                // A malformed entry stops parsing midway, and the entries already added are kept.
                EffectFragment.this.loading = false;
            }
            try {
                // showEmpty changes views, so it is posted to the UI thread. Any failure while
                // posting, such as a null activity instance, is dropped.
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (EffectFragment.this.fetchedItems.size() <= 0) {
                            EffectFragment.this.showEmpty();
                        }
                    }
                });
            } catch (Exception e5) {
            }
            return null;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(String res) {
            // Runs on the main thread after parsing. It clears loading and hides the first-load
            // spinner before choosing between the empty view and the first page.
            EffectFragment.this.loading = false;
            EffectFragment.this.progressBar.setVisibility(View.GONE);
            if (EffectFragment.this.fetchedItems.size() == 0) {
                EffectFragment.this.totalCount = 0;
                EffectFragment.this.showEmpty();
                return;
            }
            // Example: 23 effects give 24 entries with the blank one, so the pages cover indices
            // 0-9, 10-19 and then 20-23.
            EffectFragment.this.totalCount = EffectFragment.this.fetchedItems.size();
            EffectFragment.this.loadNextPage();
        }
    }

    // Requests the effect list JSON through Volley and hands the body to Effect_Load_Task. It
    // always returns an empty string. The fragment must be attached, since getActivity() is
    // dereferenced.
    @SuppressLint({"WrongConstant"})
    public String loadEffects() {
        this.recyclerView.setVisibility(View.VISIBLE);
        showRecycler();
        // The full-screen spinner appears only on the first load or when reloading from the empty
        // state; otherwise the request runs without it.
        if (this.firstLoad || this.emptyLayout.getVisibility() == View.VISIBLE) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.firstLoad = false;
        }
        this.loading = true;
    // Falls back to an empty string when no base URL is stored, so the request URL is then just
    // the folder and file name.
    final String baseUrl = this.preferences.getString(BackgroundUtils.baseUrlKey, "");

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            public void onResponse(String response) {
                new Effect_Load_Task(response,baseUrl).execute(new String[0]);
            }
        };
        // A failed request ends paging. The empty view is shown only if nothing was fetched
        // earlier.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                EffectFragment.this.progressBar.setVisibility(View.GONE);
                EffectFragment.this.allLoaded = true;
                EffectFragment.this.loading = false;

                if (EffectFragment.this.fetchedItems.size() <= 0) {
                    EffectFragment.this.showEmpty();
                }
            }
        };

        String eff_json_link = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.effectsFile;
        UrlStringRequest strReq = new UrlStringRequest(eff_json_link, responseListener, errorListener);
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq);
        return "";
    }

    // Reverses showEmpty.
    @SuppressLint({"WrongConstant"})
    public void showRecycler() {
        this.emptyLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    // Gives both item lists fresh instances and builds the adapter on the new displayedItems. It
    // has to run before loadEffects fills them, and a later call drops whatever was shown.
    public void setupRecyclerView() {
        this.fetchedItems = new ArrayList<>();
        this.displayedItems = new ArrayList<>();
        this.adapter = new EffectThemeAdapter(this.activity, this.displayedItems);
        this.recyclerView.setItemViewCacheSize(LOAD_SIZE);
        // Five columns with every item one cell wide, so each row holds five items.
        this.layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return 1;
            }
        });
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Posted so the scroll runs after the recycler has its layout.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                EffectFragment.this.recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of fetched items into the displayed list
    public void loadNextPage() {
        try {
            int start = this.displayedItems.size();
            this.loadMoreLayout.setVisibility(View.VISIBLE);
            this.loadMoreProgress.setVisibility(View.VISIBLE);
            // With fewer than ten entries, all are copied from index 0 and paging ends.
            // loadedCount stays as it was, and allLoaded keeps the scroll listener from calling
            // again.
            if (this.totalCount < 10) {
                for (int i = 0; i < this.totalCount; i++) {
                    this.displayedItems.add(this.fetchedItems.get(i));
                }
                this.allLoaded = true;
            } else if (this.loadedCount + LOAD_SIZE <= this.totalCount) {
                for (int i2 = this.loadedCount; i2 < this.loadedCount + LOAD_SIZE; i2++) {
                    this.displayedItems.add(this.fetchedItems.get(i2));
                }
                this.loadedCount += LOAD_SIZE;
            } else {
                for (int i3 = this.loadedCount; i3 < this.totalCount; i3++) {
                    this.displayedItems.add(this.fetchedItems.get(i3));
                }
                this.loadedCount = this.totalCount;
                this.allLoaded = true;
            }
            // Announces only the newly appended range, starting at the old size.
            this.adapter.notifyItemRangeInserted(start, this.displayedItems.size() - start);
            // After one second, the last item is redrawn and the load-more indicators are hidden;
            // they stay up if nothing is displayed. new Handler() binds to the calling thread's
            // looper, and both callers here run on the main thread.
            new Handler().postDelayed(new Runnable() {

                @SuppressLint({"WrongConstant"})
                public void run() {
                    if (EffectFragment.this.displayedItems.size() != 0) {
                        AMDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EffectFragment.this.adapter.notifyItemChanged(EffectFragment.this.displayedItems.size() - 1);
                                EffectFragment.this.loadMoreLayout.setVisibility(View.GONE);
                                EffectFragment.this.loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception e) {
        }
    }

    // Hides the grid and shows the empty layout in its place.
    @SuppressLint({"WrongConstant"})
    public void showEmpty() {
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_effect_theme, container, false);
        // Preferences come from the stored activity and supply the base URL for requests.
        this.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.allLoaded = false;
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.theme_list);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
        this.emptyLayout = (RelativeLayout) this.rootView.findViewById(R.id.empty_layout);
        this.retryLayout = (RelativeLayout) this.rootView.findViewById(R.id.retry_layout);
        this.loadMoreLayout = (RelativeLayout) this.rootView.findViewById(R.id.load_more_layout);
        this.loadMoreProgress = (ProgressBar) this.rootView.findViewById(R.id.load_more_progress);
        this.loadedCount = 0;
        // Retry acts only when a network is available. It resets the paging start and the fetched
        // list, then reloads unless the spinner shows a load already running. displayedItems and
        // allLoaded are left untouched.
        this.retryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})

            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(EffectFragment.this.getActivity())) {
                    EffectFragment.this.firstLoad = true;
                    EffectFragment.this.loadedCount = 0;
                    EffectFragment.this.fetchedItems = new ArrayList<>();
                    if (EffectFragment.this.progressBar.getVisibility() != View.VISIBLE) {
                        EffectFragment.this.loadEffects();
                    }
                }
            }
        });
        // Must come before loading, since the task and paging write into the lists created here.
        setupRecyclerView();
        // With no network, the empty view shows at once and no request is sent.
        if (!this.allLoaded && !this.loading) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadEffects();

            } else {
                showEmpty();
            }
        }

        // After each scroll, the check is posted so layout positions are current. It pages when
        // the last item is visible and findFirstVisibleItemPosition is not -1, meaning something
        // is laid out. Example: 10 items shown with last visible position 9 gives 9 <= 9, so the
        // next page loads.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView localRecyclerView, int scrollx, int scrolly) {
                super.onScrolled(localRecyclerView, scrollx, scrolly);
                localRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {

                        int scrollPosition = EffectFragment.this.layoutManager.getItemCount();
                        int last_item_pos = EffectFragment.this.layoutManager.findLastVisibleItemPosition();
                        int visible_threshold = EffectFragment.this.layoutManager.findFirstVisibleItemPosition();
                        if (scrollPosition - 1 <= last_item_pos && visible_threshold >= 0) {
                            if (!EffectFragment.this.loading && !EffectFragment.this.allLoaded) {
                                EffectFragment.this.loadNextPage();
                            }
                        }
                    }
                });
            }
        });

        return this.rootView;
    }

    // Constructor used by the pager; it stores the host activity and the finish callback.
    @SuppressLint({"ValidFragment"})
    public EffectFragment(Activity activity, AMDiyActivity.Callback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    // When the tab becomes visible, it registers its single settings page with the activity and
    // shows the other panel. Falling mode is switched off on every call, visible or not.
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            this.bgTitles = new ArrayList<>();
            this.bgTitles.add(new AMCustomBgTitle("KEY PRESS POPUP", "from_effect"));
            AMDiyActivity.setupSettingsPages(this.bgTitles);
            AMDiyActivity.showPanelOther();
        }
        AppConfig.isFallingMode = false;
    }
}
