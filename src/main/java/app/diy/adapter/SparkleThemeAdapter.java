/*
 * Lists sparkle effects as thumbnails and lets the user pick one for the keyboard being designed.
 * Row 0 clears the effect; any other row asks for storage permission, then uses a file already in
 * the sparkle directory or downloads it there. Each choice is written to the "sparkle_path_tmp"
 * preference with a synchronous commit, all rows are refreshed so the selection mark moves, and
 * AMDiyActivity.setSparkle receives the full local path, or an empty string for none.
 */
package app.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevan.PermissionDialogs;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dinuscxj.progressbar.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import config.AppConfig;
import app.background.BackgroundUtils;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;

/**
 * The context must be an AMDiyActivity, because the click and download handlers cast it to call
 * setSparkle, and AMDiyActivity.instance must already be set.
 */
public class SparkleThemeAdapter extends RecyclerView.Adapter<SparkleThemeAdapter.SparkleViewHolder> {
    public Context context;
    public ArrayList<AMSoundThemeModel> sparkles;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Created by onGranted if missing, before the cached-file check.
     */
    public File sparkleDir;

    public SparkleThemeAdapter(Context context, ArrayList<AMSoundThemeModel> arrayList) {
        this.context = context;
        this.sparkles = arrayList;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefsEditor = this.prefs.edit();
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getSparklePath());
        this.sparkleDir = new File(sb.toString() + "/");
    }

    @Override
    public int getItemCount() {
        return this.sparkles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SparkleViewHolder viewHolder, @SuppressLint({"RecyclerView"}) int i) {
        String selectedFileName;
        try {
            // Both the stored path and each item path are cut to their last '/' onward, slash
            // included, so a stored "/x/sparkle/star.png" matches an item path ending in
            // "/star.png". An empty or slash-less value makes substring(-1) throw, and the catch
            // turns it into an empty string.
            selectedFileName = this.prefs.getString("sparkle_path_tmp", "").substring(this.prefs.getString("sparkle_path_tmp", "").lastIndexOf('/'));
        } catch (Exception ignored) {
            selectedFileName = "";
        }
        String itemFileName = "";
        try {
            // Stays empty when the item path is missing or has no '/'; an empty item name then
            // matches an empty selection.
            itemFileName = this.sparkles.get(i).getFilePath().substring(this.sparkles.get(i).getFilePath().lastIndexOf('/'));
        } catch (Exception ignored) {
        }
        if (itemFileName.equals(selectedFileName)) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
        }
        // Row 0 shows the fixed 'none' drawable and hides its progress bar; the other rows load
        // their preview, falling back to connection_error.
        if (i == 0) {
            ((RequestBuilder) Glide.with(this.context).load(Integer.valueOf(R.drawable.background_selector_none)).error(R.drawable.connection_error)).into(viewHolder.thumbnail);
            viewHolder.progressBar.setVisibility(View.GONE);
        } else {
            ((RequestBuilder) Glide.with(this.context).load(this.sparkles.get(i).getPreview()).error(R.drawable.connection_error)).into(viewHolder.thumbnail);
        }
        // Set again on every bind, so the listener holds this row's current position and holder.
        viewHolder.thumbnail.setOnClickListener(new SparkleClickListener(this, i, viewHolder));
    }

    @Override
    @NonNull
    public SparkleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SparkleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.background_item_preview, viewGroup, false));
    }

    private class SparkleClickListener implements View.OnClickListener {
        private final int position;
        private final SparkleViewHolder holder;
        private final SparkleThemeAdapter adapter;

        public SparkleClickListener(SparkleThemeAdapter outerInstance, int pos, SparkleViewHolder h) {
            this.adapter = outerInstance;
            this.position = pos;
            this.holder = h;
        }

        @Override
        public void onClick(View view) {
            // Set on every tap, before the position is checked.
            BackgroundUtils.bgCopyPending = true;
            // Position 0 turns the sparkle effect off.
            if (this.position == 0) {
                this.adapter.prefsEditor.putString("sparkle_path_tmp", "");
                // commit writes synchronously, so the empty value is stored before the rows are
                // redrawn and read it back in onBindViewHolder.
                this.adapter.prefsEditor.commit();
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                ((AMDiyActivity) this.adapter.context).setSparkle("");
                return;
            }
            // Request code 0; everything after permission is granted happens in
            // SparklePermissionCallback.onGranted.
            PermissionDialogs.requestWithRationale(0, this.adapter.context, new SparklePermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }

        private class SparklePermissionCallback implements PermissionDialogs.PermissionResultListener {
            private final SparkleClickListener listener;

            public SparklePermissionCallback(SparkleClickListener listener) {
                this.listener = listener;
            }

            /**
             * Nothing happens on the overall result; only onGranted continues the selection.
             */
            @Override
            public void onResult(boolean result) {
            }

            @Override
            public void onGranted() {
                if (!this.listener.adapter.sparkleDir.exists()) {
                    this.listener.adapter.sparkleDir.mkdir();
                }
                StringBuilder sb = new StringBuilder();
                sb.append(AppConfig.getSparklePath());
                // Everything from the last '/' on, slash included, so appending it to the sparkle
                // path gives the same local file path the download writes to.
                String fileName = this.listener.adapter.sparkles.get(this.listener.position).getFilePath().substring(this.listener.adapter.sparkles.get(this.listener.position).getFilePath().lastIndexOf('/'));
                sb.append(fileName);
                String filePath = sb.toString();
                // A file from an earlier download is applied at once without network access, and
                // the return skips the download below.
                if (new File(filePath).exists()) {
                    this.listener.holder.progressBar.setVisibility(View.GONE);
                    this.listener.adapter.prefsEditor.putString("sparkle_path_tmp", filePath);
                    this.listener.adapter.prefsEditor.commit();
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.adapter.notifyDataSetChanged();
                        }
                    });
                    ((AMDiyActivity) this.listener.adapter.context).setSparkle(filePath);
                    return;
                }
                String url = this.listener.adapter.sparkles.get(this.listener.position).getFilePath();
                this.listener.holder.progressBar.setVisibility(View.VISIBLE);
                // Saves under the sparkle directory with the same file name, so later taps on this
                // row find it cached; the row's bar shows progress.
                AndroidNetworking.download(url, AppConfig.getSparklePath(), fileName).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new SparkleProgressListener(this)).startDownload(new SparkleDownloadListener(this, filePath));
            }

            private class SparkleProgressListener implements DownloadProgressListener {
                private final SparklePermissionCallback callback;

                public SparkleProgressListener(SparklePermissionCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    // Updates only when the size is known and above zero; for example 300 of 1200
                    // bytes gives 25 percent.
                    if (totalBytes > 0) {
                        this.callback.listener.holder.progressBar.setProgress((int) ((bytesDownloaded * 100) / totalBytes));
                    }
                }
            }

            private class SparkleDownloadListener implements DownloadListener {
                private final SparklePermissionCallback callback;
                private final StringBuilder builder;

                public SparkleDownloadListener(SparklePermissionCallback callback, String filePath) {
                    this.callback = callback;
                    // Holds the full local path to store and pass to setSparkle once the file is
                    // saved.
                    this.builder = new StringBuilder(filePath);
                }

                @Override
                public void onDownloadComplete() {
                    // Same steps as the cached-file branch, with the path captured when the
                    // download began.
                    this.callback.listener.holder.progressBar.setVisibility(View.GONE);
                    this.callback.listener.adapter.prefsEditor.putString("sparkle_path_tmp", this.builder.toString());
                    this.callback.listener.adapter.prefsEditor.commit();
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.listener.adapter.notifyDataSetChanged();
                        }
                    });
                    ((AMDiyActivity) this.callback.listener.adapter.context).setSparkle(this.builder.toString());
                }

                @Override
                public void onError(ANError error) {
                    // Only the bar is hidden; the stored selection is left unchanged.
                    this.callback.listener.holder.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    public class SparkleViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectedIcon;
        public ImageView thumbnail;
        public final CircleProgressBar progressBar;

        public SparkleViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.adapterIv);
            this.selectedIcon = (ImageView) view.findViewById(R.id.selectedIcon);
            this.progressBar = (CircleProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
