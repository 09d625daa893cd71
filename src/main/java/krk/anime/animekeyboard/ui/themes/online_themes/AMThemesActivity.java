/*
 * Runs the online theme browser: a cover-flow carousel of themes loaded from a server, above a
 * three-tab pager (fancy, simple, animated) with a title indicator, plus buttons that open other
 * theme screens. onCreate finds the views and then either starts the fetch or shows the retry
 * button. It then calls initTabs, initViewPager and initIndicator in that order, because the pager
 * adapter and the indicator read the titles and fragments lists that initTabs fills. A successful
 * request hands its body to FetchThemesTask, which parses it off the UI thread, then replaces the
 * shared themes list and rebuilds the carousel on the UI thread; a failed request leaves the
 * screen unchanged.
 */
package krk.anime.animekeyboard.ui.themes.online_themes;

import themetabs.AnimatedThemesFragment;
import themetabs.FancyThemesFragment;
import themetabs.SimpleThemesFragment;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import config.AppConfig;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import app.background.NetworkUtils;
import app.background.BackgroundUtils;

import app.prefs.ListUtils;

import app.theme.download.ThemeCoverAdapter;
import app.theme.download.ThemeItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.martinappl.components.ui.containers.FeatureCoverFlow;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy_simple.AMDiySimpleThemeListActivity;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import krk.anime.animekeyboard.ui.themes.AMSearchThemeActivity;
import krk.anime.animekeyboard.ui.themes.my_themes.AMMyThemesActivity;
import krk.anime.animekeyboard.view.indicator.AMMagicIndicator;

import org.json.JSONArray;
import org.json.JSONObject;
import android.view.WindowManager;
import android.content.pm.ActivityInfo;
import krk.anime.animekeyboard.R;

public class AMThemesActivity extends AppCompatActivity {
    /**
     * Tab labels. The same list object is shared with ThemePagerAdapter and read by
     * ThemeNavigatorAdapter, so it must stay parallel to fragments.
     */
    public List<String> titles = new ArrayList();
    public AnimatedThemesFragment animatedFragment;
    public ThemeCoverAdapter coverAdapter;
    public FeatureCoverFlow coverFlow;
    /**
     * Server root read from preferences on each fetchThemes call, and prefixed to every preview
     * and download path while parsing on the background thread.
     */
    public String baseUrl;
    public SharedPreferences preferences;
    public FancyThemesFragment fancyFragment;
    /**
     * Taken from the "isFromKb" extra; onBackPressed uses it to decide whether to reopen
     * KeyboardMainActivity.
     */
    public boolean fromKeyboard;
    /**
     * Passed by reference to ThemePagerAdapter, which is why initTabs clears and refills it
     * instead of assigning a new list.
     */
    public List<Fragment> fragments = new ArrayList();
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a screen is between
     * those calls.
     */
    public static AMThemesActivity instance = null;
    public AMMagicIndicator magicIndicator;
    public CommonNavigator commonNavigator;
    public ImageView backButton;
    public ImageView myThemesButton;
    public ImageView diyButton;
    public ImageView searchButton;
    public ImageView simpleButton;
    public SimpleThemesFragment simpleFragment;
    public Typeface typeface;
    public ThemePagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public ImageButton retryButton;
    /**
     * Null until the first parse finishes, then replaced as a whole by each completed
     * FetchThemesTask.
     */
    public ArrayList<ThemeItem> themes;

