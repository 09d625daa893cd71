/*
 * Each item makes and binds its own row; the adapter keeps one row checked and tells a single
 * listener which one.
 */
package navmenu;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows the sliding menu rows; a tap on a selectable row checks it alone and reports its
 * position to the listener.
 */
public class NavMenuAdapter extends RecyclerView.Adapter<NavMenuAdapter.ViewHolder> {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public List<NavMenuItem> items;
    public OnItemSelectedListener listener;

    public NavMenuAdapter(List<NavMenuItem> items) {
        this.items = items;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * One view type per position lets onCreateViewHolder ask that very item for its view, so
     * holders never move between different rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(items.get(viewType).createView(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        items.get(position).bindView(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Unchecks every other row and rebinds all of them; an out-of-range position such as -1 clears
     * every check yet is still reported, and isSelectable is not tested here.
     */
    public void setSelected(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == position);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewHolder(View itemView) {
            super(itemView);
            // The holder itself is the click listener, so onClick can look up its current adapter
            // position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps while the position is unknown (NO_POSITION) or on unselectable rows are
            // dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && items.get(position).isSelectable()) {
                setSelected(position);
            }
        }
    }
}
