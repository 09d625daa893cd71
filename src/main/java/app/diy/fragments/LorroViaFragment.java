/*
 * Shows a paged two-column grid of animated backgrounds, fetched as JSON from a path under the
 * base URL in shared preferences. loadThemes queues a Volley request, and GifLoadTask parses the
 * reply into allThemes on a worker thread. Its onPostExecute then calls appendNextPage, which
 * copies pages of 15 into shownThemes, the list read by the static gifAdapter. A scroll listener
 * requests further pages when the last row is visible, gated by the shared loading and exhausted
 * flags. onDestroy detaches the adapter, and releases Glide for the activity when it is finishing.
 */
package app.diy.fragments;

import app.diy.adapter.LorroViaAdapter;

import network.UrlStringRequest;
import network.VolleyQueue;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import config.AppConfig;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMLorroViaThemeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorroViaFragment extends Fragment {

    public ArrayList<AMLorroViaThemeModel> allThemes = new ArrayList<>(), shownThemes = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this class, and each setupRecycler call
     * replaces it. The delayed refresh in appendNextPage reaches it through the class name.
     */
    public static LorroViaAdapter gifAdapter;
    public RecyclerView recyclerView;
    public SharedPreferences prefs;
    public GridLayoutManager layoutManager;
    public ProgressBar loadingBar, loadMoreBar;
    public RelativeLayout emptyLayout, retryLayout, loadMoreLayout;
    public View rootView;
    /**
     * Defaults to the DIY activity's static instance, so even the no-argument constructor leaves a
     * context for prefs and the adapter.
     */
    public Activity activity = AMDiyActivity.instance;
    /**
     * Only handed on to LorroViaAdapter; this class does not call it.
     */
    public BackgroundTabFragment.DownloadListener listener;
    public ArrayList<AMCustomBgTitle> titles;
    /**
     * totalCount starts as the JSON array length and becomes allThemes.size() when parsing ends.
     * loadedCount is the index where the next page starts.
     */
    public int totalCount = 0, loadedCount = 0;
    public boolean exhausted = false, loading = false;
    public boolean firstLoad = true;
    /**
     * Rewritten for each element during parsing, so after the loop both hold the last theme's
     * values. Each model is built from the values current at its own step.
     */
    public String smallBgUrl;
    public String bigBgUrl;

    public LorroViaFragment() {
    }

    @SuppressLint("ValidFragment")
    public LorroViaFragment(Activity activity, BackgroundTabFragment.DownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @SuppressLint("WrongConstant")
    public String loadThemes() {
        recyclerView.setVisibility(View.VISIBLE);
        hideEmpty();
        if (firstLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;
        String url = prefs.getString(BackgroundUtils.baseUrlKey, "") + BackgroundUtils.jsonFolder + BackgroundUtils.animatedFile;
        UrlStringRequest loadThemeTask = new UrlStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike the font list, no base URL is passed, so the paths from the JSON are
                // stored as given.
                new GifLoadTask(response).execute(new String[0]);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure stops paging. The empty layout and retry button appear only if no themes
                // were loaded earlier.
                loadingBar.setVisibility(View.GONE);
                exhausted = true;
                loading = false;
                if (allThemes.size() <= 0) {
                    showEmpty();
                }
            }
        });
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(loadThemeTask);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void setupRecycler() {
        // Fresh lists drop earlier results. The new static adapter gets the shownThemes object and
        // the download listener, and the 15 cached item views equal one page.
        allThemes = new ArrayList();
        shownThemes = new ArrayList();
        gifAdapter = new LorroViaAdapter(activity, shownThemes, listener);
        recyclerView.setItemViewCacheSize(15);
        // Two columns, with span 1 for every position, so each theme fills one cell.
        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gifAdapter);
        // Posted so the scroll to the top waits until the adapter and layout manager are attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 15 loaded themes into the shown list
    public void appendNextPage() {
        try {
            // Taken before anything is added, so it marks the first inserted position.
            final int start = shownThemes.size();
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreBar.setVisibility(View.VISIBLE);
            // Below 15 themes, everything goes in one call. Otherwise 15 are copied from
            // loadedCount while a full page remains, then the rest. With totalCount 40: 0–14,
            // 15–29, then 30–39 with exhausted set.
            if (totalCount < 15) {
                for (int i = 0; i < totalCount; i++) {
                    shownThemes.add(allThemes.get(i));
                }
                exhausted = true;
            } else if (loadedCount + 15 <= totalCount) {
                for (int j = loadedCount; j < loadedCount + 15; j++) {
                    shownThemes.add(allThemes.get(j));
                }
                loadedCount += 15;
            } else {
                for (int k = loadedCount; k < totalCount; k++) {
                    shownThemes.add(allThemes.get(k));
                }
                loadedCount = totalCount;
                exhausted = true;
            }
            // Notifies only the rows just appended, for example 10 on the last page of 40.
            gifAdapter.notifyItemRangeInserted(start, shownThemes.size() - start);
            // One second later, on the activity's UI thread, rebinds the last row and hides the
            // load-more footer. Exceptions anywhere in this method are dropped by the empty catch.
            new Handler().postDelayed(new Runnable() {
                @Override
                @SuppressLint("WrongConstant")
                public void run() {
                    if (shownThemes.size() != 0) {
                        AMDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LorroViaFragment.gifAdapter.notifyItemChanged(shownThemes.size() - 1);
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Same setup order as the font list, but with no getActivity() fallback: activity comes from
     * the field default or the constructor.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gif_themes, container, false);
        prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        // Reset before the check below, so only a load still in flight prevents a new one.
        exhausted = false;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.theme_list);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.error_retry_layout);
        retryLayout = (RelativeLayout) rootView.findViewById(R.id.retry_layout);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.loadmore_layout);
        loadMoreBar = (ProgressBar) rootView.findViewById(R.id.loadmore_progress);
        loadedCount = 0;
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                // With a network, clears paging state and the parsed list. It requests again only
                // if the spinner is hidden, so a running load is not doubled.
                if (NetworkUtils.isNetworkAvailable(LorroViaFragment.this.getActivity())) {
                    firstLoad = true;
                    loadedCount = 0;
                    allThemes = new ArrayList();
                    if (LorroViaFragment.this.loadingBar.getVisibility() != View.VISIBLE) {
                        loadThemes();
                    }
                }
            }
        });
        setupRecycler();
        if (!(exhausted || loading)) {
            // Offline, the empty layout is shown straight away so the retry button can be used.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadThemes();
            } else {
                showEmpty();
            }
        }
        // Shows the next page once the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes once the last adapter position is visible.
                        // findFirstVisibleItemPosition gives -1 when there are no rows, which
                        // rules out the empty grid.
                        int lastItem = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (lastItem - 1 <= lastVisibleItem && firstVisibleItem >= 0) {
                            if (!loading && !exhausted) {
                                appendNextPage();
                            }
                        }
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            recyclerView.setAdapter(null);
        } catch (Exception e) {

        }
        // Glide is torn down only when the whole activity is finishing, not when this fragment
        // alone is destroyed.
        if (getActivity().isFinishing()) {
            try {
                // Calls onDestroy on the Glide request manager tied to the activity, which clears
                // its requests.
                com.bumptech.glide.Glide.with(getActivity()).onDestroy();
            } catch (Exception e2) {

            }
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            titles = new ArrayList();
            titles.add(new AMCustomBgTitle("TEXT COLOR", "from_bg"));
            titles.add(new AMCustomBgTitle("MENU COLOR", "from_bg"));
            titles.add(new AMCustomBgTitle("BG COLOR", "from_bg"));
            titles.add(new AMCustomBgTitle("HINT COLOR", "from_bg"));
            titles.add(new AMCustomBgTitle("POPUP COLOR", "from_bg"));
            AMDiyActivity.setupSettingsPages(titles);
            AppConfig.gifTabSelected = true;
            AMDiyActivity.showPreviewLayer();
            AMDiyActivity.showPanelOther();
            AppConfig.tabChanged = true;
        }
    }

    /**
     * Parses the response on a worker thread, writing directly into allThemes, totalCount,
     * exhausted and loading, then starts paging on the UI thread.
     */
    public class GifLoadTask extends AsyncTask<String, Integer, String> {
        public String responseJson;

        public GifLoadTask(String json) {
            responseJson = json;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint("WrongConstant")
        public String doInBackground(String... strings) {
            try {
                if (responseJson != null) {
                    // Each element of diyGIF_background_list needs live_preview, live_name,
                    // live_small_bg and live_big_bg. A missing key throws JSONException and keeps
                    // whatever was added before it.
                    JSONArray array = new JSONObject(responseJson).getJSONArray("diyGIF_background_list");
                    totalCount = array.length();
                    // An empty array adds nothing and marks the list exhausted.
                    if (array.length() > 0) {
                        exhausted = false;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject dataJson = array.getJSONObject(i);
                            String themePreview = dataJson.getString("live_preview");
                            smallBgUrl = dataJson.getString("live_small_bg");
                            bigBgUrl = dataJson.getString("live_big_bg");
                            // Every theme is created with the final flag false; no default entry
                            // is added, so n elements give n themes.
                            allThemes.add(new AMLorroViaThemeModel(themePreview, dataJson.getString("live_name"), smallBgUrl, bigBgUrl, false));

                        }
                    } else {
                        exhausted = true;
                    }
                    // A parsed response returns here, skipping the empty-state check below.
                    return null;
                } else {
                    exhausted = true;
                }
            } catch (JSONException e) {
                // Only loading is cleared on a parse error; exhausted is untouched.
                loading = false;
            }
            // Missing or unparsable response: show the empty state if nothing is loaded
            try {
                // Reached for a null response or a parse error. It goes through the activity's UI
                // thread because this method runs off it, and failures are ignored.
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allThemes.size() <= 0) {
                            showEmpty();
                        }
                    }
                });
            } catch (Exception e2) {
            }
            return null;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPostExecute(String result) {
            // Runs on the UI thread whichever way doInBackground ended, so the spinner is hidden
            // in both cases.
            loading = false;
            loadingBar.setVisibility(View.GONE);
            if (allThemes.size() == 0) {
                totalCount = 0;
                showEmpty();
                return;
            }

            // totalCount is set to the parsed count before the first page, so appendNextPage's
            // bounds match allThemes.
            totalCount = allThemes.size();
            appendNextPage();
        }
    }
}
