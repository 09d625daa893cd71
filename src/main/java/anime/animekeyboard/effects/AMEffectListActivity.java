/*
 * Shows a paged grid of keyboard effects whose list is fetched as JSON from a server address kept
 * in shared preferences. A Volley request fetches the list and EffectListTask parses it off the
 * main thread into themes. loadMore then copies pages of ten into visibleThemes, the list the
 * adapter draws, and a scroll listener asks for the next page once the last cell is on screen. The
 * loading, allLoaded, totalCount and loadedCount fields are shared by these steps and decide when
 * a request or a page may start. Leaving is refused while the static downloadInProgress flag is
 * set, and a preference picks the bottom banner.
 */
package anime.animekeyboard.effects;

import config.AppConfig;
import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import network.UrlStringRequest;
import network.VolleyQueue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMEffectThemeModel;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.pm.ActivityInfo;

public class AMEffectListActivity extends Activity {
    /**
     * Static, so every instance sees the same value; onCreate resets it to false, and while it is
     * true onBackPressed only shows a toast.
     */
    public static boolean downloadInProgress;
    public ProgressBar loadingBar;
    public ProgressBar loadMoreBar;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adHelper;
    public RelativeLayout emptyLayout;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public EffectListAdapter adapter;
    public GridLayoutManager layoutManager;
    public RelativeLayout loadMoreLayout;
    public RelativeLayout retryLayout;
    /**
     * Read from the "isFromKb" extra; when true, leaving reopens KeyboardMainActivity instead of
     * just finishing.
     */
    public boolean fromKeyboard = false;
    /**
     * Number of themes available for paging; after a successful parse it equals themes.size(),
     * which includes the leading blank entry, so 23 server entries give 24.
     */
    public int totalCount = 0;
    /**
     * How many themes from the start of themes are already in visibleThemes; each full page adds
     * 10.
     */
    public int loadedCount = 0;
    public boolean allLoaded = false;
    /**
     * True from the start of a request until parsing ends, which stops the scroll listener from
     * paging meanwhile.
     */
    public boolean loading = false;
    /**
     * Makes the first request, and each retry, show the central loading bar rather than only the
     * footer.
     */
    public boolean firstLoad = true;
    /**
     * Every parsed theme, in server order after the blank entry at index 0.
     */
    public ArrayList<AMEffectThemeModel> themes = new ArrayList<>();
    /**
     * The shown prefix of themes; the adapter receives this same list, so loadMore's additions
     * appear once notifyDataSetChanged runs.
     */
    public ArrayList<AMEffectThemeModel> visibleThemes = new ArrayList<>();

