package app.prefs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import krk.anime.animekeyboard.R;

/**
 * Stand-in previews for themes and packs that have none: a plain colour picked by list position,
 * so neighbouring rows differ.
 */
public class DefaultPreviewProvider {
    private static final DefaultPreviewProvider INSTANCE = new DefaultPreviewProvider();
    private static final int[] COLORS = {R.color.am_color_1, R.color.am_color_3, R.color.am_color_5,
            R.color.am_color_7, R.color.am_color_9, R.color.am_color_11};

    public static DefaultPreviewProvider getInstance() {
        return INSTANCE;
    }

    public Drawable getPreview(Context context, int position) {
        return new ColorDrawable(ContextCompat.getColor(context, COLORS[Math.abs(position) % COLORS.length]));
    }
}
