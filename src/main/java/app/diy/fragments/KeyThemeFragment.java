/*
 * Loads the key-theme catalogue as one JSON list and shows it in a ListView grouped by category,
 * five themes per row through KeyThemeAdapter. onCreateView binds the views and, when a host
 * activity was given, builds the adapter over groupedThemes and categoryMap, then calls
 * loadKeyThemes while groupedByCategory is true. The Volley response starts KeyThemeLoadTask,
 * which empties the shared collections on the main thread, parses into its own lists on a worker
 * thread and copies them back in onPostExecute before notifying the adapter. The loading flag
 * keeps a second task from starting while one runs.
 */
package app.diy.fragments;

import app.diy.adapter.KeyThemeAdapter;

import network.UrlStringRequest;
import network.VolleyQueue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMKeysThemeModel;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConfig;
import app.background.BackgroundUtils;
import app.background.NetworkUtils;

public class KeyThemeFragment extends Fragment {
    public SharedPreferences prefs;
    /**
     * Passed to the adapter as the number of themes per row.
     */
    public static final int columnCount = 5;

    public RelativeLayout retryLayout;
    public ProgressBar progressBar, bottomProgress;
    public RelativeLayout emptyView, bottomLoadingLayout;
    public ListView listView;

    public Activity activity;
    public KeyThemeAdapter adapter;
    public View.OnClickListener itemClickListener;
    /**
     * Scratch reference reused while parsing; after a load it holds the last model built, or null.
     */
    public AMKeysThemeModel selectedTheme = null;
    public View rootView;
    /**
     * Adds each response's entry count and is never reset, so it grows across reloads.
     */
    public int totalCount = 0;
    /**
     * Scratch fields written by the parse task on its worker thread; they end up holding values
     * from the last entry read.
     */
    public String previewUrl, keyZipUrl, catName;

    // True while the theme list still has to be loaded
    public boolean groupedByCategory = true;
    /**
     * Distinct category names in order of first appearance; assigned a new list on each load,
     * unlike the two collections the adapter holds.
     */
    public List<String> categoryNames = new ArrayList<>();
    /**
     * One single-key map per category, from its name to its theme models in list order.
     */
    public List<Map<String, List<Object>>> groupedThemes = new ArrayList<>();
    public boolean loading = false;

    /**
     * Maps each category name to itself.
     */
    public Map<String, String> categoryMap = new HashMap<>();


    public KeyThemeFragment() {
    }

    /**
     * The host activity given here is what onCreateView uses for the adapter. With the
     * no-argument constructor it stays null, so no adapter is built.
     */
    @SuppressLint("ValidFragment")
    public KeyThemeFragment(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("WrongConstant")
    public String loadKeyThemes() {
        hideErrorState();
        progressBar.setVisibility(View.VISIBLE);

        // The stored base URL, empty by default, prefixes the list URL and every preview and zip
        // path.
        String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        final String url = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.keysFile;

        // Use custom StringRequest
        UrlStringRequest stringRequest = new UrlStringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // AsyncTask.execute has to be called on the main thread. Volley
                            // delivers responses there, which keeps this call valid.
                            // Only one load task runs at a time, since each one clears the
                            // shared lists before parsing.
                            if (!loading) {
                                new KeyThemeLoadTask(response, baseUrl).execute();
                            }
                        } catch (Exception ex) {
                            Log.v("errorrrrrrr", ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request hides the progress bar and shows the retry view; the
                        // lists are left as they were.
                        showErrorState();
                    }
                }
        );

        // getActivity() is dereferenced here, so the fragment must be attached when a fetch
        // starts.
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(stringRequest);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void hideErrorState() {
        // Hides only the retry view; callers manage the progress bar.
        emptyView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public void showErrorState() {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.am_fragment_diy_key_theme, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());

        listView = (ListView) rootView.findViewById(R.id.listview);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.layout_empty_view);
        retryLayout = (RelativeLayout) rootView.findViewById(R.id.retryLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pBar);

        bottomLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_loading_layout);
        bottomProgress = (ProgressBar) rootView.findViewById(R.id.bottom_progress_bar);

        // The adapter holds groupedThemes and categoryMap by reference, which is why the load task
        // refills them in place instead of assigning new ones.
        if (isAdded() && activity != null) {
            try {
                adapter = new KeyThemeAdapter(getLayoutInflater(), activity, this,
                        R.layout.am_diy_cell_key_category, groupedThemes,
                        categoryMap, columnCount, itemClickListener);
                listView.setAdapter(adapter);
            } catch (Exception ex) {
            }
        }


        // Fetches only while no list has been parsed. After a load with at least one entry, a
        // recreated view reuses the kept lists.
        if (groupedByCategory) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadKeyThemes();
            } else {
                showErrorState();
            }
        }
        // Retry fetches whatever groupedByCategory holds, so it can also reload a filled list;
        // each task empties the lists before parsing.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadKeyThemes();
                } else {
                    showErrorState();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Glide's requests for the activity are torn down only when the activity is finishing, not
        // when it is recreated for a configuration change.
        if (getActivity().isFinishing()) {
            try {
                Glide.with(getActivity()).onDestroy();
            } catch (Exception ex) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void setMenuVisibility(final boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // When shown, the settings panel gets seven colour and transparency pages tagged from_key,
        // and the preview layer is shown.
        if (isVisibleToUser) {
            customBgTitles = new ArrayList<>();
            customBgTitles.add(new AMCustomBgTitle("TEXT COLOR", "from_key"));
            customBgTitles.add(new AMCustomBgTitle("MENU COLOR", "from_key"));
            customBgTitles.add(new AMCustomBgTitle("BG COLOR", "from_key"));
            customBgTitles.add(new AMCustomBgTitle("HINT COLOR", "from_key"));
            customBgTitles.add(new AMCustomBgTitle("POPUP COLOR", "from_key"));
            customBgTitles.add(new AMCustomBgTitle("KEY TRANS", "from_key"));
            customBgTitles.add(new AMCustomBgTitle("TOP TRANS", "from_key"));
            AMDiyActivity.setupSettingsPages(customBgTitles);
            AMDiyActivity.showPreviewLayer();
            AMDiyActivity.showPanelOther();
            // Set only when shown; hiding this page leaves the flag as it is.
            AppConfig.keyThemeSelected = true;
        }
    }

    public ArrayList<AMCustomBgTitle> customBgTitles;

    /**
     * onPreExecute and onPostExecute run on the main thread. doInBackground fills task-local lists
     * on a worker thread, and onPostExecute copies them into the lists the adapter holds.
     */
    public class KeyThemeLoadTask extends AsyncTask<String, Integer, String> {
        public String baseUrl;
        public String json;
        /**
         * Task-local results; the lists the adapter shows receive them only after a parse without
         * error, so partial results are dropped.
         */
        private final List<String> names = new ArrayList<>();
        private final Map<String, String> map = new HashMap<>();
        private final List<Map<String, List<Object>>> groups = new ArrayList<>();

        public KeyThemeLoadTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // From here until onPostExecute, further responses are ignored by loadKeyThemes.
            loading = true;
            bottomLoadingLayout.setVisibility(View.VISIBLE);
            // The shared collections are emptied before parsing, so after a failed parse the
            // adapter is notified with nothing to show.
            categoryNames = new ArrayList<>();
            categoryMap.clear();
            groupedThemes.clear();
            selectedTheme = null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... params) {
            try {
                if (json != null) {
                    JSONArray ja = new JSONObject(json).getJSONArray("key_list");
                    // Throws JSONException unless the response is an object with a key_list array,
                    // which goes to the error path below.
                    totalCount += ja.length();
                    // An empty array leaves groupedByCategory true and builds no groups, so the
                    // next view creation fetches again.
                    if (ja.length() > 0) {
                        groupedByCategory = false;

                        // First pass collects each distinct category once, keeping
                        // first-appearance order.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject o = ja.getJSONObject(i);
                            catName = o.getString("cat_name");
                            if (!names.contains(catName)) {
                                names.add(catName);
                                map.put(catName, catName);
                            }
                        }
                        // Second pass scans every entry once per category, so the work grows with
                        // categories times entries. Example: entries in categories A, B, A give
                        // names [A, B] and groups [{A: [first, third]}, {B: [second]}].
                        for (String category : names) {
                            Map<String, List<Object>> categoryItem = new HashMap<>();
                            List<Object> items = new ArrayList<>();
                            for (int i = 0; i < ja.length(); i++) {
                                selectedTheme = null;
                                JSONObject o = ja.getJSONObject(i);
                                String id = o.getString("key_name");
                                previewUrl = baseUrl + o.getString("key_preview");
                                keyZipUrl = baseUrl + o.getString("key_zip");
                                catName = o.getString("cat_name");
                                if (category.equals(catName)) {
                                    selectedTheme = new AMKeysThemeModel(id, previewUrl, keyZipUrl, catName);
                                    items.add(selectedTheme);
                                }

                            }
                            categoryItem.put(category, items);
                            groups.add(categoryItem);
                        }
                    } else {
                        groupedByCategory = true;
                    }
                } else {
                    groupedByCategory = true;
                }
            } catch (Exception ex) {
                // Any parse error, including a missing key in one entry, discards this task's
                // partial results and reports failure through a non-null result.
                groupedByCategory = true;
                Log.v("error", "key theme list parse failed", ex);
                return "error";
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            loading = false;
            bottomLoadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // A non-null result means a parse failure; a null JSON string or an empty array
            // returns null and copies empty lists.
            if (result != null) {
                showErrorState();
            } else {
                categoryNames = names;
                categoryMap.putAll(map);
                groupedThemes.addAll(groups);
            }
            try {
                if (adapter != null) {
                    // onPostExecute already runs on the main thread, so runOnUiThread runs the
                    // notice at once; adapter is null when no host activity was given.
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } catch (Exception ex) {
            }

        }
    }
}
