/*
 * Shows a five-column grid of effects whose list is fetched as JSON from a base address stored in
 * default shared preferences. onCreate wires the views, builds the grid, starts the first fetch
 * (or shows the empty layout when offline) and installs a scroll listener. The response goes to
 * EffectLoadTask, which parses every entry into allItems on a background thread. Its onPostExecute
 * then calls loadNextPage, which copies ten entries at a time into visibleItems, the list the
 * adapter draws. The flags isLoading and allLoaded are shared by the request callbacks, the task
 * and the scroll listener, and they decide when another page may be added.
 */
package krk.anime.animekeyboard.effects.new_effects;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import network.UrlStringRequest;
import network.VolleyQueue;

import app.effects.ui.EffectAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

import config.AppConfig;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMEffectNewThemeModel;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMNewEffectsActivity extends AppCompatActivity {

    public AdManager adManager;

    public ProgressBar progressBar, moreProgress;
    public RelativeLayout emptyLayout, retryLayout, pageLoadingLayout;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public RecyclerView recyclerView;
    public EffectAdapter adapter;
    public GridLayoutManager layoutManager;

    /**
     * Set from the "isFromKb" intent extra; onBackPressed then reopens KeyboardMainActivity before
     * finishing.
     */
    public boolean fromKeyboard = false;
    /**
     * After parsing, this is the size of allItems including the leading empty entry; loadedCount
     * is how many of those have been copied to visibleItems.
     */
    public int totalCount = 0;
    public int loadedCount = 0;

    /**
     * isLoading runs from the start of a fetch until its error, a parse failure or onPostExecute.
     * allLoaded turns true once the last page is copied or the fetch fails; both flags stop the
     * scroll listener from paging. firstLoad lets only the first fetch, or the first after a
     * retry, show the full-screen spinner.
     */
    public boolean allLoaded = false, isLoading = false, firstLoad = true;

    /**
     * Being public static, one value is shared by every instance and can be set from other
     * classes; onCreate resets it and onBackPressed refuses to leave while it is true.
     */
    public static boolean isDownloading = false;
    /**
     * visibleItems is the same list object handed to the adapter, so pages are appended to it in
     * place and announced with notifyItemRangeInserted.
     */
    public ArrayList<AMEffectNewThemeModel> allItems = new ArrayList<>();
    public ArrayList<AMEffectNewThemeModel> visibleItems = new ArrayList<>();

    @SuppressLint("WrongConstant")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from the orientation request is ignored, so onCreate still goes on to
        // build the layout.
        try{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){}
        setContentView(R.layout.activity_new_effect_list);
        RelativeLayout parentRelativeLayout = findViewById(R.id.bannerContainer);
        isDownloading = false;

    // If the intent cannot be read, fromKeyboard stays false.
    try {
        Intent mIntent = getIntent();
        fromKeyboard = mIntent.getBooleanExtra("isFromKb", false);
    }catch (Exception e){}

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());

        allLoaded = false;

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress_bar);

        emptyLayout = findViewById(R.id.empty_layout);
        retryLayout = findViewById(R.id.retry_layout);
        pageLoadingLayout = findViewById(R.id.page_loading_layout);
        moreProgress = findViewById(R.id.moreProgress);

        View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadedCount = 0;

        retryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Retry only acts when online: it re-enables the full-screen spinner, restarts
                // paging at zero and drops the parsed entries before fetching again.
                if (NetworkUtils.isNetworkAvailable(AMNewEffectsActivity.this)) {
                    firstLoad = true;
                    loadedCount = 0;
                    allItems = new ArrayList<>();
                    // No second request starts while the first-load spinner
                    // is showing.
                    if (progressBar.getVisibility() != View.VISIBLE)
                        loadEffectList();
                }
            }
        });

        // The adapter and layoutManager must exist before any fetch, because onPostExecute and the
        // scroll listener both use them.
        setupRecyclerView();

        // In a fresh onCreate both flags are false, so this either fetches when online or shows
        // the empty layout.
        if (!allLoaded && !isLoading) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadEffectList();
            } else {
                showEmptyLayout();
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The check is posted so it runs after the scroll callback returns, and the
                // adapter is not changed while RecyclerView is dispatching the scroll.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                        // The check passes when the last adapter item is on screen and the grid
                        // has laid out at least one item. For example, with 20 items shown, making
                        // position 19 visible asks for the next page.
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

        loadBanner(parentRelativeLayout);


    }

    // Shows the banner of the network chosen in preferences; "ad-adx" alternates between both
    private void loadBanner(RelativeLayout parentRelativeLayout) {
        if (prefs.getString("Effect1Banner", "none").equals("admob")){
            adManager.loadAdmobBanner(getApplicationContext(), this, parentRelativeLayout, true);
        }else if (prefs.getString("Effect1Banner", "none").equals("adx")){
            adManager.loadAdxBanner(getApplicationContext(), this, parentRelativeLayout, true);
        }else if (prefs.getString("Effect1Banner", "none").equals("ad-adx")){
            // In "ad-adx" mode the stored flag flips on each visit. Starting from the default
            // true, the first visit calls loadAdmobBanner and stores false, the next calls
            // loadAdxBanner and stores true, and so on.
            if (prefs.getBoolean("Effect1BannerAds", true)){
                prefsEditor.putBoolean("Effect1BannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), this, parentRelativeLayout, true);
            }else {
                prefsEditor.putBoolean("Effect1BannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), this, parentRelativeLayout, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }else {
            // Any other value, including the default "none", empties and hides the banner
            // container.
            parentRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
            parentRelativeLayout.removeAllViews();
            parentRelativeLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("WrongConstant")
    public void showEmptyLayout() {
        // Used when offline, after a failed fetch with nothing parsed, and when parsing yields no
        // entries.
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public String loadEffectList() {
        recyclerView.setVisibility(View.VISIBLE);
        showRecyclerView();

        // The full-screen spinner is shown for the first fetch only; clearing firstLoad keeps
        // later fetches from showing it again until a retry sets it back.
        if (firstLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        // Set before the request is queued, so the scroll listener cannot page while the list is
        // in flight.
        isLoading = true;

        String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        // The URL is the stored base address plus the JSON folder and effects file name from
        // BackgroundUtils. The same base is passed to the task so it can make each entry's paths
        // absolute.
        String fontJsonUrl = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.newEffectsFile;
        UrlStringRequest stringRequest = new UrlStringRequest(fontJsonUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new AMNewEffectsActivity.EffectLoadTask(response, baseUrl).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);

                // A failed request marks everything loaded, which stops the scroll listener from
                // paging. The empty layout appears only if nothing had been parsed before.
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
        // The adapter keeps a reference to this list; onPostExecute and loadNextPage fill it
        // later.
        adapter = new EffectAdapter(this, visibleItems);
        recyclerView.setItemViewCacheSize(10);
        // Five columns with every item spanning one cell, so a page of ten fills two rows.
        layoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Scrolling to the top is posted so it runs after the adapter and layout manager are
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
            pageLoadingLayout.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.VISIBLE);
            // Captured before adding, so the inserted range can be reported to the adapter.
            int startCount = visibleItems.size();
            // Trace: 23 effects plus the leading entry give totalCount 24. Successive calls copy
            // 0–9, then 10–19, then 20–23 and set allLoaded.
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
                // With fewer than ten entries everything is copied from index zero in one call,
                // and allLoaded stops further paging.
                for (int i = 0; i < totalCount; i++) {
                    visibleItems.add(allItems.get(i));
                }
                allLoaded = true;
            }
            // Only the appended range is reported, so cells already on screen are not rebound.
            adapter.notifyItemRangeInserted(startCount, visibleItems.size() - startCount);
            // One second later the last cell is rebound and the page-loading bar is hidden; if
            // visibleItems is still empty, the bar stays up. Handler() uses the looper of the
            // calling thread, here the main thread.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (visibleItems.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(visibleItems.size() - 1);
                                pageLoadingLayout.setVisibility(View.GONE);
                                moreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // While a download is flagged, leaving is refused with a toast.
        if (!isDownloading) {
            if(fromKeyboard) {
                Intent mIntent = new Intent(getApplicationContext(), KeyboardMainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing KeyboardMainActivity to the front and
                // removes the activities above it.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner class, so it reads and writes the activity's allItems, totalCount, allLoaded and
     * isLoading directly. Parsing runs in doInBackground and paging starts in onPostExecute on the
     * main thread.
     */
    public class EffectLoadTask extends AsyncTask<String, Integer, String> {

        public String json, baseUrl;

        public EffectLoadTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            File dir = new File(AppConfig.getStoragePath());
            if (!dir.exists()) {
                // mkdir creates only the last path element, so the parent directory must already
                // exist.
                dir.mkdir();
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings) {
            try {

                // Leading empty entry before the parsed effects
                allItems.add(new AMEffectNewThemeModel("", "", "", ""));
                if (json != null) {
                    // A missing "effect_list" key, malformed text, or an entry lacking any of the
                    // four fields throws JSONException and goes to the catch below.
                    JSONArray jArray = new JSONObject(json).getJSONArray("effect_list");
                    // onPostExecute replaces this count with allItems.size(), which also counts
                    // the leading entry.
                    totalCount = jArray.length();
                    // An empty list is not parsed, so only the leading empty entry reaches the
                    // grid.
                    if (jArray.length() > 0) {
                        allLoaded = false;
                        String eff_id = "", eff_Name = "", eff_preview = "", eff_jsonPath = "";
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject item = jArray.getJSONObject(i);
                            eff_id = item.getString("eff_id");
                            eff_Name = item.getString("eff_name");
                            // The preview and JSON paths in the feed are relative and get the same
                            // base address the list came from.
                            eff_preview = baseUrl + item.getString("eff_preview");
                            eff_jsonPath = baseUrl + item.getString("eff_jsonpath");
                            AMEffectNewThemeModel model = new AMEffectNewThemeModel(eff_id, eff_Name, eff_preview, eff_jsonPath);
                            allItems.add(model);
                        }
                    } else {

                        allLoaded = true;
                    }
                } else {
                    // A null response has nothing to parse, so loading is marked done and the
                    // empty layout shows if the list holds nothing.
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
                // Entries parsed before the failure stay in allItems and are still paged by
                // onPostExecute.
                isLoading = false;
                // Only the leading entry means no effect was parsed, so the empty layout is shown.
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
            // doInBackground returns normally even after a parse failure, so onPostExecute always
            // runs.
            return null;
        }

        /**
         * On the main thread this clears isLoading and hides the spinner. It then either shows the
         * empty layout or sets totalCount to the full list size and shows the first page; for
         * example, 12 effects give totalCount 13 and a first page of ten.
         */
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
