/*
 * Lets the user search themes listed by a server, by tapping a category chip, picking a suggestion
 * or typing a name or category. On start, and on each refresh tap, fetchSearchThemes posts a
 * request and hands the JSON reply to ThemeListTask. That task fills allThemes, searchTags and
 * categoryNames off the main thread, then builds the chip cloud. Each search runs SearchTask,
 * which keeps the items of allThemes whose category or name equals the query, inserts ad
 * placeholders, drops repeated folders and downloaded themes, and shows the rest in a two-column
 * grid. The chip scroll view, the results grid, the offline layout and the progress layout share
 * the screen. Their visibility is the state that the back button, the clear icon and both tasks
 * read and switch.
 */
package krk.anime.animekeyboard.ui.themes;

import app.prefs.ListUtils;
import ads.AdCounter;
import config.AppConfig;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import app.theme.download.ThemeItem;
import app.wallpaper.AdConfig;

import com.adroitandroid.chipcloud.ChipListener;

import adapters.SearchTag;
import adapters.ThemeGridAdapter;

import krk.anime.animekeyboard.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.FlowLayout;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.WindowManager;
import android.content.pm.ActivityInfo;

/**
 * Also acts as the click listener for the search field's suggestion dropdown (see onItemClick).
 */
public class AMSearchThemeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener  {

