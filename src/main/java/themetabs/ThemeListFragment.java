/*
 * Base for the theme tabs: subclasses name the server list file and the adapter, and this class
 * does the rest. onCreateView inflates the grid layout and starts fetchThemes, which posts the
 * list name to the server with the loopj async client. On success the body is parsed into
 * ThemeItems. On either outcome show() hides the spinner, toggles the empty text and installs a
 * new adapter. themes is replaced only on success, so a failed fetch shows the earlier list, which
 * starts out empty.
 */
package themetabs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.background.BackgroundUtils;
import app.theme.download.ThemeItem;
import cz.msebera.android.httpclient.Header;
import krk.anime.animekeyboard.R;

/**
 * One tab of the themes screen: posts value=&lt;list&gt; to GetData under the stored base URL and
 * shows the "theme_list" it answers on a two-column grid, each card opening the download dialog.
 */
public abstract class ThemeListFragment extends Fragment {
    public Activity activity;
    public ArrayList<ThemeItem> themes = new ArrayList<>();
    public RecyclerView grid;
    public ProgressBar loading;
    public TextView empty;

    public ThemeListFragment(Activity activity) {
        this.activity = activity;
    }

    /** The list file on the server, e.g. BackgroundUtils.fancyFile. */
    public abstract String listFile();

    public abstract RecyclerView.Adapter<?> createAdapter(Activity activity, ArrayList<ThemeItem> themes);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_grid, container, false);
        grid = view.findViewById(R.id.theme_grid);
        loading = view.findViewById(R.id.theme_grid_loading);
        empty = view.findViewById(R.id.theme_grid_empty);
        // Two columns.
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        fetchThemes();
        return view;
    }

    public void fetchThemes() {
        // Defaults to an empty string when no base URL is stored. The value is joined directly to
        // the script name and to every asset path in parse, with no separator added.
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(activity).getString(BackgroundUtils.baseUrlKey, "");
        RequestParams params = new RequestParams();
        // Drops the extension, so "list.json" is sent as "list". listFile() must contain a dot,
        // otherwise lastIndexOf returns −1 and substring throws.
        params.put("value", listFile().substring(0, listFile().lastIndexOf(".")));
        // The handler is created on the main thread in onCreateView, so its callbacks run there
        // and can touch the views.
        new AsyncHttpClient().post(baseUrl + "GetData." + BackgroundUtils.serverScript, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String uses the platform default charset, which is UTF-8 on Android.
                themes = parse(new String(responseBody), baseUrl);
                show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Keeps the earlier themes and still clears the spinner.
                show();
            }
        });
    }

    /** Same fields as the themes screen's cover list; an entry that fails to parse ends the list. */
    public static ArrayList<ThemeItem> parse(String json, String baseUrl) {
        // Items parsed before an error stay in the list. For example, if the third of five entries
        // lacks "rank", two items are returned; a body without "theme_list" gives an empty list.
        ArrayList<ThemeItem> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("theme_list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String available = o.getString("is_available");
                // The download link is filled only when is_available is exactly "true"; otherwise
                // it is an empty string.
                list.add(new ThemeItem(o.getString("id"), o.getString("name"), o.getString("folder_name"), o.getString("pkg_name"),
                        baseUrl + o.getString("preview_img"), baseUrl + o.getString("big_preview"), baseUrl + o.getString("mobile_preview"),
                        available.equals("true") ? baseUrl + o.getString("direct_download_link") : "", available,
                        o.getString("is_download"), o.getString("is_show"), o.getString("total_count"), o.getString("is_live"),
                        o.getString("rank"), ""));
            }
        } catch (Exception e) {
        }
        return list;
    }

    public void show() {
        // Returns without touching views that have not been looked up yet.
        if (grid == null) {
            return;
        }
        loading.setVisibility(View.GONE);
        empty.setVisibility(themes.isEmpty() ? View.VISIBLE : View.GONE);
        // Builds a new adapter over the current list instead of notifying an existing one.
        grid.setAdapter(createAdapter(activity, themes));
    }
}
