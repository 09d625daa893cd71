/*
 * Shows the stickers of one StickerCategory in square cells, loading each image with Glide and
 * reporting taps to an OnItemClickListener. type selects the source: 0 uses the category's own
 * Sticker list, and any other value builds preview file paths from packUrl, with the count read
 * from iconUrl and capped at 12. Each cell shows a loading view until Glide reports the image
 * ready. On failure the image is hidden and the loading view stays.
 */
package krk.anime.animekeyboard.ui.sticker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.bumptech.glide.request.target.Target;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.view.AMSmileyLoadingView;

import app.background.NetworkUtils;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerItemViewHolder> {
    public Activity activity;
    public OnItemClickListener itemClickListener;
    public LayoutInflater layoutInflater;
    public RelativeLayout.LayoutParams layoutParams;
    public StickerCategory pack;
    public RequestManager requestManager;
    public int type;

    public class StickerItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public RelativeLayout container;
        public AMSmileyLoadingView loadingView;

        public StickerItemViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.iv_sticker);
            this.container = (RelativeLayout) view.findViewById(R.id.rl_item);
            this.loadingView = (AMSmileyLoadingView) view.findViewById(R.id.loadingView);
            // Every holder shares the one LayoutParams built in the constructor, so all cells have
            // the same size.
            this.container.setLayoutParams(StickerAdapter.this.layoutParams);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Sticker sticker, String fullUrl, String thumbUrl);
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public StickerAdapter(Activity activity, RequestManager requestManager, StickerCategory stickerPack, int type) {
        this.activity = activity;
        this.pack = stickerPack;
        this.type = type;
        this.requestManager = requestManager;
        this.layoutInflater = LayoutInflater.from(activity);
        // The cell side is the screen width minus the 5.0 conversion, divided by 4 with integer
        // division. If the width is 1080 and the conversion returns 15, each side is (1080 - 15) /
        // 4 = 266.
        int size = (NetworkUtils.getScreenWidth(this.activity) - NetworkUtils.dpToPx(this.activity, 5.0f)) / 4;
        this.layoutParams = new RelativeLayout.LayoutParams(size, size);
    }

    @Override
    public StickerItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new StickerItemViewHolder(this.layoutInflater.inflate(R.layout.ams_item_sticker, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final StickerItemViewHolder holder, final int i) {
        holder.loadingView.startLoading(-1);
        final Sticker stickerImage;
        String fullUrl;
        String thumbUrl;
        // In type 0 the sticker is the category's own entry.
        if (this.type == 0) {
            stickerImage = (Sticker) this.pack.getStickers().get(i);
            fullUrl = stickerImage.getFullUrl();
            thumbUrl = stickerImage.getThumbUrl();
        } else {
            stickerImage = new Sticker();
            String packUrl = this.pack.getPackUrl();
            StringBuilder sb = new StringBuilder();
            sb.append(packUrl.substring(0, packUrl.lastIndexOf("/")));
            sb.append("/preview/sticker_");
            sb.append(i + 1);
            sb.append(".webp");
            fullUrl = sb.toString();
            thumbUrl = "";
        }
        // CenterInside applies to still images directly and to each GIF frame through
        // GifDrawableTransformation. optionalTransform skips resource types it cannot transform.
        com.bumptech.glide.load.resource.bitmap.CenterInside transformation = new com.bumptech.glide.load.resource.bitmap.CenterInside();
        this.requestManager.load(fullUrl).optionalTransform(transformation).optionalTransform(GifDrawable.class, new GifDrawableTransformation(transformation))
                .apply(MyKeyboardApplication.getStickerRequestOptions(this.activity)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingView.stopLoading();
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException glideException, Object obj, Target<Drawable> target, boolean z) {
                // On failure the loading view is left visible and is not stopped.
                holder.imageView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(holder.imageView);
        // The tap reports the sticker and the two urls computed for this bind.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OnItemClickListener itemClickListener = StickerAdapter.this.itemClickListener;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(stickerImage, fullUrl, thumbUrl);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null category shows nothing. For type 0 the count is the sticker list size. Otherwise
        // iconUrl is parsed as a count and capped at 12: "30" gives 12 and "5" gives 5. A
        // non-numeric value makes parseInt throw NumberFormatException.
        StickerCategory pack = this.pack;
        if (pack == null) {
            return 0;
        }
        if (this.type == 0) {
            return pack.getStickers().size();
        }
        int parseInt = Integer.parseInt(pack.getIconUrl());
        if (parseInt >= 12) {
            return 12;
        }
        return parseInt;
    }
}
