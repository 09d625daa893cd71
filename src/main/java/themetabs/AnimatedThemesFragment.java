/*
 * Gives ThemeListFragment the ANIMATED tab's specifics: the server list named by
 * BackgroundUtils.animatedFile and an AnimatedNativeAdapter over the parsed themes. The base class
 * does the fetching, parsing and view states.
 */
package themetabs;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.AnimatedNativeAdapter;
import app.background.BackgroundUtils;
import app.theme.download.ThemeItem;

/**
 * The ANIMATED tab of the themes screen.
 */
public class AnimatedThemesFragment extends ThemeListFragment {
    public AnimatedThemesFragment(Activity activity) {
        super(activity);
    }

    @Override
    public String listFile() {
        return BackgroundUtils.animatedFile;
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter(Activity activity, ArrayList<ThemeItem> themes) {
        return new AnimatedNativeAdapter(activity, themes);
    }
}
