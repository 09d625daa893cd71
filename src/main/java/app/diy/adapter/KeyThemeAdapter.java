/*
 * Fills a list with one row per category, each with a title and a grid of key design cells built
 * in getView. A cell tap goes through selectKeyTheme. If the pack folder already exists in DIYKeys
 * it is reused; otherwise the pack is downloaded and unzipped first. applyKeyTheme then stores the
 * choice in preferences, passes the pack's image paths to AMDiyActivity.instance and redraws the
 * list so the check mark moves. isDownloading is shared by all cells, so only one download runs at
 * a time.
 */
package app.diy.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.bumptech.glide.Glide;
import com.cyrirex.boilerplate.utils.FbbFileSystem;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.diy.fragments.KeyThemeFragment;
import archive.ZipUtils;
import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMKeysThemeModel;

/**
 * Key designs by category: one list row per category (its title and its key previews,
 * columnCount to a line). Tapping a design downloads and unpacks its key pack into DIYKeys/ unless
 * that was done before, marks it chosen (key_select, key_name_tmp) and shows its key images in
 * the DIY editor. A given itemClickListener is called as well.
 */
public class KeyThemeAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Activity activity;
    public KeyThemeFragment fragment;
    public int layoutRes;
    /**
     * Only the first key of each map is read, as the category, and its value holds
     * AMKeysThemeModel items.
     */
    public List<Map<String, List<Object>>> groups;
    /**
     * Maps a category key to the title shown above its grid.
     */
    public Map<String, String> categoryMap;
    /**
     * Must be at least 1, because getView takes the item index modulo this value.
     */
    public int columnCount;
    public View.OnClickListener itemClickListener;
    public SharedPreferences prefs;
    /**
     * True only while a download is running. Taps during that time skip selection but still reach
     * itemClickListener.
     */
    public boolean isDownloading;

    public KeyThemeAdapter(LayoutInflater inflater, Activity activity, KeyThemeFragment fragment, int layoutRes,
                           List<Map<String, List<Object>>> groups, Map<String, String> categoryMap, int columnCount,
                           View.OnClickListener itemClickListener) {
        this.inflater = inflater;
        this.activity = activity;
        this.fragment = fragment;
        this.layoutRes = layoutRes;
        this.groups = groups;
        this.categoryMap = categoryMap;
        this.columnCount = columnCount;
        this.itemClickListener = itemClickListener;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so its grid is emptied below before the cells are added again.
        View row = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        String category = groups.get(position).keySet().iterator().next();
        ((TextView) row.findViewById(R.id.key_category_title)).setText(categoryMap.get(category));
        LinearLayout grid = row.findViewById(R.id.key_category_grid);
        grid.removeAllViews();
        LinearLayout line = null;
        List<Object> items = groups.get(position).get(category);
        for (int i = 0; i < items.size(); i++) {
            // A new horizontal line starts at every multiple of columnCount. With 3 columns and 7
            // items, the lines hold 3, 3 and 1 cells.
            if (i % columnCount == 0) {
                line = new LinearLayout(activity);
                grid.addView(line);
            }
            final AMKeysThemeModel model = (AMKeysThemeModel) items.get(i);
            // The line is passed for layout parameters but the cell is not attached, so it is
            // added by hand at the end of the loop.
            final View cell = inflater.inflate(R.layout.am_diy_cell_key_item, line, false);
            Glide.with(activity).load(model.preview).error(R.drawable.ic_broken_image_fill).into((ImageView) cell.findViewById(R.id.key_preview));
            // The check mark follows the stored key_name_tmp, so it moves only when the list is
            // redrawn.
            cell.findViewById(R.id.key_selected).setVisibility(model.name.equals(prefs.getString("key_name_tmp", "")) ? View.VISIBLE : View.GONE);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDownloading) selectKeyTheme(model, (ProgressBar) cell.findViewById(R.id.key_progress));
                    if (itemClickListener != null) itemClickListener.onClick(v);
                }
            });
            line.addView(cell);
        }
        return row;
    }

    public void selectKeyTheme(final AMKeysThemeModel model, final ProgressBar progressBar) {
        final String dirPath = AppConfig.getStoragePath() + "DIYKeys";
        final File packDir = new File(dirPath, model.name);
        // An existing pack folder is taken as already unpacked and applied without a download.
        if (packDir.exists()) {
            applyKeyTheme(model, packDir);
            return;
        }
        isDownloading = true;
        progressBar.setVisibility(View.VISIBLE);
        // The zip is saved next to the pack folders, named after the model.
        AndroidNetworking.download(model.key_data, dirPath, model.name + ".zip")
                .setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        isDownloading = false;
                        progressBar.setVisibility(View.GONE);
                        File zip = new File(dirPath, model.name + ".zip");
                        try {
                            ZipUtils.extract(zip.getAbsolutePath(), packDir.getAbsolutePath(), "");
                        } catch (Exception e) {
                            // A failed extraction deletes the partly unpacked folder. The exists
                            // check below then skips applying, and the next tap downloads again.
                            FbbFileSystem.deleteRecursively(packDir, true);
                            Toast.makeText(activity, "Key Pack Error...!", Toast.LENGTH_SHORT).show();
                        }
                        // The archive is deleted whether or not extraction worked.
                        zip.delete();
                        if (packDir.exists()) applyKeyTheme(model, packDir);
                    }

                    @Override
                    public void onError(ANError error) {
                        // The flag is also cleared on error, so a later tap can retry.
                        isDownloading = false;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, "Network Error...!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** The pack's key images are in its drawable-xhdpi folder, or in the pack folder itself. */
    public void applyKeyTheme(AMKeysThemeModel model, File packDir) {
        // Example: a pack that has drawable-xhdpi/key_presed.9.png is read from that subfolder. A
        // pack with its images at the top level is read from the pack folder itself.
        File images = new File(packDir, "drawable-xhdpi").exists() ? new File(packDir, "drawable-xhdpi") : packDir;
        String dir = images.getAbsolutePath() + "/";
        // commit writes the choice to disk before returning, ahead of the editor update and the
        // redraw.
        prefs.edit().putBoolean("key_select", true).putString("key_name_tmp", model.name).commit();
        // The pack folder and eight image paths built from fixed file names go to the DIY editor
        // through its static instance, which must already be set.
        AMDiyActivity.instance.applyBackgroundPaths(activity, packDir.getAbsolutePath(), dir + "key_unpresed.9.png",
                dir + "key_presed.9.png", dir + "sidekey_unpresed.9.png", dir + "sidekey_presed.9.png",
                dir + "spacekey_unpresed.9.png", dir + "spacekey_presed.9.png", dir + "popup_bg.9.png", dir + "top_bg.9.png");
        // Rebinding every row moves the check mark to the new choice.
        notifyDataSetChanged();
    }

}
