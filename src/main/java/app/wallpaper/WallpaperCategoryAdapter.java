/*
 * Backs a grid of wallpaper categories and runs the per-category download flow. Tapping a cell
 * asks for storage write permission, then opens a dialog holding a three-column GalleryAdapter for
 * that category, and stores the dialog's overlay, progress ring and gallery in this adapter's
 * fields. startDownload uses those fields, so it only works once a dialog has been shown. A
 * WallpaperDownloadTask reports to DownloadCallback, which either marks the wallpaper local and
 * refreshes the gallery or deletes the files, and then lets the ad counter decide on an
 * interstitial. Download state is kept both in fields and in the preference keys "isStart",
 * "thumbname" and "images".
 */
package app.wallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevan.PermissionDialogs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ads.AdCounter;
import app.background.BackgroundUtils;
import wallpaper.FileUtils2;
import download.WallpaperDownloadTask;
import app.background.NetworkUtils;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMCustomTextViewMainTitle;
import krk.anime.animekeyboard.stickermodel.AMWallPCategory;
import krk.anime.animekeyboard.wallpapers.AMCircleProgress;
import android.view.Window;

public class WallpaperCategoryAdapter extends RecyclerView.Adapter<WallpaperCategoryAdapter.ViewHolder> {
    /**
     * Set to the most recently constructed adapter.
     */
    public static WallpaperCategoryAdapter instance;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * A copy of the constructor's list, so later changes to the caller's list don't reach the
     * grid; updateCategories refills it in place.
     */
    public List<AMWallPCategory> categories;
    public String currentImageId;
    /**
     * Close button of the most recently opened dialog.
     */
    public ImageView dialogImage;
    // UI references and ad management properties.
    public RelativeLayout loadingLayout;
    /**
     * Task of the latest download; the dialog's close button and back key cancel it while
     * isDownloading is true.
     */
    public WallpaperDownloadTask downloadTask;
    public AMCircleProgress circleProgress;
    public AdManager adManager;
    /**
     * Shared by every DeleteFilesTask; a second task replaces the reference before the first one
     * dismisses it.
     */
    public ProgressDialog progressDialog;
    public final Activity activity;
    // Download-related properties.
    public boolean isDownloading = false;
    public boolean isDownloadStarted = false;
    public String thumbName = null;
    /**
     * Data folder with a trailing slash, set by startDownload; DeleteFilesTask appends bare file
     * names to it.
     */
    public String wallpaperDataPath = null;
    /**
     * Indices of the wallpaper being downloaded, read by onComplete to update that entry.
     */
    public int categoryIndex;
    public int wallIndex;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    public AMWallPCategory selectedCategory;
    /**
     * Gallery of the open dialog, replaced on each showDialog; onComplete refreshes whichever one
     * is current.
     */
    public GalleryAdapter wallAdapter;
    public int selectedIndex;
    public AdCounter adCounter;

    /**
     * Besides copying the list, each construction runs FileUtils2.init with the activity and
     * creates a fresh ad manager and ad counter.
     */
    public WallpaperCategoryAdapter(Activity act, List<AMWallPCategory> categories, SharedPreferences prefs) {
        instance = this;
        activity = act;
        this.categories = new ArrayList<>(categories);
        this.prefs = prefs;
        prefsEditor = prefs.edit();
        FileUtils2.init(act);
        adManager = new AdManager(activity);
        adCounter = new AdCounter(activity);
    }

    /**
     * Static entry point that DownloadCallback uses to run the ad check for this adapter.
     */
    public static void showAdIfDueFor(WallpaperCategoryAdapter adapter) {
        adapter.maybeShowAd();
    }

    /**
     * Checks the count before incrementing it: with an interval of 3, counts 0, 3 and 6 show an
     * ad, while 1, 2, 4 and 5 don't. An interval of 0 would throw ArithmeticException.
     */
    private void maybeShowAd() {
        if (adCounter.getCount() % adCounter.getInterval() == 0) {
            showAds();
        }
        adCounter.increment();
    }