    public RelativeLayout offlineLayout, refreshLayout;
    public ImageView clearIcon;
    public RecyclerView resultsRecycler;
    public GridLayoutManager gridLayoutManager;
    public AutoCompleteTextView searchInput;
    public SharedPreferences prefs;
    public RelativeLayout progressLayout;
    public Typeface typeface;
    public ScrollView themeScrollView;
    /**
     * Distinct, non-empty category names from the last fetch, in shuffled order; chipSelected
     * reads element i for chip i.
     */
    public ArrayList<String> categoryNames;
    public ChipCloud chipCloud;
    /**
     * Results of the latest search, including ad placeholder items; cleared in
     * SearchTask.onPreExecute and then replaced by the filtered copy that the grid adapter
     * receives.
     */
    public ArrayList<ThemeItem> filteredThemes = new ArrayList<>();
    public ThemeGridAdapter resultAdapter;
    /**
     * Each listed theme that is neither installed nor present in the themes directory; cleared at
     * the start of every parse and the only list SearchTask searches.
     */
    public ArrayList<ThemeItem> allThemes = new ArrayList<>();
    /**
     * Suggestion source; it is never cleared in this class, so tags from every fetch pile up, with
     * repeats that uniqueTagNames removes.
     */
    public ArrayList<SearchTag> searchTags = new ArrayList<>();
    public PackageManager packageManager;
    public AdCounter adManager;
    /**
     * When true, each text change installs the tag suggestions; a chip tap sets it false so the
     * text it writes gets an empty suggestion list, and that same change sets it back to true.
     */
    public boolean suppressSuggestions = true;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Locks portrait and keeps the screen on; a failure here is ignored so the screen
            // still loads.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception unused) {
        }
        setContentView(R.layout.theme_search_layout);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.adManager = new AdCounter(getApplicationContext());
        this.searchInput = (AutoCompleteTextView) findViewById(R.id.searchInput);
        this.resultsRecycler = (RecyclerView) findViewById(R.id.resultsRecycler);
        this.progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        this.themeScrollView = (ScrollView) findViewById(R.id.themeScrollView);
        this.clearIcon = (ImageView) findViewById(R.id.closeIcon);
        this.chipCloud = (ChipCloud) findViewById(R.id.chipCloud);
        this.offlineLayout = (RelativeLayout) findViewById(R.id.offlineLayout);
        this.refreshLayout = (RelativeLayout) findViewById(R.id.refreshLayout);
        // Two columns; an item normally takes one span.
        this.gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Full width is given at adapter position i only when the SearchThemeNative preference
            // is not "none", i is at least 1, nothing is purchased and AdConfig lists i; these
            // match the placeholder rules in SearchTask.
            @Override 
            public int getSpanSize(int i) {
                // Ad rows span the full width of the grid
                if (!AMSearchThemeActivity.this.prefs.getString("SearchThemeNative", "none").equals("none") && i >= 1 && !AMSearchThemeActivity.this.adManager.isPurchased() && AdConfig.getInstance(AMSearchThemeActivity.this).getAdPositions().contains(i)) {
                    return 2;
                }
                return 1;
            }
        });
        this.resultsRecycler.setLayoutManager(this.gridLayoutManager);
        this.resultsRecycler.setLayoutManager(this.gridLayoutManager);
        this.packageManager = getPackageManager();
        this.searchInput.setOnItemClickListener(this);
        this.typeface = NetworkUtils.getAppTypeface(this);
        this.searchInput.setTypeface(this.typeface);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AMSearchThemeActivity.this.onBackPressed();
            }
        });
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            @SuppressLint("WrongConstant")
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Runs on any editor action from the field; an empty query only shows a toast.
                // Returning false leaves the default action handling in place.
                if (AMSearchThemeActivity.this.searchInput.getText().length() > 0) {
                    AMSearchThemeActivity.this.themeScrollView.setVisibility(View.GONE);
                    AMSearchThemeActivity.this.resultsRecycler.setVisibility(View.VISIBLE);
                    AMSearchThemeActivity.this.clearIcon.setVisibility(View.VISIBLE);
                    AMSearchThemeActivity.this.searchInput.dismissDropDown();
                    // The query is the field text as typed; SearchTask compares it exactly, so
                    // case and spaces matter.
                    new SearchTask().execute(new String[]{"" + AMSearchThemeActivity.this.searchInput.getText()});
                } else {
                    Toast.makeText(AMSearchThemeActivity.this.getApplicationContext(), "Enter Something...!", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        // With a network, show the chip area and the progress indicator while the list downloads;
        // without one, show only the offline layout.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showResultsView();
            this.progressLayout.setVisibility(View.VISIBLE);
            fetchSearchThemes();
        } else {
            showOfflineView();
        }
        this.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Refresh empties the query first, then refetches or falls back to the offline
                // view in the same way as on start.
                AMSearchThemeActivity.this.searchInput.setText("");
                if (NetworkUtils.isNetworkAvailable(AMSearchThemeActivity.this.getApplicationContext())) {
                    AMSearchThemeActivity.this.showResultsView();
                    AMSearchThemeActivity.this.progressLayout.setVisibility(View.VISIBLE);
                    AMSearchThemeActivity.this.fetchSearchThemes();
                    return;
                }
                AMSearchThemeActivity.this.progressLayout.setVisibility(View.GONE);
                AMSearchThemeActivity.this.showOfflineView();
            }
        });
        this.clearIcon.setOnClickListener(new ClearSearchListener());
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            @SuppressLint("WrongConstant")
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Opens the dropdown for any non-empty text; a failure of showDropDown is ignored.
                if (charSequence.length() > 0) {
                    try {
                        AMSearchThemeActivity.this.searchInput.showDropDown();
                    } catch (Exception unused) {
                    }
                }
                // The adapter is rebuilt on each keystroke from the current tags, so tags from a
                // fetch that finished in the meantime show up at once.
                if (AMSearchThemeActivity.this.suppressSuggestions) {
                    AMSearchThemeActivity.this.searchInput.setAdapter(new ArrayAdapter<>(AMSearchThemeActivity.this.getApplicationContext(), R.layout.market_list_autocompletetextview_layout, AMSearchThemeActivity.this.uniqueTagNames(AMSearchThemeActivity.this.searchTags)));
                    return;
                }
                // Consumes the one-shot flag set by a chip tap, so the chip's text gets no
                // suggestions.
                AMSearchThemeActivity.this.suppressSuggestions = true;
                AMSearchThemeActivity.this.searchInput.setAdapter(new ArrayAdapter<>(AMSearchThemeActivity.this.getApplicationContext(), R.layout.market_list_autocompletetextview_layout, new ArrayList()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Returns tag names with repeats removed, keeping first-occurrence order; e.g. tags [Anime,
     * Cute, Anime] give [Anime, Cute]. Names are compared with String equality.
     */
    public ArrayList<String> uniqueTagNames(ArrayList<SearchTag> searchTags) {
        ArrayList<String> uniqueNames = new ArrayList<>();
        ArrayList<String> uniqueValues = new ArrayList<>();
        for (int i = 0; i < searchTags.size(); i++) {
            if (!uniqueValues.contains(searchTags.get(i).getName())) {
                uniqueValues.add("" + searchTags.get(i).getName());
                uniqueNames.add(searchTags.get(i).getName());
            }
        }
        return uniqueNames;
    }

    /**
     * Posts value=search_theme to the base URL stored in preferences plus "GetData." and the
     * server script suffix. The reply is parsed by ThemeListTask, and a failure shows the offline
     * view. The return value is always the empty string.
     */
    public String fetchSearchThemes() {
        String baseUrl = this.prefs.getString(BackgroundUtils.baseUrlKey, "");
        String str = BackgroundUtils.jsonFolder;
        String str2 = BackgroundUtils.searchThemeFile;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("value", "search_theme");
        asyncHttpClient.post(baseUrl + "GetData." + BackgroundUtils.serverScript, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AMSearchThemeActivity.this.progressLayout.setVisibility(View.GONE);
                AMSearchThemeActivity.this.showOfflineView();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset; baseUrl is passed on so
                // relative image and download paths can be made absolute.
                new ThemeListTask(new String(responseBody), baseUrl).execute(new String[0]);
            }
        });
        return "";
    }

    /**
     * Parses one theme list reply: doInBackground fills the activity's lists, and onPostExecute
     * builds the chips from categoryNames.
     */
    public class ThemeListTask extends AsyncTask<String, Integer, String> {
        public String baseUrl;
        /**
         * Set for each item: the direct download link when is_available is "true", else "".
         */
        public String downloadLink = "";
        public String jsonData;

        public ThemeListTask(String jsonData, String baseUrl) {
            this.jsonData = jsonData;
            this.baseUrl = baseUrl;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
            // categoryNames is reset here and again in doInBackground; the chip area and progress
            // indicator stay visible while parsing.
            AMSearchThemeActivity.this.categoryNames = new ArrayList<>();
            AMSearchThemeActivity.this.progressLayout.setVisibility(View.VISIBLE);
            AMSearchThemeActivity.this.themeScrollView.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strArr) {
            JSONArray jSONArray = null;
            try {
                AMSearchThemeActivity.this.categoryNames = new ArrayList<>();
                // A fetch again (refresh) replaces the themes of the earlier one.
                AMSearchThemeActivity.this.allThemes.clear();
                // With no reply text nothing is parsed, and onPostExecute only hides the progress
                // indicator because categoryNames stays empty.
                if (this.jsonData == null) {
                    return null;
                }
                try {
                    // A reply that is not JSON or lacks a theme_list array switches to the offline
                    // view; onPostExecute still runs and hides the progress indicator.
                    jSONArray = new JSONObject(this.jsonData).getJSONArray("theme_list");
                } catch (JSONException unused) {
                    AMSearchThemeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AMSearchThemeActivity.this.showOfflineView();
                        }
                    });
                    return null;
                }
                for (int i = 0; i < jSONArray.length(); i++) {
                    // Each key read with getString must be present; a missing one throws
                    // JSONException, which the outer handler catches, ending the loop while
                    // keeping the items added so far.
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    String id = jSONObject.getString("id");
                    String name = jSONObject.getString("name");
                    String folderName = jSONObject.getString("folder_name");
                    String pkgName = jSONObject.getString("pkg_name");
                    String previewImg = jSONObject.getString("preview_img");
                    String bigPreview = jSONObject.getString("big_preview");
                    String mobilePreview = jSONObject.getString("mobile_preview");
                    // Position of the last dot, where the file extension starts; -1 when a path
                    // has no dot.
                    int lastIndexOf = previewImg.lastIndexOf(".");
                    int lastIndexOf2 = bigPreview.lastIndexOf(".");
                    int lastIndexOf3 = mobilePreview.lastIndexOf(".");
                    if (AppConfig.isAdsEnabled()) {
                        // Use the "_ad" variant of each preview image
                        previewImg = this.baseUrl + previewImg.substring(0, lastIndexOf) + "_ad" + previewImg.substring(lastIndexOf);
                        bigPreview = this.baseUrl + bigPreview.substring(0, lastIndexOf2) + "_ad" + bigPreview.substring(lastIndexOf2);
                        mobilePreview = this.baseUrl + mobilePreview.substring(0, lastIndexOf3) + "_ad" + mobilePreview.substring(lastIndexOf3);
                    } else {
                        // Without ads the paths are only prefixed, e.g. "img/a.png" becomes
                        // baseUrl + "img/a.png".
                        previewImg = this.baseUrl + previewImg;
                        bigPreview = this.baseUrl + bigPreview;
                        mobilePreview = this.baseUrl + mobilePreview;
                    }
                    String isAvailable = jSONObject.getString("is_available");
                    this.downloadLink = "";
                    if (isAvailable.equals("true")) {
                        this.downloadLink = this.baseUrl + jSONObject.getString("direct_download_link");
                    }
                    String isDownload = jSONObject.getString("is_download");
                    String isShow = jSONObject.getString("is_show");
                    String totalCount = jSONObject.getString("total_count");
                    String isLive = jSONObject.getString("is_live");
                    String rank = jSONObject.getString("rank");
                    String categoryName = jSONObject.getString("category_name");
                    // Themes whose package is installed, or whose folder (name, where the download
                    // unpacks it) already exists in the themes directory, are left out of allThemes. Their
                    // tags and categories are still recorded below.
                    if (!ListUtils.isPackageInstalled(AMSearchThemeActivity.this, pkgName)) {
                        // The path joins the themes directory and name with no separator, so the
                        // directory string must already end with one.
                        File file = new File(AppConfig.getThemesDir() + name);
                        if (!file.exists()) {
                            AMSearchThemeActivity.this.allThemes.add(new ThemeItem(id, name, folderName, pkgName, previewImg, bigPreview, mobilePreview, this.downloadLink, isAvailable, isDownload, isShow, totalCount, isLive, rank, categoryName));
                        }
                    }
                    try {
                        // The category tag is added only if contains finds no equal SearchTag; the
                        // name tag is added for every item, so repeats depend on uniqueTagNames.
                        if (!AMSearchThemeActivity.this.searchTags.contains(new SearchTag(categoryName))) {
                            AMSearchThemeActivity.this.searchTags.add(new SearchTag(categoryName));
                        }
                        AMSearchThemeActivity.this.searchTags.add(new SearchTag(jSONObject.getString("name")));
                    } catch (JSONException unused2) {
                    }
                    // Empty categories get no chip.
                    if (!categoryName.isEmpty() && !AMSearchThemeActivity.this.categoryNames.contains(categoryName)) {
                        AMSearchThemeActivity.this.categoryNames.add(categoryName);
                    }
                    // Reshuffled after every item, so the final chip order differs between
                    // fetches.
                    Collections.shuffle(AMSearchThemeActivity.this.categoryNames);
                }
                return null;
            } catch (Exception e) {
                Log.v("Exception :", e.getMessage());
                return null;
            }
        }

        @Override
        public void onPostExecute(String str) {
            // Chips are built only when at least one category exists; otherwise the current view
            // stays and just the progress indicator is hidden.
            if (AMSearchThemeActivity.this.categoryNames.size() > 0) {
                AMSearchThemeActivity.this.showResultsView();
                // Single-selection chips labelled in categoryNames order, so chip index i names
                // categoryNames.get(i).
                new ChipCloud.Configure().chipCloud(AMSearchThemeActivity.this.chipCloud).labels(AMSearchThemeActivity.this.categoryNames.toArray(new String[AMSearchThemeActivity.this.categoryNames.size()])).mode(ChipCloud.Mode.SINGLE).allCaps(false).gravity(FlowLayout.Gravity.CENTER).strokeWidth(AMSearchThemeActivity.this.getResources().getDimensionPixelSize(R.dimen.chip_stroke_width)).textSize(AMSearchThemeActivity.this.getResources().getDimensionPixelSize(R.dimen.chip_text_size)).chipHeight(AMSearchThemeActivity.this.getResources().getDimensionPixelSize(R.dimen.chip_height)).typeface(AMSearchThemeActivity.this.typeface).chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int i) {
                        // The size check guards against the list having changed since the chips
                        // were built.
                        if (AMSearchThemeActivity.this.categoryNames != null && AMSearchThemeActivity.this.categoryNames.size() > i) {
                            // Clearing the flag before setText makes the resulting text change
                            // install an empty suggestion list, so no dropdown covers the results.
                            AMSearchThemeActivity.this.suppressSuggestions = false;
                            AMSearchThemeActivity.this.searchInput.setText(AMSearchThemeActivity.this.categoryNames.get(i));
                            AMSearchThemeActivity.this.searchInput.setSelection(AMSearchThemeActivity.this.searchInput.getText().length());
                            AMSearchThemeActivity.this.themeScrollView.setVisibility(View.GONE);
                            AMSearchThemeActivity.this.resultsRecycler.setVisibility(View.VISIBLE);
                            AMSearchThemeActivity.this.clearIcon.setVisibility(View.VISIBLE);
                            AMSearchThemeActivity.this.hideKeyboard();
                            new SearchTask().execute(new String[]{"" + AMSearchThemeActivity.this.searchInput.getText()});
                        }
                    }

                    @Override
                    public void chipDeselected(int i) {
                        // On deselection the chip area returns and suggestions are enabled again.
                        AMSearchThemeActivity.this.themeScrollView.setVisibility(View.VISIBLE);
                        AMSearchThemeActivity.this.resultsRecycler.setVisibility(View.GONE);
                        AMSearchThemeActivity.this.suppressSuggestions = true;
                    }
                }).build();
            }
            AMSearchThemeActivity.this.progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Searches allThemes for the query in strArr[0] off the main thread and shows the matches in
     * the grid; filteredThemes is the shared result list.
     */
    public class SearchTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strArr) {
            try {
                if (AMSearchThemeActivity.this.allThemes.size() > 0) {
                    for (int i = 0; i < AMSearchThemeActivity.this.allThemes.size(); i++) {
                        // Exact, case-sensitive match on category or name; e.g. the query "Cute"
                        // matches category "Cute" but not "cute" or "Cute Cats".
                        if (AMSearchThemeActivity.this.allThemes.get(i).categoryName.equals(strArr[0]) || AMSearchThemeActivity.this.allThemes.get(i).name.equals(strArr[0])) {
                            AMSearchThemeActivity.this.filteredThemes.add(AMSearchThemeActivity.this.allThemes.get(i));
                        }
                    }
                    // Placeholders are added only when the native ad preference is set, nothing is
                    // purchased and there are at least ad_min_themes matches.
                    if (!AMSearchThemeActivity.this.prefs.getString("SearchThemeNative", "none").equals("none") && AMSearchThemeActivity.this.allThemes.size() >= 1 && !AMSearchThemeActivity.this.adManager.isPurchased() && AMSearchThemeActivity.this.filteredThemes.size() >= AMSearchThemeActivity.this.getResources().getInteger(R.integer.ad_min_themes)) {
                        // Insert ad placeholders at the configured positions
                        for (int i2 = 1; i2 < AMSearchThemeActivity.this.filteredThemes.size(); i2++) {
                            // The bound is re-read on each pass, so inserts lengthen the loop.
                            // E.g. matches [A,B,C,D] with positions {2}: at i2=2 a placeholder
                            // goes in, giving [A,B,Ads,C,D], and i2 then runs to 4 over the
                            // shifted items. Index 0 never gets one.
                            if (AdConfig.getInstance(AMSearchThemeActivity.this).getAdPositions().contains(i2)) {
                                // The placeholder has id "Ads" and an empty name;
                                // filterNotDownloaded keeps any item with an empty name.
                                AMSearchThemeActivity.this.filteredThemes.add(i2, new ThemeItem("Ads", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
                            }
                        }
                    }
                    return null;
                }
            } catch (Exception unused) {
            }
            // No themes loaded or the search failed
            try {
                // Reached when nothing has been fetched yet or the search threw; the offline view
                // is posted to the main thread.
                AMSearchThemeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AMSearchThemeActivity.this.showOfflineView();
                    }
                });
                return null;
            } catch (Exception unused3) {
                return null;
            }
        }

        public SearchTask() {
        }

        @Override
        public void onPreExecute() {
            // Cleared on the main thread before the background pass refills it, so each search
            // starts from an empty list.
            AMSearchThemeActivity.this.filteredThemes.clear();
            super.onPreExecute();
            AMSearchThemeActivity.this.progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            if (AMSearchThemeActivity.this.filteredThemes.size() > 0) {
                AMSearchThemeActivity aMSearchThemeActivity = AMSearchThemeActivity.this;
                // Keeps ad placeholders (empty name), the first item for each folderName, and drops
                // any whose theme folder (name) exists. Order is preserved.
                aMSearchThemeActivity.filteredThemes = aMSearchThemeActivity.filterNotDownloaded(aMSearchThemeActivity.filteredThemes);
                AMSearchThemeActivity aMSearchThemeActivity2 = AMSearchThemeActivity.this;
                // The adapter gets the filtered list; the grid's span lookup widens the
                // placeholder rows by their position.
                aMSearchThemeActivity2.resultAdapter = new ThemeGridAdapter(aMSearchThemeActivity2, aMSearchThemeActivity2.filteredThemes);
                AMSearchThemeActivity aMSearchThemeActivity3 = AMSearchThemeActivity.this;
                aMSearchThemeActivity3.resultsRecycler.setAdapter(aMSearchThemeActivity3.resultAdapter);
                AMSearchThemeActivity.this.progressLayout.setVisibility(View.GONE);
                return;
            }
            // With no matches the offline layout is shown as the empty-result view.
            AMSearchThemeActivity.this.progressLayout.setVisibility(View.GONE);
            AMSearchThemeActivity.this.showOfflineView();
        }
    }

    /**
     * Empties the query and returns from the results to the chip area; the clear icon itself stays
     * visible.
     */
    public class ClearSearchListener implements View.OnClickListener {
        public ClearSearchListener() {
        }

        @Override 
        public void onClick(View view) {
            AMSearchThemeActivity.this.searchInput.getText().clear();
            AMSearchThemeActivity.this.resultsRecycler.setVisibility(View.GONE);
            AMSearchThemeActivity.this.themeScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
        // Glide's requests for this activity are torn down only when it is finishing, not when it
        // is destroyed to be recreated.
        if (isFinishing()) {
            try {
                Glide.with(this).onDestroy();
            } catch (Exception unused) {
            }
        }
    }

    @Override 
    public void onUserLeaveHint() {
        // Runs when the user leaves through the home button or similar; the keyboard is hidden
        // unless the activity is already finishing.
        super.onUserLeaveHint();
        if (!isFinishing()) {
            hideKeyboardFrom(this);
        }
    }

    /**
     * context must be an AppCompatActivity; another Context throws ClassCastException, which the
     * NullPointerException catch does not handle. Nothing happens if no view has focus or it has
     * no window token.
     */
    public static void hideKeyboardFrom(Context context) {
        try {
            View currentFocus = ((AppCompatActivity) context).getWindow().getCurrentFocus();
            if (currentFocus != null && currentFocus.getWindowToken() != null) {
                ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (NullPointerException unused) {
        }
    }

    @Override 
    public void onBackPressed() {
        // Checks run in order: a visible chip area exits; otherwise a visible progress indicator
        // is only hidden; otherwise visible results return to the chip area with the query
        // cleared; otherwise (the offline view) the activity exits.
        if (this.themeScrollView.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        if (this.progressLayout.getVisibility() == View.VISIBLE) {
            this.progressLayout.setVisibility(View.GONE);
        } else if (this.resultsRecycler.getVisibility() == View.VISIBLE) {
            this.resultsRecycler.setVisibility(View.GONE);
            this.themeScrollView.setVisibility(View.VISIBLE);
            this.searchInput.getText().clear();
        } else {
            finish();
        }
    }

    /**
     * E.g. [A (folder f1), Ads, B (folder f1), C (folder f2, name already in the themes
     * directory)] gives [A, Ads]. A folder is marked seen only when its item is kept, so an item
     * skipped as downloaded does not block a later one with the same folder.
     */
    public ArrayList<ThemeItem> filterNotDownloaded(ArrayList<ThemeItem> themes) {
        ArrayList<String> seenFolders = new ArrayList<>();
        ArrayList<ThemeItem> result = new ArrayList<>();
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).name.isEmpty()) {
                result.add(themes.get(i));
            } else if (!seenFolders.contains(themes.get(i).folderName) && !new File(AppConfig.getThemesDir() + themes.get(i).name).exists()) {
                seenFolders.add("" + themes.get(i).folderName);
                result.add(themes.get(i));
            }
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Called after the dropdown has written the chosen suggestion into the field, so the
        // search uses that text.
        this.themeScrollView.setVisibility(View.GONE);
        this.resultsRecycler.setVisibility(View.VISIBLE);
        this.clearIcon.setVisibility(View.VISIBLE);
        hideKeyboard();
        new SearchTask().execute(new String[]{"" + this.searchInput.getText()});
    }

    public void showOfflineView() {
        // Leaves the progress layout as it is; callers hide it themselves when needed.
        this.offlineLayout.setVisibility(View.VISIBLE);
        this.themeScrollView.setVisibility(View.GONE);
        this.resultsRecycler.setVisibility(View.GONE);
    }

    public void showResultsView() {
        // Shows the chip scroll view and hides the offline layout and the results grid; searches
        // switch to the grid themselves.
        this.offlineLayout.setVisibility(View.GONE);
        this.themeScrollView.setVisibility(View.VISIBLE);
        this.resultsRecycler.setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        // HIDE_NOT_ALWAYS hides the keyboard only if it was not forced open.
        View currentFocus = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is done.
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
