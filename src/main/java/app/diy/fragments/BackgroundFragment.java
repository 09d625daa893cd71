/*
 * Shows the downloadable background categories for the keyboard DIY screen and lets the user pick
 * a local image or GIF as the background. onCreateView wires the views and, on first load, calls
 * loadBackgrounds. That method posts to the server and hands the response body to
 * BackgroundsLoadTask, which parses categories on a worker thread and, in onPostExecute, refills
 * the sections list that the static sharedAdapter displays. The arrow buttons owned by
 * BackgroundTabsBase launch the image picker with request code 100. onActivityResult then either
 * stores a picked GIF in preferences or sends any other image to cropping. loadFirst, shared with
 * the task, decides whether a recreated view requests again.
 */
package app.diy.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMBackgroundThemeModel;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import ui.background.BackgroundCategory;
import ui.background.BackgroundCategoryAdapter;
import app.wallpaper.AdConfig;
import config.AppConfig;
import ads.AdCounter;
import config.AdState;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.meldevan.PermissionDialogs;

public class BackgroundFragment extends Fragment {
    /**
     * Created in onCreateView; the load task asks it whether the app is purchased before inserting
     * ad sections.
     */
    public AdCounter themeHelper;
    /**
     * Starts from the static AMDiyActivity.instance; onCreateView falls back to getActivity() when
     * that is null.
     */
    public Activity activity = AMDiyActivity.instance;
    /**
     * The list instance handed to sharedAdapter; the load task clears and refills this same
     * object, so reassigning the field would leave the adapter showing the old list.
     */
    public ArrayList<BackgroundCategory> sections = new ArrayList<>();
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public View rootView;
    public RecyclerView recyclerView;
    public RelativeLayout errorLayout, retryLayout;
    public ProgressBar loadingBar;

    public String  bgThumb, bgUrl;
    /**
     * Distinct category names in order of first appearance in the response; the task's
     * onPreExecute replaces it with a new list on each run.
     */
    public List<String> categories = new ArrayList<>();
    public boolean loadFirst = true;
    /**
     * Rebuilt each time this page becomes visible and passed to AMDiyActivity.setupSettingsPages.
     */
    public ArrayList<AMCustomBgTitle> titles;

    /**
     * Static so onActivityResult and the load task reach the current adapter; each onCreateView
     * replaces it.
     */
    public static BackgroundCategoryAdapter sharedAdapter;

    /**
     * The no-argument constructor lets the framework recreate the fragment; activity then keeps
     * its AMDiyActivity.instance default.
     */
    public BackgroundFragment() {
    }

