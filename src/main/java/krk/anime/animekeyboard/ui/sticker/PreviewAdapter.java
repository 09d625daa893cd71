/*
 * Shows a fixed row of preview images for one sticker category. Each image path is built from the
 * category's pack URL, and each image is loaded into its cell with Glide.
 */
package krk.anime.animekeyboard.ui.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import androidx.annotation.NonNull;
import krk.anime.animekeyboard.R;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {

    public Context context;
    public StickerCategory category;

    public PreviewAdapter(Context context, StickerCategory category) {
        this.context = context;
        this.category = category;
    }

    @Override
    @NonNull
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PreviewViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false));
    }

    // preview images sit in a "preview" folder next to the pack file
    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        String pack = category.getPackUrl();
        String imgURL = pack.substring(0, pack.lastIndexOf("/"));
        String s = imgURL + "/preview/sticker_" + (position + 1) + ".webp";

        Glide
                .with(context)
                .load(s)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        // The count is fixed, so every category shows sticker_1 to sticker_5 no matter how many
        // stickers it has.
        return 5;
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