    @Override
    public void onBackPressed() {
        if (!downloadInProgress) {
            if (this.fromKeyboard) {
                Intent intent = new Intent(this, KeyboardMainActivity.class);
                // An existing KeyboardMainActivity is
                // reused and the activities above it are cleared.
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
        // Only on API 26 is the orientation left unspecified; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_effect_list);
        downloadInProgress = false;
        try {
            // If reading the extra throws, fromKeyboard keeps its default of false.
            this.fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception ignored) {
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.prefs.edit();
        this.adHelper = new AdManager(getApplicationContext());
        this.allLoaded = false;
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.loadingBar = (ProgressBar) findViewById(R.id.loading);
        this.emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        this.retryLayout = (RelativeLayout) findViewById(R.id.retry_layout);
        this.loadMoreLayout = (RelativeLayout) findViewById(R.id.load_more_layout);
        this.loadMoreBar = (ProgressBar) findViewById(R.id.load_more_bar);
        this.backButton = (ImageView) findViewById(R.id.back_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AMEffectListActivity.this.onBackPressed();
            }
        });
        this.retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(AMEffectListActivity.this.getApplicationContext())) {
                    AMEffectListActivity.this.firstLoad = true;
                    AMEffectListActivity.this.loadedCount = 0;
                    AMEffectListActivity.this.themes = new ArrayList<>();
                    // A visible loading bar means a request is already running, so this retry
                    // does nothing.
                    if (AMEffectListActivity.this.loadingBar.getVisibility() != View.VISIBLE) {
                        AMEffectListActivity.this.loadEffects();
                    }
                }
            }
        });
        setupRecyclerView();
        // On a fresh create both flags are false, so a request starts whenever the network is up;
        // otherwise the empty view with its retry area shows.
        if (!this.allLoaded && !this.loading) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                loadEffects();
            } else {
                showEmptyView();
            }
        }
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posting defers the check until the scroll has been laid out, so the visible
                // positions are current.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int itemCount = AMEffectListActivity.this.layoutManager.getItemCount();
                        int lastVisiblePosition = AMEffectListActivity.this.layoutManager.findLastVisibleItemPosition();
                        int firstVisiblePosition = AMEffectListActivity.this.layoutManager.findFirstVisibleItemPosition();
                        // Pages only when the last item is on screen (for example 20 items with
                        // position 19 visible), at least one item is visible, and no request is
                        // running or the list is complete.
                        if (itemCount - 1 <= lastVisiblePosition && firstVisiblePosition >= 0 && !AMEffectListActivity.this.loading && !AMEffectListActivity.this.allLoaded) {
                            AMEffectListActivity.this.loadMore();
                        }
                    }
                });
            }
        });
        loadBanner((RelativeLayout) findViewById(R.id.bottom_banner));
    }

    /**
     * The return value is always "".
     */
    @SuppressLint("WrongConstant")
    public String loadEffects() {
        this.recyclerView.setVisibility(View.VISIBLE);
        hideEmptyView();
        // Later requests keep the central bar hidden unless the empty view is showing, as after a
        // failed load.
        if (this.firstLoad || this.emptyLayout.getVisibility() == View.VISIBLE) {
            this.loadingBar.setVisibility(View.VISIBLE);
            this.firstLoad = false;
        }
        this.loading = true;
        // With no stored value the base is "", and the same base prefixes each preview and zip
        // path in EffectListTask.
        final String baseUrl = this.prefs.getString(BackgroundUtils.baseUrlKey, "");
        UrlStringRequest urlStringRequest = new UrlStringRequest(baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.effectsFile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new EffectListTask(response, baseUrl).execute(new String[0]);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AMEffectListActivity.this.loadingBar.setVisibility(View.GONE);
                // A failed request ends paging; the empty view appears only if nothing was loaded
                // before.
                AMEffectListActivity.this.allLoaded = true;
                if (AMEffectListActivity.this.themes.size() <= 0) {
                    AMEffectListActivity.this.showEmptyView();
                }
            }
        });
        VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(urlStringRequest);
        return "";
    }

    public class EffectListTask extends AsyncTask<String, Integer, String> {
        public String baseUrl;
        public String json;

        public EffectListTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
            // mkdir creates only the last folder of the path, so its parent has to exist already.
            File file = new File(AppConfig.getStoragePath());
            if (!file.exists()) {
                file.mkdir();
            }
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // An entry of four empty strings is always added before any server entry, so a
                // successful parse of N entries gives N+1 themes, with this entry at grid position
                // 0.
                AMEffectListActivity.this.themes.add(new AMEffectThemeModel("", "", "", ""));
                if (this.json != null) {
                    JSONObject jsonObject = new JSONObject(this.json);
                    JSONArray jsonArray = jsonObject.getJSONArray("effect_list");
                    // Temporary; onPostExecute overwrites it with themes.size() once the list is
                    // built.
                    AMEffectListActivity.this.totalCount = jsonArray.length();
                    // With 0 entries nothing is added and paging ends.
                    if (jsonArray.length() > 0) {
                        AMEffectListActivity.this.allLoaded = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String id = item.getString("eff_id");
                            String name = item.getString("eff_name");
                            String preview = item.getString("eff_preview");
                            String zipPath = item.getString("eff_zippath");
                            AMEffectListActivity.this.themes.add(new AMEffectThemeModel(id, name, this.baseUrl + preview, this.baseUrl + zipPath));
                        }
                        return null;
                    }
                    AMEffectListActivity.this.allLoaded = true;
                    return null;
                }
                // A null body leaves only the blank entry, so onPostExecute still pages and shows
                // that single cell.
                AMEffectListActivity.this.allLoaded = true;
            } catch (JSONException ignored) {
                // On malformed JSON or a missing key, entries parsed before the failure are
                // discarded so the empty view is shown.
                AMEffectListActivity.this.themes.clear();
                AMEffectListActivity.this.loading = false;
            }
            try {
                // Reached only after a null body or a parse failure, because both successful paths
                // return earlier.
                AMEffectListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AMEffectListActivity.this.themes.size() <= 0) {
                            AMEffectListActivity.this.showEmptyView();
                        }
                    }
                });
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPostExecute(String result) {
            AMEffectListActivity.this.loading = false;
            AMEffectListActivity.this.loadingBar.setVisibility(View.GONE);
            // Empty only when a parse failure cleared the list, since every other path keeps the
            // blank entry.
            if (AMEffectListActivity.this.themes.size() == 0) {
                AMEffectListActivity.this.totalCount = 0;
                AMEffectListActivity.this.showEmptyView();
                return;
            }
            // With 23 server entries this sets 24, and loadMore then shows positions 0 to 9.
            AMEffectListActivity.this.totalCount = AMEffectListActivity.this.themes.size();
            AMEffectListActivity.this.loadMore();
        }
    }

    public final void loadBanner(RelativeLayout relativeLayout) {
        // The "EffectBanner" preference names the ad source; "admob" and "adx" each load that
        // source's banner.
        if (this.prefs.getString("EffectBanner", "none").equals("admob")) {
            this.adHelper.loadAdmobBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
        } else if (this.prefs.getString("EffectBanner", "none").equals("adx")) {
            this.adHelper.loadAdxBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
        } else if (this.prefs.getString("EffectBanner", "none").equals("ad-adx")) {
            // With "ad-adx" the stored flag flips on each call: it defaults to true, so the first
            // visit shows AdMob and stores false, and the next shows AdX and stores true.
            if (this.prefs.getBoolean("EffectBannerAds", true)) {
                this.prefsEditor.putBoolean("EffectBannerAds", false);
                this.adHelper.loadAdmobBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
            } else {
                this.prefsEditor.putBoolean("EffectBannerAds", true);
                this.adHelper.loadAdxBanner(getApplicationContext(), relativeLayout, AdSize.SMART_BANNER, false);
            }
            // commit writes the flipped flag synchronously; apply then queues the same edits
            // again.
            this.prefsEditor.commit();
            this.prefsEditor.apply();
        } else {
            // Any other value, including the default "none", removes and hides the banner area.
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            relativeLayout.removeAllViews();
            relativeLayout.setVisibility(View.GONE);
        }
    }

    public void setupRecyclerView() {
        // Replaces both lists, so the adapter and visibleThemes start out as the same empty list.
        this.themes = new ArrayList<>();
        this.visibleThemes = new ArrayList<>();
        this.adapter = new EffectListAdapter(this, this.visibleThemes);
        this.recyclerView.setItemViewCacheSize(10);
        // Five columns, and the lookup gives every cell one span, so each row holds five effects.
        this.layoutManager = new GridLayoutManager(getApplicationContext(), 5, GridLayoutManager.VERTICAL, false);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Posted so the jump to the top runs after the adapter is attached and laid out.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                AMEffectListActivity.this.recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 themes into the visible list.
    public void loadMore() {
        try {
            this.loadMoreLayout.setVisibility(View.VISIBLE);
            this.loadMoreBar.setVisibility(View.VISIBLE);
            int i = 0;
            // Traced with totalCount 24: the first call adds 0 to 9 and sets loadedCount 10, the
            // second adds 10 to 19 and sets 20, and the third finds 30 > 24, adds 20 to 23 and
            // sets allLoaded.
            if (this.totalCount >= 10) {
                int position = this.loadedCount;
                // When totalCount is an exact multiple of 10, such as 20, the call after the last
                // full page adds nothing and only sets allLoaded.
                if (position + 10 <= this.totalCount) {
                    while (position < this.loadedCount + 10) {
                        this.visibleThemes.add(this.themes.get(position));
                        position++;
                    }
                    this.loadedCount += 10;
                } else {
                    for (int index = this.loadedCount; index < this.totalCount; index++) {
                        this.visibleThemes.add(this.themes.get(index));
                    }
                    this.loadedCount = this.totalCount;
                    this.allLoaded = true;
                }
            } else {
                // Below 10 themes the whole list is copied from index 0 in one page, without
                // reading loadedCount.
                while (i < this.totalCount) {
                    this.visibleThemes.add(this.themes.get(i));
                    i++;
                }
                this.allLoaded = true;
            }
            // The footer stays visible for 1 s; the grid is then told about the added page.
            // The Handler uses the calling thread's looper, which is the main thread for both
            // callers.
            new Handler().postDelayed(new Runnable() {
                @Override
                @SuppressLint("WrongConstant")
                public void run() {
                    AMEffectListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AMEffectListActivity.this.adapter.notifyDataSetChanged();
                            AMEffectListActivity.this.loadMoreLayout.setVisibility(View.GONE);
                            AMEffectListActivity.this.loadMoreBar.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("WrongConstant")
    public void showEmptyView() {
        // showEmptyView and hideEmptyView always switch the grid and the empty layout in opposite
        // directions.
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public void hideEmptyView() {
        this.emptyLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }
}