    // Load appropriate ads based on settings.
    private void loadAds() {
        // "admob" loads one interstitial and "adx" the other; "ad-adx" loads both so showAds can
        // alternate, and "none" or any other value loads nothing.
        if (prefs.getString("VideoWallpaperFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(activity, activity);
        } else if (prefs.getString("VideoWallpaperFull", "none").equals("adx") || prefs.getString("VideoWallpaperFull", "none").equals("ad-adx")) {
            if (prefs.getString("VideoWallpaperFull", "none").equals("ad-adx")) {
                adManager.loadAdmobInterstitial(activity, activity);
            }
            adManager.loadAdxInterstitial(activity, activity);
        }
    }

    // Show full screen ads based on the configured ad network.
    private void showAds() {
        if (prefs.getString("VideoWallpaperFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("VideoWallpaperFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("VideoWallpaperFull", "none").equals("ad-adx")) {
            // For "ad-adx" the flag flips on every show, starting with the "admob" interstitial
            // because it defaults to true; the new value is written before the ad is shown.
            if (prefs.getBoolean("VideoWallpaperFullAds", true)) {
                prefsEditor.putBoolean("VideoWallpaperFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("VideoWallpaperFullAds", true);
                adManager.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * The list is cleared before the refill, so an empty argument leaves an empty grid; only the
     * notification is posted to the UI thread, while the list itself changes on the caller's
     * thread.
     */
    public void updateCategories(List<AMWallPCategory> newCategories) {
        categories.clear();
        categories.addAll(newCategories);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    // Start download for a given category index and wallpaper index.
    public void startDownload(int catIdx, int wallwapIdx) {
        try {
            NetworkUtils.initialize(activity, prefs);
            selectedCategory = AMWallPCategory.getCategory(catIdx);
            String imageId = selectedCategory.getWall(wallwapIdx).getImageId();
            currentImageId = imageId;
            // An image URL without "http" ends here with a toast, before any download state,
            // preference or view is touched.
            if (!FileUtils2.getImageUrl(imageId, prefs).contains("http")) {
                Toast.makeText(activity, "Something Went to Wrong!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Default empty path gives "/", and "/data/x" gives "/data/x/"; the same value goes to
            // the task below.
            wallpaperDataPath = prefs.getString("WallaperDataPath", "") + "/";
            List<String> media = new ArrayList<>();
            // The thumbnail name swaps the extension for "jpg", as GalleryAdapter expects: "abc.mp4"
            // becomes "abc.jpg".
            String thumbNail = imageId.substring(0, imageId.lastIndexOf(".")) + ".jpg";
            // An id without a dot makes substring throw on the line above, which lands in the
            // catch and FileUtils2.handleError.
            thumbName = thumbNail;
            // The video comes first in the list and its thumbnail second, both under the download
            // path plus "Wallpaper/" and FileUtils2.subFolder; a missing "mydownloadpath" yields
            // the literal prefix "null".
            media.add(prefs.getString("mydownloadpath", null) + "Wallpaper/" + FileUtils2.subFolder + imageId);
            media.add(prefs.getString("mydownloadpath", null) + "Wallpaper/" + FileUtils2.subFolder + thumbNail);
            // circleProgress and loadingLayout are only set by showDialog, so without an open
            // dialog this throws into the catch.
            circleProgress.setProgress(0);
            circleProgress.setMax(100);
            loadingLayout.setVisibility(View.VISIBLE);
            // Ads are loaded at download start so one can be ready when onComplete runs the ad
            // check.
            loadAds();
            // The callback keeps this download's file names, so its failure path deletes these
            // files even if the thumbName field changes later.
            WallpaperCategoryAdapter.DownloadCallback dcb = new WallpaperCategoryAdapter.DownloadCallback(thumbNail, imageId);
            downloadTask = new WallpaperDownloadTask(activity, dcb, prefs, prefs.getString("WallaperDataPath", "") + "/");
            downloadTask.execute(media);
            // Flags and indices are set only after execute, and the preferences record the pending
            // download with "isStart" true through a synchronous commit.
            isDownloadStarted = true;
            categoryIndex = catIdx;
            wallIndex = wallwapIdx;
            prefsEditor.putString("thumbname", thumbNail);
            prefsEditor.putString("images", imageId);
            prefsEditor.putBoolean("isStart", true);
            prefsEditor.commit();
            isDownloading = true;
        } catch (Exception e) {
            FileUtils2.handleError(activity);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        try {
            AMWallPCategory category = categories.get(position);
            String iconUrl = category.getIcon();
            // Icons named with an image extension resolve through getImageUrl; any other icon name
            // goes through getThumbUrl.
            boolean loadLocal = iconUrl.endsWith(".gif") || iconUrl.endsWith(".jpg") || iconUrl.endsWith(".jpeg") || iconUrl.endsWith(".png");
            String finalUrl = loadLocal ? FileUtils2.getImageUrl(iconUrl, prefs) : FileUtils2.getThumbUrl(iconUrl, prefs);
            viewHolder.loadThumb(finalUrl);
            // The position bound here is what the click listener later uses to look up the
            // category.
            viewHolder.bindPosition(position);
            viewHolder.bindCategory(category);
        } catch (Exception e) {
            FileUtils2.handleError(activity);
        }
    }

    @Override
    public WallpaperCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // requires.
        View view = LayoutInflater.from(activity).inflate(R.layout.category_item, parent, false);
        return new ViewHolder(view, activity);
    }

    /**
     * One grid cell; a click requests permission and then opens that category's dialog.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView = null;
        public RelativeLayout container;
        public AMWallPCategory category;
        public int position;
        public AppCompatActivity context = null;

        public ViewHolder(View v, Context ctx) {
            super(v);
            try {
                thumbView = (ImageView) v.findViewById(R.id.thumb);
                container = (RelativeLayout) v.findViewById(R.id.container);
                // A context that isn't an AppCompatActivity throws here into the catch, leaving
                // context null for Glide and the dialog.
                this.context = (AppCompatActivity) ctx;
                v.setOnClickListener(new ViewHolder.PermissionClickListener());
                // Each cell is half the screen width wide, and its height is reduced by
                // itemOffset.
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(FileUtils2.screenWidth / 2, FileUtils2.screenWidth / 2 - FileUtils2.itemOffset);
                // With screenWidth 1080 and itemOffset 20, for example, each cell is 540 wide and
                // 520 high.
                container.setLayoutParams(p);
            } catch (Exception e) {
                FileUtils2.handleError(ctx);
            }
        }

        public void loadThumb(String url) {
            // Shows white until the image arrives; Glide ties the request to the activity's
            // lifecycle.
            Glide.with(context).load(url).apply(RequestOptions.placeholderOf(R.color.white)).into(thumbView);
        }

        public void bindCategory(AMWallPCategory category) {
            this.category = category;
        }

        public void bindPosition(int pos) {
            position = pos;
        }

        /**
         * Builds the category dialog after permission is granted and writes its views into the
         * outer adapter's fields, so only the latest dialog can be reached through them.
         */
        public class PermissionClickListener implements View.OnClickListener {
            @SuppressLint("WrongConstant")
            public final void showDialog() {
                try {
                    final Dialog dialog = new Dialog(context);
                    // The no-title feature must be requested before setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
                    // This true is overridden by the false calls after setContentView, so only the
                    // close button and back key, through the listeners below, end the dialog.
                    dialog.setCancelable(true);
                    View views = context.getLayoutInflater().inflate(R.layout.video_widget, null, false);
                    dialog.setContentView(views);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialogImage = (ImageView) views.findViewById(R.id.close);
                    dialogImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While downloading, the first tap cancels the task and clears the
                            // flag, and a second tap closes the dialog.
                            if (!isDownloading) {
                                dialog.dismiss();
                            } else {
                                downloadTask.cancel(true);
                                isDownloading = false;
                            }
                        }
                    });
                    // Returns true for every key, so keys other than back are consumed and do
                    // nothing.
                    dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (!isDownloading) {
                                    dialog.dismiss();
                                } else {
                                    downloadTask.cancel(true);
                                    isDownloading = false;
                                }
                            }
                            return true;
                        }
                    });
                    // The category is looked up by the bound position through AMWallPCategory, not
                    // taken from the holder's category field.
                    AMWallPCategory category = AMWallPCategory.getCategory(position);
                    AMCustomTextViewMainTitle cat_title = (AMCustomTextViewMainTitle) views.findViewById(R.id.category_name);
                    cat_title.setText(category.getName());
                    // Each new dialog starts with no download marked as running.
                    isDownloading = false;
                    loadingLayout = (RelativeLayout) views.findViewById(R.id.layout_loading);
                    // Consuming every touch means that while the overlay is visible, taps don't
                    // reach the gallery beneath it.
                    loadingLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    loadingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, "Please Wait!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Hidden until startDownload shows it.
                    loadingLayout.setVisibility(View.GONE);
                    circleProgress = (AMCircleProgress) views.findViewById(R.id.wallpaper_progress);
                    circleProgress.setProgress(0);
                    circleProgress.setMax(100);
                    recyclerView = (RecyclerView) views.findViewById(R.id.category_wallpaper_list);
                    WallpaperCategoryAdapter.this.gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
                    recyclerView.setHasFixedSize(false);
                    recyclerView.setLayoutManager(WallpaperCategoryAdapter.this.gridLayoutManager);
                    // A new gallery adapter is created for each dialog and kept in wallAdapter for
                    // onComplete to refresh.
                    WallpaperCategoryAdapter.this.wallAdapter = new GalleryAdapter(category, context, WallpaperCategoryAdapter.this.prefs, true, position);
                    recyclerView.setAdapter(wallAdapter);
                    dialog.show();
                } catch (Exception e) {
                    // Errors while building the dialog are only logged, so the dialog may simply
                    // not appear.
                    Log.e("eeeeee==", e.getMessage());
                }
            }

            @Override
            public void onClick(View v) {
                // Asks for WRITE_EXTERNAL_STORAGE with request code 0; only onGranted opens the
                // dialog, and a refusal does nothing.
                PermissionDialogs.requestWithRationale(0, context, new PermissionDialogs.PermissionResultListener() {
                    @Override
                    public void onResult(boolean isGranted) {

                    }

                    @Override
                    public void onGranted() {
                        showDialog();
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
    }

    /**
     * Receives progress and the final result from WallpaperDownloadTask for a single startDownload
     * call.
     */
    public class DownloadCallback implements WallpaperDownloadTask.Listener {
        public String thumbFileName;
        public String imageId;

        public DownloadCallback(String thumbFileName, String imageId) {
            this.thumbFileName = thumbFileName;
            this.imageId = imageId;
        }

        @Override
        public void onComplete(boolean result) {
            // Only a successful download with storage permission granted counts as done.
            if (BackgroundUtils.hasStoragePermission(activity) && result) {
                if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);

                String msg;
                if (result) {
                    // Points the entry at the local file, the data path plus the saved "images" id
                    // ("/data/x" and "abc.mp4" give "/data/x/abc.mp4"), and marks it offline; it
                    // relies on startDownload having committed "images".
                    AMWallPCategory.getCategory(categoryIndex).getWall(wallIndex)
                            .setImageId(prefs.getString("WallaperDataPath", null) + "/" + prefs.getString("images", ""));
                    AMWallPCategory.getCategory(categoryIndex).getWall(wallIndex)
                            .setisOnline(false);
                    // The gallery refresh is posted to the UI thread, where RecyclerView expects
                    // notifications.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wallAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Clears the pending-download record in the preferences so they match the reset
                // fields.
                isDownloadStarted = false;
                prefsEditor.putBoolean("isStart", false);
                prefsEditor.putString("thumbname", "");
                prefsEditor.putString("images", "");
                prefsEditor.commit();
                msg = "Wallpaper Download Successfully!";
                isDownloading = false;
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            } else {
                // The failure branch removes the thumbnail and the image from the data folder, for
                // example "<dataPath>/abc.jpg". Nothing is deleted if startDownload never set
                // wallpaperDataPath.
                String[] paths = {thumbFileName, imageId};
                if (wallpaperDataPath != null)
                    new DeleteFilesTask(wallpaperDataPath, paths).execute();
                if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
                isDownloading = false;
                isDownloadStarted = false;
                prefsEditor.putBoolean("isStart", false);
                prefsEditor.putString("thumbname", "");
                prefsEditor.putString("images", "");
                prefsEditor.commit();
                String msg = "Sorry! You Cancel Download or Internet Disconnected!";
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
            // Show ad if due.
            WallpaperCategoryAdapter.showAdIfDueFor(WallpaperCategoryAdapter.this);
        }

        @Override
        public void onProgress(int progress) {
            // Progress is dropped until a dialog has set circleProgress.
            if (circleProgress != null) circleProgress.setProgress(progress);
        }
    }

    /**
     * Deletes the given file names from one folder on a background thread, showing a progress
     * dialog from before the work until it finishes.
     */
    public class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
        public String folderPath;
        public String[] fileNames;

        public DeleteFilesTask(String folderPath, String[] fileName) {
            this.folderPath = folderPath;
            this.fileNames = fileName;
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Each name is appended directly to folderPath, so the folder must end with a
                // separator; missing files are skipped, and errors are ignored.
                for (int i = 0; i < fileNames.length; ++i)
                    if (new File(folderPath + fileNames[i]).exists())
                        new File(folderPath + fileNames[i]).delete();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Dismisses whatever dialog the shared field holds at this moment, which may
                // belong to a later task.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and stores the dialog in the adapter's
            // shared field.
            progressDialog = new ProgressDialog(activity, 3);
            progressDialog.setMessage("Delete Files!");
            progressDialog.show();
        }
    }
}
