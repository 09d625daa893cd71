/*
 * Base RecyclerView adapter that shows items as tinted color swatches and tracks one selected
 * index. Subclasses supply the swatch color and the badge tint for each item. onBindViewHolder
 * shows the badge only on the selected row, and a tap goes through selectPosition, which rebinds
 * the old and new rows and then tells the listener.
 */
package app.colors;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import krk.anime.animekeyboard.ImageViewHolder;
import krk.anime.animekeyboard.R;

public abstract class ColorListAdapter<T> extends RecyclerView.Adapter<ImageViewHolder> {
    public Context context;
    public List<T> items;
    public OnSelectionListener listener;
    /**
     * Starts at 0 unless a subclass sets it; it is not checked against the list size.
     */
    public int selectedPosition;

    public interface OnSelectionListener {
        void onSelected(int position);
    }

    public abstract int getColor(T item);

    public abstract int getFontColor(T item);

    public ColorListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A null list gives zero rows instead of failing.
     */
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        T item = this.items.get(position);
        holder.thumbnailImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.color_swatch));
        holder.thumbnailImage.setColorFilter(getColor(item), PorterDuff.Mode.SRC);
        if (this.selectedPosition == position) {
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.badgeImage.setColorFilter(getFontColor(item));
        } else {
            holder.badgeImage.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read again at click time, because the position passed to
                // onBindViewHolder can be out of date once rows move.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    ColorListAdapter.this.selectPosition(position);
                }
            }
        });
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.am_color_swatch_item, parent, false));
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    public void selectPosition(int position) {
        int lastPosition = this.selectedPosition;
        this.selectedPosition = position;
        // Both rows are rebound, the old one to hide its badge and the new one to show it; when
        // the same row is tapped again it is simply rebound twice.
        notifyItemChanged(lastPosition);
        notifyItemChanged(this.selectedPosition);
        if (this.listener != null) {
            this.listener.onSelected(this.selectedPosition);
        }
    }
}
