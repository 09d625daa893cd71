/*
 * Requests the background list from a server script, groups its entries by category off the main
 * thread and shows each category as a tab backed by its own BackgroundFragment.
 * fetchBackgroundList posts the request. On success, BackgroundListTask fills categoryNames and
 * categories, and its onPostExecute builds the fragments, the CategoryPagerAdapter and the tab
 * strip. The fragments and categories lists are parallel, so each position refers to the same tab
 * in both. A failed request or an empty list shows the error view with a retry button.
 */
package krk.anime.animekeyboard.diy_simple.image_backgrounds;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import config.AppConfig;

import fragments.BackgroundFragment;

import ui.background.BackgroundCategory;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMBackgroundThemeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMBackgroundsActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    public RelativeLayout errorLayout, retryLayout;
    /**
     * Static flag read by onBackPressed: while true, back shows a toast instead of finishing.
     * onCreate resets it to false.
     */
    public static boolean isDownloading;
    /**
     * Set in onCreate to the most recently created instance of this activity.
     */
    public static AMBackgroundsActivity instance;

    public AppCompatImageView backButton;
    public SmartTabLayout tabLayout;
    public ViewPager viewPager;
    public CategoryPagerAdapter pagerAdapter;
    /**
     * Same order as categories: fragments.get(i) shows categories.get(i).backgrounds.
     */
    public ArrayList<BackgroundFragment> fragments;
    public List<String> categoryNames = new ArrayList<>();
    public List<BackgroundCategory> categories = new ArrayList<>();
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adLoader;


    /**
     * Chooses the ad source from the "LEDBgNative" preference: "admob" and "adx" call their own
     * loader, and "ad-adx" alternates between them using the "LEDBgNativeAds" flag. Any other
     * value, including the "none" default, hides the container.
     */
    private void loadNativeAd(RelativeLayout nativeAdContainer) {
        if (prefs.getString("LEDBgNative", "none")
                .equals("admob")) {
            adLoader.loadAdmobNative(
                    this.getApplicationContext(), this, nativeAdContainer, true);
        } else if (prefs.getString("LEDBgNative", "none")
                .equals("adx")) {
            adLoader.loadAdxNative(
                    this.getApplicationContext(), this, nativeAdContainer, true);
        } else if (prefs.getString("LEDBgNative", "none")
                .equals("ad-adx")) {
            if (prefs.getBoolean("LEDBgNativeAds", true)) {
                // With the flag at its default of true, the first visit uses the admob loader and
                // stores false, and the next visit uses the adx loader and stores true.
                prefsEditor.putBoolean("LEDBgNativeAds", false);
                adLoader.loadAdmobNative(
                        this.getApplicationContext(), this, nativeAdContainer, true);
            } else {
                prefsEditor.putBoolean("LEDBgNativeAds", true);
                adLoader.loadAdxNative(
                        this.getApplicationContext(), this, nativeAdContainer, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            nativeAdContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.GONE);
        }
    }


    @SuppressLint("WrongConstant")
    public String fetchBackgroundList() {
        showContent();
        progressBar.setVisibility(View.VISIBLE);
        final String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        final String fileUrl = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.backgroundsFile;
        // Takes the list file name up to its last dot, so a name like list.json is sent as list.
        final String fileName = BackgroundUtils.backgroundsFile.substring(0, BackgroundUtils.backgroundsFile.lastIndexOf("."));
        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("value", fileName);
        // POSTs to the base URL plus "GetData." plus the script extension, with the file's base
        // name as the "value" parameter.
        client.post(baseUrl + "GetData." + BackgroundUtils.serverScript, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is turned into a String with the platform's default charset and parsed
                // in BackgroundListTask.
                new BackgroundListTask(new String(responseBody), baseUrl).execute();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                showErrorView();
            }
        });

        return "";
    }

    @SuppressLint("WrongConstant")
    public void showContent() {
        // Exceptions are ignored, so calling this before the views are looked up has no effect.
        try {
            this.errorLayout.setVisibility(View.GONE);
            this.viewPager.setVisibility(View.VISIBLE);
            this.tabLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }

    public void closeWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("WrongConstant")
    public void showErrorView() {
        try {
            this.errorLayout.setVisibility(View.VISIBLE);
            this.viewPager.setVisibility(View.GONE);
            this.tabLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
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
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_diy_sim_background);
        isDownloading = false;
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adLoader = new AdManager(getApplicationContext());
        loadNativeAd((RelativeLayout) findViewById(R.id.add_container));
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progressFirst);
        errorLayout = findViewById(R.id.internetError);
        retryLayout = findViewById(R.id.buttonTryAgain);
        backButton = findViewById(R.id.bg_list_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The first fetch comes after every view lookup, because showContent and showErrorView
        // change those views.
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchBackgroundList();
        } else {
            showErrorView();
        }
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                // Retry fetches again only when the network is available; otherwise the tap does
                // nothing.
                if (NetworkUtils.isNetworkAvailable(
                        AMBackgroundsActivity.this)) {
                    fetchBackgroundList();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });

    }

    /**
     * Parses the response into categories on a worker thread; onPostExecute then builds the pages
     * on the main thread.
     */
    public class BackgroundListTask extends AsyncTask<String, Integer, String> {
        public String currentCategory;
        public String jsonData;
        public String baseUrl;

        public BackgroundListTask(String jsonData, String url) {
            this.jsonData = jsonData;
            this.baseUrl = url;
        }

        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before parsing, so a retry starts from empty lists rather
            // than adding to the old ones.
            categoryNames = new ArrayList<>();
            categories.clear();
        }

        @SuppressLint("WrongConstant")
        public String doInBackground(String... params) {
            try {
                if (this.jsonData == null) {
                    return null;
                }
                JSONArray arrayBackgrounds = new JSONObject(this.jsonData).getJSONArray("DIY_background");

                // An array with no entries counts as empty, which leads to the error view.
                if (arrayBackgrounds.length() < 1) {
                    return null;
                }

                // First pass: collects distinct category names in the order they first appear.
                // Example: entries with categories A, B, A give tabs A then B.
                for (int i = 0; i < arrayBackgrounds.length(); i++) {
                    JSONObject object_background = arrayBackgrounds.getJSONObject(i);
                    String cat_name = object_background.getString("cat_name");
                    if (!categoryNames.contains(cat_name)) {
                        categoryNames.add(cat_name);
                    }
                }

                for (String category : categoryNames) {
                    ArrayList<AMBackgroundThemeModel> themes = new ArrayList<>();
                    // Second pass: rescans the whole array once per category and keeps only the
                    // matching entries. In the A, B, A example, A gets entries 0 and 2 and B gets
                    // entry 1.
                    for (int i = 0; i < arrayBackgrounds.length(); i++) {
                        JSONObject object_background = arrayBackgrounds.getJSONObject(i);
                        String bg_name = object_background.getString("bg_name");
                        String bg_thumb = object_background.getString("bg_thumb");
                        String bg_url = object_background.getString("bg");
                        this.currentCategory = object_background.getString("cat_name");
                        if (category.equals(this.currentCategory)) {
                            // The local path is the storage path, then "DIYBackground", then the
                            // last segment of bg including its leading slash. Whether that file
                            // exists marks the theme as already downloaded.
                            String strDownloadedPath = AppConfig.getStoragePath() + "DIYBackground" + bg_url.substring(bg_url.lastIndexOf("/"));
                            File bgFile = new File(strDownloadedPath);
                            boolean isFileExists = bgFile.exists();
                            AMBackgroundThemeModel theme = new AMBackgroundThemeModel(
                                    bg_name, bg_thumb, bg_url, this.currentCategory, isFileExists);
                            themes.add(theme);
                        }
                    }
                    BackgroundCategory c = new BackgroundCategory();
                    c.title = category;
                    c.subtitle = "";
                    c.backgrounds = themes;
                    categories.add(c);
                }
            } catch (JSONException e) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (categories.size() == 0) {
                                showErrorView();
                            }
                        }
                    });
                } catch (Exception e2) {
                }
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        public void onPostExecute(String result) {
            // An empty categories list covers a null body, an empty array and a parse failure
            // before the first category was added.
            progressBar.setVisibility(View.GONE);
            if (categories.size() == 0) {
                showErrorView();
                return;
            }
            fragments = new ArrayList<>();
            // One fragment per category, built in category order, keeps position i the same across
            // fragments and categories.
            for (int i = 0; i < categories.size(); i++) {
                BackgroundFragment fragment = new BackgroundFragment(categories.get(i).backgrounds);
                fragments.add(fragment);
            }
            pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
        }
    }

    /**
     * Reads the activity's fragments and categories at call time, so both lists must already be
     * filled before viewPager.setAdapter binds it.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the category name taken from cat_name.
            return categories.get(position).title;
        }
    }
}
