/*
 * Shows a list of downloadable animations in a five-column grid. fetchAnimations requests a JSON
 * list from a URL built from a stored base URL, and AnimationListTask parses it off the main
 * thread into allThemes. loadNextPage then copies up to ten items at a time into displayedThemes,
 * the list the adapter shows; the scroll listener calls it each time the last item comes into
 * view. The fields isLoading, allLoaded, totalCount and loadedCount are shared by the fetch, the
 * task and the paging code, and they keep loads from overlapping. A stored preference picks the
 * banner source, and the static isDownloading flag blocks the back button.
 */
package krk.anime.animekeyboard.animation;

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

import java.util.ArrayList;

import animlist.AnimationListAdapter;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMAnimationListActivity extends AppCompatActivity {

    public boolean isFromKeyboard = false;

    public GridLayoutManager layoutManager;

    /**
     * Static, so every instance shares it; while it is true, onBackPressed stays on this screen
     * and shows a toast instead of finishing.
     */
    public static boolean isDownloading = false;
    /**
     * After the task finishes this is the size of allThemes, placeholder included, and
     * loadNextPage pages up to this count.
     */
    public int totalCount = 0;
    /**
     * Index in allThemes of the next item loadNextPage will copy; it is reset to 0 on create and
     * on retry.
     */
    public int loadedCount = 0;
    /**
     * Set once paging or the fetch has nothing more to give, so the scroll listener stops calling
     * loadNextPage.
     */
    public boolean allLoaded = false;
    /**
     * True from the start of fetchAnimations until the task or the error listener ends; it keeps
     * scrolling from paging while a fetch is under way.
     */
    public boolean isLoading = false;

    /**
     * allThemes holds every parsed entry, and displayedThemes is the part handed to the adapter,
     * grown one page at a time.
     */
    public ArrayList<AMSoundThemeModel> allThemes = new ArrayList<>();
    public ArrayList<AMSoundThemeModel> displayedThemes = new ArrayList<>();

    public RecyclerView recyclerView;
    public RelativeLayout footerLayout;
    public RelativeLayout emptyLayout, refreshLayout;
    public ProgressBar loadingProgress, footerProgress;

    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public AnimationListAdapter animationAdapter;

    public AdManager adBannerLoader;
    /**
     * Makes the full-screen spinner show only for the first fetch or a retry.
     */
    public boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am_activity_anim_list);
        // Locks the screen to portrait, except on Android O (API 26), where orientation is left
        // unspecified.
        this.setRequestedOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            // The extra marks a launch from the keyboard; onBackPressed then reopens
            // KeyboardMainActivity before finishing.
            isFromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception ignored) {
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reset here because the static flag can still hold a value set while an earlier instance
        // was running.
        isDownloading = false;
        preferencesEditor = preferences.edit();
        adBannerLoader = new AdManager(getApplicationContext());
        allLoaded = false;
        recyclerView = findViewById(R.id.theme_gear_recycler);
        loadingProgress = findViewById(R.id.keys_list_loading);
        emptyLayout = findViewById(R.id.empty_list_layout);
        refreshLayout = findViewById(R.id.retry_layout);
        footerLayout = findViewById(R.id.show_more_footer_layout);
        footerProgress = findViewById(R.id.keys_footer_loading);
        loadedCount = 0;

        // Retry acts only when a network is available: it clears allThemes and the page counter,
        // then fetches unless the loading spinner is already showing.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(AMAnimationListActivity.this)) {
                    isFirstLoad = true;
                    loadedCount = 0;
                    allThemes = new ArrayList<>();
                    if (loadingProgress.getVisibility() != View.VISIBLE) {
                        fetchAnimations();
                    }
                }
            }
        });

        // The adapter and grid must exist before any fetch, so that the task's loadNextPage has a
        // list to insert into.
        setupRecyclerView();

        // Without a network the empty layout, with its retry button, is shown instead of a fetch.
        if (!allLoaded && !isLoading) {
            if (NetworkUtils.isNetworkAvailable(AMAnimationListActivity.this))
                fetchAnimations();
            else
                showEmptyState();
        }
        // Loads the next page whenever a scroll brings the end of the grid into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The check runs in a Runnable posted to the main thread, not inside the scroll
                // callback itself.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int lastVisibleItem = layoutManager.getItemCount();
                        int totalItemCount = layoutManager.findLastVisibleItemPosition();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        // lastVisibleItem holds the item count and totalItemCount holds the last
                        // visible position, so this is true when the last item is on screen; for
                        // example, 20 items with position 19 visible gives 19 <= 19.
                        if ((lastVisibleItem - 1) <= totalItemCount) {
                            // The first visible position is -1 when nothing is laid out, so an
                            // empty grid never triggers a page load.
                            if (firstVisibleItem >= 0) {
                                if (!isLoading && !allLoaded) {
                                    loadNextPage();
                                }
                            }
                        }
                    }
                });
            }
        });

        findViewById(R.id.backBtnIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadBanner(findViewById(R.id.custom_animations_banner));
    }

    private void loadBanner(RelativeLayout layoutkeysAdmob) {

        // The AnimationBanner preference picks the source: admob, adx, or ad-adx to alternate
        // between them; any other value, including the default none, hides the banner container.
        if (preferences.getString("AnimationBanner", "none").equals("admob")) {
            adBannerLoader.loadAdmobBanner(getApplicationContext(), this, layoutkeysAdmob, true);
        } else if (preferences.getString("AnimationBanner", "none").equals("adx")) {
            adBannerLoader.loadAdxBanner(getApplicationContext(), this, layoutkeysAdmob, true);
        } else if (preferences.getString("AnimationBanner", "none").equals("ad-adx")) {

            // Alternate between the two banner sources on each visit
            if (preferences.getBoolean("AnimationBannerAds", true)) {
                // Flips the stored flag so the next visit uses the other source; for example, true
                // loads the admob banner now and stores false, so the next visit loads adx.
                preferencesEditor.putBoolean("AnimationBannerAds", false);
                adBannerLoader.loadAdmobBanner(getApplicationContext(), this, layoutkeysAdmob, true);
            } else {
                preferencesEditor.putBoolean("AnimationBannerAds", true);
                adBannerLoader.loadAdxBanner(getApplicationContext(), this, layoutkeysAdmob, true);
            }
            preferencesEditor.commit();
            preferencesEditor.apply();

        } else {
            layoutkeysAdmob.setBackgroundColor(Color.TRANSPARENT);
            layoutkeysAdmob.removeAllViews();
            layoutkeysAdmob.setVisibility(View.GONE);
        }
    }

    @SuppressLint("WrongConstant")
    public void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public String fetchAnimations() {
        recyclerView.setVisibility(View.VISIBLE);
        showList();
        // The spinner shows for the first load or when recovering from the empty state, not for
        // later fetches.
        if (isFirstLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.VISIBLE);
            isFirstLoad = false;
        }
        String result = "";


        // Set before the request is queued, so the scroll listener cannot start paging while the
        // list is still being fetched.
        isLoading = true;

        final String baseUrl = preferences.getString(BackgroundUtils.baseUrlKey, "");
        // The URL is the stored base URL followed by the JSON folder and the animations file name
        // from BackgroundUtils.
        String url = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.animationsFile;

        UrlStringRequest stringRequest = new UrlStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing runs on the task's background thread, and baseUrl is passed along so
                // that preview and file paths become full URLs.
                new AnimationListTask(response, baseUrl).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProgress.setVisibility(View.GONE);
                // On error, paging is marked finished so scrolling starts no loads, and the empty
                // state shows only if nothing was loaded before.
                allLoaded = true;
                isLoading = false;
                if (allThemes.size() <= 0)
                    showEmptyState();
            }
        });
        // Queued on the shared Volley queue, which delivers the response or error to the listeners
        // above.
        VolleyQueue.getInstance(this).addToRequestQueue(stringRequest);

        return result;

    }

    @SuppressLint("WrongConstant")
    public void showList() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void setupRecyclerView() {
        // Both lists are replaced, and the adapter keeps a reference to displayedThemes, so later
        // code adds to that list rather than assigning a new one.
        allThemes = new ArrayList<>();
        displayedThemes = new ArrayList<>();
        animationAdapter = new AnimationListAdapter(AMAnimationListActivity.this, displayedThemes);
        // Keeps up to 10 off-screen item views for reuse without rebinding.
        recyclerView.setItemViewCacheSize(10);


        // Five columns, and every position spans one cell.
        layoutManager = new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(animationAdapter);
        // Posted so the scroll to the top runs after the adapter and layout manager are attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });

    }

    // Moves the next page of up to 10 items into the displayed list
    public void loadNextPage() {
        try {
            footerLayout.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            // Records where the new items begin, so that only the inserted range is notified.
            int start = displayedThemes.size();
            // With totalCount 23, successive calls copy indexes 0–9, then 10–19, then 20–22 and
            // set allLoaded; with fewer than 10 items, all of them are copied from index 0 in one
            // call and allLoaded is set.
            if (totalCount >= 10) {
                if ((loadedCount + 10) <= totalCount) {
                    for (int i = loadedCount; i < (loadedCount + 10); i++) {
                        displayedThemes.add(allThemes.get(i));
                    }
                    loadedCount = loadedCount + 10;
                } else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        displayedThemes.add(allThemes.get(i));
                    }
                    loadedCount = totalCount;
                    allLoaded = true;
                }
            } else {
                for (int i = 0; i < totalCount; i++) {
                    displayedThemes.add(allThemes.get(i));
                }
                allLoaded = true;
            }
            animationAdapter.notifyItemRangeInserted(start, displayedThemes.size() - start);
            // The Handler uses the caller's looper. The footer hides after one second, and the
            // last item is notified again then.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Guarded so that an empty list never notifies position -1.
                            if (displayedThemes.size() != 0)
                                animationAdapter.notifyItemChanged(displayedThemes.size() - 1);
                            footerLayout.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                        }
                    });

                }
            }, 1000);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while isDownloading is set, and the toast asks the user to wait.
        if (!isDownloading) {
            if (isFromKeyboard) {
                Intent intent = new Intent(this, KeyboardMainActivity.class);
                // CLEAR_TOP brings back an existing KeyboardMainActivity and closes the activities
                // above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        } else
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
    }


    /**
     * Parses the JSON into allThemes off the main thread; onPostExecute then sets totalCount and
     * shows the first page or the empty state.
     */
    public class AnimationListTask extends AsyncTask<String, Integer, String> {

        public String jsonData = "";
        public String baseUrl = "";
        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings) {
            try {
                // Leading empty entry added before the parsed items
                allThemes.add(new AMSoundThemeModel("", "", ""));
                if (jsonData != null) {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    JSONArray jsonThemes = jsonObj.getJSONArray("anim_list");
                    // Here totalCount is the raw array length; onPostExecute overwrites it with
                    // allThemes.size(), which also counts the placeholder.
                    totalCount = jsonThemes.length();
                    // Entries are parsed only when the array has at least one; otherwise paging is
                    // marked finished. A missing field throws JSONException, and the entries added
                    // before it are kept.
                    if (jsonThemes.length() > 0) {
                        allLoaded = false;
                        for (int i = 0; i < jsonThemes.length(); i++) {
                            JSONObject jsonObject = jsonThemes.getJSONObject(i);
                            // Each entry needs anim_name, anim_preview and anim_file; the preview
                            // and file paths are joined to baseUrl.
                            String themeTitle = jsonObject.getString("anim_name");
                            String bgUrl = baseUrl + jsonObject.getString("anim_preview");
                            String themeKey = baseUrl + jsonObject.getString("anim_file");
                            allThemes.add(new AMSoundThemeModel(themeTitle, bgUrl, themeKey));
                        }
                    } else {
                        allLoaded = true;
                    }
                    // On success this returns before the empty-state check below, and
                    // onPostExecute handles the rest on the main thread.
                    return null;
                } else
                    allLoaded = true;
            } catch (final JSONException e) {
                isLoading = false;
                // Only the placeholder means nothing was parsed, so the empty state shows.
                if (allThemes.size() <= 1) {
                    allThemes.clear();
                }
            }
            try {
                // Reached only when jsonData is null or parsing threw; the view change goes
                // through runOnUiThread because this code runs on the background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allThemes.size() <= 0)
                            showEmptyState();
                    }
                });
            } catch (Exception ignored) {
            }
            return null;
        }

        public AnimationListTask(String jsonData, String baseUrl) {
            this.jsonData = jsonData;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String s) {
            isLoading = false;
            loadingProgress.setVisibility(View.GONE);
            // An empty list here means parsing failed before adding anything. Otherwise totalCount
            // includes the placeholder and the first page is shown; for example, 12 parsed entries
            // give 13, shown as a page of 10 and then a page of 3.
            if (allThemes.size() == 0) {
                totalCount = 0;
                showEmptyState();
            } else {
                totalCount = allThemes.size();
                loadNextPage();
            }

        }
    }
}
