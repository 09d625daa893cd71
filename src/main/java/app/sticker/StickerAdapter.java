/*
 * Binds a flat list of StickerItem rows into a RecyclerView grid and picks one of four holder
 * kinds from each item's viewType: image cells loaded through Glide behind a progress spinner,
 * text headers, an add button and a fallback image button. Cell width and height come from the
 * screen width divided by the column count given to the constructor. Tapping an image cell hands
 * its path to a background pool, which shares the image through BigmojiImageUtils. When that path
 * is null, the pool posts an error toast back through the main-thread handler. The add and
 * fallback cells both open the sticker gallery activity.
 */
package app.sticker;

import app.prefs.BackgroundExecutor;
import app.prefs.DisplayUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;


import java.util.List;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.sticker.AMGalleryStickerActivity;


import bigmoji.BigmojiImageUtils;
import androidx.core.content.ContextCompat;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes read from StickerItem.viewType; onCreateViewHolder builds the fallback
     * ImageHolder for any value other than these three.
     */
    private static final int ITEM_TYPE_IMAGE = 0;
    private static final int ITEM_TYPE_TEXT = 1;
private static final int ITEM_TYPE_ADD =2;
    public Context context;

    public List<StickerItem> items;
    /**
     * Bound to the main looper so OpenItemTask, running on a pool thread, can post its toast where
     * UI calls are allowed.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public LatinIME ime;
    public LayoutInflater inflater;

    /**
     * Tint used for header text, the stroke of the add and fallback buttons, and their icons.
     */
    public int color;
    public int itemSize;
    public StickerAdapter(Context context, List<StickerItem> items,
                         LatinIME ime, int color,int columns) {
        this.context = context;
        this.items = items;
        this.ime = ime;
        this.color = color;
        this.inflater = LayoutInflater.from(context);
        // Square cell edge in pixels from integer division, for example a 1080 px wide screen with
        // 4 columns gives 270.
        this.itemSize = context.getResources().getDisplayMetrics().widthPixels / columns;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the stored item, so whoever builds the list decides
        // which holder onCreateViewHolder makes for each position.
        return items.get(position).viewType;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageProgressHolder) {

            final ImageProgressHolder imageHolder = (ImageProgressHolder) holder;
            final StickerItem item = items.get(position);
            if (item != null) {
                // The spinner and primary-colour background show while loading; the listener below
                // resets both.
                imageHolder.progress.setVisibility(View.VISIBLE);
                imageHolder.image.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                String url = item.path;
                CenterInside centerInside = new CenterInside();

                String imageUrl = url;
                if(url.contains("*")){
                    imageUrl=url.split("\\*")[1];
                }
                // CenterInside is applied to both static and animated drawables, and the decode
                // size is the cell edge less a 10 dp margin, so images fit inside the square cell.
                RequestBuilder<Drawable> request = Glide.with(context).load(imageUrl)
                        .optionalTransform(centerInside)
                        .optionalTransform(GifDrawable.class, new GifDrawableTransformation(centerInside))
                        .override(itemSize - DisplayUtils.dpToPx(context, 10));
                // Both callbacks return false, so Glide still delivers the drawable or error
                // placeholder to the view itself. They only hide the spinner, and success also
                // swaps in the light background.
                request.apply(MyKeyboardApplication.getStickerRequestOptions(context)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageHolder.progress.setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        imageHolder.progress.setVisibility(View.GONE);
                        imageHolder.image.setBackgroundColor(context.getResources().getColor(R.color.fafafa));
                        return false;
                    }
                }).into(imageHolder.image);

                // The click key is the raw path, star prefix included, so OpenItemTask can split
                // it again.
                imageHolder.image.setOnClickListener(new ItemClickListener(this, url, item));
            }
        } else if (holder instanceof TextHolder) {
            TextHolder textHolder = (TextHolder) holder;

            // Header items store their display text in path, which is why the label reads path
            // rather than title.
            textHolder.label.setText(items.get(position).path);
            textHolder.label.setTextColor(color);
        }
        else if (holder instanceof AddHolder) {
            AddHolder addHolder = (AddHolder) holder;
            // mutate gives this view its own copy, so changing the stroke does not alter the
            // drawable state shared by other views inflating the same resource.
            GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.btn_corner_button).mutate();
            int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.border_thickness);
            gd.setStroke(strokeWidth, color);
            addHolder.label.setBackground(gd);

            Drawable drawable=context.getResources().getDrawable(R.drawable.am_ic_sticker_add);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            addHolder.label.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
            addHolder.label.setTextColor(color);
            addHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting an activity from a context that is not an activity, such as the
                    // input method service, needs FLAG_ACTIVITY_NEW_TASK.
                    Intent in = new Intent(context, AMGalleryStickerActivity.class);

                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }
            });
        }
        else {
            // Any view type not handled above lands here, drawn as a stroked, tinted add icon that
            // opens the same gallery.
            ImageHolder imageHolder = (ImageHolder) holder;

            GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.btn_corner_button).mutate();
            int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.border_thickness);
            gd.setStroke(strokeWidth, color);
            imageHolder.image.setBackground(gd);

            Drawable drawable=context.getResources().getDrawable(R.drawable.am_ic_bigmoji_add);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            imageHolder.image.setImageDrawable(drawable);
            imageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, AMGalleryStickerActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }
            });
        }
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Image cells are forced square at itemSize so the grid rows line up whatever the layout
        // declares.
        if (viewType == ITEM_TYPE_IMAGE) {
            View itemView = inflater.inflate(R.layout.ak_grid_sticker_item, parent, false);

            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = params.height = itemSize;
            itemView.setLayoutParams(params);

            return new ImageProgressHolder(itemView);
        } else if (viewType == ITEM_TYPE_TEXT) {
            View view = inflater.inflate(R.layout.ak_app_category_list_entry, parent, false);
            return new TextHolder(view);
        }
      else  if (viewType == ITEM_TYPE_ADD) {
            View view = inflater.inflate(R.layout.am_sticker_add_button, parent, false);
            return new AddHolder(view);
        }
        // The fallback cell is also forced square so it sits in the grid like an image cell.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ak_grid_image_item, parent, false);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = params.height = itemSize;
        view.setLayoutParams(params);

        return new ImageHolder(view);
    }

    /**
     * Created per bind with the cell's path as key and its item, so each tap acts on the row it
     * was bound to.
     */
    public class ItemClickListener implements View.OnClickListener {

        public final StickerAdapter adapter;
        public final String key;
        public final StickerItem item;

        public ItemClickListener(StickerAdapter adapter, String key, StickerItem item) {

            this.adapter = adapter;

            this.key = key;

            this.item = item;

        }

        @Override
        public void onClick(View view) {

            // Without an input method attached there is nowhere to deliver a sticker, so the tap
            // is ignored.
            if (getIme(adapter) == null) {

                return;

            }

            // Sharing runs on the default background pool to keep file work off the UI thread.
            BackgroundExecutor.getInstance().getDefaultPool().execute(new OpenItemTask(this));

            Bundle data = new Bundle();

            // Joins index and title with an underscore, for example index 5 and title cat give
            // "5_cat".
            data.putString("name", (item.index) + "_" + item.title);

            String packageName = null;

            // The editor info can be null when no field is focused, in which case session stays
            // null.
            if (getIme(adapter).getCurrentInputEditorInfo() != null) {

                packageName = getIme(adapter).getCurrentInputEditorInfo().packageName;
            }
            data.putString("session", packageName);

        }

        /**
         * Runs on the pool thread and reads key from the enclosing ItemClickListener.
         */
        public class OpenItemTask implements Runnable {

            public final ItemClickListener listener;

            public OpenItemTask(ItemClickListener listener) {

                this.listener = listener;

            }

            @Override
            public void run() {

                if (key != null) {

                    if(key.contains("*")){
                        BigmojiImageUtils.shareImage(listener.adapter.context,key.split("\\*")[1],key.split("\\*")[0]);
                    }
                    else {
                        BigmojiImageUtils.shareImage(listener.adapter.context, key.split("\\*")[0],null);
                    }
                }
                else {

                    // Toasts must be shown from a looper thread, so the error is posted to the
                    // main handler instead of shown here.
                    getHandler(listener.adapter).post(new ShowToastTask(this));

                }

            }

            /**
             * Shows a short generic error toast using the adapter's context.
             */
            public class ShowToastTask implements Runnable {

                public final OpenItemTask openItemTask;

                public ShowToastTask(OpenItemTask openItemTask) {

                    this.openItemTask = openItemTask;

                }

                @Override
                public void run() {

                    Toast.makeText(openItemTask.listener.adapter.context, R.string.bgnd_gnl_error_, Toast.LENGTH_SHORT).show();

                }

            }

        }

    }

    /**
     * Cell for loadable images: the image view plus the spinner hidden once Glide finishes.
     */
    public static class ImageProgressHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ProgressBar progress;

        public ImageProgressHolder(View view) {

            super(view);

            image = (ImageView) view.findViewById(R.id.ak_app_grid_image);
            progress = (ProgressBar) view.findViewById(R.id.ak_app_progressbar);

        }

    }

    /**
     * Header row holding one label.
     */
    public static class TextHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public TextHolder(View view) {

            super(view);

            label = (TextView) view.findViewById(R.id.ak_app_category_label);
        }

    }
    /**
     * Add row whose label carries the stroked background and the tinted leading icon.
     */
    public static class AddHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public AddHolder(View view) {

            super(view);

            label = (TextView) view.findViewById(R.id.addButton);
        }

    }

    /**
     * Fallback cell with a single image view used as the add button.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ImageHolder(View view) {

            super(view);

            image = (ImageView) view.findViewById(R.id.iv_image);

        }

    }




    /**
     * Static accessors let the nested listener classes reach adapter fields through the adapter
     * they hold.
     */
    public static LatinIME getIme(StickerAdapter adapter) {

        return adapter.ime;

    }

    public static Handler getHandler(StickerAdapter adapter) {

        return adapter.handler;

    }

}
