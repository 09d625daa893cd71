/*
 * Shows a list of background category titles, one row each, and scrolls the attached RecyclerView
 * to a row when that row's select area is tapped. The holder reaches the list through the
 * recyclerView field, which is set only once the adapter has been attached.
 */
package app.diy.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;

public class BgTitleAdapter extends RecyclerView.Adapter<BgTitleAdapter.BgTitleViewHolder> {
    /**
     * Captured in onAttachedToRecyclerView and null until then, so a title tap before attachment
     * would throw.
     */
    public RecyclerView recyclerView;
    public ArrayList<AMCustomBgTitle> titles;

    public BgTitleAdapter(ArrayList<AMCustomBgTitle> arrayList) {
        this.titles = arrayList;
    }

    @Override
    public int getItemCount() {
        return this.titles.size();
    }

    @Override
    public void onBindViewHolder(BgTitleViewHolder bgTitleViewHolder, int i) {
        bgTitleViewHolder.titleView.setText(this.titles.get(i).getTitle());
        // The last title has no divider after it.
        bgTitleViewHolder.divider.setVisibility(i == this.titles.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public BgTitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BgTitleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.background_title, viewGroup, false));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView attachedRecyclerView) {
        super.onAttachedToRecyclerView(attachedRecyclerView);
        this.recyclerView = attachedRecyclerView;
    }

    public class BgTitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View divider;
        public TextView titleView;

        public BgTitleViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.titleTv);
            this.divider = view.findViewById(R.id.divider);
            // The listener sits on the selectTitleLayout child rather than the whole item view, so
            // only taps inside that area scroll.
            view.findViewById(R.id.selectTitleLayout).setOnClickListener(this);
        }

        public void setInactiveColor() {
            // Grey text marks a title as not current; setActiveColor switches it back to white.
            this.titleView.setTextColor(Color.parseColor("#a1a1a1"));
        }

        public void setActiveColor() {
            this.titleView.setTextColor(Color.WHITE);
        }

        @Override
        public void onClick(View view) {
            // Uses the holder's current adapter position rather than a stored index, so the scroll
            // target follows the row even after the list changes.
            recyclerView.smoothScrollToPosition(getAdapterPosition());
        }
    }
}
