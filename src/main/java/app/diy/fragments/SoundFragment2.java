/*
 * Shows a five-column grid of sound themes, fetched as JSON from the base URL kept in default
 * shared preferences, and reveals them ten at a time as the user scrolls to the end. onCreateView
 * wires the views and calls loadSounds. Its Volley response goes to FetchSoundsTask, which fills
 * allItems in the background and calls loadMore from onPostExecute. loadMore copies the next page
 * into shownItems, the list handed to the adapter. The loading and allLoaded flags are shared by
 * the request callbacks, the task and the scroll listener, so no page is requested while one is in
 * flight or after the last one.
 */
package app.diy.fragments;

import app.diy.adapter.SoundThemeAdapter2;

import config.AppConfig;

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
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundFragment2 extends Fragment {
    /**
     * The scroll listener also reads gridManager to find the visible range, so setupRecycler must
     * set it before any scroll event arrives.
     */
    public GridLayoutManager gridManager;
    public Activity hostActivity;
    public View rootView;
    public RelativeLayout errorLayout;
    public RelativeLayout retryLayout;
    public RelativeLayout loadMoreLayout;

    public RecyclerView recyclerView;
    public SoundThemeAdapter2 adapter;

    public ProgressBar loadingBar;
    public ProgressBar moreLoadingBar;

    public SharedPreferences prefs;

    /**
     * totalCount ends up as the size of allItems once onPostExecute runs. loadedCount is the start
     * index of the next page in loadMore.
     */
    public int totalCount = 0;
    public int loadedCount = 0;

    /**
     * allLoaded is set once the last page is shown, or when the request fails or returns nothing,
     * and it stops the scroll listener from paging. loading stays true from the start of
     * loadSounds until the response has been handled.
     */
    public boolean allLoaded = false;
    public boolean loading = false;

    /**
     * allItems holds every parsed entry and shownItems the prefix on screen. loadMore copies from
     * the first into the second in index order.
     */
    public ArrayList<AMSoundThemeModel> allItems = new ArrayList<>();
    public ArrayList<AMSoundThemeModel> shownItems = new ArrayList<>();
    public ArrayList<AMCustomBgTitle> menuTitles;

    /**
     * firstLoad stays true until a load has shown the full-screen spinner. The retry click sets it
     * again so the spinner returns.
     */
    public boolean firstLoad = true;

    public SoundFragment2() {}

    @SuppressLint({"WrongConstant"})
    public String loadSounds() {
        this.recyclerView.setVisibility(View.VISIBLE);
        showRecycler();
        // The full-screen spinner shows only on the first load or when retrying from the error
        // layout. Later calls leave the screen as it is.
        if (this.firstLoad || this.errorLayout.getVisibility() == View.VISIBLE) {
            this.loadingBar.setVisibility(View.VISIBLE);
            this.firstLoad = false;
        }
        // loading is cleared again only by onErrorResponse, the task's JSON catch or
        // onPostExecute, so the scroll listener cannot page in the meantime.
        this.loading = true;
        String baseURl = this.prefs.getString(BackgroundUtils.baseUrlKey, "");
        UrlStringRequest stringRequest = new UrlStringRequest(baseURl + BackgroundUtils.jsonFolder + BackgroundUtils.soundsFile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing runs in an AsyncTask off the main thread. The empty String array is its
                // parameter list, which doInBackground ignores.
                new FetchSoundsTask(response, baseURl).execute(new String[0]);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is marked complete, so scrolling triggers no paging. The
                // error layout appears only when no entries are held.
                SoundFragment2.this.loadingBar.setVisibility(View.GONE);
                SoundFragment2.this.allLoaded = true;
                SoundFragment2.this.loading = false;
                if (SoundFragment2.this.allItems.size() <= 0) {
                    SoundFragment2.this.showError();
                }
            }
        });
        // getActivity() must be non-null here, so a load can start only while the fragment is
        // attached.
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
        return "";
    }

    @SuppressLint({"WrongConstant"})
    public void showRecycler() {
        this.errorLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces both lists and builds the adapter over the fresh shownItems list. It must therefore
     * run before any results arrive, because loadMore appends to that same list.
     */
    public void setupRecycler() {
        this.allItems = new ArrayList<>();
        ArrayList<AMSoundThemeModel> arrayList = new ArrayList<>();
        this.shownItems = arrayList;
        this.adapter = new SoundThemeAdapter2(this.hostActivity, arrayList);
        this.recyclerView.setItemViewCacheSize(10);
        // Five columns with every position spanning one means each row holds five items, so a page
        // of 10 fills two rows.
        this.gridManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        this.gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        this.recyclerView.setLayoutManager(this.gridManager);
        this.recyclerView.setAdapter(this.adapter);
        // The scroll to the top is posted so that it runs after the layout manager and adapter are
        // attached.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                SoundFragment2.this.recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 items from allItems into the shown list.
    public void loadMore() {
        // The whole body sits in a try whose catch ignores every exception, so loadMore never
        // throws into the scroll listener or onPostExecute.
        try {
            // before records the size prior to adding, so the inserted range can be reported. With
            // totalCount 17 (15 parsed entries plus the two fixed ones), the first call copies
            // indexes 0 to 9 and sets loadedCount to 10. The second call copies 10 to 16, sets
            // loadedCount to 17 and sets allLoaded.
            int before = this.shownItems.size();
            this.loadMoreLayout.setVisibility(View.VISIBLE);
            this.moreLoadingBar.setVisibility(View.VISIBLE);
            int total = this.totalCount;
            if (total >= 10) {
                int start = this.loadedCount;
                if (start + 10 <= total) {
                    for (int index = start; index < this.loadedCount + 10; index++) {
                        this.shownItems.add(this.allItems.get(index));
                    }
                    this.loadedCount += 10;
                } else {
                    for (int index = start; index < this.totalCount; index++) {
                        this.shownItems.add(this.allItems.get(index));
                    }
                    this.loadedCount = this.totalCount;
                    this.allLoaded = true;
                }
            } else {
                // With fewer than 10 entries, everything is copied at once from index 0 and
                // allLoaded is set, while loadedCount is left unchanged. For example, totalCount 2
                // copies the two fixed entries.
                for (int index = 0; index < this.totalCount; index++) {
                    this.shownItems.add(this.allItems.get(index));
                }
                this.allLoaded = true;
            }
            // Only the newly appended range is announced. With before at 10 and 7 items added,
            // this reports 7 inserts starting at position 10. When nothing was added, no
            // notification is sent.
            if (this.shownItems.size() > before) {
                this.adapter.notifyItemRangeInserted(before, this.shownItems.size() - before);
            }
            // The footer spinner stays up for one second after items are added. Nothing is hidden
            // while shownItems is empty. The Handler takes the calling thread's
            // looper, and both callers run on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                @SuppressLint({"WrongConstant"})
                public void run() {
                    // The hide goes through the static AMDiyActivity instance, which must still be
                    // set when the second has passed.
                    if (SoundFragment2.this.shownItems.size() != 0) {
                        AMDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SoundFragment2.this.loadMoreLayout.setVisibility(View.GONE);
                                SoundFragment2.this.moreLoadingBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception e) {
        }
    }

    @SuppressLint({"WrongConstant"})
    public void showError() {
        // Swaps the grid for the error layout, and showRecycler reverses the swap. The full-screen
        // spinner is left for callers to hide.
        this.errorLayout.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // The fragment's fields outlive its view. If the view is rebuilt while a request is
        // pending, loading is still true and no second request starts.
        this.rootView = inflater.inflate(R.layout.fragment_sound_list, container, false);
        // hostActivity is taken from the attached activity, and preferences are read
        // through it.
        this.hostActivity = getActivity();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.hostActivity);
        // allLoaded is reset on every view creation, so a rebuilt view fetches again unless a
        // request is still in flight.
        this.allLoaded = false;
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.theme_recycler_view);

        this.loadingBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar_armor);
        this.errorLayout = (RelativeLayout) this.rootView.findViewById(R.id.no_net_layout_armor);
        this.retryLayout = (RelativeLayout) this.rootView.findViewById(R.id.error_retry_layout);
        this.loadMoreLayout = (RelativeLayout) this.rootView.findViewById(R.id.load_more_layout);
        this.moreLoadingBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar_more);
        // loadedCount starts at zero to match the empty shownItems that setupRecycler creates.
        this.loadedCount = 0;
        this.retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {
                // Retry does nothing while offline. Online, it drops allItems and restarts paging
                // from index 0, and firstLoad brings back the full-screen spinner. A spinner that
                // is already visible means a load is running, so no second request is sent.
                if (NetworkUtils.isNetworkAvailable(SoundFragment2.this.getActivity())) {
                    SoundFragment2.this.firstLoad = true;
                    SoundFragment2.this.loadedCount = 0;
                    SoundFragment2.this.allItems = new ArrayList<>();
                    if (SoundFragment2.this.loadingBar.getVisibility() != View.VISIBLE) {
                        SoundFragment2.this.loadSounds();
                    }
                }
            }
        });
        // setupRecycler runs before any load, so the adapter, grid and shownItems exist by the
        // time results and scroll events arrive.
        this.setupRecycler();

        // When there is no network at creation, the error layout shows directly, and its retry
        // button is the way to load.
        if (!(this.allLoaded || this.loading)) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadSounds();
            } else {
                this.showError();
            }
        }

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The check is posted so that it runs after the current scroll callback. It pages
                // once the last adapter item is on screen: with 10 items shown, itemCount - 1 is
                // 9, so a last visible position of 9 calls loadMore. findFirstVisibleItemPosition
                // returns RecyclerView.NO_POSITION (-1) when nothing is laid out, and the second
                // condition rejects that case.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int itemCount = SoundFragment2.this.gridManager.getItemCount();
                        int lastVisiblePosition = SoundFragment2.this.gridManager.findLastVisibleItemPosition();
                        int firstVisiblePosition = SoundFragment2.this.gridManager.findFirstVisibleItemPosition();
                        int gotoLastVisbleItem = itemCount - 1;
                        if (gotoLastVisbleItem <= lastVisiblePosition && firstVisiblePosition >= 0) {
                            SoundFragment2 homeFrag = SoundFragment2.this;
                            // These flags stop a page from being requested while a fetch runs and
                            // stop paging after the last page.
                            if (!homeFrag.loading && !homeFrag.allLoaded) {
                                SoundFragment2.this.loadMore();
                            }
                        }
                    }
                });
            }
        });
        return this.rootView;
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            menuTitles = new ArrayList<>();
            menuTitles.add(new AMCustomBgTitle("VOLUME","from_sound"));
            AMDiyActivity.setupSettingsPages(menuTitles);
            AppConfig.soundTabActive = true;
            AMDiyActivity.showPreviewLayer();
            AMDiyActivity.showPanelOther();
            AppConfig.panelShown = true;
        }
    }

    /**
     * The stored activity is replaced in onCreateView by getActivity(), so the adapter and
     * preferences use whichever activity is attached.
     */
    @SuppressLint({"ValidFragment"})
    public SoundFragment2(Activity activity) {
        this.hostActivity = activity;
    }

    /**
     * Turns the raw response into AMSoundThemeModel entries in allItems on a background thread.
     * onPostExecute then shows the first page on the UI thread. The response text and base URL are
     * fixed at construction.
     */
    public class FetchSoundsTask extends AsyncTask<String, Integer, String> {
        public String baseUrl;
        public String responseJson;

        public FetchSoundsTask(String response, String baseurl) {
            this.responseJson = response;
            this.baseUrl = baseurl;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public String doInBackground(String... strings) {
            // Fills allItems and returns null on every path, and onPostExecute ignores the result.
            // A parsed response returns straight after the loop and skips the error runnable
            // below.
            try {
                // An empty placeholder entry followed by the built-in default sound
                SoundFragment2.this.allItems.add(new AMSoundThemeModel("", "", ""));
                SoundFragment2.this.allItems.add(new AMSoundThemeModel("Default", "Default", "Default"));
                if (this.responseJson != null) {
                    // Expects an object whose "sound_list" array holds sound_name, sound_preview
                    // and sound_file. Preview and file are appended to baseUrl as given. A missing
                    // key throws JSONException and ends the loop, and the whole list is discarded.
                    JSONArray jsonArray = new JSONObject(this.responseJson).getJSONArray("sound_list");
                    // This count is replaced in onPostExecute by allItems.size(), which includes
                    // the two fixed entries.
                    SoundFragment2.this.totalCount = jsonArray.length();
                    // An empty list is marked complete.
                    if (jsonArray.length() > 0) {
                        // Clearing allLoaded lets paging continue even when an earlier failed
                        // request had marked the list complete.
                        SoundFragment2.this.allLoaded = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String name = jsonObject.getString("sound_name");
                            String previewUrl = this.baseUrl + jsonObject.getString("sound_preview");
                            String downloadUrl = this.baseUrl + jsonObject.getString("sound_file");

                            SoundFragment2.this.allItems.add(new AMSoundThemeModel(name, previewUrl, downloadUrl));
                        }
                    } else {
                        SoundFragment2.this.allLoaded = true;
                    }
                    return null;
                } else {
                    // A null response marks the list complete. allItems still holds the two fixed
                    // entries, so the runnable shows no error and onPostExecute displays those
                    // two.
                    SoundFragment2.this.allLoaded = true;
                }
            } catch (JSONException e) {
                // A parse failure also removes the two fixed entries, so both the runnable and
                // onPostExecute show the error layout.
                SoundFragment2.this.allItems.clear();
                SoundFragment2.this.loading = false;
            }
            // No usable response: show the error layout if nothing is loaded
            try {
                // showError touches views, so it is sent to the UI thread from this background
                // method.
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SoundFragment2.this.allItems.size() <= 0) {
                            SoundFragment2.this.showError();
                        }
                    }
                });
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(String str) {
            // Runs on the UI thread after doInBackground. For example, 15 parsed entries give an
            // allItems of 17 and a totalCount of 17, and loadMore shows the first 10.
            SoundFragment2.this.loading = false;
            SoundFragment2.this.loadingBar.setVisibility(View.GONE);
            if (SoundFragment2.this.allItems.size() == 0) {
                SoundFragment2.this.totalCount = 0;
                SoundFragment2.this.showError();
                return;
            }
            SoundFragment2.this.totalCount = SoundFragment2.this.allItems.size();
            SoundFragment2.this.loadMore();
        }
    }
}
