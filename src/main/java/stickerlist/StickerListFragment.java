/*
 * Lays out a four-column grid of sticker images over a centred empty-state text, both filling a
 * FrameLayout built in code. refreshStickers reloads the pack from AppConfig.getStickerPackDir().
 * When the pack's identifier matches packId, it keeps the stickers whose image file exists. The
 * adapter reads the fragment's stickers and pack fields directly, so a refresh only has to replace
 * them and notify. A tap asks for confirmation and hands the removal to
 * AMGalleryStickerActivity.startContentsUpdate.
 */
package stickerlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.sticker.AMGalleryStickerActivity;
import krk.anime.animekeyboard.whatsstk.StickerContentProvider;
import stickerpack.StickerPack;

/**
 * Grid of the stickers of the user's own pack (identifier packId, read from the contents.json in
 * AppConfig.getStickerPackDir()). Tapping a sticker offers to remove it from the pack.
 */
public class StickerListFragment extends Fragment {
    public Activity activity;
    public String packId;
    public StickerPack pack;
    public List<StickerPack.Sticker> stickers = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView emptyView;

    /**
     * The system uses this constructor when it recreates the fragment. activity and packId then
     * stay null, so the grid shows empty and a confirmed removal does nothing.
     */
    public StickerListFragment() {
    }

    public StickerListFragment(Activity activity, String packId) {
        this.activity = activity;
        this.packId = packId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        recyclerView = new RecyclerView(inflater.getContext());
        // Four columns, matching the quarter-screen cell size the adapter uses.
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        recyclerView.setAdapter(new GridAdapter());
        root.addView(recyclerView, new FrameLayout.LayoutParams(-1, -1));
        emptyView = new TextView(inflater.getContext());
        emptyView.setText(R.string.ams_custom_pack_empty);
        emptyView.setGravity(Gravity.CENTER);
        root.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
        // Runs after both views exist, so the notify and empty-text step below takes effect.
        refreshStickers();
        return root;
    }

    /**
     * Reads the pack again; a missing or unreadable pack shows as empty.
     */
    public void refreshStickers() {
        // A fresh list each time; the adapter reads this field on every call, so the swap shows
        // once the adapter is notified.
        stickers = new ArrayList<>();
        try {
            pack = StickerContentProvider.INSTANCE.loadFromDirectory(AppConfig.getStickerPackDir());
            // A pack with another identifier leaves the list empty even though pack stays set.
            if (pack.getIdentifier().equals(packId)) {
                for (StickerPack.Sticker sticker : pack.getStickers()) {
                    // Entries whose image file is gone are skipped, so every grid cell has a file
                    // to load.
                    if (new File(pack.getFilesDir(), sticker.getImageFileName()).exists()) stickers.add(sticker);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing or unreadable contents.json, clears pack; stickers is
            // already empty at this point.
            pack = null;
        }
        // Before onCreateView the views are still null, so only the data is reloaded.
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
            emptyView.setVisibility(stickers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The removal edits contents.json through the gallery screen, which refreshes this list.
     */
    public void confirmRemove(final StickerPack.Sticker sticker) {
        // This is the pack's full list from contents.json, not the filtered grid list, so the
        // last-entry check below uses the real position in the file.
        final List<StickerPack.Sticker> all = pack.getStickers();
        new AlertDialog.Builder(getActivity()).setTitle(R.string.ams_delete)
                .setMessage(String.format(getString(R.string.ams_confirm_delete), getString(R.string.ams_sticker)))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The flag works out like this: for a list of 3 with this sticker last it is
                    // 0, for a first or middle entry it is 1, and for a single-sticker list it is
                    // 1.
                    if (activity instanceof AMGalleryStickerActivity) {
                        // 0 tells the task the entry is the last of the list after another, whose comma goes.
                        ((AMGalleryStickerActivity) activity).startContentsUpdate(packId, sticker.getImageFileName(),
                                all.size() > 1 && all.indexOf(sticker) == all.size() - 1 ? 0 : 1);
                    }
                }).show();
    }

    /**
     * Inner class reading the outer stickers and pack fields on every call.
     */
    public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return stickers.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Each cell is a quarter of the screen width. For example, 1080 px gives 270 px cells
            // with 22 px padding, since 270 / 12 is rounded down.
            int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
            image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            image.setPadding(size / 12, size / 12, size / 12, size / 12);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final StickerPack.Sticker sticker = stickers.get(position);
            // No disk cache is used for these files, so Glide does not write or read a disk copy
            // of them.
            Glide.with(holder.itemView).load(new File(pack.getFilesDir(), sticker.getImageFileName()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into((ImageView) holder.itemView);
            // The listener captures the sticker bound at this moment.
            holder.itemView.setOnClickListener(v -> confirmRemove(sticker));
        }
    }
}
