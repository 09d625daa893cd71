/*
 * Shows two scrolling lists of wallpaper categories, live and static, read from a single JSON file
 * fetched over the network, and lets the user set a picked image or video as wallpaper. onCreate
 * finds the views and calls setupAdapters before fetchLiveCategories sends a Volley request. The
 * response goes to CategoryLoadTask, which parses it on a background thread into the static
 * category lists. Its onPostExecute then calls loadNextPage, which copies up to 10 categories per
 * list into liveWalls and staticWalls and passes them to the adapters after a 1 s delay. Scrolling
 * to the end of either list pages again until the loading and exhausted flags stop it. Picker
 * results come back through onActivityResult.
 */
package krk.anime.animekeyboard.wallpapers;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import wallpaper.FileUtils2;
import app.wallpaper.LiveWallFiles;
import app.wallpaper.SizeHolder;
import app.wallpaper.WallpaperCategoryAdapter;
import app.wallpaper.WallpaperCategoryAdapter2;

import network.UrlStringRequest;
import network.VolleyQueue;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crowdfire.cfalertdialog.CFAlertDialog;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMWall;
import krk.anime.animekeyboard.stickermodel.AMWallPCategory;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import krk.anime.animekeyboard.wallpapers.service.AMWallPGIFWallpaperService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMWallpaperActivity extends AppCompatActivity {
    /**
     * Request codes sent to startActivityForResult: 421 for image picks, 422 for video picks, and
     * 422 + 160 = 582 for both wallpaper-setting screens, so onActivityResult can tell the three
     * apart.
     */
    public static final int PICK_IMAGE_REQUEST = 421;
    public static final int PICK_VIDEO_REQUEST = PICK_IMAGE_REQUEST + 1;

    public static final int SET_WALLPAPER_REQUEST = PICK_VIDEO_REQUEST + 160;
    /**
     * Filesystem path resolved from the last picked image or video; it is overwritten on each
     * successful pick.
     */
    public String selectedPath;
    // holds all catgory items at a time
    public static ArrayList<AMWallPCategory> liveCategories = new ArrayList<>();
    public static ArrayList<AMWallPCategory> staticCategories = new ArrayList<>();
    /**
     * liveWalls and staticWalls hold only the categories paged in so far by loadNextPage, while
     * the two Categories lists hold everything parsed. All four are static, so they are shared by
     * every instance of this activity, and setupAdapters replaces them with new lists.
     */
    public static ArrayList<AMWallPCategory> liveWalls = new ArrayList<>();
    public static ArrayList<AMWallPCategory> staticWalls = new ArrayList<>();
    /**
     * Both adapters are built around liveWalls and staticWalls in setupAdapters and are refreshed
     * through updateCategories.
     */
    public WallpaperCategoryAdapter liveAdapter;
    public WallpaperCategoryAdapter2 staticAdapter;

    // layout manager of the recycler view
    public GridLayoutManager liveLayoutManager;
    public GridLayoutManager staticLayoutManager;

    public LinearLayoutManager listLayoutManager;

    public SwipeRefreshLayout swipeRefresh;
    // whether the screen was opened from the keyboard
    public boolean fromKeyboard = false;

    // recycler view items
    public RecyclerView liveRecycler;
    public RecyclerView staticRecycler;

    public LottieAnimationView loadingAnimation;
    // loading layout shown when a request is made to load more categories
    public RelativeLayout loadingLayout;
    // empty layout when no categories are available
    public RelativeLayout emptyLayout;
    public RelativeLayout retryLayout;
    /**
     * Per list, exhausted means nothing is left to page in, and loading means a fetch is pending.
     * The scroll listeners page only when both are false. The first-load flags make
     * fetchLiveCategories show the loading animation.
     */
    public boolean liveExhausted = false;
    public boolean liveLoading = false;
    public boolean firstLiveLoad = true;

    public boolean staticExhausted = false;
    public boolean staticLoading = false;
    public boolean firstStaticLoad = true;

    /**
     * Total is the size of the parsed category list, and offset is how many of those have been
     * copied into the shown list. loadNextPage keeps offset at or below total.
     */
    public int liveTotal = 0;
    public int liveOffset = 0;

    public int staticTotal = 0;
    public int staticOffset = 0;

    // progress bar when a request is made to load more categories
    public ProgressBar progressBar;

    // onlick action handling buttons in the layout
    public ImageView backButton;

    public SharedPreferences prefs;
    /**
     * One editor is shared by loadBanner, onCreate and setLiveWallpaper, so writes from any of
     * them go out together on the next commit or apply.
     */
    public SharedPreferences.Editor prefsEditor;
    public AdManager adManager;

    /**
     * Checks that a path exists on the filesystem. CategoryLoadTask uses it through
     * checkFileExists to choose between a local copy and a remote item name.
     */
    public static boolean fileExists(String fileID) {
        return new File(fileID).exists();
    }

    /**
     * Chooses the banner network from the WallpaperBanner preference. With "ad-adx" it alternates:
     * the WallpaperBannerAds flag (default true) picks AdMob and flips to false, so the next
     * creation of the activity loads AdX and flips it back. Any other value, including the "none"
     * default, hides and empties the layout.
     */
    private void loadBanner(RelativeLayout layout) {
        if (prefs.getString("WallpaperBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), AMWallpaperActivity.this, layout, true);
        } else if (prefs.getString("WallpaperBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), AMWallpaperActivity.this, layout, true);
        } else if (prefs.getString("WallpaperBanner", "none").equals("ad-adx")) {
            if (prefs.getBoolean("WallpaperBannerAds", true)) {
                prefsEditor.putBoolean("WallpaperBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), AMWallpaperActivity.this, layout, true);
            } else {
                prefsEditor.putBoolean("WallpaperBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), AMWallpaperActivity.this, layout, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Offers the picked image to any app that accepts ACTION_ATTACH_DATA for images, through a
     * chooser. The read grant lets the chosen app open the content URI. Its result arrives as
     * SET_WALLPAPER_REQUEST.
     */
    @SuppressLint("WrongConstant")
    private void launchImageAttach(Uri data) {
        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
        setAs.setDataAndType(data, "image/*");
        setAs.putExtra("mimeType", "image/*");

        setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setAs = Intent.createChooser(setAs, getString(R.string.set_as));
        startActivityForResult(setAs, SET_WALLPAPER_REQUEST);
    }


    /**
     * Static entry points used by the click listeners in bindActionButtons; they forward to the
     * instance's picker launchers.
     */
    public static void onImagePickClick(AMWallpaperActivity _inst) {
        _inst.launchImagePicker();
    }

    public static void onVideoPickClick(AMWallpaperActivity _inst) {
        _inst.launchVideoPicker();
    }

    public static boolean checkFileExists(String fileID) {
        return fileExists(fileID);
    }


    // method to fetch categories
    @SuppressLint("WrongConstant")
    public String fetchLiveCategories() {
        // Both lists come from one JSON file, so a single request and a single CategoryLoadTask
        // serve the live and the static side together.
        liveRecycler.setVisibility(View.VISIBLE);
        staticRecycler.setVisibility(View.VISIBLE);
        showWallList();
        // The full-screen animation appears only on the first load or after the empty state was
        // shown, so later fetches do not cover lists already on screen. Refresh and retry use its
        // visibility to avoid starting a second fetch.
        if (firstLiveLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            loadingAnimation.setVisibility(View.VISIBLE);
            firstLiveLoad = false;
        }

        if (firstStaticLoad || emptyLayout.getVisibility() == View.VISIBLE) {
            loadingAnimation.setVisibility(View.VISIBLE);
            firstStaticLoad = false;
        }
        // Both loading flags are raised before the request is sent, which stops the scroll
        // listeners, and the second fetch call in onCreate, from paging or refetching meanwhile.
        // onPostExecute lowers them.
        liveLoading = true;
        staticLoading = true;
        // URL = base URL stored under BackgroundUtils.baseUrlKey + jsonFolder + myWallFile. When
        // no base URL is stored, the empty default leaves a relative path.
        final String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        final String url = baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.myWallFile;
        UrlStringRequest request = new UrlStringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing is moved off the main thread. The task receives the base URL,
                        // but parsing builds item paths from the WallaperDataPath preference.
                        new CategoryLoadTask(response, baseUrl).execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error both lists are marked exhausted so scrolling will not
                        // try to page. The empty state appears when either list has nothing, which
                        // hides both recyclers.
                        loadingAnimation.setVisibility(View.GONE);
                        liveExhausted = true;
                        staticExhausted = true;
                        if (liveCategories.size() <= 0 || staticCategories.size() <= 0) {
                            showEmptyState();
                        }
                    }
                });

        VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
        return "";
    }

    /**
     * Reverse of showEmptyState: hides the empty layout and shows both recyclers.
     */
    @SuppressLint("WrongConstant")
    public void showWallList() {
        emptyLayout.setVisibility(View.GONE);
        liveRecycler.setVisibility(View.VISIBLE);
        staticRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the two header buttons to the image and video pickers. It must run after
     * setContentView, because it looks up the buttons by id.
     */
    public void bindActionButtons() {
        ImageView wallpaperButton = findViewById(R.id.set_my_wallpaper);
        ImageView liveButton = findViewById(R.id.set_my_livewall);
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AMWallpaperActivity.onImagePickClick(AMWallpaperActivity.this);
            }
        });
        liveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AMWallpaperActivity.onVideoPickClick(AMWallpaperActivity.this);
            }
        });
    }

    /**
     * The Yes button rebuilds the dialog and starts loadCategories again through
     * showCategoryDialog, then closes the current dialog. The No button closes it and finishes the
     * activity.
     */
    public final void onCategoryDialogYes(DialogInterface dialog, int which) {
        showCategoryDialog();
        dialog.dismiss();
    }

    public final void onCategoryDialogNo(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }
    /**
     * Builds a Yes/No dialog builder and passes it, along with CategoriesReadyListener, to
     * AMWallPCategory.loadCategories. If building throws, the exception is swallowed and
     * loadCategories receives null instead of a builder.
     */
    public final void showCategoryDialog() {
        CFAlertDialog.Builder instabug = null;
            try {
                CFAlertDialog.Builder dialogBuilder = new CFAlertDialog.Builder(AMWallpaperActivity.this)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                        .setTitle(getString(R.string.info))
                        .setMessage(getString(R.string.message));
                int clr = getResources().getColor(R.color.colorPrimary);
                instabug = dialogBuilder.addButton("Yes", -1, clr, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                (dialog, which) -> onCategoryDialogYes(dialog, which))
                        .addButton("No", -1, getResources().getColor(R.color.colorTextPrimary), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                (dialog, which) -> onCategoryDialogNo(dialog, which));
            } catch (Exception e) {
            }
            // Completion is reported through CategoriesReadyListener.onCategoriesReady, which
            // fills both adapters from AMWallPCategory's stored lists.
            AMWallPCategory.loadCategories(getApplicationContext(), instabug, new CategoriesReadyListener(), prefs);
    }

    /**
     * The picked item comes back in onActivityResult under PICK_IMAGE_REQUEST, where it is turned
     * into a file path and offered to ACTION_ATTACH_DATA.
     */
    public final void launchImagePicker() {
        Intent intent;
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);
    }

    /**
     * The picked video comes back under PICK_VIDEO_REQUEST and goes to setLiveWallpaper.
     */
    public final void launchVideoPicker() {
        Intent intent;
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_VIDEO_REQUEST);
    }

    // task to process categories and process it
    public class CategoryLoadTask extends AsyncTask<String, Integer, String> {

        /**
         * Raw response body and base URL, captured when the task is created because the task reads
         * no parameters from execute().
         */
        public String jsonResponse;
        public String basePath;

        // 3D categories found in the response
        public ArrayList<AMWallPCategory> threeDCategories = new ArrayList<>();

        /**
         * The task has to be created and executed on the main thread, as fetchLiveCategories does
         * from the Volley response callback, so that onPostExecute can update views.
         */
        public CategoryLoadTask(String jsonResponse, String basePath) {
            this.jsonResponse = jsonResponse;
            this.basePath = basePath;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and appends to the shared static lists, so refresh and retry
         * must replace those lists before fetching again or entries would be duplicated. Views are
         * touched only through runOnUiThread. The result is always null.
         */
        @Override
        public String doInBackground(String... params) {


            JSONArray catArr = null;
            try {
                // The body must be a JSON array of objects, each with title, icon, type and items
                // keys. A missing key throws JSONException and ends the loop, but categories added
                // before that point remain in the lists.
                catArr = new JSONArray(jsonResponse);
                // An empty array counts as no more categories.
                if (catArr.length() > 0) {
                    // unmark categories are exhausted
                    liveExhausted = false;
                    staticExhausted = false;
                    for (int i = 0; i < catArr.length(); i++) {
                        // instantiate a category
                        JSONObject catObj = catArr.getJSONObject(i);

                        // create the category object
                        String title = catObj.getString("title");
                        String iconName = catObj.getString("icon");
                        String ctypes = catObj.getString("type");

                        // The type text is mapped as follows: "static" gives STD, "live" gives
                        // GIF, "rate" gives RATE, "3d" gives DWALL, and any other text gives
                        // UNKNOWN. The match is exact and case-sensitive.
                        AMWallPCategory.CategoryType type =
                                ctypes.equals("static") ? AMWallPCategory.CategoryType.STD :
                                        ctypes.equals("live") ? AMWallPCategory.CategoryType.GIF :
                                                ctypes.equals("rate") ? AMWallPCategory.CategoryType.RATE :
                                                        ctypes.equals("3d") ? AMWallPCategory.CategoryType.DWALL :
                                                                AMWallPCategory.CategoryType.UNKNOWN;

                        // the string array to hold all wallpaper urls
                        JSONArray catStrArr = catObj.getJSONArray("items");
                        // The array is created empty and passed to the category first; the loop
                        // below fills each slot with an AMWall.
                        AMWall[] data = new AMWall[catStrArr.length()];

                        AMWallPCategory category = new AMWallPCategory(title, data, iconName, type);
                        // Each category goes into exactly one list: live categories, 3D
                        // categories, or the static list for anything that is neither. The section
                        // is the category's index in the whole JSON array, not its position within
                        // its own list.
                        if (category.isLiveWall()) {
                            // check if its a live wallpape
                            category.setSection(i);
                            liveCategories.add(category);
                        } else if (category.isLiveWall() == false && category.is3DWall() == false) {
                            category.setSection(i);
                            staticCategories.add(category);
                        } else if (category.is3DWall()) {
                            category.setSection(i);
                            threeDCategories.add(category);
                        }

                        // builds the wallpaper data for each category
                        for (int j = 0; j < catStrArr.length(); j++) {
                            // Each item name is joined to the WallaperDataPath directory. When
                            // that file exists, the item uses the local path; otherwise it keeps
                            // the bare name from the JSON. Each item also links back to its
                            // category.
                            String tempName = prefs.getString("WallaperDataPath", null) + "/" + catStrArr.getString(j);
                            AMWall wallData = null;
                            if (checkFileExists(tempName)) {
                                wallData = new AMWall(tempName, true, false);
                            } else {
                                wallData = new AMWall(catStrArr.getString(j), true, true);
                            }
                            wallData.setCategory(category);
                            data[j] = wallData;
                        }
                    }
                    // The totals are set here and set again in onPostExecute, which also zeroes
                    // them for empty lists.
                    liveTotal = liveCategories.size();
                    staticTotal = staticCategories.size();
                } else {
                    // categories are exhusted
                    liveExhausted = true;
                    staticExhausted = true;
                }
            } catch (JSONException e) {
                // A body that is not a valid array shows the lists only when both already hold
                // categories; otherwise it shows the empty state. The exhausted flags are left
                // unchanged in this case.
                if (liveCategories.size() != 0 && staticCategories.size() != 0) {
                    AMWallpaperActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWallList();
                        }
                    });
                } else {
                    AMWallpaperActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmptyState();
                        }
                    });
                }
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after parsing. It lowers the loading flags that
            // fetchLiveCategories raised and stores the 3D categories in AMWallPCategory, since
            // they have no list on this screen.
            loadingAnimation.setVisibility(View.GONE);
            liveLoading = false;
            staticLoading = false;
            AMWallPCategory.setCategories_d(threeDCategories);

            // One loadNextPage pages both lists, so the static list pages only when the live one
            // did not. An empty list on either side hides both recyclers.
            if (liveCategories.size() == 0) {
                // Example: 23 live and 5 static categories make the first loadNextPage add live
                // items 0–9 and all 5 static items, which marks the static side exhausted. Live
                // items 10–22 arrive on later scrolls.
                liveTotal = 0;
                showEmptyState();
            } else {
                liveTotal = liveCategories.size();
                loadNextPage();
            }
            if (staticCategories.size() == 0) {
                staticTotal = 0;
                showEmptyState();
            } else {
                staticTotal = staticCategories.size();
                if (liveCategories.size() == 0) loadNextPage();
            }
        }
    }

    // creates the adapters and layout managers of both lists
    @SuppressLint("WrongConstant")
    public void setupAdapters() {
        // New lists are created rather than cleared, so any earlier adapter or AMWallPCategory
        // still refers to the old ones. The new adapters are built around the fresh liveWalls and
        // staticWalls.
        liveCategories = new ArrayList<>();
        staticCategories = new ArrayList<>();
        liveWalls = new ArrayList<>();
        staticWalls = new ArrayList<>();
        liveAdapter = new WallpaperCategoryAdapter(AMWallpaperActivity.this, liveWalls, prefs);
        // Keeps up to 10 off-screen item views per list ready for reuse, the same number as one
        // page from loadNextPage.
        liveRecycler.setItemViewCacheSize(10);
        staticRecycler.setItemViewCacheSize(10);
        // A span count of 1 with every span size 1 gives a single-column vertical list.
        liveLayoutManager = new GridLayoutManager(AMWallpaperActivity.this, 1, GridLayoutManager.VERTICAL, false);
        liveLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        liveRecycler.setLayoutManager(liveLayoutManager);
        liveRecycler.setAdapter(liveAdapter);
        // Posted so the scroll happens after the new adapter has been laid out.
        liveRecycler.post(new Runnable() {
            @Override
            public void run() {
                liveRecycler.scrollToPosition(0);
            }
        });
        staticAdapter = new WallpaperCategoryAdapter2(AMWallpaperActivity.this, staticWalls, prefs);
        staticLayoutManager = new GridLayoutManager(AMWallpaperActivity.this, 1, GridLayoutManager.VERTICAL, false);
        staticLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        staticRecycler.setLayoutManager(staticLayoutManager);
        staticRecycler.setAdapter(staticAdapter);
        staticRecycler.post(new Runnable() {
            @Override
            public void run() {
                staticRecycler.scrollToPosition(0);
            }
        });
    }


    // executes when category list is ready
    public class CategoriesReadyListener implements AMWallPCategory.CategoryListener {

        /**
         * Progress from loadCategories is not shown.
         */
        @Override
        public void onProgressUpdate(Integer percent) {

        }

        /**
         * Replaces both adapters' contents with AMWallPCategory's stored live and HD lists. These
         * are the same lists that loadNextPage saves through setCategories and setCategories_hd.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onCategoriesReady() {
            liveAdapter.updateCategories(AMWallPCategory.getCategories());
            staticAdapter.updateCategories(AMWallPCategory.getCategories_hd());
            loadingAnimation.setVisibility(View.GONE);
            // A Handler created here uses this thread's looper. The posted runnable does nothing
            // when it runs after 2 s.
            new Handler().postDelayed(new EmptyRunnable(), 2000);
        }

        public class EmptyRunnable implements Runnable {
            @Override
            public void run() {
                // nothing to do after the delay
            }
        }

    }

    /**
     * Copies the picked video to the location given by LiveWallFiles.getTempLiveWallFile and
     * resets GIF_SPEED to 1. It then opens the system live-wallpaper screen preselected on
     * AMWallPGIFWallpaperService. A successful result shows the toast in onActivityResult.
     */
    public final void setLiveWallpaper(String path) {

        Context cont = getApplicationContext();
        try {
            // A failed copy stops here and the live wallpaper picker does not open.
            FileUtils2.copyFile(new File(path),
                    LiveWallFiles.getTempLiveWallFile(cont));
        } catch (Exception e) {
            Toast.makeText(cont, "Unable to set live wallpaper", Toast.LENGTH_SHORT).show();
            return;
        }
        // commit writes synchronously, so the speed is stored before the wallpaper screen opens.
        prefsEditor.putFloat("GIF_SPEED", 1f);
        prefsEditor.commit();
        Intent setGIFLiveWallpaper = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        setGIFLiveWallpaper.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(cont, AMWallPGIFWallpaperService.class));
        startActivityForResult(setGIFLiveWallpaper, SET_WALLPAPER_REQUEST);
    }


    // loads a set of items when the user scrolled to the last item in the list
    @SuppressLint("WrongConstant")
    public void loadNextPage() {
        // Each call pages both lists, no matter which one was scrolled. Paging is shown by the
        // loading layout and progress bar until the delayed update below hides them.
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // Paging example for 23 items: offset 0 adds 0–9 and moves to 10, then adds 10–19 and
            // moves to 20. Next, 20 + 10 = 30 > 23, so only 20–22 are added, the offset becomes
            // 23, and the list is exhausted. Once offset equals total, further calls add nothing.
            if (liveTotal >= 10) {
                if (liveOffset + 10 <= liveTotal) {
                    for (int i = liveOffset; i < liveOffset + 10; i++) {
                        liveWalls.add(liveCategories.get(i));
                    }
                    liveOffset = liveOffset + 10;
                } else {
                    for (int i = liveOffset; i < liveTotal; i++) {
                        liveWalls.add(liveCategories.get(i));
                    }
                    liveOffset = liveTotal;
                    liveExhausted = true;
                }
            } else {
                // With fewer than 10 items, the rest of the list is added from the offset and paging stops.
                for (int i = liveOffset; i < liveTotal; i++) {
                    liveWalls.add(liveCategories.get(i));
                }
                liveOffset = liveTotal;
                liveExhausted = true;
            }
            // The static list is paged the same way, in steps of 10, using its own total and
            // offset.
            if (staticTotal >= 10) {
                if (staticOffset + 10 <= staticTotal) {
                    for (int i = staticOffset; i < staticOffset + 10; i++) {
                        staticWalls.add(staticCategories.get(i));
                    }
                    staticOffset = staticOffset + 10;
                } else {
                    for (int i = staticOffset; i < staticTotal; i++) {
                        staticWalls.add(staticCategories.get(i));
                    }
                    staticOffset = staticTotal;
                    staticExhausted = true;
                }
            } else {
                for (int i = staticOffset; i < staticTotal; i++) {
                    staticWalls.add(staticCategories.get(i));
                }
                staticOffset = staticTotal;
                staticExhausted = true;
            }

            // add to the adapter
            Handler handler = new Handler();
            // The adapters are updated after a 1000 ms delay. Lists still empty are not passed on,
            // so an adapter keeps its previous contents. The shown lists are also saved in
            // AMWallPCategory.
            handler.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    AMWallpaperActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (liveWalls.size() != 0) {
                                liveAdapter.updateCategories(liveWalls);
                                AMWallPCategory.setCategories(liveWalls);
                            }
                            if (staticWalls.size() != 0) {
                                staticAdapter.updateCategories(staticWalls);
                                AMWallPCategory.setCategories_hd(staticWalls);
                            }
                            loadingLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        } catch (Exception e) {
            // Any exception while paging is only logged, so the loading layout may stay visible if
            // the failure happens before the delayed update is posted.
            Log.e("errrrrrr", e.getMessage());
        }

    }

    /**
     * Shows the empty layout and hides both recyclers together, even when only one list is empty.
     */
    @SuppressLint("WrongConstant")
    public void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        liveRecycler.setVisibility(View.GONE);
        staticRecycler.setVisibility(View.GONE);
    }

    /**
     * Only RESULT_OK results are handled. Picks become filesystem paths through FileUtils2, and an
     * empty path ends the flow quietly. The result code from either wallpaper screen produces the
     * same success toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE_REQUEST:
                    selectedPath = FileUtils2.getPathFromUri(getContentResolver(), data.getData());
                    if (!selectedPath.isEmpty()) {
                        launchImageAttach(FileUtils2.getUriForFile(getApplicationContext(), getPackageName(), new File(selectedPath)));
                    }
                    break;
                case PICK_VIDEO_REQUEST:
                    selectedPath = FileUtils2.getPathFromUri(getContentResolver(), data.getData());
                    if (!selectedPath.isEmpty()) {
                        setLiveWallpaper(selectedPath);
                    }
                    break;
                // SET_WALLPAPER_REQUEST comes from both the image chooser and the live-wallpaper
                // screen.
                case SET_WALLPAPER_REQUEST:
                    Toast.makeText(getApplicationContext(), "Wallpaper Set Successfully!", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // Leaving is blocked while either adapter reports a download. Otherwise the activity
        // finishes, first reopening KeyboardMainActivity when launched from the keyboard.
        if (liveAdapter.isDownloading || staticAdapter.downloading) {
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fromKeyboard) {
            intent = new Intent(this, KeyboardMainActivity.class);
            // CLEAR_TOP removes any activities above an existing KeyboardMainActivity in its task,
            // and NEW_TASK allows the launch from this context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    // method to call to do all pre-operation on create
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Setup order matters: preferences, network helpers and views must be ready before
        // setupAdapters, and the adapters must exist before any fetch can reach loadNextPage.
        super.onCreate(savedInstanceState);
        // Orientation is left unspecified on API level 26 (Android O) and locked to portrait on
        // every other level.
        setRequestedOrientation((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_wallpaperapp_amg);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        NetworkUtils.initialize(getApplicationContext(), prefs);
        adManager = new AdManager(getApplicationContext());
        RelativeLayout ban = (RelativeLayout) findViewById(R.id.adBannerView);
        // Requires prefs, prefsEditor and adManager, which are all set just above.
        loadBanner(ban);
        // Decides whether onBackPressed reopens KeyboardMainActivity.
        fromKeyboard = getIntent().getBooleanExtra("isfromkeyboard", false);
        // Stores two data directories derived from mydownloadpath: one with "json/" appended and
        // one with "Wallpaper/" appended. The keys come from SizeHolder.
        prefsEditor.putString(SizeHolder.secondaryDataName, prefs.getString("mydownloadpath","") + "json/");
        prefsEditor.putString(SizeHolder.tertiaryDataName, prefs.getString("mydownloadpath","") + "Wallpaper/");
        prefsEditor.apply();
        backButton = findViewById(R.id.wallpaperActivity_backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bindActionButtons();

        liveRecycler = (RecyclerView) findViewById(R.id.liveCategoryList);
        staticRecycler = (RecyclerView) findViewById(R.id.staticCategoryList);
        loadingAnimation = (LottieAnimationView) findViewById(R.id.loadingAnimation);
        loadingLayout = (RelativeLayout) findViewById(R.id. loadingLy);
        retryLayout = (RelativeLayout) findViewById(R.id.retryButton);
        progressBar = (ProgressBar) findViewById(R.id.moreLoadProgressbar);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyState);
        swipeRefresh = findViewById(R.id.swip_container);
        loadingLayout.setVisibility(View.GONE);
        // A pull-to-refresh resets paging, rebuilds the adapters and lists, and fetches again. The
        // loading flags are raised right away so scrolling cannot page the emptied lists, and the
        // spinner is stopped at once because the loading animation takes its place.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                liveTotal = 0;
                liveOffset = 0;
                staticTotal = 0;
                staticOffset = 0;
                setupAdapters();
                firstLiveLoad = true;
                firstStaticLoad = true;
                liveCategories = new ArrayList<>();
                staticCategories = new ArrayList<>();
                liveLoading = true;
                staticLoading = true;
                swipeRefresh.setRefreshing(false);
                // A visible loading animation means a fetch is still running, so no second request
                // is started.
                if (loadingAnimation.getVisibility() != View.VISIBLE) {
                    fetchLiveCategories();
                }
            }
        });
        // The adapters must exist before the first fetch, because onPostExecute calls
        // loadNextPage, which updates them.
        setupAdapters();


        // When the network is up, the first call raises both loading flags, so the static check
        // below is skipped and only one request is sent. When it is down, both branches show the
        // empty state.
        if (!liveExhausted && !liveLoading) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                {
                    fetchLiveCategories();
                }
            } else {
                showEmptyState();
            }
        }
        if (!staticExhausted && !staticLoading) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                {
                    fetchLiveCategories();
                }
            } else {
                showEmptyState();
            }
        }


        liveRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The check is posted so that it reads the layout manager after the scroll has
                // been laid out.
                super.onScrolled(recyclerView, dx, dy);
                // check if scrolled to the bottom, and starts loading next page
                recyclerView.post(new Runnable(){
                    @Override
                    public void run(){
                        int total = liveLayoutManager.getItemCount();
                        int curLast = liveLayoutManager.findLastVisibleItemPosition();
                        int curFirst = liveLayoutManager.findFirstVisibleItemPosition();
                        // Pages when the last item is visible. For example, with 10 items and the
                        // last visible position at 9, 9 ≤ 9 holds. An empty or unlaid list reports
                        // a first position of −1 and never pages.
                        if ((total - 1) <= curLast && curFirst >= 0) {
                            if (!liveLoading) {
                                if (!liveExhausted) {
                                    loadNextPage();
                                }
                            }
                        }
                    }
                });
            }
        });
        staticRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // check if scrolled to the bottom, and starts loading next page
                recyclerView.post(new Runnable(){
                    @Override
                    public void run(){
                        // The static list uses the same bottom check with its own flags, but
                        // loadNextPage still pages both lists.
                        int total = staticLayoutManager.getItemCount();
                        int curLast = staticLayoutManager.findLastVisibleItemPosition();
                        int curFirst = staticLayoutManager.findFirstVisibleItemPosition();
                        if ((total - 1) <= curLast && curFirst >= 0) {
                            if (!staticLoading) {
                                if (!staticExhausted) {
                                    loadNextPage();
                                }
                            }
                        }
                    }
                });
            }
        });

        // refetch from network
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Retry does nothing without a network connection. Unlike refresh, it leaves the
                // loading and exhausted flags alone. A non-empty response clears exhausted in
                // CategoryLoadTask, and onPostExecute clears loading.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    firstLiveLoad = true;
                    firstStaticLoad = true;
                    liveOffset = 0;
                    staticOffset = 0;
                    liveTotal = 0;
                    staticTotal = 0;
                    setupAdapters();
                    liveCategories = new ArrayList<>();
                    staticCategories = new ArrayList<>();
                    // As with refresh, no fetch is started while the loading animation shows one
                    // is already in progress.
                    if (loadingAnimation.getVisibility() != View.VISIBLE) {
                        AMWallpaperActivity.this.fetchLiveCategories();
                    }
                }
            }
        });
    }

}
