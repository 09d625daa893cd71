/*
 * Gives ThemeListFragment the FANCY tab's specifics: the server list named by
 * BackgroundUtils.fancyFile and a FancyNativeAdapter over the parsed themes. The base class does
 * the fetching, parsing and view states.
 */
package themetabs;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.FancyNativeAdapter;
import app.background.BackgroundUtils;
import app.theme.download.ThemeItem;

/**
 * The FANCY tab of the themes screen.
 */
public class FancyThemesFragment extends ThemeListFragment {
    public FancyThemesFragment(Activity activity) {
        super(activity);
    }

    @Override
    public String listFile() {
        return BackgroundUtils.fancyFile;
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter(Activity activity, ArrayList<ThemeItem> themes) {
        return new FancyNativeAdapter(activity, themes);
    }
}
