/*
 * Shows wallpaper categories as half-screen-wide tiles, and for a tapped category opens a dialog
 * that downloads its wallpapers with interstitial ads around each download. A tap asks for storage
 * permission, then shows a dialog holding a GalleryAdapter for that category. Gallery items call
 * back into startDownload through the static activeInstance. The dialog must be shown first, since
 * it assigns progressView, loadingLayout and galleryAdapter, which startDownload and the callback
 * use. startDownload fetches the image and its jpg thumbnail with WallpaperDownloadTask and
 * records the job in fields and SharedPreferences. DownloadCallback then either points the wall at
 * the local file or deletes the files through DeleteFilesTask.
 */
package app.wallpaper;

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
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ads.AdCounter;
import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import wallpaper.FileUtils2;
import download.WallpaperDownloadTask;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMCustomTextViewMainTitle;
import krk.anime.animekeyboard.stickermodel.AMWallPCategory;
import krk.anime.animekeyboard.wallpapers.AMCircleProgress;

public class WallpaperCategoryAdapter2 extends RecyclerView.Adapter<WallpaperCategoryAdapter2.CategoryViewHolder> {
	/**
	 * A copy of the constructor's list, so updateCategories never changes the caller's list.
	 */
	public List<AMWallPCategory> categories;
	public final Activity activity;
	public SharedPreferences prefs;
	/**
	 * One editor is shared by every preference write in this class; commit writes synchronously.
	 */
	public SharedPreferences.Editor prefsEditor;
	public AMCircleProgress progressView;
	public RelativeLayout loadingLayout;
	public ProgressDialog deleteProgressDialog;
	public WallpaperDownloadTask downloadTask;
	public AMWallPCategory currentCategory;
	/**
	 * True from the end of startDownload until onComplete or a cancel; the close button and back
	 * key read it to choose between dismissing and cancelling.
	 */
	public boolean downloading = false;
	public boolean isStarted = false;
	public AdManager adManager;
	public AdCounter adCounter;
	public RecyclerView recyclerView;
	public GridLayoutManager gridLayoutManager;
	public GalleryAdapter galleryAdapter;
	public String thumbName = null;
	public String dataPath = null;
	public String currentImageId;
	public ImageView closeButton;
	/**
	 * Set by each constructor, so gallery download taps with isLive false reach the most recently
	 * built adapter.
	 */
	public static WallpaperCategoryAdapter2 activeInstance;

	public WallpaperCategoryAdapter2(Activity activity, List<AMWallPCategory> categories, SharedPreferences prefs) {
		activeInstance = this;
		this.activity = activity;
		this.categories = new ArrayList<>(categories);
		this.prefs = prefs;
		prefsEditor = prefs.edit();
		FileUtils2.init(activity);
		adManager = new AdManager(activity);
		adCounter = new AdCounter(activity);
	}

	/**
	 * With interval 3, an ad shows when the count is 0, 3, 6 and so on, and the counter then
	 * advances, so one call in three shows an ad.
	 */
	private void maybeShowAd() {
		if (adCounter.getCount() % adCounter.getInterval() == 0) showAd();
		adCounter.increment();
	}

	/**
	 * The "WallpaperFull" preference selects the network, and the default "none" loads nothing;
	 * this runs in startDownload, so the ad loads during the download.
	 */
	private void loadAd() {
		if (prefs.getString("WallpaperFull", "none").equals("admob")) adManager.loadAdmobInterstitial(activity, activity);
		else if (prefs.getString("WallpaperFull", "none").equals("adx")) adManager.loadAdxInterstitial(activity, activity);
		else if (prefs.getString("WallpaperFull", "none").equals("ad-adx")) {
			// Alternating mode needs both networks loaded
			adManager.loadAdmobInterstitial(activity, activity);
			adManager.loadAdxInterstitial(activity, activity);
		}
	}

