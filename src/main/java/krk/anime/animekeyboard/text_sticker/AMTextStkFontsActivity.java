/*
 * Fetches a JSON list of fonts from a server, parses it off the main thread and shows it in a
 * one-column list that grows by ten entries each time the user scrolls to the end. The URL is a
 * base URL from preferences followed by two path constants from BackgroundUtils. A Volley response
 * goes to FontListTask, which fills fonts; its onPostExecute then calls loadNextPage, which copies
 * entries into visibleFonts, the list the adapter shows. The totalCount and loadedCount counters
 * and the loading and allLoaded flags decide when paging runs. Swipe-to-refresh and the retry
 * button reset this state and fetch again. A banner ad is picked from a preference string.
 */
package krk.anime.animekeyboard.text_sticker;

import app.background.BackgroundUtils;

import network.UrlStringRequest;
import network.VolleyQueue;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import app.background.NetworkUtils;
import app.textsticker.fonts.FontAdapter;
import krk.anime.animekeyboard.diy.models.AMFontFreeModel;
import krk.anime.animekeyboard.text_sticker.color.AMTextStkColorActivity;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMTextStkFontsActivity extends AppCompatActivity {

    /**
     * totalCount is the number of parsed fonts and loadedCount is how many of them loadNextPage
     * has already copied into visibleFonts.
     */
    public int totalCount = 0, loadedCount = 0;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * fonts holds every parsed entry; visibleFonts is the list passed to FontAdapter in
     * setupRecyclerView, so it is grown in place and each change is followed by a notify call.
     */
    public ArrayList <AMFontFreeModel> fonts = new ArrayList<>();
    public ArrayList <AMFontFreeModel> visibleFonts = new ArrayList<>();
    public RecyclerView recyclerView;
    public FontAdapter adapter;
    public GridLayoutManager layoutManager;
    /**
     * loading is true from the start of loadFonts until the error listener, a JSON failure or
     * onPostExecute clears it, and it blocks scroll paging meanwhile; firstLoad makes the next
     * loadFonts show the full-screen progress bar.
     */
    public boolean allLoaded = false, loading = false, firstLoad = true;
    public ProgressBar progressBar, moreProgressBar;
    public RelativeLayout emptyView, retryLayout, loadMoreLayout;
    public AdManager bannerManager;
    public SwipeRefreshLayout swipeRefresh;
    public boolean fromKeyboard = false;
    /**
     * Static, so it is shared across instances; onBackPressed will not leave while it is true, and
     * onCreate clears it.
     */
    public static boolean isDownloading = false;

    private void setupBanner(RelativeLayout bannerLayout) {
        // The "TextStickerBanner" preference picks AdMob, AdX, or "ad-adx" alternation; any other
        // value, including the default "none", hides the banner.
        if (prefs.getString("TextStickerBanner", "none").equals("admob"))
            bannerManager.loadAdmobBanner(getApplicationContext(), this, bannerLayout, true);
        else if (prefs.getString("TextStickerBanner", "none").equals("adx"))
            bannerManager.loadAdxBanner(getApplicationContext(), this, bannerLayout, true);
        else if (prefs.getString("TextStickerBanner", "none").equals("ad-adx")) {
            // Alternates between the two banner networks on each call
            if (prefs.getBoolean("TextStickerBannerAds", true)) {
                // The stored flag is flipped before loading, so the next call uses the other
                // network; its default of true makes the first call use AdMob.
                prefsEditor.putBoolean("TextStickerBannerAds", false);
                bannerManager.loadAdmobBanner(getApplicationContext(), this, bannerLayout, true);
            } else {
                prefsEditor.putBoolean("TextStickerBannerAds", true);
                bannerManager.loadAdxBanner(getApplicationContext(), this, bannerLayout, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            bannerLayout.setBackgroundColor(Color.TRANSPARENT);
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("WrongConstant")
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public String loadFonts() {
        recyclerView.setVisibility(View.VISIBLE);
        showRecyclerView();
        if (firstLoad || emptyView.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;
        // If no base URL is stored, the request URL is just the two path constants joined.
        final String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        final String url = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.textStkFontsFile;
        UrlStringRequest stringRequest = new UrlStringRequest(
            url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The body is handed to FontListTask so the JSON walk runs off the UI thread;
                    // baseUrl goes along because the font entries hold paths that must be prefixed
                    // with it.
                    new FontListTask(response, baseUrl).execute();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure, paging stops and the empty view appears only if no
                    // fonts were parsed earlier.
                    progressBar.setVisibility(View.GONE);
                    allLoaded = true;
                    loading = false;
                    if (fonts.size() > 0) {
                    } else showEmptyView();
                }
            }
        );

        VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void showRecyclerView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void setupRecyclerView() {
        // Fresh lists and a new adapter each call, so a refresh drops every shown row rather than
        // appending to the old list.
        fonts = new ArrayList<>();
        visibleFonts = new ArrayList<>();
        adapter = new FontAdapter(AMTextStkFontsActivity.this, visibleFonts);
        recyclerView.setItemViewCacheSize(10);
        // One span and a lookup that always returns 1 put exactly one font on each row.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Posted so the scroll runs after the new adapter has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 fonts into the visible list
    public void loadNextPage() {
        try {
            int start = visibleFonts.size();
            loadMoreLayout.setVisibility(View.VISIBLE);
            moreProgressBar.setVisibility(View.VISIBLE);
            // Example with 23 fonts: the first call adds indexes 0 to 9 and sets loadedCount to
            // 10, the second adds 10 to 19, and the third finds 20 + 10 > 23, adds 20 to 22, sets
            // loadedCount to 23 and sets allLoaded.
            if (totalCount >= 10) {
                if (loadedCount + 10 <= totalCount) {
                    for (int i = loadedCount; i < loadedCount + 10; i++)
                        visibleFonts.add(fonts.get(i));
                    loadedCount += 10;
                } else {
                    for (int i = loadedCount; i < totalCount; i++)
                        visibleFonts.add(fonts.get(i));
                    loadedCount = totalCount;
                    allLoaded = true;
                }
            } else {
                // With fewer than ten fonts, the whole list is added from index 0 in one call, and
                // loadedCount stays unchanged.
                for (int i = 0; i < totalCount; i++)
                    visibleFonts.add(fonts.get(i));
                allLoaded = true;
            }
            // start is the size before this call, so only the appended rows are announced.
            adapter.notifyItemRangeInserted(start, visibleFonts.size() - start);
            // After one second the load-more footer is hidden and the last row is rebound; an
            // empty visibleFonts leaves the footer showing.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (visibleFonts.size() != 0)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(visibleFonts.size() - 1);
                                loadMoreLayout.setVisibility(View.GONE);
                                moreProgressBar.setVisibility(View.GONE);
                            }
                        });
                }
            }, 1000);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // From the keyboard, CLEAR_TOP brings back an existing KeyboardMainActivity in the task
        // instead of stacking a new one on top.
        if (!isDownloading) {
            if (fromKeyboard) {
                Intent i = new Intent(AMTextStkFontsActivity.this, KeyboardMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            finish();
        } else
            Toast.makeText(getApplicationContext(), "Downloading in progress..", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every API level except exactly 26, where orientation is left
        // unspecified.
        setRequestedOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.am_textsticker_fonts_screen);

        isDownloading = false;
        try {
            // The "isFromKb" extra decides whether back returns to KeyboardMainActivity.
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
        }

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed at once because progressBar shows progress
                // instead; a visible progressBar means a fetch is already running, so no second
                // one starts.
                firstLoad = true;
                loadedCount = 0;
                fonts = new ArrayList<>();
                setupRecyclerView();
                swipeRefresh.setRefreshing(false);
                if (progressBar.getVisibility() != View.VISIBLE)
                    loadFonts();
            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AMTextStkFontsActivity.this, AMTextStkColorActivity.class);
                startActivity(intent);
            }
        });

        // prefs must be set before setupBanner and loadFonts run, because both read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(AMTextStkFontsActivity.this);
        prefsEditor = prefs.edit();
        bannerManager = new AdManager(getApplicationContext());
        allLoaded = false;
        recyclerView = findViewById(R.id.my_recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_layout);
        retryLayout = findViewById(R.id.retry_btn_layout);
        loadMoreLayout = findViewById(R.id.load_more_layout);
        moreProgressBar = findViewById(R.id.load_more_progressbar);
        loadedCount = 0;
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Without a network the retry tap does nothing, and the empty view stays.
                if (NetworkUtils.isNetworkAvailable(AMTextStkFontsActivity.this)) {
                    firstLoad = true;
                    loadedCount = 0;
                    fonts = new ArrayList<>();
                    if (progressBar.getVisibility() != View.VISIBLE)
                        loadFonts();
                }
            }
        });

        setupRecyclerView();
        // With no network at start, the empty view is shown and its retry layout handles the later
        // load.
        if (!allLoaded && !loading) {
            if (NetworkUtils.isNetworkAvailable(AMTextStkFontsActivity.this))
                loadFonts();
            else
                showEmptyView();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // firstVisibleItem here holds the item count; with 10 rows, a last visible
                        // position of 9 gives 9 <= 9, so the next page loads once the final row
                        // appears.
                        int firstVisibleItem = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int firstCompletelyVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (firstVisibleItem - 1 <= lastVisibleItem && firstCompletelyVisibleItem >= 0) {
                            // Stops paging while a fetch is running or after the last page.
                            if (!loading && !allLoaded) {
                                loadNextPage();
                            }
                        }
                    }
                });
            }
        });
        setupBanner(findViewById(R.id.banner_ad));
    }

    /**
     * Parses the response into AMFontFreeModel entries, appending to the outer fonts list;
     * onPostExecute runs on the UI thread and starts paging.
     */
    public class FontListTask extends AsyncTask<String, Integer, String> {

        public String json, baseUrl;

        public FontListTask(String json, String baseUrl) {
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
        public String doInBackground(String... params) {
            try {
                if (json != null) {
                    // Expects an object whose "font_list" array holds font_name, font_big_preview
                    // and font_file for each entry; a missing key throws JSONException, and
                    // entries already added stay in fonts.
                    JSONArray array = new JSONObject(json).getJSONArray("font_list");
                    // Provisional; onPostExecute replaces it with the number of entries actually
                    // parsed.
                    totalCount = array.length();
                    if (array.length() > 0) {
                        allLoaded = false;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("font_name");
                            String preview = baseUrl + object.getString("font_big_preview");
                            String file = baseUrl + object.getString("font_file");
                            fonts.add(new AMFontFreeModel(name, "online", preview, file));
                        }
                    } else
                        allLoaded = true;
                    // Returning here skips the empty-view fallback below.
                    return null;
                }
                // A null body means nothing can be paged.
                allLoaded = true;
            } catch (JSONException e) {
                loading = false;
            }
            // Reached only when there was no response or it could not be parsed
            try {
                // doInBackground runs on a worker thread, so the view change is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fonts.size() > 0) {
                        } else showEmptyView();
                    }
                });
            } catch (Exception e2) {
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String json) {
            // Runs after both success and failure paths: a partly parsed list is still paged from
            // its real size, and an empty one shows the empty view.
            loading = false;
            if (fonts.size() == 0) {
                totalCount = 0;
                showEmptyView();
            } else {
                totalCount = fonts.size();
                loadNextPage();
            }
            progressBar.setVisibility(View.GONE);
        }
    }
}