    /**
     * Hides the error view, shows the loading bar and posts to baseUrl + "GetData." +
     * serverScript, with baseUrl read from preferences and defaulting to empty. It returns at once
     * with its initial value, so the data arrives only through the response handler, never through
     * the return value.
     */
    @SuppressLint("WrongConstant")
    public String loadBackgrounds() {
        final String[] json = {""};
        this.hideErrorLayout();
        this.loadingBar.setVisibility(View.VISIBLE);
        final String baseUrl = this.prefs.getString(BackgroundUtils.baseUrlKey, "");
        String serverDomain = BackgroundUtils.jsonFolder;
        String serverUrl = BackgroundUtils.backgroundsFile;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Sends the backgrounds file name without its extension, e.g. "list.json" becomes "list";
        // the name must contain a '.', since substring(0, -1) throws.
        params.put("value", BackgroundUtils.backgroundsFile.substring(0, BackgroundUtils.backgroundsFile.lastIndexOf(".")));
        client.post(baseUrl + "GetData." + BackgroundUtils.serverScript, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                // Parsing moves to BackgroundsLoadTask so the JSON work runs off the UI thread;
                // the empty String[] argument is ignored by doInBackground.
                new BackgroundsLoadTask(json, baseUrl).execute(new String[0]);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a network or HTTP failure the loading bar is hidden and the retry view shown;
                // loadFirst stays true.
                showErrorLayout();
            }
        });
        return json[0];
    }

    @SuppressLint("WrongConstant")
    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallpaper_list, container, false);

        // When the fragment was recreated while AMDiyActivity.instance is null, the host activity
        // is taken here, before prefs and AdCounter need it.
        if (this.activity == null) {
            this.activity = getActivity();
        }

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.editor = this.prefs.edit();
        themeHelper = new AdCounter(activity);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager mngr = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mngr);
        this.errorLayout = rootView.findViewById(R.id.errorLayout);
        this.retryLayout = rootView.findViewById(R.id.retry_layout);
        this.loadingBar = rootView.findViewById(R.id.loading_bar);
        // The adapter wraps the sections field itself, so later refills only need
        // notifyDataSetChanged; an exception while creating it is swallowed and leaves the list
        // without an adapter.
        if (isAdded() && activity != null){
            try {
                sharedAdapter = new BackgroundCategoryAdapter(this.activity, sections);
                recyclerView.setAdapter(sharedAdapter);
            } catch (Exception ignored) {
            }
        }
        // loadFirst stays true until a response with at least one entry is parsed, so a recreated
        // view skips the request after a successful load.
        if (this.loadFirst) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                this.loadBackgrounds();
            } else {
                this.showErrorLayout();
            }
        }
        // Retry repeats the connectivity check, so an offline tap shows the error view again
        // instead of starting a request.
        this.retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(BackgroundFragment.this.getActivity())) {
                    BackgroundFragment.this.loadBackgrounds();
                } else {
                    BackgroundFragment.this.showErrorLayout();
                }
            }
        });
        // leftArrow and rightArrow are static fields set by BackgroundTabsBase.bindViews, so these
        // listeners attach to whichever arrows the tab host bound last.
        BackgroundTabsBase.leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left arrow: once CAMERA is granted, AdState.shown is cleared and the picker
                // opens in camera-only, single-image mode.
                PermissionDialogs.requestWithRationale(2, getContext(), new PermissionDialogs.PermissionResultListener() {
                    @Override
                    public void onGranted() {
                        AdState.shown = false;
                        ImagePicker.with(BackgroundFragment.this)
                                .setFolderMode(false).setCameraOnly(true).setFolderTitle("Album").setMultipleMode(false).setMaxSize(10).setShowCamera(true).setRequestCode(100).setKeepScreenOn(true).start();
                    }

                    @Override
                    public void onResult(boolean z) {
                    }
                }, new String[]{"android.permission.CAMERA"});
            }
        });
        BackgroundTabsBase.rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right arrow: once WRITE_EXTERNAL_STORAGE is granted, it opens a single-image
                // gallery picker with folder mode and GIFs shown. Both arrows use request code
                // 100, so onActivityResult treats either source the same way.
                PermissionDialogs.requestWithRationale(0, getContext(), new PermissionDialogs.PermissionResultListener() {
                    @Override
                    public void onGranted() {
                        ImagePicker.with(BackgroundFragment.this)
                                .setFolderMode(true).setCameraOnly(false).setFolderTitle("Album").setMultipleMode(false).setMaxSize(10).setAlwaysShowDoneButton(false).setShowCamera(true)
                                .setRequestCode(100).setKeepScreenOn(true).setShowGif(true).start();
                    }

                    @Override
                    public void onResult(boolean z) {
                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
        return rootView;
    }

    /**
     * When this page becomes visible, sets up the DIY activity's settings panel for backgrounds:
     * five colour titles, plus BLUR unless GIF mode is on. It then raises the themeChanged and
     * menuRefresh flags and shows the preview and panel. Nothing happens on hide.
     * BackgroundTabFragment forwards visibility here while its pager is on the BG tab.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            try {
                // Any exception in this check is ignored so that the panel setup below still runs.
                if (this.getActivity() != null && NetworkUtils.isNetworkAvailable(this.getActivity())) {
                    if (sections == null) {
                        this.loadingBar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ign){}

            titles = new ArrayList<>();
            titles.add(new AMCustomBgTitle("TEXT COLOR", "from_bg"));
            titles.add(new AMCustomBgTitle("MENU COLOR", "from_bg"));
            titles.add(new AMCustomBgTitle("BG COLOR", "from_bg"));
            titles.add(new AMCustomBgTitle("HINT COLOR", "from_bg"));
            titles.add(new AMCustomBgTitle("POPUP COLOR", "from_bg"));
            // BLUR is offered only for still backgrounds; with gifMode on, the list has five
            // entries instead of six.
            if (!AppConfig.gifMode){
                titles.add(new AMCustomBgTitle("BLUR", "from_bg"));
            }
            AMDiyActivity.setupSettingsPages(titles);
            AppConfig.themeChanged = true;
            AMDiyActivity.showPreviewLayer();
            AMDiyActivity.showPanelOther();
            AppConfig.menuRefresh = true;
        }
    }

    @SuppressLint("WrongConstant")
    public void hideErrorLayout() {
        this.errorLayout.setVisibility(View.GONE);
    }

    /**
     * Also hides the loading bar, so after a failure only the error view is shown.
     */
    @SuppressLint("WrongConstant")
    public void showErrorLayout() {
        this.loadingBar.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used by BackgroundTabFragment to pass its activity directly.
     */
    @SuppressLint("ValidFragment")
    public BackgroundFragment(Activity activity) {
        this.activity = activity;
    }


    /**
     * Handles picker results for request code 100 only. The DIYBackground folder under the storage
     * path is created first on every call, whatever the request, and mkdir creates only that last
     * level.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!new File(AppConfig.getStoragePath() + "DIYBackground/").exists()) {
            String parentDir = AppConfig.getStoragePath();
            new File(parentDir + "DIYBackground/").mkdir();
        }
        // Only the first image is used because the picker runs in single
        // mode; an empty list would throw.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Image> pickedImages = (ArrayList)data.getParcelableArrayListExtra("ImagePickerImages");
            final Image image = pickedImages.get(0);

            // GIFs are applied directly, other images go through cropping first
            if (image.getPath().endsWith(".gif")) {
                // The GIF path is stored as the temporary background and the big preview, with
                // gif_select on, bg_select off and from_bg set to "sdcard". commit writes
                // synchronously before the adapters are refreshed.
                BackgroundUtils.bgCopyPending = true;
                AppConfig.gifMode = true;
                editor.putBoolean("gif_select", true);
                editor.putBoolean("bg_select", false);
                editor.putString("gif_name_tmp", "");
                editor.putString("from_bg", "sdcard");
                editor.putString("bg_bitmap_tmp", image.getPath());
                AMDiyActivity.instance.loadBackgroundImage(image.getPath());
                editor.putString("keyboard_gif_bigPreview", image.getPath());
                editor.putString("bg_name_tmp", "");
                editor.commit();
                AMDiyActivity.removeLastBgTitle();

                // Both lists are notified so that both tabs redraw after the change; each adapter
                // is null-checked because its tab may not have built its view yet.
                try {
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sharedAdapter != null) {
                                sharedAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (LorroViaFragment.gifAdapter != null) {
                                LorroViaFragment.gifAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }catch (Exception ign){}
            } else {
                // Non-GIF images open CropActivity with the file path under image_uri; it is
                // started with startActivity, so no result returns to this method.
                Intent showImageCrop = new Intent(this.activity, CropActivity.class);
                showImageCrop.putExtra("image_uri", image.getPath());
                activity.startActivity(showImageCrop);
            }
        }
    }

    /**
     * Parses the response on a worker thread into BackgroundCategory sections and publishes them
     * on the UI thread. It writes the outer categories, bgThumb, bgUrl and loadFirst fields
     * directly.
     */
    public class BackgroundsLoadTask extends AsyncTask<String, Integer, String> {
        public String json;
        public String baseUrl;
        public String catName;
        // Built on the worker thread and copied into the fragment's list in onPostExecute.
        public ArrayList<BackgroundCategory> sections = new ArrayList<>();
        /**
         * Set only on a JSONException; onPostExecute then shows the error view instead of data.
         */
        public boolean failed;


        public BackgroundsLoadTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before parsing and gives each run a fresh categories list, so
            // names from an earlier response are not carried over.
            categories = new ArrayList<>();
            sections.clear();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings) {

            try {
                // A null body skips parsing: loadFirst goes back to true and failed stays false,
                // so an empty list is shown without the error view.
                if (this.json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing DIY_background key throws JSONException and is reported as a
                    // failure.
                    JSONArray jsonArray = jsonObject.getJSONArray("DIY_background");
                    // An empty array is treated like no data: loadFirst is set back
                    // to true and the list stays empty.
                    if (jsonArray.length() > 0) {
                        loadFirst = false;

                        // The first pass collects distinct cat_name values in order of first
                        // appearance; entries A, B, A give [A, B].
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            String category = jsonObject.getString("cat_name");
                            if (!categories.contains(category)){
                                categories.add(category);
                            }
                        }
                        // The second pass scans the whole array once per category, so each section
                        // keeps its entries in server order.
                        for (String cat : categories) {
                            ArrayList<AMBackgroundThemeModel> items = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                String title = jsonObject.getString("bg_name");
                                catName = jsonObject.getString("cat_name");
                                // bgThumb and bgUrl are fields overwritten on every matching entry.
                                // After this loop they hold the last entry of this category.
                                if (cat.equals(catName)){
                                    bgThumb = jsonObject.getString("bg_thumb");
                                    bgUrl = jsonObject.getString("bg");
                                    items.add(new AMBackgroundThemeModel(title, bgThumb, bgUrl, catName, false));
                                }
                            }
                            BackgroundCategory section = new BackgroundCategory();
                            section.title = cat;
                            // Category icon URL: the folder part of the last thumbnail plus the
                            // category name. For example, bgThumb "thumbs/x.webp" and cat "Nature"
                            // give baseUrl + "thumbs/Nature.webp". Without a '/', indexOf gives
                            // -1, the prefix is empty and the path is just "Nature.webp".
                            String catIconPath = bgThumb.substring(0, bgThumb.indexOf('/')+1) + cat + ".webp";
                            String categoryIcon = baseUrl + catIconPath;
                            section.subtitle = categoryIcon;
                            section.backgrounds = items;

                            sections.add(section);
                        }
                        // Insert empty "Ads" sections at the configured native ad positions
                        if (!prefs.getString("BgNative", "none").equals("none") && sections.size()>=1 && !themeHelper.isPurchased()) {
                            if (sections.size() >= activity.getResources().getInteger(R.integer.wp_native_position)) {
                                // Each index from 1 that is an ad position gets an empty "Ads"
                                // section, shifting later sections right; index 0 never does. The
                                // bound is re-read on each pass, so it grows with every insert.
                                // E.g. sections A, B, C, D with positions {2} become A, B, Ads, C,
                                // D.
                                for (int i = 1; i < sections.size(); i++) {
                                    if (AdConfig.getInstance(activity).getAdPositions().contains(i)) {
                                        BackgroundCategory dummy = new BackgroundCategory();
                                        dummy.title = "Ads";
                                        dummy.subtitle = "";
                                        ArrayList<AMBackgroundThemeModel> dummyItems = new ArrayList<>();
                                        dummy.backgrounds = dummyItems;
                                        sections.add(i, dummy);
                                    }
                                }
                            }
                        }

                        // Leaves the false set above in place; the null result is not used by
                        // onPostExecute.
                        return null;
                    }
                }
                // Reached for a null body or an empty array.
                loadFirst = true;

            } catch (JSONException ignored) {
                loadFirst = true;
                failed = true;
            }
            return null;
        }

        /**
         * Runs on the UI thread. It empties the fragment's list even on failure, then either shows
         * the error view or copies the parsed sections in, and finally notifies sharedAdapter.
         */
        @Override
        @SuppressLint("WrongConstant")
        public void onPostExecute(String result) {
            loadingBar.setVisibility(View.GONE);
            BackgroundFragment.this.sections.clear();
            if (failed) {
                showErrorLayout();
            } else {
                BackgroundFragment.this.sections.addAll(sections);
            }
            if (sharedAdapter != null) {
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sharedAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }


}
