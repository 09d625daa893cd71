/*
 * Supplies one image view per special theme to a cover-flow list. getView sizes each view to the
 * given cover width and height and loads its image with Glide over a default preview. A tap on a
 * cover opens a ThemeDownloadDialog for that theme.
 */
package app.theme.download;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;

/**
 * Covers of the special themes for the cover flow on top of the themes screen; tapping a cover
 * opens its download dialog.
 */
public class ThemeCoverAdapter extends BaseAdapter {
    public Activity activity;
    public ArrayList<ThemeItem> themes;
    public int coverHeight, coverWidth;

    public ThemeCoverAdapter(Activity activity, ArrayList<ThemeItem> themes, int coverHeight, int coverWidth) {
        this.activity = activity;
        this.themes = themes;
        this.coverHeight = coverHeight;
        this.coverWidth = coverWidth;
    }

    @Override
    public int getCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, because items carry no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; any other view is replaced by a new one.
        ImageView cover = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        cover.setLayoutParams(new ViewGroup.LayoutParams(coverWidth, coverHeight));
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final ThemeItem theme = themes.get(position);
        Glide.with(activity).load(theme.getImageUrl()).placeholder(R.drawable.previews_default).into(cover);
        cover.setOnClickListener(v -> {
            // The theme's image URL fills both URL arguments, and the default preview drawable is
            // passed as the fallback image.
            ThemeDownloadDialog dialog = new ThemeDownloadDialog(activity, theme, theme.getImageUrl(), theme.getImageUrl(), R.drawable.previews_default);
            dialog.setThemeType(theme.getName());
            dialog.showDialog();
        });
        return cover;
    }
}
