/*
 * Shows a five-column grid of falling themes listed in a server JSON file, each with a name, a
 * preview and a file path. onCreate builds the grid, starts the first fetch (or shows the empty
 * layout when offline) and adds a scroll listener that pages further when the last cell is
 * visible. FallingLoadTask parses the response into allItems on a background thread, and its
 * onPostExecute calls loadNextPage, which moves ten entries at a time into visibleItems, the
 * adapter's list. The isLoading and allLoaded flags link the callbacks, the task and the scroll
 * listener. The banner network comes from preferences, and back navigation is held while
 * isDownloading is set.
 */
package krk.anime.animekeyboard.falling;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import network.UrlStringRequest;
import network.VolleyQueue;

import app.falling.FallingThemeAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMFallingListActivity extends AppCompatActivity {

    public ProgressBar progressBar, moreProgress;
    public RelativeLayout emptyLayout, retryLayout, pageLoadingLayout;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public RecyclerView recyclerView;
    public FallingThemeAdapter adapter;
    public GridLayoutManager layoutManager;
    /**
     * True when the launching intent carries "isFromKb"; leaving then reopens
     * KeyboardMainActivity.
     */
    public boolean fromKeyboard = false;
    /**
     * Once parsing ends, this is the size of allItems including the leading empty entry;
     * loadedCount tracks how far paging has copied into visibleItems.
     */
    public int totalCount = 0;
    public int loadedCount = 0;
    public AdManager adManager;

    /**
     * isLoading covers a fetch from start to error, parse failure or onPostExecute. allLoaded
     * turns true when the last page is copied or the fetch fails. firstLoad limits the full-screen
     * spinner to the first fetch and to retries.
     */
    public boolean allLoaded = false, isLoading = false, firstLoad = true;

    /**
     * Public static, so every instance shares one value; it is cleared in onCreate and checked by
     * onBackPressed.
     */
    public static boolean isDownloading = false;
    /**
     * visibleItems is the list object the adapter was built with, so pages are appended in place.
     */
    public ArrayList<AMSoundThemeModel> allItems = new ArrayList<>();
    public ArrayList<AMSoundThemeModel> visibleItems = new ArrayList<>();

    public ArrayList<AMCustomBgTitle> customTitles;

    @SuppressWarnings("deprecation")
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_falling_theme_list);
        // Only on API level 26 is the orientation left unspecified; every other level is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // An unreadable intent leaves fromKeyboard false.
        try {
            Intent mIntent = getIntent();
            fromKeyboard = mIntent.getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());

        isDownloading = false;

        allLoaded = false;
        RelativeLayout parentRelativeLayout = findViewById(R.id.bannerContainer);

        recyclerView = findViewById(R.id.fallingRecyclerView);
        progressBar = findViewById(R.id.progress_bar);

        emptyLayout = findViewById(R.id.empty_layout);
        retryLayout = findViewById(R.id.retry_layout);
        pageLoadingLayout = findViewById(R.id.page_loading_layout);
        moreProgress = findViewById(R.id.moreProgress);

        loadedCount = 0;

        retryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Retry only acts when online. It re-enables the full-screen spinner, resets
                // paging to zero and drops parsed themes before refetching.
                if (NetworkUtils.isNetworkAvailable(AMFallingListActivity.this)) {
                    firstLoad = true;
                    loadedCount = 0;
                    allItems = new ArrayList<>();
                    // No second request starts while the first-load spinner
                    // is up.
                    if (progressBar.getVisibility() != View.VISIBLE)
                        loadFallingList();
                }
            }
        });

        // adapter and layoutManager must exist before the first fetch, since onPostExecute and the
        // scroll listener use them.
        setupRecyclerView();

        // Both flags are still false here, so an online start fetches and an offline one shows the
        // empty layout.
        if (!allLoaded && !isLoading) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadFallingList();
            } else {
                showEmptyLayout();
            }
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posting defers the check, and any adapter change, until the scroll callback has
                // returned.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                        // The check passes when the final adapter item is visible and at least one
                        // item is laid out. For example, with 10 themes shown, making position 9
                        // visible loads the next page.
                        if (totalItemCount - 1 <= lastVisibleItem && firstVisibleItemPosition >= 0) {
                            if (!isLoading) {
                                if (!allLoaded) {
                                    loadNextPage();
                                }
                            }
                        }
                    }
                });
            }
        });

        View backBtn = findViewById(R.id.ivBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadBanner(parentRelativeLayout);

    }

    // Shows the banner of the network chosen in preferences; "ad-adx" alternates between both
    private void loadBanner(RelativeLayout parentRelativeLayout) {
        if (prefs.getString("FallingBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), this, parentRelativeLayout, true);
        } else if (prefs.getString("FallingBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), this, parentRelativeLayout, true);
        } else if (prefs.getString("FallingBanner", "none").equals("ad-adx")) {
            // "ad-adx" alternates networks per visit: from the default true, the first visit calls
            // loadAdmobBanner and stores false, the next calls loadAdxBanner and stores true.
            if (prefs.getBoolean("FallingBannerAds", true)) {
                prefsEditor.putBoolean("FallingBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), this, parentRelativeLayout, true);
            } else {
                prefsEditor.putBoolean("FallingBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), this, parentRelativeLayout, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // Any other value, "none" included, clears and hides the banner container.
            parentRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
            parentRelativeLayout.removeAllViews();
            parentRelativeLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("WrongConstant")
    public void showEmptyLayout() {
        // Reached when offline, after a failed fetch with nothing parsed, or when no themes were
        // parsed.
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public String loadFallingList() {
        recyclerView.setVisibility(View.VISIBLE);
        showRecyclerView();

        // Only the first fetch shows the full-screen spinner; clearing firstLoad leaves later
        // fetches to the page-loading bar until a retry.
        if (firstLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        // Set before queueing so scrolling cannot page while the request is pending.
        isLoading = true;
        String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        // The list URL is the stored base plus the JSON folder and falling file name from
        // BackgroundUtils; each theme's relative paths are later prefixed with the same base.
        String fallingListUrl = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.fallingsFile;
        UrlStringRequest stringRequest = new UrlStringRequest(fallingListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new AMFallingListActivity.FallingLoadTask(response, baseUrl).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // A failed request ends paging; the empty layout shows only when no themes were
                // parsed earlier.
                allLoaded = true;
                isLoading = false;
                if (allItems.size() <= 0) {
                    showEmptyLayout();
                }
            }
        });
        VolleyQueue.getInstance(this).addToRequestQueue(stringRequest);

        return "";
    }

    @SuppressLint("WrongConstant")
    public void showRecyclerView() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void setupRecyclerView() {
        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        // The adapter keeps this visibleItems list, which onPostExecute and loadNextPage fill
        // later.
        adapter = new FallingThemeAdapter(this, visibleItems);
        recyclerView.setItemViewCacheSize(10);
        // Every item spans one of five columns, so a ten-item page is two full rows.
        layoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Posted so the scroll to the top happens after the adapter and layout manager are
        // attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    // Appends the next page of up to 10 items from allItems to visibleItems
    public void loadNextPage() {
        try {
            // Recorded before adding, to report exactly the new range to the adapter.
            int start = visibleItems.size();
            pageLoadingLayout.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.VISIBLE);
            // Trace: 14 themes plus the leading entry give totalCount 15. The first call copies
            // 0–9 and sets loadedCount to 10; the next sees 20 > 15, copies 10–14 and sets
            // allLoaded.
            if (totalCount >= 10) {
                if (loadedCount + 10 <= totalCount) {
                    for (int i = loadedCount; i < loadedCount + 10; i++) {
                        visibleItems.add(allItems.get(i));
                    }
                    loadedCount = loadedCount + 10;
                } else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        visibleItems.add(allItems.get(i));
                    }
                    loadedCount = totalCount;
                    allLoaded = true;
                }

            } else {
                // Fewer than ten entries are copied from index zero in one call, and allLoaded
                // ends paging.
                for (int i = 0; i < totalCount; i++) {
                    visibleItems.add(allItems.get(i));
                }
                allLoaded = true;
            }
            // Reporting only the new range leaves cells already on screen untouched.
            adapter.notifyItemRangeInserted(start, visibleItems.size() - start);
            // After one second the last cell is rebound when the list is non-empty, and the
            // page-loading bar is hidden in every case. Handler() here uses the main thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (visibleItems.size() != 0) {
                                adapter.notifyItemChanged(visibleItems.size() - 1);
                            }
                            pageLoadingLayout.setVisibility(View.GONE);
                            moreProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // A flagged download keeps the screen open and shows a toast instead.
        if (!isDownloading) {
            if (fromKeyboard) {
                Intent mIntent = new Intent(getApplicationContext(), KeyboardMainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing KeyboardMainActivity and clears what
                // sits above it.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner class that writes the activity's allItems, totalCount, allLoaded and isLoading. It
     * parses in doInBackground and starts paging in onPostExecute.
     */
    public class FallingLoadTask extends AsyncTask<String, Integer, String> {

        public String json, baseUrl;

        public FallingLoadTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings) {
            try {
                // Leading empty entry before the parsed falling themes
                allItems.add(new AMSoundThemeModel("", "", ""));

                if (json != null) {
                    // A missing "falling_list" key, malformed text, or a theme without any of its
                    // three fields throws JSONException and goes to the catch below.
                    JSONArray jArray = new JSONObject(json).getJSONArray("falling_list");
                    // onPostExecute overwrites this with allItems.size(), which includes the
                    // leading entry.
                    totalCount = jArray.length();
                    // An empty list is not parsed, so only the leading empty entry reaches the
                    // grid.
                    if (jArray.length() > 0) {
                        allLoaded = false;
                        String falling_Name = "", falling_preview = "", falling_file = "";
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject item = jArray.getJSONObject(i);
                            falling_Name = item.getString("falling_name");
                            // Preview and file paths in the feed are relative and get the base
                            // address the list was fetched from.
                            falling_preview = baseUrl + item.getString("falling_preview");
                            falling_file = baseUrl + item.getString("falling_file");
                            AMSoundThemeModel model = new AMSoundThemeModel(falling_Name, falling_preview, falling_file);
                            allItems.add(model);
                        }
                    } else {

                        allLoaded = true;
                    }
                } else {

                    // A null response means nothing to parse: paging is marked complete and the
                    // empty layout shows if the list is empty.
                    allLoaded = true;
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (allItems.size() <= 0) {
                                    showEmptyLayout();
                                }
                            }
                        });
                    } catch (Exception e2) {

                    }
                }
            } catch (JSONException e) {
                // Themes parsed before the failure remain in allItems and are still paged by
                // onPostExecute.
                isLoading = false;
                // Only the leading entry means no theme was parsed, so the empty layout is shown.
                if (allItems.size() <= 1) {
                    allItems.clear();
                }
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allItems.size() <= 0) {
                                showEmptyLayout();
                            }
                        }
                    });
                } catch (Exception e2) {

                }
            }
            // Returning normally even after a parse failure means onPostExecute always runs.
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);

            if (allItems.size() == 0) {
                totalCount = 0;
                showEmptyLayout();
            } else {
                totalCount = allItems.size();
                loadNextPage();
            }
        }
    }
}
