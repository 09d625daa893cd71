/*
 * Fetches the theme list once when the view is created and fills themes with name, preview and zip
 * entries, which the inner ThemeAdapter binds into a two-column grid. Any request or parse failure
 * ends with an empty list and the empty text shown. A tap downloads the pack's zip next to the
 * installed packs, extracts it into a folder named after the theme and deletes the zip, so only
 * the folder stays. An existing folder skips the download. The host activity must be
 * AnimeListThemeActivity, which shows and hides the loading dialog.
 */
package torneza.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.background.BackgroundUtils;
import archive.ZipUtils;
import krk.anime.animekeyboard.AppConstants;
import krk.anime.animekeyboard.R;
import network.VolleyQueue;

/**
 * Theme packs of the content server: the list json/OldThemes.json under the stored base URL
 * ({"theme_list":[{theme_name, theme_preview, theme_zip}]}, paths relative to the base URL). A tap
 * downloads the pack's zip and unpacks it into AppConstants.THEME_DIR_PATH/<theme_name>/, where the
 * installed page lists it.
 */
public class OnlineThemeFragment extends Fragment {
    /**
     * Each entry holds the name, preview URL and zip URL at indexes 0, 1 and 2. Both URLs already
     * have the base URL prefixed.
     */
    private final List<String[]> themes = new ArrayList<>();
    private RecyclerView grid;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_old_theme_grid, container, false);
        grid = view.findViewById(R.id.old_theme_grid);
        emptyText = view.findViewById(R.id.old_theme_empty);
        emptyText.setText(R.string.themes_online_empty);
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 2));
        grid.setAdapter(new ThemeAdapter());
        loadThemes();
        return view;
    }

    private void loadThemes() {
        // An unset base URL yields "", which gives a request path with no host.
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(BackgroundUtils.baseUrlKey, "");
        StringRequest request = new StringRequest(baseUrl + BackgroundUtils.jsonFolder + "OldThemes.json", response -> {
            // The list is cleared first, so a repeated load replaces entries instead of appending
            // to them.
            themes.clear();
            try {
                JSONArray array = new JSONObject(response).getJSONArray("theme_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    themes.add(new String[]{o.getString("theme_name"), baseUrl + o.getString("theme_preview"), baseUrl + o.getString("theme_zip")});
                }
            } catch (Exception e) {
                // A malformed list or entry drops everything already parsed, so the grid shows
                // either all entries or none.
                themes.clear();
            }
            showThemes();
        }, error -> showThemes());
        VolleyQueue.getInstance(requireContext()).addToRequestQueue(request);
    }

    private void showThemes() {
        // Results that arrive while there is no grid are dropped.
        if (grid == null) {
            return;
        }
        emptyText.setVisibility(themes.isEmpty() ? View.VISIBLE : View.GONE);
        // The single adapter reads themes directly, so a full refresh shows the new list.
        grid.getAdapter().notifyDataSetChanged();
    }

    private void download(final String[] theme) {
        final File packDir = new File(AppConstants.THEME_DIR_PATH, theme[0]);
        // The folder is named after the theme, so a theme that is already unpacked is not fetched
        // again.
        if (packDir.exists()) {
            Toast.makeText(getContext(), R.string.art_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        final AnimeListThemeActivity host = (AnimeListThemeActivity) getActivity();
        host.showLoadingDialog();
        // The zip is saved as <name>.zip in the themes folder itself, beside the pack folders.
        final String zipName = theme[0] + ".zip";
        AndroidNetworking.download(theme[2], AppConstants.THEME_DIR_PATH, zipName).setPriority(Priority.MEDIUM).build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        File zip = new File(AppConstants.THEME_DIR_PATH, zipName);
                        try {
                            ZipUtils.extract(zip.getPath(), packDir.getPath(), "");
                            Toast.makeText(host, R.string.art_downloaded, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // A failed extraction removes the half-written folder, because the
                            // folder's existence alone marks a theme as downloaded.
                            FbbFileSystem.deleteRecursively(packDir, true);
                            Toast.makeText(host, R.string.art_download_failed, Toast.LENGTH_SHORT).show();
                        }
                        // The zip is removed after both success and failure.
                        zip.delete();
                        host.dismissProgress();
                    }

                    @Override
                    public void onError(ANError error) {
                        // No pack folder is created before extraction, so after a failed download
                        // a later tap tries again.
                        host.dismissProgress();
                        Toast.makeText(host, R.string.art_download_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_old_theme, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String[] theme = themes.get(position);
            ((TextView) holder.itemView.findViewById(R.id.old_theme_name)).setText(theme[0]);
            ImageLoader.getInstance().displayImage(theme[1], (android.widget.ImageView) holder.itemView.findViewById(R.id.old_theme_preview));
            // Each bind sets the listener with this row's entry, so a recycled row downloads the
            // theme it now shows.
            holder.itemView.setOnClickListener(v -> download(theme));
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }
}
