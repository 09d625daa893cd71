/*
 * Shows a five-column grid of sparkle themes, fetched as JSON from the base URL kept in default
 * shared preferences, and adds them ten at a time as the user scrolls to the end. onCreateView
 * sets up the views and calls loadSparkles. Its Volley response is parsed by FetchSparklesTask
 * into allItems, held as AMSoundThemeModel objects, and the task's onPostExecute calls loadMore.
 * loadMore copies pages into shownItems, the list given to the adapter, and refreshes the whole
 * adapter a second later. The loading and allLoaded flags, shared by the callbacks, the task and
 * the scroll listener, prevent overlapping or extra pages.
 */
package app.diy.fragments;

import app.diy.adapter.SparkleThemeAdapter;

import config.AppConfig;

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

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SparkleFragment extends Fragment {
    /**
     * The scroll listener reads gridManager for the visible range, so setupRecycler has to set it
     * first.
     */
    public GridLayoutManager gridManager;
    public Activity hostActivity;
    public View rootView;
    public RelativeLayout errorLayout;
    public RelativeLayout retryLayout;
    public RelativeLayout loadMoreLayout;

    public RecyclerView recyclerView;
    public SparkleThemeAdapter adapter;

    public ProgressBar loadingBar;
    public ProgressBar moreLoadingBar;

    public SharedPreferences prefs;

    /**
     * totalCount becomes the size of allItems in onPostExecute. loadedCount is where loadMore
     * starts its next page.
     */
    public int totalCount = 0;
    public int loadedCount = 0;

    /**
     * allLoaded marks that no further page should be requested, and loading is true while a fetch
     * is unfinished. The scroll listener checks both before paging.
     */
    public boolean allLoaded = false;
    public boolean loading = false;

    /**
     * Entries move from allItems into shownItems in index order, ten per page.
     */
    public ArrayList<AMSoundThemeModel> allItems = new ArrayList<>();
    public ArrayList<AMSoundThemeModel> shownItems = new ArrayList<>();
    public ArrayList<AMCustomBgTitle> menuTitles;

    public boolean firstLoad = true;

    public SparkleFragment() {}

    @SuppressLint({"WrongConstant"})
    public String loadSparkles() {
        this.recyclerView.setVisibility(View.VISIBLE);
        showRecycler();
        // The large spinner appears only for the first load or a retry from the error screen.
        if (this.firstLoad || this.errorLayout.getVisibility() == View.VISIBLE) {
            this.loadingBar.setVisibility(View.VISIBLE);
            this.firstLoad = false;
        }
        this.loading = true;
        String baseURl = this.prefs.getString(BackgroundUtils.baseUrlKey, "");
        UrlStringRequest stringRequest = new UrlStringRequest(baseURl + BackgroundUtils.jsonFolder + BackgroundUtils.sparklesFile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The parse is handed to an AsyncTask, so JSON work stays off the main thread. The
                // empty array is its unused parameter list.
                new FetchSparklesTask(response, baseURl).execute(new String[0]);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request ends paging, and the error screen shows only if nothing is
                // held.
                SparkleFragment.this.loadingBar.setVisibility(View.GONE);
                SparkleFragment.this.allLoaded = true;
                SparkleFragment.this.loading = false;
                if (SparkleFragment.this.allItems.size() <= 0) {
                    SparkleFragment.this.showError();
                }
            }
        });
        // Needs the fragment to be attached, because getActivity() must return an activity here.
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
        return "";
    }

    @SuppressLint({"WrongConstant"})
    public void showRecycler() {
        this.errorLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    public void setupRecycler() {
        // Creates new lists and points a new adapter at shownItems. This must happen before
        // loadMore appends to it.
        this.allItems = new ArrayList<>();
        ArrayList<AMSoundThemeModel> arrayList = new ArrayList<>();
        this.shownItems = arrayList;
        this.adapter = new SparkleThemeAdapter(this.hostActivity, arrayList);
        this.recyclerView.setItemViewCacheSize(10);
        // One span per position over five columns gives five items per row.
        this.gridManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        this.gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        this.recyclerView.setLayoutManager(this.gridManager);
        this.recyclerView.setAdapter(this.adapter);
        // The reset to the top is posted so that it runs once the grid and adapter are attached.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                SparkleFragment.this.recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 items from allItems into the shown list.
    public void loadMore() {
        // Any exception inside is caught and ignored, so callers never see one from loadMore.
        try {
            this.loadMoreLayout.setVisibility(View.VISIBLE);
            this.moreLoadingBar.setVisibility(View.VISIBLE);
            // Example: totalCount 23 gives pages 0 to 9, then 10 to 19, then 20 to 22, after which
            // loadedCount is 23 and allLoaded is set. Fewer than 10 entries are all copied in one
            // call from index 0, leaving loadedCount unchanged.
            int total = this.totalCount;
            if (total >= 10) {
                int start = this.loadedCount;
                if (start + 10 <= total) {
                    for (int index = start; index < this.loadedCount + 10; index++) {
                        this.shownItems.add(this.allItems.get(index));
                    }
                    this.loadedCount += 10;
                } else {
                    for (int index = start; index < this.totalCount; index++) {
                        this.shownItems.add(this.allItems.get(index));
                    }
                    this.loadedCount = this.totalCount;
                    this.allLoaded = true;
                }
            } else {
                for (int index = 0; index < this.totalCount; index++) {
                    this.shownItems.add(this.allItems.get(index));
                }
                this.allLoaded = true;
            }
            // The adapter hears about the new items only inside this runnable, through
            // notifyDataSetChanged. A page therefore appears about one second after loadMore runs,
            // and only when shownItems is non-empty.
            new Handler().postDelayed(new Runnable() {
                @Override
                @SuppressLint({"WrongConstant"})
                public void run() {
                    if (SparkleFragment.this.shownItems.size() != 0) {
                        AMDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SparkleFragment.this.adapter.notifyDataSetChanged();
                                SparkleFragment.this.loadMoreLayout.setVisibility(View.GONE);
                                SparkleFragment.this.moreLoadingBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception e) {
        }
    }

    @SuppressLint({"WrongConstant"})
    public void showError() {
        // Hides the grid behind the error layout. showRecycler undoes this, and the spinner is
        // handled by callers.
        this.errorLayout.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // The fragment's fields survive view recreation. A request still pending keeps loading
        // true, which blocks a duplicate fetch below.
        this.rootView = inflater.inflate(R.layout.fragment_sparkle_list, container, false);
        // Preferences come from hostActivity, which falls back to the attached activity when the
        // no-argument constructor was used.
        if (this.hostActivity == null) {
            this.hostActivity = getActivity();
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.hostActivity);
        // Resetting allLoaded lets a rebuilt view fetch again.
        this.allLoaded = false;
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.sparkle_recycler_view);

        this.loadingBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar_armor);
        this.errorLayout = (RelativeLayout) this.rootView.findViewById(R.id.no_net_layout_armor);
        this.retryLayout = (RelativeLayout) this.rootView.findViewById(R.id.error_retry_layout);
        this.loadMoreLayout = (RelativeLayout) this.rootView.findViewById(R.id.load_more_layout);
        this.moreLoadingBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar_more);
        // Paging restarts at index 0, in step with the empty shownItems from setupRecycler.
        this.loadedCount = 0;
        this.retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {
                // Retry is ignored offline. Otherwise it drops allItems and restarts from index 0,
                // with firstLoad restoring the spinner. A spinner that is already visible means a
                // load is running, so no request is added.
                if (NetworkUtils.isNetworkAvailable(SparkleFragment.this.getActivity())) {
                    SparkleFragment.this.firstLoad = true;
                    SparkleFragment.this.loadedCount = 0;
                    SparkleFragment.this.allItems = new ArrayList<>();
                    if (SparkleFragment.this.loadingBar.getVisibility() != View.VISIBLE) {
                        SparkleFragment.this.loadSparkles();
                    }
                }
            }
        });
        // Must precede the first load so the adapter and grid exist when results and scroll events
        // arrive.
        this.setupRecycler();

        // Without network at creation, the error screen is shown and loading waits for retry.
        if (!(this.allLoaded || this.loading)) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadSparkles();
            } else {
                this.showError();
            }
        }

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted so that it runs after the scroll callback. Paging happens when the final
                // adapter item is visible: with 20 items shown, position 19 on screen triggers
                // loadMore. A first visible position of -1, RecyclerView.NO_POSITION, means
                // nothing is laid out and is skipped.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int itemCount = SparkleFragment.this.gridManager.getItemCount();
                        int lastVisiblePosition = SparkleFragment.this.gridManager.findLastVisibleItemPosition();
                        int firstVisiblePosition = SparkleFragment.this.gridManager.findFirstVisibleItemPosition();
                        int lastItemPosition = itemCount - 1;
                        if (lastItemPosition <= lastVisiblePosition && firstVisiblePosition >= 0) {
                            SparkleFragment fragment = SparkleFragment.this;
                            // No page is requested during a fetch or after the last page.
                            if (!fragment.loading && !fragment.allLoaded) {
                                SparkleFragment.this.loadMore();
                            }
                        }
                    }
                });
            }
        });
        return this.rootView;
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void setMenuVisibility(boolean isVisibleToUser) {
        // On becoming visible, it registers one settings page titled SPARKLE TRANSPARANCY with the
        // tag from_sparkle, shows the other panel and sets panelShown. Unlike the sound tab, it
        // sets no tab flag and does not call showPreviewLayer.
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            menuTitles = new ArrayList<>();
            menuTitles.add(new AMCustomBgTitle("SPARKLE TRANSPARANCY","from_sparkle"));
            AMDiyActivity.setupSettingsPages(menuTitles);
            AMDiyActivity.showPanelOther();
            AppConfig.panelShown = true;
        }
    }

    /**
     * onCreateView keeps this activity when given, and falls back to getActivity() only when it is
     * null.
     */
    @SuppressLint({"ValidFragment"})
    public SparkleFragment(Activity activity) {
        this.hostActivity = activity;
    }

    /**
     * Parses the response into allItems on a background thread, then lets onPostExecute show the
     * first page on the UI thread.
     */
    public class FetchSparklesTask extends AsyncTask<String, Integer, String> {
        public String baseUrl;
        public String responseJson;

        public FetchSparklesTask(String response, String baseurl) {
            this.responseJson = response;
            this.baseUrl = baseurl;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public String doInBackground(String... strings) {
            // Returns null on every path. A parsed response returns right after the loop, before
            // the error runnable.
            try {
                if (this.responseJson != null) {
                    // The placeholder is added only after sparkle_list has been read. Malformed
                    // JSON or a missing array therefore leaves allItems empty, and the error
                    // screen follows.
                    JSONArray jsonArray = new JSONObject(this.responseJson).getJSONArray("sparkle_list");
                    // An empty placeholder entry comes first
                    SparkleFragment.this.allItems.add(new AMSoundThemeModel("", "", ""));
                    // onPostExecute overwrites this with allItems.size(), which counts the
                    // placeholder. Twelve entries give a totalCount of 13.
                    SparkleFragment.this.totalCount = jsonArray.length();
                    // Entries are read only when the list has at least one; an empty list is
                    // marked complete.
                    if (jsonArray.length() > 0) {
                        SparkleFragment.this.allLoaded = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String name = jsonObject.getString("sparkle_name");
                            String previewUrl = this.baseUrl + jsonObject.getString("sparkle_preview");
                            String downloadUrl = this.baseUrl + jsonObject.getString("sparkle_file");

                            SparkleFragment.this.allItems.add(new AMSoundThemeModel(name, previewUrl, downloadUrl));
                        }
                    } else {
                        // An empty array still leaves the placeholder, so onPostExecute sets
                        // totalCount to 1 and shows that single entry.
                        SparkleFragment.this.allLoaded = true;
                    }
                    return null;
                } else {
                    // A null response adds nothing, so both the runnable below and onPostExecute
                    // show the error screen.
                    SparkleFragment.this.allLoaded = true;
                }
            } catch (JSONException e) {
                // allItems is not cleared here. If an entry fails to parse partway through, the
                // placeholder and the entries before it stay, and onPostExecute shows them.
                SparkleFragment.this.loading = false;
            }
            // No usable response: show the error layout if nothing is loaded
            try {
                // showError changes views, so it is sent to the UI thread from this background
                // method.
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SparkleFragment.this.allItems.size() <= 0) {
                            SparkleFragment.this.showError();
                        }
                    }
                });
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(String result) {
            // Runs on the UI thread once parsing ends. It hides the spinner, and either shows the
            // error screen for an empty allItems or sets totalCount to allItems.size() and pages
            // in the first ten.
            SparkleFragment.this.loading = false;
            SparkleFragment.this.loadingBar.setVisibility(View.GONE);
            if (SparkleFragment.this.allItems.size() == 0) {
                SparkleFragment.this.totalCount = 0;
                SparkleFragment.this.showError();
                return;
            }
            SparkleFragment.this.totalCount = SparkleFragment.this.allItems.size();
            SparkleFragment.this.loadMore();
        }
    }
}