	private void showAd() {
		if (prefs.getString("WallpaperFull", "none").equals("admob")) adManager.showAdmobInterstitial();
		else if (prefs.getString("WallpaperFull", "none").equals("adx")) adManager.showAdxInterstitial();
		else if (prefs.getString("WallpaperFull", "none").equals("ad-adx")) {
			// The flag defaults to true, so the first alternating ad is AdMob, and each showing
			// flips the flag for the next.
			if (prefs.getBoolean("WallpaperFullAds", true)) {
				prefsEditor.putBoolean("WallpaperFullAds", false);
				adManager.showAdmobInterstitial();
			} else {
				prefsEditor.putBoolean("WallpaperFullAds", true);
				adManager.showAdxInterstitial();
			}
			prefsEditor.commit();
			prefsEditor.apply();
		}
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(activity).inflate(R.layout.stickermain_listitem2, parent, false);
		return new CategoryViewHolder(itemView, activity);
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	/**
	 * The list is changed on the caller's thread, and the refresh is posted to the UI thread.
	 */
	public void updateCategories(List<AMWallPCategory> newCategories) {
		categories.clear();
		categories.addAll(newCategories);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * An inner class, so its listeners read and write adapter fields such as closeButton,
	 * downloading and galleryAdapter.
	 */
	public class CategoryViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbView = null;
		public AMWallPCategory category;
		public int position;
		public androidx.appcompat.app.AppCompatActivity activity = null;
		public RelativeLayout itemLayout;

		public CategoryViewHolder(View itemView, Context context) {
			super(itemView);

			try {
				thumbView = (ImageView) itemView.findViewById(R.id.themes_wallpaper_download);
				itemLayout = (RelativeLayout) itemView.findViewById(R.id.cat_layout2);
				// The context must be an AppCompatActivity; if the cast throws, handleError runs
				// and no click listener is set.
				activity = (androidx.appcompat.app.AppCompatActivity) context;
				itemView.setOnClickListener(new DownloadDialogClickListener());
				// Tiles are half the screen wide and itemOffset shorter: on 1080 px with
				// itemOffset 20 they are 540 by 520.
				RelativeLayout.LayoutParams nw = new RelativeLayout.LayoutParams(FileUtils2.screenWidth / 2,
						(FileUtils2.screenWidth / 2) - FileUtils2.itemOffset);
				itemLayout.setLayoutParams(nw);
			} catch (Exception e) {
				FileUtils2.handleError(context);
			}
		}

		public void loadThumb(String iconUrl) {
			com.bumptech.glide.Glide.with(activity).load(iconUrl).apply(RequestOptions.placeholderOf(R.color.wallpaper_placeholder))
					.into(thumbView);
		}

		public void bindCategory(AMWallPCategory category) {
			this.category = category;
		}

		public void setPosition(int pos) {
			position = pos;
		}

		public class DownloadDialogClickListener implements android.view.View.OnClickListener {
			@Override
			public void onClick(View view) {
				// Only onGranted acts; onResult does nothing, so a denial leaves the dialog
				// unopened.
				com.meldevan.PermissionDialogs.requestWithRationale(0,
						activity, new com.meldevan.PermissionDialogs.PermissionResultListener() {
							@Override
							public void onGranted() {
								((Runnable) (() -> {
									showDownloadDialog();
								})).run();
							}

							@Override
							public void onResult(boolean bool) {
							}
						}, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }
				);
			}

			@SuppressLint("WrongConstant")
			public final void showDownloadDialog() {
				try {
					final Dialog dialog = new Dialog(activity);
					// requestWindowFeature has to run before setContentView, or Android throws.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
							activity.getResources().getColor(R.color.bgcolor_opacity_80)));
					dialog.setCancelable(true);

					LayoutInflater inflater = activity.getLayoutInflater();
					View pv = inflater.inflate(R.layout.download_dialog_layout2, null, false);
					dialog.setContentView(pv);

					// With cancel and outside touches off, the dialog closes only through
					// closeButton or the back key while nothing downloads.
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);

					closeButton = (ImageView) pv.findViewById(R.id.cancel_download);
					closeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// While downloading, the first tap cancels the task and clears the
							// flag but leaves the dialog open; the next tap dismisses it.
							if (!downloading)
								dialog.dismiss();
							else {
								downloadTask.cancel(true);
								downloading = false;
							}
						}
					});

					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Returning true consumes every key, so the dialog's default back
							// handling never runs.
							if (event.getAction() != KeyEvent.ACTION_UP) {
								// Only the release of a key acts, so one press acts once.
							} else if (keyCode == KeyEvent.KEYCODE_BACK && !downloading) {
								dialog.dismiss();
							} else if (keyCode == KeyEvent.KEYCODE_BACK && downloading) {
								downloadTask.cancel(true);
								downloading = false;
							}
							return true;
						}
					});

					// The holder's bound position is used as the category section, and the
					// category is fetched through AMWallPCategory.getCategory_hd rather than from
					// the categories list.
					AMWallPCategory category = AMWallPCategory.getCategory_hd(position);
					AMCustomTextViewMainTitle title = (AMCustomTextViewMainTitle) pv.findViewById(R.id.cat_title);
					title.setText(category.getName());
					downloading = false;

					loadingLayout = (RelativeLayout) pv.findViewById(R.id.loading_view);
					// Consuming every touch keeps the grid under the overlay from starting another
					// download while one runs.
					loadingLayout.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					loadingLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(activity, "Please Wait!", Toast.LENGTH_SHORT).show();
						}
					});
					// The overlay stays hidden until startDownload shows it.
					loadingLayout.setVisibility(View.GONE);
					progressView = (AMCircleProgress) pv.findViewById(R.id.pg);
					progressView.setProgress(0);
					progressView.setMax(100);

					recyclerView = (RecyclerView) pv.findViewById(R.id.grid_view);
					gridLayoutManager = new GridLayoutManager(activity, 3,
							GridLayoutManager.VERTICAL, false);
					recyclerView.setHasFixedSize(false);
					recyclerView.setLayoutManager(gridLayoutManager);
					// isLive false sends gallery download taps back through activeInstance, and
					// this position becomes their section.
					galleryAdapter = new GalleryAdapter(category, activity, prefs, false, position);
					recyclerView.setAdapter(galleryAdapter);
					dialog.show();
				} catch (Exception e) {
					Log.e("eeeeee==", e.getMessage());
				}

			}

		}
	}

	/**
	 * Must run after showDownloadDialog, which assigns progressView, loadingLayout and
	 * galleryAdapter; if one is still null, the exception goes to handleError.
	 */
	public void startDownload(int section, int position) {
		try {
			NetworkUtils.initialize(activity, prefs);
			currentCategory = AMWallPCategory.getCategory_hd(section);
			currentImageId = currentCategory.getWall(position).getImageId();
			// Only ids whose resolved URL contains "http" are downloaded; all others just show a
			// toast.
			if (FileUtils2.getImageUrl(currentImageId, prefs).contains("http")) {
				// The trailing slash lets DeleteFilesTask append bare file names. An id without a
				// dot makes the substring below throw, and the catch handles it.
				dataPath = prefs.getString("WallaperDataPath", "") + "/";
				List<String> links = new ArrayList<String>();
				// The extension is swapped for "jpg", as GalleryAdapter expects: "abc.png" becomes
				// "abc.jpg".
				thumbName = currentImageId.substring(0, currentImageId.lastIndexOf(".")) + ".jpg";
				// The image link comes first and the thumbnail link second: with download path P
				// and subFolder S, "abc.png" gives P + "Wallpaper/" + S + "abc.png" and then the
				// same with "abc.jpg".
				links.add(prefs.getString("mydownloadpath", null) + "Wallpaper/" + FileUtils2.subFolder + currentImageId);
				links.add(prefs.getString("mydownloadpath", null) + "Wallpaper/" + FileUtils2.subFolder + thumbName);

				progressView.setProgress(0);
				progressView.setMax(100);
				loadingLayout.setVisibility(View.VISIBLE);
				loadAd();
				DownloadCallback downloadCallback = new DownloadCallback(thumbName, currentImageId);
				downloadTask = new WallpaperDownloadTask(activity, downloadCallback, prefs,
						prefs.getString("WallaperDataPath", "") + "/");
				downloadTask.execute(links);
				isStarted = true;
				// onComplete updates the wall at these indexes, whatever the holders show by then.
				selectedSection = section;
				selectedPosition = position;
				// Records the running job; onComplete reads "images" back to build the local path,
				// and both outcomes clear all three keys.
				prefsEditor.putString("thumbname", thumbName);
				prefsEditor.putString("images", currentImageId);
				prefsEditor.putBoolean("isStart", true);
				prefsEditor.commit();
				downloading = true;
			} else
				Toast.makeText(activity, "Something Went to Wrong!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			FileUtils2.handleError(activity);
		}
	}

	public int selectedSection, selectedPosition;
	public int pendingCount;

	/**
	 * Keeps both file names so that the failure branch can delete what was written.
	 */
	public class DownloadCallback implements WallpaperDownloadTask.Listener {
		public String thumbName;
		public String imageId;

		public DownloadCallback(String thumbName, String imageId) {
			this.thumbName = thumbName;
			this.imageId = imageId;
		}

		@Override
		public void onProgress(int progress) {
			if (progressView != null)
				progressView.setProgress(progress);
		}

		@Override
		public void onComplete(boolean success) {
			// The file is kept only when success is true and storage permission is granted.
			// Every other combination takes the cleanup branch.
			if (BackgroundUtils.hasStoragePermission(activity) && success) {
				if (loadingLayout != null)
					loadingLayout.setVisibility(View.GONE);
				if (success) {
					// Point the wallpaper at the downloaded local file
					AMWallPCategory.getCategory_hd(selectedSection)
							.getWall(selectedPosition)
							.setImageId(prefs
									.getString("WallaperDataPath", null)
									+ "/"
									+ prefs.getString("images", ""));
					// Once isOnline is false, the next bind of this item loads it through
					// getLocalPath and hides its card layout; with WallaperDataPath "/d" and
					// images "abc.png", the id becomes "/d/abc.png".
					AMWallPCategory.getCategory_hd(selectedSection)
							.getWall(selectedPosition)
							.setisOnline(false);
					// Refreshes the whole gallery so the changed wall is bound again.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							galleryAdapter.notifyDataSetChanged();
						}
					});
				}
				isStarted = false;
				prefsEditor.putBoolean("isStart", false);
				prefsEditor.putString("thumbname", "");
				prefsEditor.putString("images", "");
				prefsEditor.commit();
				downloading = false;
				Toast.makeText(activity, "Wallpaper Download Successfully!", Toast.LENGTH_SHORT).show();
			} else {
				String[] f = { thumbName, imageId };
				// dataPath stays null until startDownload first reaches its http branch.
				if (dataPath != null)
					new DeleteFilesTask(dataPath, f).execute(new Void[0]);
				if (loadingLayout != null)
					loadingLayout.setVisibility(View.GONE);
				downloading = false;
				isStarted = false;
				prefsEditor.putBoolean("isStart", false);
				prefsEditor.putString("thumbname", "");
				prefsEditor.putString("images", "");
				prefsEditor.commit();
				Toast.makeText(activity, "Sorry! You Cancel Download or Internet Disconnected!",
						Toast.LENGTH_SHORT).show();
			}
			// Runs after success, failure and cancel alike, so every outcome counts toward the ad
			// interval.
			maybeShowAd();
		}
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground deletes the named
	 * files, and onPostExecute dismisses the dialog.
	 */
	public class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
		public String[] fileNames;
		public String dataPath;

		public DeleteFilesTask(String dataPath, String[] fileNames) {
			this.dataPath = dataPath;
			this.fileNames = fileNames;
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				for (int i = 0; i < fileNames.length; i++) {
					// A file is deleted only if it exists; any exception is swallowed, so a file
					// that cannot be deleted simply stays.
					if (new File(dataPath + fileNames[i]).exists()) {
						new File(dataPath + fileNames[i]).delete();
					}
				}
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// deleteProgressDialog is one shared field, so a newer task's dialog replaces the
				// reference to an older one.
				if (deleteProgressDialog != null)
					deleteProgressDialog.dismiss();
			} catch (Exception e) {
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			deleteProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
			deleteProgressDialog.setMessage("Delete Files!");
			deleteProgressDialog.show();
		}
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		try {
			AMWallPCategory category = categories.get(position);
			String thumb;
			// The check is case-sensitive: "cat.png" goes through getImageUrl, while "cat.PNG" or
			// "cat" goes through getThumbUrl.
			if (category.getIcon().endsWith(".gif") || category.getIcon().endsWith(".jpg")
					|| category.getIcon().endsWith(".jpeg") || category.getIcon().endsWith(".png"))
				thumb = FileUtils2.getImageUrl(category.getIcon(), prefs);
			else
				thumb = FileUtils2.getThumbUrl(category.getIcon(), prefs);
			holder.loadThumb(thumb);
			// This position later serves as the category section when the dialog opens.
			holder.setPosition(position);
			holder.bindCategory(category);
		} catch (Exception e) {
			FileUtils2.handleError(activity);
		}
	}
}
