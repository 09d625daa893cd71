/*
 * Shows a five-column grid of falling themes read from the server's falling list JSON and reveals
 * them ten at a time as the user scrolls. onCreateView binds the views, builds the grid and, when
 * online, calls loadSounds. Volley hands the body to Falling_Load_Task, which fills fetchedItems
 * off the main thread, and its onPostExecute starts paging with loadNextPage into displayedItems,
 * the adapter's list. The loading and allLoaded flags, loadedCount and totalCount are shared by
 * the task, the scroll listener and the retry handler. Making the tab visible switches the
 * settings into falling mode.
 */
package app.diy.fragments;

import androidx.annotation.NonNull;
import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import config.AppConfig;
import app.diy.adapter.SoundThemeAdapter;
import network.UrlStringRequest;
import network.VolleyQueue;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundFragment extends Fragment {
    /**
     * Items moved per page, also used as the recycler's view cache size.
     */
    private static final int LOAD_SIZE = 10;
    public SoundThemeAdapter adapter;
    public boolean allLoaded = false;
    public ProgressBar loadMoreProgress;
    public RelativeLayout loadMoreLayout;
    public Activity activity = AMDiyActivity.instance;
    public ArrayList<AMCustomBgTitle> bgTitles;
    /**
     * The adapter's list. It only grows, by appends from loadNextPage.
     */
    public ArrayList<AMSoundThemeModel> displayedItems = new ArrayList<>();
    public RelativeLayout emptyLayout;
    /**
     * All parsed entries, with a blank one at index 0.
     */
    public ArrayList<AMSoundThemeModel> fetchedItems = new ArrayList<>();
    public boolean firstLoad = true;
    public GridLayoutManager layoutManager;
    public boolean loading = false;
    /**
     * Start index of the next page in fetchedItems.
     */
    public int loadedCount = 0;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public SharedPreferences preferences;
    public RelativeLayout retryLayout;
    public View rootView;
    /**
     * Set to fetchedItems.size() once parsing ends, so it counts the blank entry.
     */
    public int totalCount = 0;

    public SoundFragment() {
    }

    /**
     * Turns the falling list body into models on a background thread, then starts the first page
     * on the main thread.
     */
    public class Falling_Load_Task extends AsyncTask<String, Integer, String> {
        public String response;
        public String baseUrl;

        public Falling_Load_Task(String res,String bURL) {
            response = res;
            baseUrl = bURL;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        @SuppressLint({"WrongConstant"})
        public String doInBackground(String... paramsx) {
            try {
                // A null body marks everything loaded and skips straight to the empty check.
                if (response != null) {
                    JSONObject object = new JSONObject(response);
                    // A missing key throws JSONException before the blank entry is added, leaving
                    // fetchedItems empty.
                    JSONArray array = object.getJSONArray("falling_list");
                    // Empty first entry ahead of the fetched items, added once the list is found.
                    // Parsed items start at index 1.
                    fetchedItems.add(new AMSoundThemeModel("", "", ""));
                   totalCount = array.length();
                    // Zero entries add nothing and mark everything loaded.
                    if (array.length() > 0) {
                       allLoaded = false;
                        int i = 0;
                        while (i < array.length()) {
                            JSONObject obj = array.getJSONObject(i);
                            // Each entry needs all three keys. A missing one throws and stops the
                            // loop, keeping the earlier entries.
                            String eff_name = obj.getString("falling_name");
                            // Preview and file links are the base URL concatenated with the
                            // entry's relative path.
                            String eff_preview_link = baseUrl + obj.getString("falling_preview");
                            String eff_zip_link = baseUrl + obj.getString("falling_file");
                           fetchedItems.add(new AMSoundThemeModel(eff_name, eff_preview_link, eff_zip_link));
                            i ++;
                        }
                    } else {
                       allLoaded = true;
                    }
                    // Returning here skips the empty check; onPostExecute covers that case.
                    return null;
                }
                allLoaded = true;
            } catch (JSONException e2) {
               loading = false;
            }
            try {
                // The empty check is posted to the UI thread because it may change views. Errors
                // while posting it are dropped.
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fetchedItems.size() <= 0) {
                            showEmpty();
                        }
                    }
                });
            } catch (Exception e5) {
            }
            return null;
        }
        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(String res) {
           // Main-thread step: ends the loading state, hides the spinner, then shows either the
           // empty view or the first page. Example: 7 entries plus the blank make totalCount 8,
           // which is under ten, so loadNextPage shows all 8 at once.
           loading = false;
           progressBar.setVisibility(View.GONE);
            if (fetchedItems.size() == 0) {
               totalCount = 0;
                showEmpty();
                return;
            }
           totalCount = fetchedItems.size();
            loadNextPage();
        }
    }

    /**
     * Requests the falling list JSON through Volley and passes the body to Falling_Load_Task,
     * always returning an empty string. getActivity() is dereferenced, so the fragment has to be
     * attached.
     */
    @SuppressLint({"WrongConstant"})
    public String loadSounds() {
        recyclerView.setVisibility(View.VISIBLE);
        showRecycler();
        // The spinner shows only on the first load or when coming back from the empty view.
        if (firstLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
             firstLoad = false;
        }
        loading = true;
         // A missing base URL yields an empty prefix for the request and for every link.
         final String baseUrl = preferences.getString(BackgroundUtils.baseUrlKey, "");

        Response.Listener<String> responseListener = new Response.Listener<String>() {
 public void onResponse(String response) {
                new Falling_Load_Task(response,baseUrl).execute(new String[0]);
            }
        };
        // On failure, paging stops; if nothing was fetched before, the empty view is shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
 public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                allLoaded = true;
                loading = false;
                if (fetchedItems.size() <= 0) {
                    showEmpty();
                }
            }
        };

        String eff_json_link = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.fallingsFile;
        UrlStringRequest strReq = new UrlStringRequest(eff_json_link, responseListener, errorListener);
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq);
        return "";
    }


    /**
     * Reverses showEmpty.
     */
    @SuppressLint({"WrongConstant"})
    public void showRecycler() {
        this.emptyLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates fresh lists and binds a new adapter to displayedItems, so it must run before
     * loadSounds. The grid has five single-cell columns and is scrolled to the top once laid out.
     */
    public void setupRecyclerView() {
        this.fetchedItems = new ArrayList<>();
        this.displayedItems = new ArrayList<>();
        this.adapter = new SoundThemeAdapter(this.activity, this.displayedItems);
        this.recyclerView.setItemViewCacheSize(LOAD_SIZE);
        this.layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int pos) {
                return 1;
            }
        });
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.post(new Runnable() {

            public void run() {
                SoundFragment.this.recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of fetched items into the displayed list
    public void loadNextPage() {
        try {
            int startSize = this.displayedItems.size();
            this.loadMoreLayout.setVisibility(View.VISIBLE);
            this.loadMoreProgress.setVisibility(View.VISIBLE);
            // With fewer than ten entries, everything goes in one pass from index 0 and paging
            // ends.
            if (this.totalCount < 10) {
                for (int i = 0; i < this.totalCount; i++) {
                    this.displayedItems.add(this.fetchedItems.get(i));
                }
                this.allLoaded = true;
            } else if (this.loadedCount + LOAD_SIZE <= this.totalCount) {
                for (int i2 = this.loadedCount; i2 < this.loadedCount + LOAD_SIZE; i2++) {
                    this.displayedItems.add(this.fetchedItems.get(i2));
                }
                this.loadedCount += LOAD_SIZE;
            } else {
                for (int i3 = this.loadedCount; i3 < this.totalCount; i3++) {
                    this.displayedItems.add(this.fetchedItems.get(i3));
                }
                this.loadedCount = this.totalCount;
                this.allLoaded = true;
            }
            // Only the appended range is announced to the adapter.
            this.adapter.notifyItemRangeInserted(startSize, this.displayedItems.size() - startSize);
            // After one second, the last cell is refreshed and the load-more indicators are
            // hidden, unless nothing is displayed.
            new Handler().postDelayed(new Runnable() {
  @SuppressLint({"WrongConstant"})

                public void run() {
                    if (SoundFragment.this.displayedItems.size() != 0) {
                        AMDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SoundFragment.this.adapter.notifyItemChanged(SoundFragment.this.displayedItems.size() - 1);
                                SoundFragment.this.loadMoreLayout.setVisibility(View.GONE);
                                SoundFragment.this.loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the grid behind the empty layout.
     */
    @SuppressLint({"WrongConstant"})
    public void showEmpty() {
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_sound_theme, container, false);
        this.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.allLoaded = false;
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.falling_list);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
        this.emptyLayout = (RelativeLayout) this.rootView.findViewById(R.id.empty_layout);
        this.retryLayout = (RelativeLayout) this.rootView.findViewById(R.id.retry_layout);
        this.loadMoreLayout = (RelativeLayout) this.rootView.findViewById(R.id.load_more_layout);
        this.loadMoreProgress = (ProgressBar) this.rootView.findViewById(R.id.load_more_progress);
        this.loadedCount = 0;
        // When a network is available, a tap resets the fetch state and reloads, unless the
        // spinner already shows a running load.
        this.retryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})

            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(SoundFragment.this.getActivity())) {
                    SoundFragment.this.firstLoad = true;
                    SoundFragment.this.loadedCount = 0;
                    SoundFragment.this.fetchedItems = new ArrayList<>();
                    if (SoundFragment.this.progressBar.getVisibility() != View.VISIBLE) {
                        SoundFragment.this.loadSounds();
                    }
                }
            }
        });
        // The lists and adapter have to exist before the first request writes into them.
        setupRecyclerView();
        if (!this.allLoaded && !this.loading) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadSounds();

            } else {
                showEmpty();
            }
        }

        // After each scroll, once layout settles, loads the next page when the final item is
        // visible, some item is on screen, and no load is running or finished.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView localRecyclerView, int scrollx, int scrolly) {
                super.onScrolled(localRecyclerView, scrollx, scrolly);
                localRecyclerView.post(new Runnable() {
                    
                    public void run() {

                        int scrollPosition = SoundFragment.this.layoutManager.getItemCount();
                        int last_item_pos = SoundFragment.this.layoutManager.findLastVisibleItemPosition();
                        int visible_threshold = SoundFragment.this.layoutManager.findFirstVisibleItemPosition();
                        if (scrollPosition - 1 <= last_item_pos && visible_threshold >= 0) {
                            if (!SoundFragment.this.loading && !SoundFragment.this.allLoaded) {
                                SoundFragment.this.loadNextPage();
                            }
                        }
                    }
                });
            }
        });
        return this.rootView;
    }

    /**
     * Stores the host activity, used as the context for preferences and the adapter.
     */
    @SuppressLint({"ValidFragment"})
    public SoundFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * On becoming visible, registers the single falling transparency settings page, shows the
     * other panel and turns falling mode on. Hiding leaves the mode as it is.
     */
    @SuppressLint({"WrongConstant"})
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            this.bgTitles = new ArrayList<>();
            this.bgTitles.add(new AMCustomBgTitle("FALLING TRANSPARANCY", "from_falling"));
            AMDiyActivity.setupSettingsPages(this.bgTitles);
            AMDiyActivity.showPanelOther();
            AppConfig.isFallingMode = true;
        }
    }

}
