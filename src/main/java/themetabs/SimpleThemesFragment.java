/*
 * Gives ThemeListFragment the SIMPLE tab's specifics: the server list named by
 * BackgroundUtils.simpleFile and a SimpleNativeAdapter over the parsed themes. The base class does
 * the fetching, parsing and view states.
 */
package themetabs;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.SimpleNativeAdapter;
import app.background.BackgroundUtils;
import app.theme.download.ThemeItem;

/**
 * The SIMPLE tab of the themes screen.
 */
public class SimpleThemesFragment extends ThemeListFragment {
    public SimpleThemesFragment(Activity activity) {
        super(activity);
    }

    @Override
    public String listFile() {
        return BackgroundUtils.simpleFile;
    }

    @Override
    public RecyclerView.Adapter<?> createAdapter(Activity activity, ArrayList<ThemeItem> themes) {
        return new SimpleNativeAdapter(activity, themes);
    }
}
