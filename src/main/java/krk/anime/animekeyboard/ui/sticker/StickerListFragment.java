/*
 * Lists downloadable sticker or GIF packs from a server, then downloads and unpacks the one the
 * user picks. loadStickers posts a request, and StickerParseTask turns the JSON reply into
 * StickerCategory entries in stickers, skipping packs already on disk and adding ad placeholders.
 * loadMore then copies those entries ten at a time into shownStickers, the list the adapter
 * displays, as the user scrolls. A download click passes a storage permission request, and, when
 * ads are enabled and the pack is not free, a rewarded-ad dialog, before downloadSticker fetches
 * the zip and PackDownloadTask extracts it. The host activity, the tab type, the paging state and
 * the shown list are static, so newInstance must run before the view is created and its reset
 * reaches every instance; KeyboardMainActivity.downloadInProgress allows one download at a time.
 */
package krk.anime.animekeyboard.ui.sticker;

import common.DialogUtils;
import app.prefs.ListUtils;
import app.prefs.StickerAnalytics;
import app.prefs.StickerManager;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;

import archive.ZipUtils;

import ads.AdCounter;
import config.AdRewardCallback;
import config.AppConfig;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import app.wallpaper.AdConfig;

import com.meldevan.PermissionDialogs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.downloader.Progress;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerListFragment extends Fragment implements StickerAdapter2.StickerClickListener, StickerManager.StickerCallback {

    /**
     * Host activity, set only by newInstance and used for preferences, ads, toasts and network
     * checks, so it must be set before onCreateView runs.
     */
    public static Activity activity;
    /**
     * Default shared preferences, assigned in onCreateView; the ad helpers read their network
     * choice ("StickerFull", "StickerNative") from it.
     */
    public static SharedPreferences prefs;
    /**
     * Every parsed entry, ad placeholders included, in server order; loadMore copies slices of it
     * into shownStickers, and totalCount ends up as its size.
     */
    public ArrayList<StickerCategory> stickers = new ArrayList<>();
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public StickerAdapter2 adapter;
    public GridLayoutManager layoutManager;
    public ProgressBar loadingProgress;
    public ProgressBar loadMoreProgress;
    public RelativeLayout errorLayout;
    public RelativeLayout footerLayout;
    public RelativeLayout emptyView;
    public File downloadDir;
    public String fileName;
    public AdCounter adHelper;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adManager;
    public View rootView;
    /**
     * Chooses which spinner loadStickers shows: true gives the full-screen progress wheel, false
     * the footer wheel used when more rows are being fetched.
     */
    public static boolean firstLoad = true;

    public Handler handler = new Handler();
    /**
     * The very list object handed to the adapter in setupAdapter, so rows appended here appear
     * once the adapter is notified; setupAdapter replaces it together with the adapter.
     */
    public static ArrayList<StickerCategory> shownStickers = new ArrayList<>();
    /**
     * Set when a request starts and cleared in StickerParseTask.onPostExecute; while it is true,
     * the scroll listener and onCreateView start no new load.
     */
    public static boolean loading = false;
    /**
     * Once true, scrolling to the end no longer calls loadMore; it is set when the last page is
     * copied, when the reply is empty, and when the request fails.
     */
    public static boolean allLoaded = false;
    public int pageNumber = 1;
    public static String stickerType;
    /**
     * Index in stickers of the next entry loadMore will copy; it advances by ten per page and
     * stops at totalCount.
     */
    public static int loadedOffset;
    /**
     * First the length of the JSON array, then, after parsing, the size of stickers including ad
     * placeholders; loadMore pages against the second value.
     */
    public static int totalCount;
    /**
     * The last item opened through onItemClick, stored with its row position and the status
     * StickerManager reports for it.
     */
    public StickerCategory selectedSticker;

    /**
     * Bound to the main looper so that refreshItem can be called from any thread and still touch
     * the adapter on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public int selectedPosition = -1;
    public int selectedIndex = -1;

    private void showInterstitialAd() {
        // The "StickerFull" preference picks the network; with "none" or any other value no
        // interstitial is shown.
        if (prefs.getString("StickerFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("StickerFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("StickerFull", "none").equals("ad-adx")) {
            // Alternate between the two networks on each call
            if (prefs.getBoolean("StickerFullAds", true)) {
                // The flag defaults to true, so the first call shows the AdMob ad and stores
                // false, the next call shows the adx one and stores true, and so on.
                prefsEditor.putBoolean("StickerFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("StickerFullAds", true);
                adManager.showAdxInterstitial();
            }
            // The flipped flag is saved here, so the alternation carries on after the fragment is
            // recreated.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    // Preloads the interstitial that is shown after the download finishes
    private void loadInterstitials() {
        if (prefs.getString("StickerFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(activity, activity);
        } else if (prefs.getString("StickerFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(activity, activity);
        } else if (prefs.getString("StickerFull", "none").equals("ad-adx")) {
            // With "ad-adx", both networks are preloaded because either one may be the next shown,
            // depending on the stored flag.
            adManager.loadAdmobInterstitial(activity, activity);
            adManager.loadAdxInterstitial(activity, activity);
        }
    }

    /**
     * Resets the static paging state and stores the activity and tab type in static fields, so
     * these values are shared with any other instance of this fragment. The arguments bundle is
     * empty; nothing is passed through it.
     */
    public static StickerListFragment newInstance(Activity mainActivity, String tabType) {
        activity = mainActivity;
        stickerType = tabType;
        loadedOffset = 0;
        totalCount = 0;
        allLoaded = false;
        loading = false;
        firstLoad = true;
        StickerListFragment fragment = new StickerListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Preferences and both ad helpers are created before setupAdapter and loadStickers, which
        // use them.
        rootView = inflater.inflate(R.layout.store_fragment, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(activity);
        adHelper = new AdCounter(activity);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingProgress = rootView.findViewById(R.id.progress_wheel);
        errorLayout = rootView.findViewById(R.id.error_layout);
        emptyView = rootView.findViewById(R.id.empty_view);
        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        loadMoreProgress = rootView.findViewById(R.id.progress_wheel_footer);
        footerLayout = rootView.findViewById(R.id.footer_layout);

        // The footer is shown only while a page is being added, by loadStickers or loadMore.
        footerLayout.setVisibility(View.GONE);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onRefresh() {
                // A pull to refresh empties both lists through setupAdapter and rewinds paging.
                // firstLoad is set so that loadStickers shows the full-screen spinner, and the
                // refresh indicator is hidden at once because that spinner takes its place.
                totalCount = 0;
                loadedOffset = 0;
                setupAdapter();
                firstLoad = true;
                stickers = new ArrayList<>();
                loading = true;
                swipeRefresh.setRefreshing(false);

                // A visible full-screen spinner means a request is already running, so no second
                // one is started.
                if (loadingProgress.getVisibility() != View.VISIBLE) {
                    loadStickers();
                }
            }
        });

        setupAdapter();

        // The static flags survive a rebuilt view, so the list is fetched here only when nothing
        // is loading and not everything has been shown; with no network the error layout appears
        // instead.
        if (!allLoaded && !loading) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                loadStickers();
            } else {
                showEmptyState();
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posting the check runs it after the current layout pass, so the positions read
                // below match what is on screen.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int completeVisiblePos;
                        int lastVisiblePos;
                        int childCount;
                        childCount = layoutManager.getItemCount();
                        completeVisiblePos = layoutManager.findLastCompletelyVisibleItemPosition();
                        lastVisiblePos = layoutManager.findLastVisibleItemPosition();

                        // Load the next page once the end of the list is reached
                        if ((childCount - 1) <= completeVisiblePos) {
                            if (lastVisiblePos >= 0) {
                                if (!loading && !allLoaded) {
                                    loadMore();
                                }
                            }
                        }
                    }
                });
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // A tap on the empty view retries only when a network is available, starting again
                // from the first entry with the full-screen spinner.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    firstLoad = true;
                    loadedOffset = 0;
                    stickers = new ArrayList<>();
                    if (loadingProgress.getVisibility() != View.VISIBLE) {
                        loadStickers();
                    }
                }
            }
        });

        return rootView;
    }

    @SuppressLint("WrongConstant")
    public void showEmptyState() {
        // Only the error layout and the list switch; the progress wheels are hidden by their own
        // callers.
        errorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    public void showList() {
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds fresh lists and a fresh adapter around the new shownStickers, so the old adapter's
     * rows are dropped; swipe refresh calls it to start over.
     */
    public void setupAdapter() {
        stickers = new ArrayList<>();
        shownStickers = new ArrayList<>();

        com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(activity);
        adapter = new StickerAdapter2(getActivity(), shownStickers, requestManager, this, 1);
        adapter.setClickListener(this);
        recyclerView.setItemViewCacheSize(10);
        // One span and a lookup that always returns 1 give a single column with one pack per row.
        layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The scroll is posted so that it runs after the new adapter is attached and laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    public void refreshItem(StickerCategory sticker) {
        // Ad placeholders carry id -1 and are never refreshed. Other entries are found by title
        // through indexOf, and the update is posted to the main thread.
        if (sticker != null && sticker.getId() != -1) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.refreshItem(indexOf(sticker));
                }
            });
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onDownloadClick(final StickerAdapter2.StickerViewHolder holder, StickerCategory sticker, int type, int position) {
        // Type 0 asks to delete an existing pack; any other type starts a download, and only while
        // no other download is running.
        if (type == 0) {
            DialogUtils.showDeleteDialog(getActivity(), new DeleteClickListener(sticker, position));
        } else if (!KeyboardMainActivity.downloadInProgress) {
            PermissionDialogs.requestWithRationale(0, activity, new PermissionDialogs.PermissionResultListener() {
                @Override
                public void onGranted() {
                    // Runs after the permission is granted: a rewarded ad is offered only when ads
                    // are enabled and the pack's description value does not mark it free,
                    // otherwise the download starts at once.
                    if (adHelper.isAdEnabled() && !adHelper.isFree(sticker.getDescription())) {
                        showRewardDialog(sticker, position, type, holder);
                    } else {
                        downloadSticker(holder, sticker, position);
                        adapter.onStateChanged(type, holder);
                    }
                }

                // The result callback does nothing, so a refused permission leaves the row as it
                // was.
                @Override
                public void onResult(boolean granted) {
                }
            }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        } else {
            Toast.makeText(activity, "Please Wait! Download in Progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The download starts either when the reward is earned or when the ad could not be shown, so a
     * missing ad never blocks the pack. Without one of the three StickerFull values it starts at once.
     */
    public final void downloadWithReward(StickerCategory sticker, int position, int type, StickerAdapter2.StickerViewHolder holder) {
        if (prefs.getString("StickerFull", "none").equals("admob")) {
            adManager.showAdmobRewarded(activity, activity, new com.google.android.gms.ads.OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadSticker(holder, sticker, position);
                    adapter.onStateChanged(type, holder);
                }
            }, new AdRewardCallback() {
                @Override
                public void onResult(boolean shown) {
                    if (!shown) {
                        downloadSticker(holder, sticker, position);
                        adapter.onStateChanged(type, holder);
                    }
                }
            });
        } else if (prefs.getString("StickerFull", "none").equals("adx")) {
            adManager.showAdxRewarded(activity, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadSticker(holder, sticker, position);
                    adapter.onStateChanged(type, holder);
                }
            }, new AdRewardCallback() {
                @Override
                public void onResult(boolean shown) {
                    if (!shown) {
                        downloadSticker(holder, sticker, position);
                        adapter.onStateChanged(type, holder);
                    }
                }
            });
        } else if (prefs.getString("StickerFull", "none").equals("ad-adx")) {
            // Same alternation as showInterstitialAd: the stored flag picks the network and is
            // flipped before the ad is requested.
            if (prefs.getBoolean("StickerFullAds", true)) {
                prefsEditor.putBoolean("StickerFullAds", false);
                adManager.showAdmobRewarded(activity, activity, new com.google.android.gms.ads.OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadSticker(holder, sticker, position);
                        adapter.onStateChanged(type, holder);
                    }
                }, new AdRewardCallback() {
                    @Override
                    public void onResult(boolean shown) {
                        if (!shown) {
                            downloadSticker(holder, sticker, position);
                            adapter.onStateChanged(type, holder);
                        }
                    }
                });
            } else {
                prefsEditor.putBoolean("StickerFullAds", true);
                adManager.showAdxRewarded(activity, activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadSticker(holder, sticker, position);
                        adapter.onStateChanged(type, holder);
                    }
                }, new AdRewardCallback() {
                    @Override
                    public void onResult(boolean shown) {
                        if (!shown) {
                            downloadSticker(holder, sticker, position);
                            adapter.onStateChanged(type, holder);
                        }
                    }
                });
            }
            // The flip is saved whether or not the ad ends up shown.
            prefsEditor.apply();
        } else {
            // No ad network: the pack downloads without an ad.
            downloadSticker(holder, sticker, position);
            adapter.onStateChanged(type, holder);
        }
    }

    /**
     * The ad flow starts before the dialog is dismissed; the download itself begins only from the
     * ad callbacks.
     */
    public final void onRewardConfirmed(StickerCategory sticker, int position, int type,
                                        StickerAdapter2.StickerViewHolder holder, DialogInterface dialog, int which) {
        downloadWithReward(sticker, position, type, holder);
        dialog.dismiss();
    }

    /**
     * The dialog cannot be cancelled by tapping outside or pressing back, so it closes only
     * through the watch button, which starts the ad flow, or the cancel button, which only
     * dismisses it.
     */
    public final void showRewardDialog(final StickerCategory sticker, final int position, final int type, final StickerAdapter2.StickerViewHolder holder) {
        View customView = View.inflate(activity, R.layout.reward_custom_view, null);
        final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setHeaderView(customView)
                .setTitle("Download Emoji Pack")
                .setMessage("Watch Reward Video Or Subscribe Premium Version")
                .setCancelable(false);

        builder.addButton("Watch Video to Download", -1, -16711936, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> {
            onRewardConfirmed(sticker, position, type, holder, dialog, which);
        });
        builder.addButton("Cancel", -1, -65536, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> {
            dismissDialog(dialog, which);
        });
        builder.create();
        builder.show();
    }

    /**
     * Refuses to start while the shared downloadInProgress flag is set. When the zip is already in
     * downloadDir, no download starts.
     */
    public void downloadSticker(final StickerAdapter2.StickerViewHolder holder, final StickerCategory sticker, final int position) {
        // The target folder is created when it is missing; mkdir makes only the last level, so its
        // parent must already exist.
        String downloadDirPath = StickerManager.getStickerDir();
        this.downloadDir = new File(downloadDirPath + "/");
        if (!this.downloadDir.exists()) {
            this.downloadDir.mkdir();
        }
        try {
            // StickerParseTask stores the pack's zip URL as the banner URL, so its last path
            // segment becomes the local zip name, for example ".../packs/cats.zip" gives
            // "cats.zip".
            this.fileName = new File(sticker.getBannerUrl()).getName();
            StringBuilder sb = new StringBuilder();
            sb.append(this.downloadDir.getAbsolutePath());
            sb.append(File.separator);
            sb.append(this.fileName);
            File file = new File(sb.toString());
            if (KeyboardMainActivity.downloadInProgress) {
                Toast.makeText(activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!file.exists()) {
                // The flag is set before the download starts and cleared on cancel, on error, and
                // in every outcome of extraction.
                KeyboardMainActivity.downloadInProgress = true;
                // An interstitial is preloaded only for packs that will not show a rewarded ad,
                // which are the same packs for which maybeShowAd runs after the download.
                if (this.adHelper.isFree(sticker.getDescription()) || !this.adHelper.isAdEnabled()) {
                    loadInterstitials();
                }
                String path = this.downloadDir.getAbsolutePath();
                holder.progressBar.setProgress(0);
                PRDownloader.download(sticker.getBannerUrl(), path, this.fileName)
                        .build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                            }
                        })
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                try {
                                    // Percent from byte counts, for example 512000 of 2048000
                                    // bytes gives 25. When totalBytes is zero the long division
                                    // throws, and the catch leaves the bar unchanged.
                                    holder.progressBar.setProgress((int) ((progress.currentBytes * 100) / progress.totalBytes));
                                } catch (Exception ignored) {
                                }
                            }
                        })
                        .setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {

                            }
                        })
                        .setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                KeyboardMainActivity.downloadInProgress = false;
                            }
                        })
                        .start(new OnDownloadListener() {
                            @SuppressLint("WrongConstant")
                            @Override
                            public void onDownloadComplete() {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(StickerListFragment.this.downloadDir.getAbsolutePath());
                                sb2.append(File.separator);
                                sb2.append(sticker.getTitle());
                                // A folder named after the pack title means the pack is already
                                // unpacked, so extraction is skipped; the flag is cleared and, for
                                // packs without a rewarded ad, the interstitial counter is
                                // advanced.
                                if (new File(sb2.toString()).exists()) {
                                    KeyboardMainActivity.downloadInProgress = false;
                                    StickerListFragment.this.adapter.notifyDataSetChanged();
                                    if (!StickerListFragment.this.adHelper.isFree(sticker.getDescription()) && StickerListFragment.this.adHelper.isAdEnabled()) {
                                        return;
                                    }
                                    StickerListFragment.this.maybeShowAd();
                                    return;
                                }
                                new ZipUtils();
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append(StickerListFragment.this.downloadDir.getAbsolutePath());
                                sb3.append(File.separator);
                                sb3.append(StickerListFragment.this.fileName);
                                // Extraction runs off the UI thread; PackDownloadTask clears the
                                // shared flag when it finishes.
                                new PackDownloadTask(sticker, sb3.toString(), position).execute(new Void[0]);
                            }

                            @SuppressLint("WrongConstant")
                            @Override
                            public void onError(Error error) {
                                // The flag is cleared first so that the user can retry at once;
                                // the row is redrawn to drop its progress state.
                                KeyboardMainActivity.downloadInProgress = false;
                                if (StickerListFragment.this.adHelper.isFree(sticker.getDescription()) || !StickerListFragment.this.adHelper.isAdEnabled()) {
                                    StickerListFragment.this.maybeShowAd();
                                }
                                Toast.makeText(StickerListFragment.activity, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                                StickerListFragment.this.adapter.notifyDataSetChanged();
                            }
                        });
            }
        } catch (Exception ignored) {
        }
    }

    // Shows an interstitial once every configured number of downloads
    private void maybeShowAd() {
        // With an interval of 3, counts 0, 3, 6 show an ad and the rest do not; the count grows
        // after the check, so the first call shows one. The interval must not be zero, or the int
        // modulo throws.
        if (adHelper.getCount() % adHelper.getInterval() == 0) {
            showInterstitialAd();
        }
        adHelper.increment();
    }

    /**
     * Unpacks a downloaded zip into downloadDir in the background and reports the result on the UI
     * thread.
     */
    public class PackDownloadTask extends AsyncTask<Void, Void, Void> {

        public StickerCategory sticker;
        public String filePath;
        public int position;
        /**
         * A failure during extraction is kept here instead of being thrown on the worker thread,
         * so that onPostExecute can report it on the UI thread.
         */
        public RuntimeException failure;

        public PackDownloadTask(final StickerCategory sticker, String filePath, int position) {
            this.sticker = sticker;
            this.filePath = filePath;
            this.position = position;
        }

        @Override
        public Void doInBackground(Void... p1) {
            try {
                ZipUtils.extract(filePath, downloadDir.getAbsolutePath(), "");
            } catch (RuntimeException e) {
                failure = e;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void poid) {
            super.onPostExecute(poid);
            try {
                // The zip is deleted before the result is checked, so it is gone after both
                // success and failure. The path is built from the fragment's current fileName, not
                // from filePath.
                new File(downloadDir.getAbsolutePath() + File.separator + fileName).delete();
                // A failed extraction goes to the failure branch below.
                if (failure != null) throw failure;
                StringBuilder sb = new StringBuilder();
                sb.append("Sticker Pack ");
                sb.append(" Downloaded..");
                Toast.makeText(activity, sb.toString(), Toast.LENGTH_SHORT).show();
                // Refreshes the adapter from the row that was downloaded.
                adapter.refreshAll(position);
                if (adHelper.isFree(sticker.getDescription()) || !adHelper.isAdEnabled()) {
                    maybeShowAd();
                }
                KeyboardMainActivity.downloadInProgress = false;
            } catch (Exception ex) {
                // Every failure path shows the same toast, redraws the list and clears the
                // download flag; the nested catch repeats those steps if the first attempt throws.
                try {
                    Toast.makeText(activity, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    if (adHelper.isFree(sticker.getDescription()) || !adHelper.isAdEnabled()) {
                        maybeShowAd();
                    }
                    KeyboardMainActivity.downloadInProgress = false;
                } catch (Exception e2) {
                    Toast.makeText(activity, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    if (adHelper.isFree(sticker.getDescription()) || !adHelper.isAdEnabled()) {
                        maybeShowAd();
                    }
                    KeyboardMainActivity.downloadInProgress = false;
                }
            }
        }

    }

    @SuppressLint("WrongConstant")
    public String loadStickers() {
        recyclerView.setVisibility(View.VISIBLE);
        showList();
        // The full-screen spinner is used on the first load or when retrying from the error
        // layout; otherwise the footer spinner shows, unless a load is already flagged.
        if (firstLoad || errorLayout.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        } else if (!loading) {
            footerLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
        }

        loading = true;
        String url;
        // With no stored base URL the request goes to a relative "GetData." address built from the
        // script suffix alone.
        String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The "stk" tab asks for stickers and every other tab for GIFs; the parser picks its JSON
        // keys by the same test.
        params.put("value", stickerType.equals("stk") ? "Sticker" : "GIF");
        url = baseUrl + "GetData." + BackgroundUtils.serverScript;

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply is decoded as a string and parsed in a background task, so JSON work
                // stays off the UI thread.
                new StickerParseTask(new String(responseBody), baseUrl).execute();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingProgress.setVisibility(View.GONE);
                // A failed request stops scroll paging; the error layout appears only when nothing
                // was parsed earlier.
                allLoaded = true;
                if (stickers.size() <= 0)
                    showEmptyState();
            }
        });
        // The returned string is always empty.
        return "";
    }

    public class StickerParseTask extends AsyncTask<String, Integer, String> {
        public String json;
        public String baseUrl;

        public StickerParseTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The footer is hidden while parsing; loadMore shows it again when rows are added.
            footerLayout.setVisibility(View.GONE);
        }

        @Override
        public String doInBackground(String... sUrl) {
            String url;
            try {
                String mainFolder = StickerManager.getStickerDir() + "/";
                JSONObject obj;
                JSONArray jsonArray;
                // Stickers sit under "sticker_list" and GIFs under "gif_list"; a missing key
                // throws JSONException and goes to the catch below.
                if (stickerType.equals("stk")) {
                    obj = new JSONObject(json);
                    jsonArray = obj.getJSONArray("sticker_list");
                } else {
                    obj = new JSONObject(json);
                    jsonArray = obj.getJSONArray("gif_list");
                }
                totalCount = jsonArray.length();
                // A response with no entries is treated as nothing to page. No entries are added, so
                // onPostExecute shows the error layout.
                if (totalCount < 1) {
                    allLoaded = true;
                    return null;
                } else
                    allLoaded = false;
                // Each entry's relative paths are joined to baseUrl. The zip URL is stored as the
                // banner URL, the preview image as both pack and thumb URL, the item count string
                // as the icon URL, and "is_show" as the description, which the ad checks read
                // later as the free marker.
                for (int i = 0; i < totalCount; i++) {
                    obj = jsonArray.getJSONObject(i);
                    String stickerName, bannerImage, image, thumbNail, coverImage, isShow;
                    if (stickerType.equals("stk")) {
                        stickerName = obj.getString("stk_name");
                        coverImage = baseUrl + (obj.getString("stk_small_preview"));
                        image = baseUrl + (obj.getString("stk_preview_image"));
                        bannerImage = baseUrl + (obj.getString("stk_big_preview"));
                        url = baseUrl + (obj.getString("stk_zip"));
                        thumbNail = obj.getString("total_stk");
                    } else {
                        stickerName = obj.getString("gif_name");
                        coverImage = baseUrl + (obj.getString("gif_small_preview"));
                        image = baseUrl + (obj.getString("gif_preview_image"));
                        bannerImage = baseUrl + (obj.getString("gif_big_preview"));
                        url = baseUrl + (obj.getString("gif_zip"));
                        thumbNail = obj.getString("total_gif");
                    }
                    isShow = obj.getString("is_show");
                    // Skip packs that are already saved on the device
                    File file = new File(AppConfig.getStickersDir() + "/" + stickerName);
                    // The on-disk check uses AppConfig's sticker folder, while the label points
                    // into StickerManager's folder.
                    if (!file.exists()) {
                        StickerCategory sticker = new StickerCategory();
                        // The id is the entry's index in the JSON array, so parsed packs always
                        // have ids of zero or more, unlike ad placeholders.
                        sticker.setId(i);
                        sticker.setTitle(stickerName);
                        sticker.setLabel(mainFolder + stickerName);
                        sticker.setBannerUrl(url);
                        sticker.setPackUrl(image);
                        sticker.setThumbUrl(image);
                        sticker.setCoverUrl(coverImage);
                        sticker.setImageUrl(bannerImage);
                        sticker.setIconUrl(thumbNail);
                        sticker.setDescription(isShow);
                        stickers.add(sticker);
                    }
                }
            } catch (JSONException e) {
                try {
                    // On malformed JSON the UI update is posted to the main thread; onPostExecute
                    // still runs afterwards and decides the final view from the list size.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (stickers.size() == 0)
                                showEmptyState();
                            else
                                showList();
                        }
                    });
                    return null;
                } catch (Exception ignored) {
                    return null;
                }
            }

            try {
                // Insert native ad placeholders at the configured positions
                if (!prefs.getString("StickerNative", "none").equals("none") && stickers.size() >= 1 && !adHelper.isPurchased() && stickers.size() >= getActivity().getResources().getInteger(R.integer.sticker_ad_index)) {
                    // Inserting at i shifts later entries right and grows the list, so the loop
                    // bound moves with it; the positions refer to the list as it is being built.
                    for (int i = 1; i < stickers.size(); i++) {
                        if (AdConfig.getInstance(activity).getAdPositions().contains(i)) {
                            StickerCategory sticker = new StickerCategory();
                            // An id of -1 marks the entry as an ad row; refreshItem skips it.
                            sticker.setId(-1);
                            sticker.setTitle("Ads");
                            sticker.setLabel("");
                            sticker.setBannerUrl("");
                            sticker.setPackUrl("");
                            sticker.setThumbUrl("");
                            sticker.setCoverUrl("");
                            sticker.setImageUrl("");
                            sticker.setIconUrl("");
                            sticker.setDescription("");
                            stickers.add(i, sticker);
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            loadMoreProgress.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            // Clearing loading here lets scroll paging resume; totalCount is reset to the list
            // size so that placeholders are paged with the packs.
            loading = false;
            if (stickers.size() == 0) {
                totalCount = 0;
                showEmptyState();
            } else {
                totalCount = stickers.size();
                // loadMore shows the first page; later pages come from the scroll listener.
                loadMore();
            }
        }
    }


    /**
     * Finds a pack by title in the adapter's current list, returning the first match or -1 when
     * the pack is null, the list is empty, or no title matches.
     */
    public final int indexOf(StickerCategory sticker) {
        if (sticker == null)
            return -1;
        List<StickerCategory> stickersList = adapter.getStickers();
        if (ListUtils.isListEmpty(stickersList))
            return -1;
        for (int i = 0; i < stickersList.size(); i++) {
            StickerCategory item = stickersList.get(i);
            if (item != null) {
                if (TextUtils.equals(item.getTitle(), sticker.getTitle())) {
                    return i;
                }
            }
        }
        return -1;
    }

    // Moves the next page of up to ten parsed entries into the shown list
    public void loadMore() {
        try {
            footerLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // Rows are appended after the current ones, and start marks where the new range
            // begins.
            int start = shownStickers.size();

            // With 25 entries, calls copy 0 to 9, then 10 to 19, then 20 to 24 and set allLoaded.
            // With exactly 20, the third call copies nothing and only sets allLoaded. With fewer
            // than 10, every entry is copied from index 0 in one call, so a second call is kept
            // from happening only by allLoaded.
            if (totalCount >= 10) {
                if ((loadedOffset + 10) <= totalCount) {
                    for (int i = loadedOffset; i < (loadedOffset + 10); i++) {
                        shownStickers.add(stickers.get(i));
                    }
                    loadedOffset += 10;
                } else {
                    for (int i = loadedOffset; i < totalCount; i++) {
                        shownStickers.add(stickers.get(i));
                    }
                    loadedOffset = totalCount;
                    allLoaded = true;
                }
            } else {
                for (int i = 0; i < totalCount; i++) {
                    shownStickers.add(stickers.get(i));
                }
                allLoaded = true;
            }
            // The adapter holds shownStickers itself, so the appended rows are already in its list
            // and only need announcing.
            adapter.notifyItemRangeInserted(start, shownStickers.size() - start);

            // The footer stays visible for one second, and then the last shown row is notified
            // again.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check skips the notify on an empty list, where index -1 would be
                            // passed.
                            if (shownStickers.size() != 0)
                                adapter.notifyItemChanged(shownStickers.size() - 1);
                            footerLayout.setVisibility(View.GONE);
                            loadMoreProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onItemClick(View view, int position, StickerCategory sticker, int type) {
        if (!KeyboardMainActivity.downloadInProgress) {
            if (sticker != null) {
                // The detail screen opens before the selection fields are stored; opening is
                // refused while any download runs.
                AMStickerDetailActivity2.start(getActivity(), sticker, type, adapter);
                selectedSticker = sticker;
                selectedPosition = position;
                selectedIndex = StickerManager.getSummaryStatus(sticker);
            }
        } else {
            Toast.makeText(activity, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Confirms a delete from the dialog that onDownloadClick opens for type 0 items.
     */
    public final class DeleteClickListener implements DialogInterface.OnClickListener {
        public final StickerCategory sticker;
        public final int position;

        public DeleteClickListener(StickerCategory sticker, int position) {
            this.sticker = sticker;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The pack is removed by id and title, the row at the stored position is redrawn, and
            // the delete is recorded in the analytics bundle.
            StickerManager.deleteStickerByName(sticker.getId(), sticker.getTitle());
            adapter.refreshItem(position);
            StickerAnalytics.buildStickerSummaryBundle("StickerListDelete", sticker, "main");
        }
    }
}
