/*
 * Shows one category of background pictures as a three-column grid of thumbnails, which Glide
 * loads from the stored base URL plus each preview path. A tap first asks for storage write
 * permission. Once it is granted, applyBackground looks for the picture's file name in the
 * DIYBackground folder under the app's storage path, and either uses the file at once or downloads
 * it there. Both ways end in selectAndClose, which stores the absolute file path and closes the
 * hosting screen. Every grid shares the activity's static isDownloading flag, so taps in any
 * category are ignored while a download runs.
 */
package fragments;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.bumptech.glide.Glide;
import com.meldevan.PermissionDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.background.BackgroundUtils;
import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMBackgroundThemeModel;
import krk.anime.animekeyboard.diy_simple.image_backgrounds.AMBackgroundsActivity;

/**
 * One category of AMBackgroundsActivity: a grid of background thumbnails. A tap (with storage
 * permission) downloads the picture into DIYBackground unless it is there already, stores its
 * path under simple_gif_bg and closes the screen with RESULT_OK.
 */
public class BackgroundFragment extends Fragment {
    /**
     * The pictures of this category. The adapter reads it by position, and the saved state keeps
     * only each model's preview and picture paths.
     */
    public List<AMBackgroundThemeModel> backgrounds;
    /**
     * Assigned in onCreateView, so applyBackground and the adapter can only run once the view
     * exists.
     */
    public SharedPreferences prefs;

    /**
     * The no-argument constructor used when the fragment is recreated. It starts with an empty
     * list, which onCreate then refills from the saved state.
     */
    public BackgroundFragment() {
        this(new ArrayList<AMBackgroundThemeModel>());
    }

    public BackgroundFragment(List<AMBackgroundThemeModel> backgrounds) {
        this.backgrounds = backgrounds;
    }

    /** A fragment the system recreates comes back empty; its pictures come from the saved state. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isEmpty check stops a fragment that still holds its list from gaining duplicates.
        // Models rebuilt here carry only a preview and a picture path; their other fields are
        // empty strings and false.
        if (savedInstanceState != null && backgrounds.isEmpty()) {
            ArrayList<String> previews = savedInstanceState.getStringArrayList("previews"), pictures = savedInstanceState.getStringArrayList("pictures");
            // A missing previews list leaves the grid empty. The two lists are read in step, index
            // by index, in the order onSaveInstanceState wrote them.
            for (int i = 0; previews != null && i < previews.size(); i++) {
                backgrounds.add(new AMBackgroundThemeModel("", previews.get(i), pictures.get(i), "", false));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Two parallel lists with one entry per model, in list order, so onCreate can pair them
        // again by index.
        ArrayList<String> previews = new ArrayList<>(), pictures = new ArrayList<>();
        for (AMBackgroundThemeModel model : backgrounds) {
            previews.add(model.getPreview());
            pictures.add(model.getBackground());
        }
        outState.putStringArrayList("previews", previews);
        outState.putStringArrayList("pictures", pictures);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(new BackgroundGridAdapter());
        return recyclerView;
    }

    public void applyBackground(final AMBackgroundThemeModel model, final ProgressBar progressBar) {
        final String dirPath = AppConfig.getStoragePath() + "DIYBackground";
        // The file name is the text after the last slash of the picture path: bg/cat/12.jpg gives
        // 12.jpg. A path with no slash gives the whole path, because lastIndexOf returns -1 and
        // the substring starts at 0.
        final String fileName = model.getBackground().substring(model.getBackground().lastIndexOf('/') + 1);
        final File file = new File(dirPath, fileName);
        // A picture fetched earlier, even in another session, is reused with no network call.
        if (file.exists()) {
            selectAndClose(file);
            return;
        }
        // The folder may not exist on first use, and the download writes into it.
        new File(dirPath).mkdirs();
        // Set before the request starts, so a second tap in any grid is refused until one of the
        // callbacks clears it.
        AMBackgroundsActivity.isDownloading = true;
        progressBar.setVisibility(View.VISIBLE);
        // The address is the base URL from preferences plus the picture path, the same base the
        // thumbnails use. The file lands at dirPath/fileName, the same File that was checked
        // above.
        AndroidNetworking.download(prefs.getString(BackgroundUtils.baseUrlKey, "") + model.getBackground(), dirPath, fileName)
                .setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        AMBackgroundsActivity.isDownloading = false;
                        progressBar.setVisibility(View.GONE);
                        // Marks the model as on disk. This fragment itself decides by whether the
                        // file exists, not by this flag.
                        model.isDownloaded = true;
                        selectAndClose(file);
                    }

                    @Override
                    public void onError(ANError error) {
                        // The shared flag is cleared on failure too, so later taps work again.
                        // Nothing is stored and the screen stays open.
                        AMBackgroundsActivity.isDownloading = false;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Network Error...!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void selectAndClose(File file) {
        // commit writes synchronously, so the path is saved before the screen closes.
        prefs.edit().putString("simple_gif_bg", file.getAbsolutePath()).commit();
        // Reaches the hosting screen through its static instance field, which has to be set while
        // this grid is shown.
        AMBackgroundsActivity.instance.closeWithResult();
    }

    /**
     * Binds models by position. It reads the outer fragment's list and prefs, so it works only
     * inside this fragment's view.
     */
    public class BackgroundGridAdapter extends RecyclerView.Adapter<BackgroundGridAdapter.Holder> {
        public class Holder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public ProgressBar progressBar;

            public Holder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.thumbnail);
                progressBar = view.findViewById(R.id.progressBar);
            }
        }

        @Override
        public int getItemCount() {
            return backgrounds.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.am_diy_sim_background_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final AMBackgroundThemeModel model = backgrounds.get(position);
            Glide.with(holder.thumbnail).load(prefs.getString(BackgroundUtils.baseUrlKey, "") + model.getPreview()).placeholder(R.drawable.loading).into(holder.thumbnail);
            // A recycled holder may come from a row whose download showed the bar, so every bind
            // hides it again.
            holder.progressBar.setVisibility(View.GONE);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While one download runs, a tap in any category is dropped, not queued.
                    if (AMBackgroundsActivity.isDownloading) return;
                    // Uses request code 0. Only onGranted acts; a refusal does nothing and leaves
                    // the grid as it was.
                    PermissionDialogs.requestWithRationale(0, getActivity(), new PermissionDialogs.PermissionResultListener() {
                        @Override
                        public void onGranted() {
                            // Passes this row's progress bar, so the spinner shows on the tapped
                            // thumbnail.
                            applyBackground(model, holder.progressBar);
                        }

                        @Override
                        public void onResult(boolean granted) {
                        }
                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            });
        }
    }
}
