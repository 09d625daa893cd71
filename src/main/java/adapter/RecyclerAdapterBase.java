/*
 * Flattens groups into adapter rows: each group gives one header row and, when it is not in the
 * collapsed set, one row per child. positionOf maps a flat row back to a group and child index,
 * and getItemViewType, onBindViewHolder and header clicks all depend on it. The subclass's
 * getGroupCount, getGroup and getCount must therefore agree from one call to the next. A header
 * tap updates collapsed and calls notifyDataSetChanged, which changes getItemCount and shifts
 * every later row.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * A RecyclerView adapter over expandable groups: each group is a header row followed, while the
 * group is expanded, by its children. Groups start expanded; tapping a header with items toggles it
 * unless the listener handles the toggle itself.
 */
public abstract class RecyclerAdapterBase<G extends RecyclerAdapterBase.ExpandableGroup<C>, C,
        GVH extends RecyclerAdapterBase.GroupViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view types are distinct bit values. onCreateViewHolder compares only against
     * TYPE_GROUP, so any other view type gets a child holder.
     */
    public static final int TYPE_GROUP = 0x10000000, TYPE_CHILD = 0x08000000;

    public interface ExpandableGroup<C> {
        int getCount();

        boolean hasItems();

        C getItem(int position);
    }

    public interface ItemClickListener<G, C> {
        void onThemeClicked(G group, C item);

        void onSectionHeaderClicked(G group);

        /** Returns true when the listener handled the toggle itself. */
        boolean onSectionToggled(G group, boolean expand);

        boolean onSectionLongClicked(G group);
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public GroupViewHolder(View itemView) {
            super(itemView);
        }

        public void onExpansionChanged(RecyclerView.Adapter adapter, boolean isExpanded) {
        }
    }

    /**
     * Expansion state is looked up through the groups' equals and hashCode. A group that is not in
     * the set counts as expanded.
     */
    public final Set<G> collapsed = new HashSet<>();
    public ItemClickListener<G, C> listener;

    public abstract int getGroupCount();

    public abstract G getGroup(int position);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, G group, boolean expanded);

    /** childPositions is {group index, child index within the group}. */
    public abstract void onBindChildViewHolder(CVH holder, G group, C child, int[] childPositions);

    public void setOnItemClickListener(ItemClickListener<G, C> listener) {
        this.listener = listener;
    }

    /** {group index, child index} of an adapter position; the child index is -1 for the header. */
    public int[] positionOf(int position) {
        for (int g = 0; g < getGroupCount(); g++) {
            if (position == 0) return new int[]{g, -1};
            // A collapsed group takes up only its header row, so its children count as zero rows.
            int children = collapsed.contains(getGroup(g)) ? 0 : getGroup(g).getCount();
            // Example: the first group is expanded with 3 children and the second is collapsed.
            // Positions 1 to 3 give {0, 0..2}. Position 4 is reduced by 4 to 0 and gives {1, -1}.
            // Position 5 runs past every group and throws.
            if (position <= children) return new int[]{g, position - 1};
            position -= children + 1;
        }
        // Reached for a negative position or one at or beyond getItemCount. The message holds the
        // position after earlier groups were subtracted.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Uses the same rule as positionOf, so the two stay in step.
        for (int g = 0; g < getGroupCount(); g++)
            count += 1 + (collapsed.contains(getGroup(g)) ? 0 : getGroup(g).getCount());
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return positionOf(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final int[] positions = positionOf(position);
        final G group = getGroup(positions[0]);
        if (positions[1] >= 0) {
            final C child = group.getItem(positions[1]);
            onBindChildViewHolder((CVH) holder, group, child, positions);
            // Child rows only report the tap and never change expansion.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onThemeClicked(group, child);
            });
            return;
        }
        // The click lambda captures this value at bind time. The notifyDataSetChanged after a
        // toggle rebinds the header, so the captured value is fresh before the next tap.
        final boolean expanded = !collapsed.contains(group);
        onBindGroupViewHolder((GVH) holder, group, expanded);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onSectionHeaderClicked(group);
            // onSectionHeaderClicked runs on every tap. A group without items, or a listener whose
            // onSectionToggled returns true, stops here and collapsed stays unchanged.
            if (!group.hasItems() || listener != null && listener.onSectionToggled(group, !expanded)) return;
            if (expanded) collapsed.add(group);
            else collapsed.remove(group);
            ((GVH) holder).onExpansionChanged(this, !expanded);
            // A full refresh is used because a toggle inserts or removes a whole run of child rows
            // and moves every later position.
            notifyDataSetChanged();
        });
        // The long click counts as consumed only when a listener exists and returns true.
        holder.itemView.setOnLongClickListener(v -> listener != null && listener.onSectionLongClicked(group));
    }
}
