/*
 * Shows a paged five-column grid of keyboard sparkle effects read from a remote JSON list, each
 * held as an AMSoundThemeModel of name, preview URL and file URL. onCreate wires the views, then
 * fetchSparkles sends the request through the shared Volley queue. The response is parsed off the
 * main thread by SparkleListTask into allItems. Its onPostExecute sets totalCount and calls
 * loadNextPage, which copies up to ten entries at a time into shownItems, the list the adapter
 * displays. The flags loading, allLoaded and firstLoad, and loadedCount, are shared by the
 * callbacks, the task, the scroll listener and the refresh button.
 */
package krk.anime.animekeyboard.sparkle;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import app.sparkle.SparkleThemeAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class AMSparkleListActivity extends AppCompatActivity {
    /**
     * Static, so one value is shared by every instance; onCreate resets it to false, and while it
     * is true onBackPressed keeps the screen open.
     */
    public static boolean isDownloading;

    /**
     * Read from the "isFromKb" intent extra; when true, leaving this screen reopens
     * KeyboardMainActivity.
     */
    public boolean fromKeyboard = false;

    /**
     * Number of entries paging works through; onPostExecute sets it to allItems.size(), the
     * leading blank entry included.
     */
    public int totalCount = 0;
    /**
     * Index in allItems where the next page of ten starts; only the paths for ten or more entries
     * advance it.
     */
    public int loadedCount =0;

    /**
     * Set once no page remains or the request fails; the scroll listener stops paging while it is
     * true.
     */
    public boolean allLoaded = false;
    /**
     * True from fetchSparkles until the request fails, parsing fails or the task finishes; while
     * set, neither the initial fetch nor the scroll listener starts more work.
     */
    public boolean loading = false;
    public boolean firstLoad = true;

    /**
     * Sparkles reuse the sound model; allItems holds every parsed entry and shownItems the prefix
     * given to the adapter so far.
     */
    public ArrayList<AMSoundThemeModel> allItems = new ArrayList<AMSoundThemeModel>();
    public ArrayList<AMSoundThemeModel> shownItems = new ArrayList<AMSoundThemeModel>();

    public ProgressBar loadingProgress,loadMoreProgress;
    public RelativeLayout emptyLayout,refreshLayout, loadMoreLayout;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public RecyclerView recyclerView;

    public SparkleThemeAdapter adapter;
    public GridLayoutManager gridLayoutManager;

    public AdManager adHelper;
    public ArrayList<AMCustomBgTitle> bgTitles;

    /**
     * Starts the download of the sparkle list, and the result arrives later through the listeners;
     * the returned string is always empty. The spinner appears only on the first load or when
     * retrying from the empty layout.
     */
    @SuppressLint("WrongConstant")
    public String fetchSparkles(){
        recyclerView.setVisibility(VISIBLE);
        showList();
        if (firstLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(VISIBLE);
            firstLoad=false;
        }
        loading=true;

        // The same base URL prefixes the list request and, inside SparkleListTask, every preview
        // and file path from the JSON.
        final String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        String url = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.sparklesFile;


        UrlStringRequest request = new UrlStringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // Parsing runs in SparkleListTask so the JSON work stays off the main
                        // thread.
                        new AMSparkleListActivity.SparkleListTask(s, baseUrl).execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingProgress.setVisibility(GONE);
                        // A failed request ends loading and marks the list finished, so scrolling
                        // will not page; the empty layout appears only if nothing was parsed
                        // earlier.
                        allLoaded = true;
                        loading=false;

                        if(allItems.size()<=0){
                            showEmpty();
                        }
                    }
                });

        //Adding request to the queue
        VolleyQueue.getInstance(AMSparkleListActivity.this).addToRequestQueue(request);



        return "";
    }
    @SuppressLint("WrongConstant")
    public void showList() {
        emptyLayout.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);

    }

    /**
     * Must run before the first fetch: it replaces both lists and binds the adapter to the new
     * shownItems, so later pages only append to that list object.
     */
    public void setupRecycler(){

        allItems = new ArrayList<>();
        shownItems = new ArrayList<>();

        adapter = new SparkleThemeAdapter(AMSparkleListActivity.this, shownItems);

        recyclerView.setItemViewCacheSize(10);

        gridLayoutManager = new GridLayoutManager(AMSparkleListActivity.this, 5, GridLayoutManager.VERTICAL, false);
        // Every cell takes one of the five columns, so each row holds five sparkles.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // Posted to run after the current main-thread work, once the adapter and layout manager
        // are attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Appends the next page of up to ten entries to shownItems and announces only that range.
     * Example with totalCount 15: the first call adds indices 0 to 9 and sets loadedCount to 10;
     * the second finds 20 greater than 15, adds 10 to 14, sets loadedCount to 15 and sets
     * allLoaded.
     */
    public void loadNextPage(){
        try {
            int start = shownItems.size();

            loadMoreLayout.setVisibility(VISIBLE);
            loadMoreProgress.setVisibility(VISIBLE);

            // Fewer than ten entries fit on one page, so all are copied from index 0 and paging
            // ends.
            if (totalCount < 10) {
                for (int i = 0; i < totalCount; i++) {
                    shownItems.add(allItems.get(i));
                }

                allLoaded = true;
            } else {
                if (loadedCount + 10 <= totalCount) {

                    for (int j = loadedCount; j < loadedCount + 10; j++) {
                        shownItems.add(allItems.get(j));
                    }

                    loadedCount = loadedCount + 10;


                } else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        shownItems.add(allItems.get(i));
                    }

                    loadedCount = totalCount;
                    allLoaded = true;
                }
            }
            adapter.notifyItemRangeInserted(start, shownItems.size() - start);

            // After one second the last cell is redrawn and the load-more indicator hidden, so the
            // indicator stays up at least that long.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    AMSparkleListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Guards the index, since with no shown items size minus one would be
                            // -1.
                            if(shownItems.size()!=0){
                                adapter.notifyItemChanged(shownItems.size()-1);

                            }

                            loadMoreLayout.setVisibility(GONE);
                            loadMoreProgress.setVisibility(GONE);
                        }
                    });
                }
            },1000);



        } catch (Exception e) {
        }

    }

    @SuppressLint("WrongConstant")
    public void showEmpty() {
        emptyLayout.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);

    }

    /**
     * The "SparkleBanner" preference picks the network: "admob" or "adx" load that smart banner,
     * "ad-adx" alternates between them on each call, and any other value, including the default
     * "none", hides the container.
     */
    private void loadBannerAds(RelativeLayout relativeLayout) {
        if (this.prefs.getString("SparkleBanner", "none").equals("admob")) {
            this.adHelper.loadAdmobBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER,false);
            return;
        }
        if (this.prefs.getString("SparkleBanner", "none").equals("adx")) {
            this.adHelper.loadAdxBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER,false);
            return;
        }
        if (this.prefs.getString("SparkleBanner", "none").equals("ad-adx")) {


            // The flag defaults to true, so the first call loads Admob and stores false; the next
            // call loads Adx and stores true again.
            if(prefs.getBoolean("SparkleBannerAds",true)){
                prefsEditor.putBoolean("SparkleBannerAds", false);
                this.adHelper.loadAdmobBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER,false);
            }else{
                prefsEditor.putBoolean("SparkleBannerAds", true);
                this.adHelper.loadAdxBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER,false);
            }
            prefsEditor.commit();
            prefsEditor.apply();

            return;
        }
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout.removeAllViews();
        relativeLayout.setVisibility(GONE);
    }

    @Override
    public void onBackPressed() {
        // While a download runs, back only shows a toast and the screen stays open.
        if (!isDownloading) {
            if (fromKeyboard) {
                Intent intent = new Intent(AMSparkleListActivity.this, KeyboardMainActivity.class);
                // CLEAR_TOP reuses a KeyboardMainActivity already in the task and closes the
                // activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            return;
        }
        Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sparkle_list);
        // Only Android 8.0 leaves the orientation unspecified; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { //Android 8.0
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {

            fromKeyboard = getIntent().getBooleanExtra("isFromKb",false);

        }catch (Exception e){}

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reset on every creation because the static flag outlives earlier instances of this
        // screen.
        AMSparkleListActivity.isDownloading = false;
        this.prefsEditor = this.prefs.edit();
        this.adHelper = new AdManager(getApplicationContext());

        allLoaded = false;

        recyclerView = findViewById(R.id.rvSparkle);
        loadingProgress = findViewById(R.id.loadingProgress);
        emptyLayout = findViewById(R.id.emptyLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        loadMoreLayout = findViewById(R.id.loadMoreLayout);
        loadMoreProgress = findViewById(R.id.loadMoreProgress);
        loadedCount = 0;
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                // Refresh acts only with a network connection: it resets paging and the parsed
                // list, then fetches again unless the spinner shows a fetch already running.
                if (NetworkUtils.isNetworkAvailable(AMSparkleListActivity.this)) {
                    firstLoad = true;
                    loadedCount=0;
                    allItems = new ArrayList<>();

                    if (loadingProgress.getVisibility() != View.VISIBLE) {
                        fetchSparkles();

                    }
                }

            }
        });

        // Set up before fetching, since the task's result is paged into the list the adapter was
        // given here.
        setupRecycler();

        // Without a network no request is sent and the empty layout is shown at once.
        if (!allLoaded && !loading) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                fetchSparkles();
            } else {
                showEmpty();
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int visibleItemCount = gridLayoutManager.findLastVisibleItemPosition();
                        int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();

                        // Pages only when the last visible position reaches the final item, the
                        // grid has a visible item, no fetch is running and the list is not
                        // finished.
                        if (totalItemCount - 1 <= visibleItemCount && firstVisiblePosition >= 0 && (!loading && !allLoaded)) {
                            loadNextPage();
                        }
                    }
                });
            }
        });

        findViewById(R.id.ivBackBg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadBannerAds((RelativeLayout) findViewById(R.id.bannerAdLayout));
    }

    /**
     * Turns the downloaded JSON text into entries in allItems on a background thread, then hands
     * over to loadNextPage on the main thread. baseUrl is prefixed to each preview and file path.
     */
    public class SparkleListTask extends AsyncTask<String, Integer, String> {
        public String jsonData,baseUrl;

        public SparkleListTask(String jsonData,String baseUrl) {
            this.jsonData = jsonData;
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

                // A single blank entry always leads the list, so allItems is non-empty from here
                // on unless parsing fails before any sparkle is added, and that entry counts
                // toward paging.
                allItems.add(new AMSoundThemeModel("","",""));

                // A null body adds no sparkles, marks the list complete and falls through to the
                // empty check below.
                if (jsonData != null) {

                    JSONArray jsonArray = new JSONObject(jsonData).getJSONArray("sparkle_list");

                    totalCount = jsonArray.length();

                    // An empty list adds nothing beyond the blank one and marks the list
                    // complete.
                    if (jsonArray.length() > 0) {
                        allLoaded = false;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String name = jsonObject.getString("sparkle_name");

                            // Paths from the JSON are joined to baseUrl by plain string
                            // concatenation, with no separator added between them.
                            String previewUrl = baseUrl + jsonObject.getString("sparkle_preview");
                            String soundUrl = baseUrl + jsonObject.getString("sparkle_file");

                            allItems.add(new AMSoundThemeModel(name, previewUrl, soundUrl));


                        }
                    } else {
                        allLoaded = true;

                    }
                    // A successful parse returns here, skipping the empty check; onPostExecute
                    // then pages the result.
                    return null;
                }
                allLoaded = true;
            } catch (JSONException e) {

                // Entries parsed before the failing one are kept, so the list shows a partial
                // result when at least one sparkle was read.
                loading=false;
                // Only the blank entry means no sparkle was parsed, so the empty layout is shown.
                if (allItems.size() <= 1) {
                    allItems.clear();
                }

            }
            try {
                // doInBackground runs off the main thread, so the view change is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(allItems.size()<=0){
                            showEmpty();
                        }

                    }
                });
            }
            catch (Exception ex){

            }
            return null;
        }


        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            // totalCount is reset to the full list size, which replaces the JSON array length
            // stored in doInBackground.
            loading=false;

            loadingProgress.setVisibility(GONE);

            if (allItems.size() == 0) {
                totalCount = 0;
                showEmpty();
            } else {
                totalCount = allItems.size();
                loadNextPage();

            }

        }
    }

}
