/*
 * Shows one cell per key shape, in list order. Each shape is drawn by ThemeResourcesFactory with
 * the scheme's three key colours over the scheme's background colour. A badge tinted with the
 * scheme's normal font colour marks the selected cell. A tap moves the selection, rebinds the old
 * and new cells, and reports the new position to the listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import krk.anime.animekeyboard.ImageViewHolder;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy_simple.AMCustomThemeScheme;
import krk.anime.animekeyboard.diy_simple.KeyboardThemeFragment;
import krk.anime.animekeyboard.diy_simple.keyboard_view.ThemeResourcesFactory;
import krk.anime.animekeyboard.diy_simple.shape.AMCustomKeyShape;

/**
 * Grid of the key shapes, each drawn with the scheme's key colours; the chosen one shows the
 * badge. The starting choice is the host's funcKeyLabelColorIndex, which holds the shape index.
 */
public class ColorGridAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    public Context context;
    public List<AMCustomKeyShape> shapes;
    public AMCustomThemeScheme scheme;
    public int selectedPosition;
    public OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(int position);
    }

    public ColorGridAdapter(Context context, List<AMCustomKeyShape> shapes, AMCustomThemeScheme scheme) {
        this.context = context;
        this.shapes = shapes;
        this.scheme = scheme;
        // The first selection is read once, when the adapter is built. Later changes to that
        // static field do not reach an existing adapter.
        this.selectedPosition = KeyboardThemeFragment.keyShapeIndex;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.am_color_swatch_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        holder.thumbnailImage.setBackgroundColor(scheme.background.baseColor);
        // The screen density is passed to the drawable factory along with the three key colours.
        holder.thumbnailImage.setImageDrawable(ThemeResourcesFactory.keyDrawable(shapes.get(position), scheme.keyColor.baseColor,
                scheme.keyColor.lightColor, scheme.keyColor.darkColor, context.getResources().getDisplayMetrics().density));
        holder.badgeImage.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.badgeImage.setColorFilter(scheme.getNormalFont());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous position is kept so that its badge can be hidden. The two
                // notifyItemChanged calls rebind only those cells, and each cell reads
                // selectedPosition to decide whether its badge shows.
                int last = selectedPosition;
                // The position is read when the tap happens rather than at bind time, because the
                // holder may have moved since it was bound.
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(last);
                notifyItemChanged(selectedPosition);
                if (listener != null) listener.onColorSelected(selectedPosition);
            }
        });
    }
}
