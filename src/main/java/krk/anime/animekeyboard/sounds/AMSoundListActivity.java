/*
 * Shows a paged five-column grid of downloadable keyboard sound themes read from a remote JSON
 * list. onCreate wires the views and listeners, then fetchSounds sends the request through the
 * shared Volley queue. The response is parsed off the main thread by SoundListTask into allItems.
 * Its onPostExecute sets totalCount and calls loadNextPage, which copies up to ten entries at a
 * time into shownItems, the list the adapter displays. The flags loading, allLoaded and firstLoad,
 * and the counter loadedCount, are shared by the request callbacks, the task, the scroll listener
 * and the refresh button.
 */
package krk.anime.animekeyboard.sounds;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import network.UrlStringRequest;
import network.VolleyQueue;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import app.sound.SoundThemeAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.WindowManager;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class AMSoundListActivity extends Activity {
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
     * Number of entries paging works through; onPostExecute sets it to allItems.size(), so the
     * leading placeholder entries are included.
     */
    public int totalCount = 0;
    /**
     * Index in allItems where the next page of ten starts; only the paths for ten or more entries
     * advance it.
     */
    public int loadedCount =0;

    /**
     * Set once no page remains, when the response is empty or null, or when the request fails; the
     * scroll listener stops paging while it is true.
     */
    public boolean allLoaded = false;
    /**
     * True from fetchSounds until the task finishes or parsing fails; while set, neither
     * onCreate's initial fetch nor the scroll listener starts more work.
     */
    public boolean loading = false;
    /**
     * Makes the next fetch show the full-screen spinner; the refresh button sets it again.
     */
    public boolean firstLoad = true;

    /**
     * Every parsed entry; shownItems holds the prefix of it handed to the adapter so far.
     */
    public ArrayList<AMSoundThemeModel> allItems = new ArrayList<AMSoundThemeModel>();
    public ArrayList<AMSoundThemeModel> shownItems = new ArrayList<AMSoundThemeModel>();

    public ProgressBar loadingProgress,loadMoreProgress;
    public RelativeLayout emptyLayout,refreshLayout,loadMoreLayout;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public RecyclerView recyclerView;

    public SoundThemeAdapter adapter;
    public GridLayoutManager gridLayoutManager;
    public AdManager adHelper;



    /**
     * Starts the download of the sound list, and the result arrives later through the listeners;
     * the returned string is always empty. The spinner appears only on the first load or when
     * retrying from the empty layout, so later calls do not cover a list already on screen.
     */
    @SuppressLint("WrongConstant")
    public String fetchSounds(){
        recyclerView.setVisibility(VISIBLE);
        showList();
        if (firstLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(VISIBLE);
            firstLoad=false;
        }
        loading=true;

        // The same base URL prefixes the list request and, inside SoundListTask, every preview and
        // sound file path from the JSON.
        final String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        String url = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.soundsFile;

        UrlStringRequest request = new UrlStringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // Parsing runs in SoundListTask so the JSON work stays off the main
                        // thread; the task appends to allItems.
                        new SoundListTask(s, baseUrl).execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingProgress.setVisibility(GONE);
                        // A failed request marks the list as finished so scrolling will not page;
                        // the empty layout appears only if nothing was parsed earlier.
                        allLoaded=true;

                        if(allItems.size()<=0){
                            showEmpty();
                        }
                    }
                });

        //Adding request to the queue
        VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(request);



        return "";
    }

    @SuppressLint("WrongConstant")
    public void showList() {
        emptyLayout.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    /**
     * The "SoundBanner" preference picks the ad network: "admob" or "adx" load that banner,
     * "ad-adx" alternates between the two on each call, and any other value, including the default
     * "none", hides the container.
     */
    public final void loadBanner(RelativeLayout relativeLayout) {
        if (this.prefs.getString("SoundBanner", "none").equals("admob")) {
            this.adHelper.loadAdmobBanner(getApplicationContext(), this, relativeLayout,true);
            return;
        }
        if (this.prefs.getString("SoundBanner", "none").equals("adx")) {
            this.adHelper.loadAdxBanner(getApplicationContext(), this, relativeLayout,true);
            return;
        }
        if (this.prefs.getString("SoundBanner", "none").equals("ad-adx")) {

            // The stored flag defaults to true, so the first call loads the Admob banner and
            // stores false; the next call sees false, loads Adx and stores true again.
            if(prefs.getBoolean("SoundBannerAds",true)){
                prefsEditor.putBoolean("SoundBannerAds", false);
                this.adHelper.loadAdmobBanner(getApplicationContext(), this, relativeLayout,true);
            }else{
                prefsEditor.putBoolean("SoundBannerAds", true);
                this.adHelper.loadAdxBanner(getApplicationContext(), this, relativeLayout,true);
            }
            prefsEditor.commit();
            prefsEditor.apply();

            return;
        }
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout.removeAllViews();
        relativeLayout.setVisibility(GONE);
    }

    /**
     * Must run before the first fetch: it replaces both lists and binds the adapter to the new
     * shownItems, so every later page only appends to that same list object.
     */
    public void setupRecycler(){

        allItems = new ArrayList<>();
        shownItems = new ArrayList<>();

        adapter = new SoundThemeAdapter(this, shownItems);

        recyclerView.setItemViewCacheSize(10);

        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 5, GridLayoutManager.VERTICAL, false);
        // Every cell takes one of the five columns, so each row holds five sounds.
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
     * Appends the next page of up to ten entries from allItems to shownItems and tells the adapter
     * about the new range. Example with totalCount 23: the first call adds indices 0 to 9 and sets
     * loadedCount to 10, the second adds 10 to 19, and the third finds 30 greater than 23, adds 20
     * to 22, sets loadedCount to 23 and sets allLoaded.
     */
    public void loadNextPage(){
        try {
            int start = shownItems.size();

            loadMoreLayout.setVisibility(VISIBLE);
            loadMoreProgress.setVisibility(VISIBLE);

            // Fewer than ten entries fit on one page, so all of them are copied starting at index
            // 0 and paging ends.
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
            // Only the inserted range is announced, so cells already on screen keep their state;
            // start is the shown size before this call.
            adapter.notifyItemRangeInserted(start, shownItems.size() - start);

            // After one second the last cell is redrawn and the load-more indicator is hidden, so
            // the indicator stays up for at least that long.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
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

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only Android 8.0 leaves the orientation unspecified; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { //Android 8.0
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_sound_list);
        // Reset on every creation because the static flag outlives earlier instances of this
        // screen.
        AMSoundListActivity.isDownloading = false;

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adHelper = new AdManager(getApplicationContext());

        try {

            fromKeyboard = getIntent().getBooleanExtra("isFromKb",false);

        }catch (Exception e){}

        allLoaded = false;

        recyclerView = findViewById(R.id.recyclerView);
        loadingProgress = findViewById(R.id.loadingProgress);
        emptyLayout = findViewById(R.id.emptyLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        loadMoreLayout = findViewById(R.id.loadMoreLayout);
        loadMoreProgress = findViewById(R.id.loadMoreProgress);

        // The hardware volume keys adjust the given audio stream while this screen is in front.
        setVolumeControlStream(3);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Refresh acts only with a network connection: it resets paging and the parsed
                // list, then fetches again unless the full-screen spinner shows that a fetch is
                // already running.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    firstLoad = true;
                    loadedCount=0;
                    allItems = new ArrayList<>();
                    if (loadingProgress.getVisibility() != VISIBLE) {
                        fetchSounds();
                    }
                }
            }
        });

        // Set up before fetching, since the task's result is paged into the list the adapter was
        // given here.
        setupRecycler();

        // Without a network no request is sent and the empty layout is shown at once.
        if (!allLoaded && !loading) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                fetchSounds();
            } else {
                showEmpty();
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Posted so the position check runs after the current scroll callback has
                // returned.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int visibleItemCount = gridLayoutManager.findLastVisibleItemPosition();
                        int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();

                        // Pages only when the last visible position reaches the final item, the
                        // grid has a visible item (first position not -1), no fetch is running and
                        // the list is not finished.
                        if (totalItemCount - 1 <= visibleItemCount && firstVisiblePosition >= 0 && (!loading && !allLoaded)) {
                            loadNextPage();
                        }
                    }
                });
            }
        });
        loadBanner((RelativeLayout) findViewById(R.id.bannerAdLayout));
    }

    /**
     * Turns the downloaded JSON text into AMSoundThemeModel entries in allItems on a background
     * thread, then hands over to loadNextPage on the main thread. baseUrl is prefixed to each
     * preview and file path.
     */
    public class SoundListTask extends AsyncTask<String,Integer,String> {
        public String jsonData,baseUrl;

        public SoundListTask(String jsonData,String baseUrl) {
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

                // A blank entry and a "Default" entry always lead the list, so allItems is never
                // empty after a successful parse and both count toward paging. Example: 8 sounds
                // give 10 items.
                // The first loadNextPage adds all ten; the next adds none and sets allLoaded.
                allItems.add(new AMSoundThemeModel("","",""));
                allItems.add(new AMSoundThemeModel("Default","Default","Default"));

                // A null body adds no sounds, marks the list complete and falls through to the
                // empty check below.
                if (jsonData != null) {

                    JSONArray jsonArray = new JSONObject(jsonData).getJSONArray("sound_list");

                    totalCount = jsonArray.length();

                    // An empty array adds nothing beyond the two leading entries and marks the list
                    // complete.
                    if (jsonArray.length() > 0) {
                        allLoaded = false;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // A missing key throws JSONException, and the whole list is
                            // discarded.
                            String name = jsonObject.getString("sound_name");

                            // Paths from the JSON are joined to baseUrl by plain string
                            // concatenation, with no separator added between them.
                            String previewUrl = baseUrl + jsonObject.getString("sound_preview");
                            String soundUrl = baseUrl + jsonObject.getString("sound_file");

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

                // A parse failure drops the two leading entries and every sound read so far, so
                // the empty layout is shown.
                allItems.clear();
                loading=false;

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

    @Override
    public void onDestroy() {
        // The previews' sound pool goes with the screen.
        if (adapter != null) adapter.soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a download runs, back only shows a toast and the screen stays open.
        if (!isDownloading) {
            if (fromKeyboard) {
                Intent intent = new Intent(AMSoundListActivity.this, KeyboardMainActivity.class);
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
}
