/*
 * Keeps the image views of one RecyclerView item row, looking up the thumbnail and badge views
 * once when the holder is built so binding code can reuse them.
 */
package krk.anime.animekeyboard;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnailImage;
    public ImageView badgeImage;
    public ImageView previewImage;

    public ImageViewHolder(View itemView) {
        super(itemView);
        thumbnailImage = itemView.findViewById(R.id.image_of);
        this.badgeImage = itemView.findViewById(R.id.badge_image);
    }
}
