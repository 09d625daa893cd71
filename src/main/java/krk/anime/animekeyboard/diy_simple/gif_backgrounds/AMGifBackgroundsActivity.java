/*
 * Fetches a JSON list of animated backgrounds, parses it off the main thread and shows it in a
 * two-column grid, 15 items at a time. fetchGifList queues the request. On success, GifListTask
 * fills allItems and totalCount, and its onPostExecute calls loadMore for the first page. After
 * that, the scroll listener calls loadMore whenever the last item is visible and neither isLoading
 * nor allLoaded is set. A failed request or an empty parse shows the error view, and the retry
 * button starts the fetch again.
 */
package krk.anime.animekeyboard.diy_simple.gif_backgrounds;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import config.AppConfig;

import network.UrlStringRequest;
import network.VolleyQueue;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lorrovia.LorroViaAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMLorroViaThemeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMGifBackgroundsActivity extends AppCompatActivity {

    public AppCompatImageView backButton;
    /**
     * Static flag read by onBackPressed: while true, back shows a toast instead of finishing.
     * onCreate resets it to false.
     */
    public static boolean isDownloading;

    /**
     * Static, so onDestroy clears it only when it is still the adapter attached to this activity's
     * RecyclerView.
     */
    public static LorroViaAdapter gifAdapter;
    public ProgressBar progressBar, loadMoreProgress;

    public RecyclerView recyclerView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adLoader;
    public RelativeLayout errorLayout, retryLayout, loadMoreLayout;
    public GridLayoutManager layoutManager;
    /**
     * totalCount is the number of parsed items; loadedCount is how many of allItems have been
     * copied into displayedItems so far.
     */
    public int totalCount = 0, loadedCount = 0;
    /**
     * allLoaded stops scroll-triggered paging; isLoading is true from the start of a fetch until
     * parsing or the error handler ends it; isFirstLoad decides whether the full-screen progress
     * bar appears.
     */
    public boolean allLoaded = false, isLoading = false, isFirstLoad = true;
    /**
     * allItems holds every parsed entry; displayedItems is the list handed to the adapter, and it
     * grows one page at a time.
     */
    public ArrayList<AMLorroViaThemeModel> allItems = new ArrayList<>(), displayedItems = new ArrayList<>();


    /**
     * Chooses the ad source from the "LEDGifBgNative" preference: "admob" and "adx" each call
     * their own loader, and "ad-adx" alternates between them. Any other value, including the
     * "none" default, empties and hides the container.
     */
    private void loadNativeAd(RelativeLayout nativeAdContainer) {
        if (prefs.getString("LEDGifBgNative", "none")
                .equals("admob")) {
            adLoader.loadAdmobNative(
                    this.getApplicationContext(), this, nativeAdContainer, true);
        } else if (prefs.getString("LEDGifBgNative", "none")
                .equals("adx")) {
            adLoader.loadAdxNative(
                    this.getApplicationContext(), this, nativeAdContainer, true);
        } else if (prefs.getString("LEDGifBgNative", "none")
                .equals("ad-adx")) {
            // The flag defaults to true. So on the first visit the admob loader runs and false is
            // stored, and on the next visit the adx loader runs and true is stored.
            if (prefs.getBoolean("LEDGifBgNativeAds", true)) {
                prefsEditor.putBoolean("LEDGifBgNativeAds", false);
                adLoader.loadAdmobNative(
                        this.getApplicationContext(), this, nativeAdContainer, true);
            } else {
                prefsEditor.putBoolean("LEDGifBgNativeAds", true);
                adLoader.loadAdxNative(
                        this.getApplicationContext(), this, nativeAdContainer, true);
            }
            // Persists the toggled flag so the alternation carries over to the next launch of this
            // screen.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            nativeAdContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.GONE);
        }
    }


    // Appends the next page of up to 15 items to the displayed list
    public void loadMore() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // Example with totalCount 40: successive calls move loadedCount from 0 to 15, then 15
            // to 30. On the third call 30+15 exceeds 40, so items 30..39 are copied, loadedCount
            // becomes 40 and allLoaded is set. A list shorter than 15 is copied whole in one call.
            if (totalCount >= 15) {
                if (loadedCount + 15 <= totalCount) {
                    for (int i = loadedCount; i < loadedCount + 15; i++) {
                        displayedItems.add(allItems.get(i));
                    }
                    loadedCount += 15;
                } else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        displayedItems.add(allItems.get(i));
                    }
                    loadedCount = totalCount;
                    allLoaded = true;
                }
            } else {
                for (int i = 0; i < totalCount; i++) {
                    displayedItems.add(allItems.get(i));
                }
                allLoaded = true;
            }
            // The adapter is notified one second later, which keeps the load-more spinner visible
            // meanwhile. The spinner is hidden only if displayedItems is non-empty and the adapter
            // has not been cleared by onDestroy.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                public void run() {
                    if (displayedItems.size() != 0 && gifAdapter != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gifAdapter.notifyDataSetChanged();
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);

        } catch (Exception e) {
        }

    }

    @SuppressLint("WrongConstant")
    public void showErrorView() {
        errorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public String fetchGifList() {
        recyclerView.setVisibility(View.VISIBLE);
        showContent();
        // The full-screen progress bar appears only on the first load or when retrying from the
        // error view.
        if (isFirstLoad || errorLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            isFirstLoad = false;
        }
        isLoading = true;
        // The URL is the stored base URL preference followed by the folder and file constants from
        // BackgroundUtils.
        String fileUrl = prefs.getString(BackgroundUtils.baseUrlKey, "") + BackgroundUtils.jsonFolder + BackgroundUtils.animatedFile;

        UrlStringRequest stringRequest = new UrlStringRequest(fileUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // execute asyncTask
                        new GifListTask(response).execute();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure, paging is stopped and isLoading is cleared. The error view replaces
                // the grid only if no items were loaded earlier, so an existing list stays on
                // screen.
                progressBar.setVisibility(View.GONE);
                allLoaded = true;
                isLoading = false;
                if (allItems.size() <= 0) {
                    showErrorView();
                }
            }
        });
        VolleyQueue.getInstance(this).addToRequestQueue(stringRequest);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void showContent() {
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates fresh lists and binds the adapter to displayedItems by reference, so later appends
     * show up after notifyDataSetChanged. onCreate runs this before the first fetch because it
     * replaces allItems.
     */
    public void setupRecyclerView() {
        allItems = new ArrayList<>();
        displayedItems = new ArrayList<>();
        gifAdapter = new LorroViaAdapter(this, displayedItems);
        recyclerView.setItemViewCacheSize(15);
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        // Every cell takes one of the two columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gifAdapter);
        // The scroll is posted so it runs after the views set up above have been handled.
        recyclerView.post(new Runnable() {

            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    public void closeWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static adapter only if it is the one this activity's RecyclerView is using.
        if (recyclerView != null && gifAdapter == recyclerView.getAdapter()) {
            gifAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!isDownloading) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Locks the screen to portrait; any exception from the call is ignored.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_diy_sim_gif_backgrounds);
        isDownloading = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(
                this);
        prefsEditor = prefs.edit();
        adLoader = new AdManager(getApplicationContext());
        // prefs and adLoader must already be set, because loadNativeAd reads both.
        loadNativeAd((RelativeLayout) findViewById(R.id.add_container));
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.allLoaded = false;
        this.recyclerView = findViewById(R.id.recycler_view);
        this.errorLayout = findViewById(R.id.internetError);
        this.retryLayout = findViewById(R.id.buttonTryAgain);
        this.progressBar = findViewById(R.id.progressFirst);
        this.loadMoreLayout = findViewById(R.id.loadMoreLayout);
        this.loadMoreProgress = findViewById(R.id.loadMoreProgress);
        this.loadedCount = 0;
        // Retry does nothing while offline. Otherwise it resets the paging state and allItems,
        // then fetches only if the progress bar is hidden, so a load already in progress is not
        // doubled.
        this.retryLayout.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(
                        AMGifBackgroundsActivity.this)) {
                    isFirstLoad = true;
                    loadedCount = 0;
                    allItems = new ArrayList<>();
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        fetchGifList();
                    }
                }
            }
        });
        setupRecyclerView();

        // On a fresh create both flags are false, so this either starts the fetch when online or
        // shows the error view at once.
        if (!this.allLoaded && !this.isLoading) {
            if (NetworkUtils.isNetworkAvailable(
                    this)) {
                fetchGifList();
            } else {
                showErrorView();
            }
        }
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The check is posted so the layout manager's positions reflect the finished
                // scroll. Example: with 30 items shown and the last visible position 29, 29 <= 29
                // triggers loadMore. firstVisibleItem >= 0 rules out a grid with no laid-out
                // items, where the position is -1.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        {
                            int itemCount = layoutManager.getItemCount();
                            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            if (itemCount - 1 <= lastVisibleItem
                                    && firstVisibleItem >= 0
                                    && !isLoading
                                    && !allLoaded) {
                                loadMore();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs JSON parsing in doInBackground, where it writes allItems and totalCount, and then
     * publishes the result from onPostExecute on the main thread.
     */
    public class GifListTask extends AsyncTask<String, Integer, String> {
        public String jsonData;

        public GifListTask(String jsonData) {
            this.jsonData = jsonData;
        }

        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        public String doInBackground(String... params) {
            try {
                if (this.jsonData != null) {
                    // Each entry needs live_preview, live_small_bg, live_big_bg and live_name. A
                    // missing key throws JSONException, which ends the loop but keeps the entries
                    // already added.
                    JSONArray arrayLorroVia = new JSONObject(this.jsonData).getJSONArray("diyGIF_background_list");
                    totalCount = arrayLorroVia.length();
                    // A list with no entries counts as empty. Nothing is added, so
                    // onPostExecute shows the error view.
                    if (arrayLorroVia.length() > 0) {
                        allLoaded = false;
                        for (int i = 0; i < arrayLorroVia.length(); i++) {
                            JSONObject object_gif_background = arrayLorroVia.getJSONObject(i);
                            String liveGifBgPreview = object_gif_background.getString("live_preview");
                            String liveGifSmallUrl = object_gif_background.getString("live_small_bg");
                            String liveGifBigUrl = object_gif_background.getString("live_big_bg");
                            // The local file path is the storage path, then "DIYGIFBackground",
                            // then the big URL with every "Animated" removed. Whether that file
                            // exists marks the item as already downloaded.
                            String previewFilePath = AppConfig.getStoragePath() + "DIYGIFBackground" + liveGifBigUrl.replace("Animated", "");
                            File bgFile = new File(previewFilePath);
                            boolean isFileExists = bgFile.exists();
                            AMLorroViaThemeModel model = new AMLorroViaThemeModel(
                                    liveGifBgPreview, object_gif_background.getString("live_name"),
                                    liveGifSmallUrl, liveGifBigUrl, isFileExists);
                            allItems.add(model);
                        }
                    } else {
                        allLoaded = true;
                        return null;
                    }
                } else {
                    // A null response marks everything loaded and shows the error view if nothing
                    // was loaded before; onPostExecute then also finds allItems empty.
                    allLoaded = true;
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (allItems.size() <= 0) {
                                    showErrorView();
                                }
                            }
                        });
                    } catch (Exception e11) {
                    }
                }
            } catch (JSONException e) {
                // A parse failure clears isLoading here. The error view is shown only when no
                // entry was parsed.
                isLoading = false;
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (allItems.size() <= 0) {
                                showErrorView();
                            }
                        }
                    });
                } catch (Exception e12) {
                }
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        public void onPostExecute(String result) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            if (allItems.size() == 0) {
                totalCount = 0;
                showErrorView();
                return;
            }
            // totalCount is reset to the real size, which can be smaller than the array length
            // when parsing stopped early. loadMore then shows the first page.
            totalCount = allItems.size();
            loadMore();
        }
    }
}
