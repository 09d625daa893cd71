/*
 * Shows one pack's stickers as square cells sized from the screen width, loading each image with
 * Glide. When an IME is attached, a tap adds the sticker's URL, id and name to the shared history.
 * It then hands the URL to BigmojiImageUtils.shareImage on the default background pool.
 */
package app.sticker;

import app.prefs.BackgroundExecutor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;

import java.util.List;

import bigmoji.BigmojiImageUtils;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.sticker.Sticker;

/**
 * Grid of one downloaded pack on a keyboard sticker page. A tap records the sticker in the history
 * (the recents of page 0) and sends it to the app being typed in, like a tap on page 0.
 */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerAdapter.ImageProgressHolder> {
    public Context context;
    public List<Sticker> stickers;
    public StickerHistory history;
    public LatinIME ime;
    public int packId;
    public boolean enabled;
    /**
     * Cell edge in pixels: a 1080 px wide screen with 4 columns gives 270. columns must be above
     * 0, or the division throws.
     */
    public int itemSize;

    public StickerPackAdapter(Context context, List<Sticker> stickers, StickerHistory history, LatinIME ime,
                              int packId, boolean enabled, int columns) {
        this.context = context;
        this.stickers = stickers;
        this.history = history;
        this.ime = ime;
        this.packId = packId;
        this.enabled = enabled;
        // Square cells: the screen width split evenly over the columns.
        this.itemSize = context.getResources().getDisplayMetrics().widthPixels / columns;
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public StickerAdapter.ImageProgressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.ak_grid_sticker_item, parent, false);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Overrides the inflated layout's own size so that every cell is itemSize square.
        params.width = params.height = itemSize;
        itemView.setLayoutParams(params);
        return new StickerAdapter.ImageProgressHolder(itemView);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(StickerAdapter.ImageProgressHolder holder, int position) {
        final Sticker sticker = stickers.get(position);
        holder.progress.setVisibility(View.GONE);
        // override(itemSize) makes Glide decode the image at the cell size rather than at full
        // size.
        Glide.with(context).load(sticker.getFullUrl()).override(itemSize).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an IME there is nowhere to send the sticker.
                if (ime == null) {
                    return;
                }
                final String path = sticker.getFullUrl();
                // The history entry is written on the UI thread before the send is queued, so it
                // is kept even if the later send fails.
                history.add(path, sticker.getId(), sticker.getName());
                // The share runs off the UI thread, using the context and path captured here.
                BackgroundExecutor.getInstance().getDefaultPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        BigmojiImageUtils.shareImage(context, path, null);
                    }
                });
            }
        });
    }
}
