/*
 * Shows a paged five-column grid of downloadable fonts, fetched as JSON from a base URL kept in
 * shared preferences. loadFonts queues a Volley request, and FontLoadTask parses the reply into
 * allFonts on a worker thread. Its onPostExecute then calls appendNextPage, which copies pages of
 * 10 into shownFonts, the list the adapter draws. A scroll listener calls appendNextPage again
 * when the last row is visible, gated by the loading and exhausted flags that the request, the
 * task and the pager all write. onCreateView calls setupRecycler before the first load because
 * setupRecycler replaces both lists and creates the adapter the pager notifies.
 */
package app.diy.fragments;

import app.diy.adapter.FontListAdapter;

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
import krk.anime.animekeyboard.diy.models.AMFontFreeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontListFragment extends Fragment {

    public FontListAdapter fontAdapter;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public SharedPreferences prefs;
    public ProgressBar loadingBar, loadMoreBar;
    public RelativeLayout emptyLayout, retryLayout, loadMoreLayout;
    public View rootView;
    public Activity activity;
    /**
     * allFonts holds every parsed font, with the Default entry first. shownFonts is the part
     * handed out so far and is the same list object the adapter reads, so adding to it and
     * notifying is enough to show new rows.
     */
    public ArrayList<AMFontFreeModel> allFonts = new ArrayList<>(), shownFonts = new ArrayList<>();
    public ArrayList<AMCustomBgTitle> titles;
    /**
     * totalCount starts as the JSON array length and is overwritten in onPostExecute with
     * allFonts.size(). loadedCount is the index where the next page starts.
     */
    public int totalCount = 0, loadedCount = 0;
    /**
     * exhausted stops the scroll listener from asking for more pages. loading is true from the
     * request until the parse ends or the request fails.
     */
    public boolean exhausted = false, loading = false;
    /**
     * Makes loadFonts show the full-screen spinner; the retry button sets it again.
     */
    public boolean firstLoad = true;

    public FontListFragment() {
    }

    /**
     * Keeps the host activity given here. With the no-argument constructor, activity stays null
     * and onCreateView falls back to getActivity().
     */
    @SuppressLint("ValidFragment")
    public FontListFragment(Activity a) {
        activity = a;
    }

    @SuppressLint("WrongConstant")
    public String loadFonts() {
        recyclerView.setVisibility(View.VISIBLE);
        hideEmpty();
        if (firstLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;
        // baseUrl is final so the response listener can hand it to FontLoadTask, which prefixes it
        // to each preview and file path.
        final String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        final String url = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.fontsFile;
        UrlStringRequest loadThemeTask = new UrlStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The JSON loop runs in an AsyncTask so parsing stays off the main thread.
                new FontLoadTask(response, baseUrl).execute(new String[0]);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request ends paging: exhausted blocks further pages, and the empty
                // layout with its retry button appears only if no fonts were loaded earlier.
                loadingBar.setVisibility(View.GONE);
                exhausted = true;
                loading = false;
                if (allFonts.size() <= 0) {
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
        // Fresh lists drop anything loaded before, and the adapter is bound to the new shownFonts
        // object that appendNextPage later fills in place.
        allFonts = new ArrayList();
        shownFonts = new ArrayList();
        fontAdapter = new FontListAdapter(activity, shownFonts);
        recyclerView.setItemViewCacheSize(10);
        // Five columns, and the lookup gives every position span 1, so each font takes exactly one
        // cell.
        layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fontAdapter);
        // Posted so the scroll to the top runs after the layout manager and adapter are attached
        // and laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 loaded fonts into the shown list
    public void appendNextPage() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreBar.setVisibility(View.VISIBLE);
            // start is the first new position, so the adapter is told exactly which rows were
            // inserted.
            final int start = shownFonts.size();
            // Below 10 fonts, everything from index 0 goes in one call and paging stops. Otherwise
            // a full page of 10 is copied from loadedCount while one remains, then the remainder.
            // With 12 parsed fonts, totalCount is 13: first call copies 0–9, second copies 10–12
            // and sets exhausted.
            if (totalCount < 10) {
                for (int i = 0; i < totalCount; i++) {
                    shownFonts.add(allFonts.get(i));
                }
                exhausted = true;
            } else if (loadedCount + 10 <= totalCount) {
                for (int j = loadedCount; j < loadedCount + 10; j++) {
                    shownFonts.add(allFonts.get(j));
                }
                loadedCount += 10;
            } else {
                for (int k = loadedCount; k < totalCount; k++) {
                    shownFonts.add(allFonts.get(k));
                }
                loadedCount = totalCount;
                exhausted = true;
            }
            // The count is the number just added, for example 10 for a full page, so only the new
            // rows are bound.
            fontAdapter.notifyItemRangeInserted(start, shownFonts.size() - start);
            // After one second, rebinds the last row and hides the load-more footer shown at the
            // top of this method. The work goes through AMDiyActivity.instance.runOnUiThread, and
            // any exception in this method is swallowed by the empty catch.
            new Handler().postDelayed(new Runnable() {
                @Override
                @SuppressLint("WrongConstant")
                public void run() {
                    if (shownFonts.size() != 0) {
                        AMDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fontAdapter.notifyItemChanged(shownFonts.size() - 1);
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
     * Finds the views, wires retry, builds the grid, starts the first load and adds the paging
     * listener, in that order. loadFonts touches recyclerView, loadingBar and emptyLayout, so the
     * lookups must come before it.
     */
    @Override
    @SuppressLint("WrongConstant")
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_free_fonts, container, false);
        if (activity == null) {
            activity = getActivity();
        }
        prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        // exhausted is reset just before the check below, so the initial load is skipped only
        // while an earlier request is still loading.
        exhausted = false;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.font_list);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.error_retry_layout);
        retryLayout = (RelativeLayout) rootView.findViewById(R.id.retry_layout);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.loadmore_layout);
        loadMoreBar = (ProgressBar) rootView.findViewById(R.id.loadmore_progress);
        loadedCount = 0;
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                // Retry acts only when a network is available. It resets paging and the parsed
                // list, and skips loadFonts while the spinner is visible so a second request is
                // not queued over a running one.
                if (NetworkUtils.isNetworkAvailable(FontListFragment.this.getActivity())) {
                    firstLoad = true;
                    loadedCount = 0;
                    allFonts = new ArrayList();
                    if (FontListFragment.this.loadingBar.getVisibility() != View.VISIBLE) {
                        loadFonts();
                    }
                }
            }
        });
        setupRecycler();
        // Without a network the empty layout is shown at once, so its retry button is reachable.
        if (!(exhausted || loading)) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadFonts();
            } else {
                showEmpty();
            }
        }
        // Shows the next page once the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted so the positions are read after the current scroll pass has laid out.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int lastItem = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        // Passes once the last adapter position is on screen. With 10 rows,
                        // lastItem is 10 and position 9 must be visible. firstVisibleItem is -1
                        // (NO_POSITION) when nothing is laid out, which blocks the empty case.
                        if (lastItem - 1 <= lastVisibleItem && firstVisibleItem >= 0) {
                            if (!loading && !exhausted) {
                                appendNextPage();
                            }
                        }
                    }
                });
            }
        });
        return this.rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            AMDiyActivity.showPreviewLayer();
            titles = new ArrayList();
            titles.add(new AMCustomBgTitle("TEXT COLOR", "from_font"));
            titles.add(new AMCustomBgTitle("MENU COLOR", "from_font"));
            titles.add(new AMCustomBgTitle("HINT COLOR", "from_font"));
            titles.add(new AMCustomBgTitle("POPUP COLOR", "from_font"));
            titles.add(new AMCustomBgTitle("TEXT SHADOW", "from_font"));
            titles.add(new AMCustomBgTitle("KEY TRANS", "from_font"));
            titles.add(new AMCustomBgTitle("TOP TRANS", "from_font"));


            AMDiyActivity.setupSettingsPages(titles);
            AppConfig.textColorSelected = true;
            AppConfig.tabChanged = true;
        }
    }

    /**
     * Builds AMFontFreeModel entries on a worker thread, writing straight into the fragment's
     * allFonts, totalCount, exhausted and loading fields. onPostExecute then starts paging on the
     * UI thread.
     */
    public class FontLoadTask extends AsyncTask<String, Integer, String> {
        public String responseJson, baseUrl;

        public FontLoadTask(String responseJson, String baseUrl) {
            this.responseJson = responseJson;
            this.baseUrl = baseUrl;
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
                    // Expects an object with a font_list array whose elements have font_name,
                    // font_preview and font_file. A missing key throws JSONException, which stops
                    // the loop and leaves any entries already added in allFonts.
                    JSONArray array = new JSONObject(responseJson).getJSONArray("font_list");
                    totalCount = array.length();
                    // An empty array adds nothing and marks the list exhausted.
                    if (array.length() > 0) {
                        exhausted = false;
                        // A Default entry with empty paths goes first whenever the array is
                        // non-empty, so n parsed fonts give n+1 entries.
                        allFonts.add(new AMFontFreeModel("Default", "online", "", ""));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String fontName = object.getString("font_name");
                            String fontPreview = baseUrl + object.getString("font_preview");
                            String fontFile = baseUrl + object.getString("font_file");
                            allFonts.add(new AMFontFreeModel(fontName, "online", fontPreview, fontFile));
                        }
                    } else {
                        exhausted = true;
                    }
                    // A parsed response returns here and skips the empty-state block below.
                    return null;
                } else {
                    exhausted = true;
                }
            } catch (JSONException e) {
                // A parse error clears only loading; exhausted keeps its earlier value.
                loading = false;
            }
            // Missing or unparsable response: show the empty state if nothing is loaded
            try {
                // Runs for a null response or a parse error. It goes through the activity's UI
                // thread because doInBackground runs off it, and exceptions here are ignored.
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allFonts.size() <= 0) {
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
            // Runs on the UI thread after either path of doInBackground, so the spinner is hidden
            // in both cases.
            loading = false;
            loadingBar.setVisibility(View.GONE);
            if (allFonts.size() == 0) {
                totalCount = 0;
                showEmpty();
                return;
            }
            // totalCount becomes the list size including Default, so the pager's bounds match
            // allFonts: 12 fonts give 13.
            totalCount = allFonts.size();
            appendNextPage();
        }
    }
}
