/*
 * Fills a three-column grid with thumbnails for one wallpaper category and sends taps on an item
 * either to a preview screen or to a download. onBindViewHolder chooses the preview activity by
 * whether the category holds GIFs. It derives a thumbnail path from each wall's image id and loads
 * it with Glide. Online walls get a remote thumbnail with the card layout visible; the rest get a
 * local path with that layout hidden. Each holder keeps the section it was built with and its last
 * bound position. Its listeners pass those two numbers to the preview activity as intent extras,
 * or to a category adapter's startDownload.
 */
package app.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import wallpaper.FileUtils2;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMWallPCategory;
import krk.anime.animekeyboard.wallpapers.AMWallPPreviewGifActivity;
import krk.anime.animekeyboard.wallpapers.AMWallPPreviewImageActivity;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

	/**
	 * Every count, id and wall read here comes from this category; shuffleGallery reorders it in
	 * place.
	 */
	public AMWallPCategory currentCategory;
	public Context context;
	public LayoutInflater inflater;
	public SharedPreferences prefs;
	/**
	 * Picks which category adapter receives download taps, and is passed to the preview screen as
	 * "is_live".
	 */
	public boolean isLive;

	/**
	 * Category index handed unchanged to every holder; preview and startDownload use it to look
	 * the category up again.
	 */
	public int section;

	public GalleryAdapter(AMWallPCategory currentCategory, Context context, SharedPreferences prefs, boolean isLive,
			int position) {
		FileUtils2.init(context);
		this.currentCategory = currentCategory;
		this.context = context;
		this.prefs = prefs;
		FileUtils2.init(context);
		this.isLive = isLive;
		this.section = position;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The parent is passed only for layout parameters; attachToRoot is false because
		// RecyclerView attaches the view itself.
		View itemView = LayoutInflater.from(context).inflate(R.layout.cust_wall_layout, parent, false);
		return new GalleryViewHolder(itemView, context, isLive, section);
	}

	@Override
	public int getItemCount() {
		return currentCategory.getGallerySize();
	}

	/**
	 * A full refresh is needed because after the shuffle any position may hold a different wall.
	 */
	public void shuffleGallery() {
		currentCategory.shuffleImages();
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(GalleryAdapter.GalleryViewHolder holder, int position) {
		try {
			holder.getThumbView().setPadding(1, 1, 1, 1);
			String imagePath = null;
			String type = "png";
			holder.setPreviewActivity(
					currentCategory.isGifCategory() ? AMWallPPreviewGifActivity.class : AMWallPPreviewImageActivity.class);
			holder.setPosition(currentCategory.getSection(), position);

			// Any ending other than mp4, gif or png counts as jpg. String.replace then swaps every
			// occurrence of that text for "jpg", so "clip.mp4" is looked up as "clip.jpg".
			if (currentCategory.getImageId(position).endsWith("mp4"))
				type = "mp4";
			else if (currentCategory.getImageId(position).endsWith("gif"))
				type = "gif";
			else if (currentCategory.getImageId(position).endsWith("png"))
				type = "png";
			else
				type = "jpg";
			// A wall marked online shows the remote thumbnail and a visible card layout, whose tap
			// starts a download.
			if (currentCategory.getWall(position).isOnline()) {
				imagePath = FileUtils2.getThumbUrl(currentCategory
						.getImageId(position).replace(type, "jpg"), prefs);
				holder.getCardLayout().setVisibility(View.VISIBLE);
			} else {
				imagePath = FileUtils2.getLocalPath(currentCategory
						.getImageId(position).replace(type, "jpg"), prefs);
				holder.getCardLayout().setVisibility(View.GONE);
			}
			com.bumptech.glide.request.BaseRequestOptions op = new RequestOptions()
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
			// The thumbnail is decoded at a third of the screen width and twice that in height: a
			// 1080 px screen gives 360 by 720.
			RequestOptions opt = (RequestOptions) op.apply(new RequestOptions()
					.override(FileUtils2.screenWidth / 3, (FileUtils2.screenWidth / 3) * 2));

			opt = (RequestOptions) opt.centerCrop().placeholder(R.color.wallpaper_placeholder);
			com.bumptech.glide.Glide
					.with(context)
					.load(imagePath).apply(opt)
					.into(holder.thumbView);
		} catch (Exception e) {
			// A failed bind is logged, and the view's Glide request is cleared so that a recycled
			// holder does not keep showing another wall.
			android.util.Log.e("GalleryAdapter", "Failed to bind wall at position " + position, e);
			if (holder.thumbView != null)
				com.bumptech.glide.Glide.with(context).clear(holder.thumbView);
		}

	}

	/**
	 * Holds one grid cell. The section comes from the constructor and the position from each bind,
	 * so a tap sends the data of the wall bound at that moment.
	 */
	public static class GalleryViewHolder extends RecyclerView.ViewHolder {

		public RelativeLayout cardLayout;
		public RelativeLayout iconLayout;

		public ImageView thumbView = null;
		public ImageButton downloadButton = null;

		public int position;
		public final Context context;
		public Class previewActivity;
		public boolean isLive;

		public int section;

		/**
		 * The fourth argument is the category section, not an item position, and is stored in
		 * section.
		 */
		public GalleryViewHolder(View view, Context context, boolean isLive, int position) {
			super(view);
			this.isLive = isLive;
			this.context = context;
			cardLayout = (RelativeLayout) view.findViewById(R.id.card_layout);
			iconLayout = (RelativeLayout) view.findViewById(R.id.inner_layout);
			thumbView = (ImageView) view.findViewById(R.id.themes_wallpaper_download);
			downloadButton = (ImageButton) view.findViewById(R.id.download_button);
			// The card layout and li_ad1 start a download. download_button opens the preview only
			// when online, and the thumbnail opens it without a connection check.
			cardLayout.setOnClickListener(new DownloadClickListener());
			downloadButton.setOnClickListener(new OnlinePreviewClickListener());
			RelativeLayout.LayoutParams params;
			// On a 1080 px screen the icon layout is 270 by 360.
			params = new RelativeLayout.LayoutParams(
					FileUtils2.screenWidth / 4, FileUtils2.screenWidth / 3);
			view.findViewById(R.id.li_ad1)
					.setOnClickListener(new DownloadClickListener());
			section = position;
			iconLayout.setLayoutParams(params);
			thumbView.setOnClickListener(new PreviewClickListener());
		}

		public RelativeLayout getCardLayout() {
			return cardLayout;
		}

		public ImageView getThumbView() {
			return thumbView;
		}

		public ImageButton getDownloadButton() {
			return downloadButton;
		}

		public void setPreviewActivity(Class cls) {
			previewActivity = cls;
		}

		public void setPosition(int section, int newPosition) {
			position = newPosition;
		}

		/**
		 * The lambda runs at once on the click thread. isLive picks between two static adapter
		 * instances, so the most recently set one receives the download.
		 */
		public class DownloadClickListener implements android.view.View.OnClickListener {
			@Override
			public void onClick(View view) {
				((Runnable) (() -> {
					if (FileUtils2.isOnline()) {
						if (isLive)
							WallpaperCategoryAdapter.instance.startDownload(section, position);
						else
							WallpaperCategoryAdapter2.activeInstance.startDownload(section, position);

					} else
						Toast.makeText(context, "Please! Connect To Internet!", Toast.LENGTH_SHORT).show();
				})).run();
			}
		}

		/**
		 * Opens the preview activity with SECTION, POSITION and is_live as extras, with no
		 * connectivity check.
		 */
		public class PreviewClickListener implements android.view.View.OnClickListener {
			@Override
			public void onClick(View view) {

				((Runnable) (() -> {
					Intent intent = new Intent(context, previewActivity);
					intent.putExtra("SECTION", section);
					intent.putExtra("POSITION", position);
					intent.putExtra("is_live", isLive);
					context.startActivity(intent);
				})).run();
			}
		}

		/**
		 * Opens the same preview with the same extras, but only while FileUtils2 reports a
		 * connection; otherwise it shows a toast.
		 */
		public class OnlinePreviewClickListener implements android.view.View.OnClickListener {
			@Override
			public void onClick(View view) {
				((Runnable) (() -> {

					if (FileUtils2.isOnline()) {

						Intent intent = new Intent(context, previewActivity);

						intent.putExtra("SECTION", section);
						intent.putExtra("POSITION", position);
						intent.putExtra("is_live", isLive);
						context.startActivity(intent);
					} else
						Toast.makeText(context, "Please! Connect To Internet!", Toast.LENGTH_SHORT).show();
				})).run();
			}
		}

	}
}
