/*
 * Shows a two-column grid of installed themes that is rebuilt from scratch on each onResume.
 * Bundled asset folders are found by a name starting with a digit, downloaded packs by any
 * directory under AppConstants.THEME_DIR_PATH, and a new adapter is set over both lists. Grid
 * positions put bundled themes first, so a position below their count is bundled and the rest
 * index the packs. A bundled name is shown without its first character, e.g. "0kitty1" as
 * "kitty1". Each row loads its preview through ImageLoader and starts the matching apply activity
 * with the folder or path as extras.
 */
package torneza.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.AnimeApplyDownloadedSingleThemeActivity;
import krk.anime.animekeyboard.AnimeApplySingleThemeActivity;
import krk.anime.animekeyboard.AppConstants;
import krk.anime.animekeyboard.R;

/**
 * The installed themes: first the bundled ones (asset folders named by their position, e.g. "0kitty1", holding
 * the theme's pictures), then the packs downloaded into AppConstants.THEME_DIR_PATH, one folder each with its
 * pictures in "themethumb". A tap opens the theme's apply screen. The list is read again on every onResume,
 * which the host also calls when this page is selected.
 */
public class OfflineThemeFragment extends Fragment {
    private RecyclerView grid;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_old_theme_grid, container, false);
        grid = view.findViewById(R.id.old_theme_grid);
        emptyText = view.findViewById(R.id.old_theme_empty);
        emptyText.setText(R.string.themes_offline_empty);
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 2));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a view there is nothing to fill yet, so the scan is skipped.
        if (grid == null) {
            return;
        }
        final List<String> bundled = new ArrayList<>();
        try {
            // Only top-level asset names are listed. Splitting on "/" and the contains check keep
            // one entry per folder, and the digit test skips other assets. An IOException leaves
            // the bundled list empty.
            for (String name : requireContext().getAssets().list("")) {
                final String folder = name.split("/")[0];
                if (folder.matches("\\d.*") && !bundled.contains(folder)) {
                    bundled.add(folder);
                }
            }
        } catch (java.io.IOException ignored) {
        }
        final List<File> packs = new ArrayList<>();
        // listFiles returns null when the theme folder does not exist, which counts as no packs;
        // plain files are skipped.
        File[] folders = new File(AppConstants.THEME_DIR_PATH).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory()) {
                    packs.add(folder);
                }
            }
        }
        emptyText.setVisibility(bundled.isEmpty() && packs.isEmpty() ? View.VISIBLE : View.GONE);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_old_theme, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // For example, with 3 bundled themes, position 4 binds packs.get(1).
                if (position < bundled.size()) {
                    bindBundled(holder.itemView, bundled.get(position), position);
                    return;
                }
                final File pack = packs.get(position - bundled.size());
                ((TextView) holder.itemView.findViewById(R.id.old_theme_name)).setText(pack.getName());
                File[] thumbs = new File(pack, "themethumb").listFiles();
                ImageView preview = holder.itemView.findViewById(R.id.old_theme_preview);
                // Clearing the image, and cancelling a pending load when there is no thumbnail,
                // keeps a recycled row from showing another theme's picture.
                preview.setImageDrawable(null);
                if (thumbs != null && thumbs.length > 0) {
                    ImageLoader.getInstance().displayImage("file://" + thumbs[0].getAbsolutePath(), preview);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(preview);
                }
                holder.itemView.setOnClickListener(v -> {
                    // The apply screen drops the last path segment to find the pack folder.
                    Intent intent = new Intent(getActivity(), AnimeApplyDownloadedSingleThemeActivity.class);
                    intent.putExtra("packName", pack.getAbsolutePath() + "/themethumb");
                    startActivity(intent);
                });
            }

            @Override
            public int getItemCount() {
                return bundled.size() + packs.size();
            }
        });
    }

    /** A bundled theme: its first picture; a tap opens its apply screen with the folder and its position. */
    private void bindBundled(View row, final String folder, final int position) {
        ((TextView) row.findViewById(R.id.old_theme_name)).setText(folder.substring(1));
        ImageView preview = (ImageView) row.findViewById(R.id.old_theme_preview);
        preview.setImageDrawable(null);
        try {
            // The first name listed in the folder is used as the preview. An empty folder throws,
            // and the load is then cancelled so the row stays blank.
            ImageLoader.getInstance().displayImage("assets://" + folder + "/" + requireContext().getAssets().list(folder)[0], preview);
        } catch (Exception ignored) {
            ImageLoader.getInstance().cancelDisplayTask(preview);
        }
        // folderPosition is the grid position, which equals the folder's index in the bundled list
        // because bundled themes come first.
        row.setOnClickListener(v -> startActivity(new Intent(getActivity(), AnimeApplySingleThemeActivity.class)
                .putExtra("folderName", folder).putExtra("staticTheme", false).putExtra("folderPosition", position)));
    }
}