    class RetryClickListener implements View.OnClickListener {
        RetryClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Checks the network again on every tap. When it is up, the carousel and retry button
            // stay as they are until the parse result arrives and onPostExecute sets their
            // visibility.
            if (NetworkUtils.isNetworkAvailable(AMThemesActivity.this)) {
                AMThemesActivity.this.fetchThemes();
                return;
            }
            AMThemesActivity.this.coverFlow.setVisibility(View.GONE);
            AMThemesActivity.this.retryButton.setVisibility(View.VISIBLE);
        }
    }

    class ThemesResponseHandler extends AsyncHttpResponseHandler {
        ThemesResponseHandler() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decodes the body with the platform default charset.
            String json = new String(responseBody);
            String[] strArr = new String[0];
            // The task takes no real arguments: it parses the JSON held in its field, so the empty
            // array only satisfies execute's varargs.
            FetchThemesTask fetchThemesTask = new FetchThemesTask(json);
            fetchThemesTask.execute(strArr);
        }

        /**
         * Nothing is done on failure, so the carousel and retry button keep whatever visibility
         * they already had.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    }

    public class ThemePagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;
        public List<String> titles;

        public ThemePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // An out-of-range or empty list yields null instead of throwing.
            if (ListUtils.isListEmpty(this.fragments) || position >= this.fragments.size()) {
                return null;
            }
            return (Fragment) this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from titles, not fragments; initTabs adds one entry to each
            // list per tab, so both are 3 here.
            if (ListUtils.isListEmpty(this.fragments)) {
                return 0;
            }
            return this.titles.size();
        }
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Routes through onBackPressed so the fromKeyboard rule also applies to the on-screen
            // back button.
            onBackPressed();
        }
    }

    class MyThemesClickListener implements View.OnClickListener {
        MyThemesClickListener() {
        }

        @Override
        public void onClick(View v) {
            Intent myThemesIntent = new Intent(AMThemesActivity.this, AMMyThemesActivity.class);
            AMThemesActivity.this.startActivity(myThemesIntent);
        }
    }

    class SearchClickListener implements View.OnClickListener {
        SearchClickListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                Intent searchIntent = new Intent(AMThemesActivity.this, AMSearchThemeActivity.class);
                // Launches with NEW_TASK and SINGLE_TOP. Any exception from starting the activity
                // is swallowed, so the tap then does nothing.
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AMThemesActivity.this.startActivity(searchIntent);
            } catch (Exception e) {
            }
        }
    }

    class SimpleThemesClickListener implements View.OnClickListener {
        SimpleThemesClickListener() {
        }

        @Override
        public void onClick(View v) {
            Intent simpleIntent = new Intent(AMThemesActivity.this, AMDiySimpleThemeListActivity.class);
            // Tells the simple theme list that it was opened from this screen, not from the
            // keyboard.
            simpleIntent.putExtra("isFromKb", false);
            AMThemesActivity.this.startActivity(simpleIntent);
        }
    }

    class DiyClickListener implements View.OnClickListener {
        DiyClickListener() {
        }

        @Override
        public void onClick(View v) {
            AMThemesActivity.this.openDiyEditor();
        }
    }

    class ThemeNavigatorAdapter extends CommonNavigatorAdapter {
        ThemeNavigatorAdapter() {
        }

        @Override
        public int getCount() {
            // A null titles list gives zero tabs instead of a crash.
            List list = AMThemesActivity.this.titles;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
            // Titles are already uppercase; toUpperCase uses the default locale.
            titleView.setText(AMThemesActivity.this.titles.get(index).toUpperCase());
            titleView.setTextSize(15.0f);
            titleView.setTypeface(AMThemesActivity.this.typeface);
            titleView.setNormalColor(AMThemesActivity.this.getResources().getColor(R.color.am_palette_title_normal));
            titleView.setSelectedColor(AMThemesActivity.this.getResources().getColor(R.color.am_palette_title_selected));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a title moves the pager. ViewPagerHelper.bind in initIndicator moves
                    // the indicator when the pager is swiped.
                    AMThemesActivity.this.viewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            // The line is 0 dip high and 30 dip wide, with MODE_EXACTLY fixing its width to that
            // value instead of the title width.
            linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 0.0d));
            linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 30.0d));
            linePagerIndicator.setRoundRadius(UIUtil.dip2px(context, 3.0d));
            linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
            linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            linePagerIndicator.setColors(AMThemesActivity.this.getResources().getColor(R.color.am_palette_title_selected));
            return linePagerIndicator;
        }
    }

    /**
     * Parses the server JSON into ThemeItems in the background, then installs them in the carousel
     * on the UI thread.
     */
    public class FetchThemesTask extends AsyncTask<String, Integer, String> {
        public String json;
        public ArrayList<ThemeItem> items;

        public FetchThemesTask(String json) {
            this.json = json;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
            // Each task parses into its own new list, which replaces the shared list on the UI
            // thread once parsing ends. Each response therefore starts from an empty list.
            this.items = new ArrayList();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public String doInBackground(String... urls) {
            try {
                // Expects a top-level object with a "theme_list" array. A missing key or a wrong
                // type throws and is caught below; entries added before the failure stay, so a bad
                // entry at index 5 leaves entries 0 to 4.
                JSONArray themelistObj = new JSONObject(this.json).getJSONArray("theme_list");
                for (int i = 0; i < themelistObj.length(); i++) {
                    JSONObject jsonobject = themelistObj.getJSONObject(i);
                    String id = jsonobject.getString("id");
                    String name = jsonobject.getString("name");
                    String folder_name = jsonobject.getString("folder_name");
                    String pkg_name = jsonobject.getString("pkg_name");
                    String previewUrl;
                    String bigPreviewUrl;
                    String mobilePreviewUrl;
                    // With ads enabled, "_ad" is inserted before the last dot of each preview
                    // path. For example, "img/cat.png" becomes baseUrl + "img/cat_ad.png". A path
                    // with no dot makes lastIndexOf return -1, substring throws, and parsing stops
                    // there.
                    if (AppConfig.isAdsEnabled()) {
                        String preview_img = jsonobject.getString("preview_img");
                        String big_preview = jsonobject.getString("big_preview");
                        String mobile_preview = jsonobject.getString("mobile_preview");
                        // Insert "_ad" before the file extension of each preview
                        previewUrl = AMThemesActivity.this.baseUrl + preview_img.substring(0, preview_img.lastIndexOf(".")) + "_ad" + preview_img.substring(preview_img.lastIndexOf("."));
                        bigPreviewUrl = AMThemesActivity.this.baseUrl + big_preview.substring(0, big_preview.lastIndexOf(".")) + "_ad" + big_preview.substring(big_preview.lastIndexOf("."));
                        mobilePreviewUrl = AMThemesActivity.this.baseUrl + mobile_preview.substring(0, mobile_preview.lastIndexOf(".")) + "_ad" + mobile_preview.substring(mobile_preview.lastIndexOf("."));
                    } else {
                        previewUrl = AMThemesActivity.this.baseUrl + jsonobject.getString("preview_img");
                        bigPreviewUrl = AMThemesActivity.this.baseUrl + jsonobject.getString("big_preview");
                        mobilePreviewUrl = AMThemesActivity.this.baseUrl + jsonobject.getString("mobile_preview");
                    }
                    String is_available = jsonobject.getString("is_available");
                    String directDownload;
                    // Only the exact string "true" reads direct_download_link; any other value
                    // stores an empty download URL and never reads that key.
                    if (is_available.equals("true")) {
                        directDownload = AMThemesActivity.this.baseUrl + jsonobject.getString("direct_download_link");
                    } else {
                        directDownload = "";
                    }

                    String is_download = jsonobject.getString("is_download");
                    String is_show = jsonobject.getString("is_show");
                    String total_count = jsonobject.getString("total_count");
                    String is_live = jsonobject.getString("is_live");
                    String rank = jsonobject.getString("rank");
                    // Every item from this list gets an empty animated flag.
                    String is_animated = "";
                    this.items.add(new ThemeItem(id, name, folder_name, pkg_name, previewUrl, bigPreviewUrl, mobilePreviewUrl, directDownload, is_available, is_download, is_show, total_count, is_live, rank, is_animated));
                }
                // The result is always null on both paths; onPostExecute ignores it.
                return null;
            } catch (Exception localException) {
                return null;
            }
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(String result) {
            // An empty result, such as a parse failure on the first entry, hides the carousel and
            // shows the retry button instead.
            AMThemesActivity.this.themes = this.items;
            if (AMThemesActivity.this.themes.size() > 0) {
                AMThemesActivity.this.coverFlow.setVisibility(View.VISIBLE);
                AMThemesActivity.this.retryButton.setVisibility(View.GONE);
            } else {
                AMThemesActivity.this.coverFlow.setVisibility(View.GONE);
                AMThemesActivity.this.retryButton.setVisibility(View.VISIBLE);
            }
            // Covers are 150 by 100 dp converted to pixels; the adapter and the cover flow are
            // given the same size so images fit their slots.
            int mCoverHeight = NetworkUtils.dpToPx(AMThemesActivity.this, 100.0f);
            int mCoverWidth = NetworkUtils.dpToPx(AMThemesActivity.this, 150.0f);
            // A new adapter is built on every completed fetch, so a retry fully replaces the
            // carousel contents.
            AMThemesActivity.this.coverAdapter = new ThemeCoverAdapter(AMThemesActivity.this, AMThemesActivity.this.themes, mCoverHeight, mCoverWidth);
            AMThemesActivity.this.coverFlow.setCoverHeight(mCoverHeight);
            AMThemesActivity.this.coverFlow.setCoverWidth(mCoverWidth);
            AMThemesActivity.this.coverFlow.setAdapter(AMThemesActivity.this.coverAdapter);
            AMThemesActivity.this.coverFlow.setMaxScaleFactor(1.5f);
            AMThemesActivity.this.coverFlow.setReflectionGap(0);
            AMThemesActivity.this.coverFlow.setRotationTreshold(0.5f);
            AMThemesActivity.this.coverFlow.setScalingThreshold(0.5f);
            AMThemesActivity.this.coverFlow.setSpacing(0.5f);
            AMThemesActivity.this.coverFlow.setReflectionOpacity(25);
            AMThemesActivity.this.coverFlow.scheduleLayoutAnimation();
        }
    }

    public void setClickListeners() {
        this.backButton.setOnClickListener(new BackClickListener());
        this.myThemesButton.setOnClickListener(new MyThemesClickListener());

        this.searchButton.setOnClickListener(new SearchClickListener());

        this.simpleButton.setOnClickListener(new SimpleThemesClickListener());

        this.diyButton.setOnClickListener(new DiyClickListener());
    }

    public void initIndicator() {
        this.magicIndicator.setBackgroundColor(getResources().getColor(R.color.am_themes_indicator_bg));
        this.commonNavigator = new CommonNavigator(this);
        // A pivot of 0.65 scrolls the tab strip so the selected title sits a little right of
        // centre.
        this.commonNavigator.setScrollPivotX(0.65f);

        CommonNavigatorAdapter navAdapter = new ThemeNavigatorAdapter();
        this.commonNavigator.setAdapter(navAdapter);
        this.commonNavigator.measure(0, 0);
        int totalWidth = 0;
        for (int i = 0; i < navAdapter.getCount(); i++) {
            View titleView = (View) navAdapter.getTitleView(this, i);
            titleView.measure(0, 0);
            if (totalWidth <= titleView.getMeasuredWidth()) {
                totalWidth = titleView.getMeasuredWidth();
            }
        }
        // Adjust mode off keeps each title at its natural width and lets the strip scroll instead
        // of stretching titles to fill the bar.
        this.commonNavigator.setAdjustMode(false);
        this.magicIndicator.setNavigator(this.commonNavigator);
        // Links pager page changes to the indicator so swipes and title taps stay in step.
        ViewPagerHelper.bind(this.magicIndicator, this.viewPager);
    }

    /**
     * Must run after initTabs, because the adapter count and the offscreen limit are read from the
     * lists at this point.
     */
    public void initViewPager() {
        this.viewPager = (ViewPager) findViewById(R.id.themes_view_pager);
        this.magicIndicator = (AMMagicIndicator) findViewById(R.id.themes_magic_indicator);
        this.pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), this.fragments, this.titles);
        this.viewPager.setAdapter(this.pagerAdapter);
        // With a limit equal to the page count (3), every tab's fragment stays alive while
        // switching tabs.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
        initIndicator();
        this.viewPager.setCurrentItem(0);
    }

    /**
     * The order of the adds sets the tab positions: 0 is FANCY, 1 is SIMPLE, 2 is ANIMATED. Each
     * title is added together with its fragment so the two lists stay parallel.
     */
    public final void initTabs() {
        this.titles.clear();
        // Clearing the existing list keeps any adapter that holds the same reference pointed at
        // the refilled tabs.
        if (this.fragments == null) {
            this.fragments = new ArrayList();
        } else {
            this.fragments.clear();
        }
        this.fancyFragment = new FancyThemesFragment(this);
        this.titles.add("FANCY");
        this.fragments.add(this.fancyFragment);
        this.simpleFragment = new SimpleThemesFragment(this);
        this.titles.add("SIMPLE");
        this.fragments.add(this.simpleFragment);

        this.animatedFragment = new AnimatedThemesFragment(this);
        this.titles.add("ANIMATED");
        this.fragments.add(this.animatedFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Failures setting orientation or the keep-screen-on flag are ignored, and setup
            // continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_themes);
        // Points to this screen until it is destroyed.
        instance = this;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Defaults to false when the extra is absent, so back then just closes this screen.
            this.fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e2) {
        }
        this.myThemesButton = (ImageView) findViewById(R.id.themes_my_themes);
        this.backButton = (ImageView) findViewById(R.id.themes_back);
        this.searchButton = (ImageView) findViewById(R.id.themes_search);
        this.coverFlow = (FeatureCoverFlow) findViewById(R.id.themes_cover_flow);
        this.retryButton = (ImageButton) findViewById(R.id.themes_retry);
        this.retryButton.setOnClickListener(new RetryClickListener());
        this.simpleButton = (ImageView) findViewById(R.id.themes_simple_diy);
        this.diyButton = (ImageView) findViewById(R.id.themes_diy);

        // The typeface must be loaded before initViewPager, because the navigator's title views
        // use it when the indicator is built.
        this.typeface = Typeface.createFromAsset(MyKeyboardApplication.getContext().getAssets(), "rotunda_medium.otf");
        // The fetch runs asynchronously, so tabs and pager are built before any theme data
        // arrives.
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchThemes();
        } else {
            this.coverFlow.setVisibility(View.GONE);
            this.retryButton.setVisibility(View.VISIBLE);
        }
        setClickListeners();
        initTabs();
        initViewPager();
    }

    @SuppressLint({"WrongConstant"})
    public String fetchThemes() {
        this.baseUrl = this.preferences.getString(BackgroundUtils.baseUrlKey, "");
        String jsonFolder = BackgroundUtils.jsonFolder;
        String jsonPath = BackgroundUtils.specialFile;
        RequestParams params = new RequestParams();
        params.put("IsSpecial", "true");
        new AsyncHttpClient().post(this.baseUrl + "GetData." + BackgroundUtils.serverScript, params, new ThemesResponseHandler());
        return "";
    }

    public void openDiyEditor() {
        Intent intent = new Intent(this, AMDiyActivity.class);
        // Opens the DIY editor for a new theme, not an edit, and marks that it was not opened from
        // the keyboard.
        intent.putExtra("thmeEdit", false);
        intent.putExtra("isFromKb", false);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points here, so a newer screen created before this
        // one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the keyboard, back brings KeyboardMainActivity forward with CLEAR_TOP.
        // This screen finishes in both cases.
        if (this.fromKeyboard) {
            Intent mainIntent = new Intent(this, KeyboardMainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        finish();
    }
}
