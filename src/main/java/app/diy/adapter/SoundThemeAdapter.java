/*
 * Shows a list of falling-sound thumbnails and, on a tap, makes sure the sound file is present in
 * the local sounds folder, downloading it if needed, then passes its local path to the DIY
 * activity. Item 0 is a fixed "none" entry that clears the choice. The chosen local path is kept
 * under the "falling_path_tmp" preference, and each bind marks the row whose file name matches it.
 * Every change commits the preference, refreshes all rows on the UI thread and then calls the
 * activity's setFalling, and downloads start only after storage permission is granted.
 */
package app.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.androidnetworking.error.ANError;
import com.androidnetworking.common.Priority;

import app.background.BackgroundUtils;
import com.meldevan.PermissionDialogs;
import com.androidnetworking.AndroidNetworking;
import config.AppConfig;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;

import androidx.annotation.NonNull;
import krk.anime.animekeyboard.R;

public class SoundThemeAdapter extends RecyclerView.Adapter<SoundThemeAdapter.SoundViewHolder> {
    public ArrayList<AMSoundThemeModel> sounds;
    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Local folder for sound files; files inside it are named after the last segment of the
     * model's URL.
     */
    public File soundDir;

    public SoundThemeAdapter(Context context, ArrayList<AMSoundThemeModel> sounds) {
        this.context = context;
        this.sounds = sounds;
        this.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        this.preferencesEditor = this.preferences.edit();
        this.soundDir = new File(AppConfig.getSoundsPath() + "/");
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public ImageView selectedMark;
        public final CircleProgressBar progressBar;

        public SoundViewHolder(View view) {
            super(view);
            this.previewImage = (ImageView) view.findViewById(R.id.effect_preview);
            this.selectedMark = (ImageView) view.findViewById(R.id.effect_selected_mark);
            this.progressBar = (CircleProgressBar) view.findViewById(R.id.effect_progress);
        }
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SoundViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.am_falling_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SoundViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Both start empty so that a failed extraction below compares as "".
        String path = "";
        String fallPath = "";
        try {
            // Keeps the last "/" and what follows, so "x/y/rain.mp3" gives "/rain.mp3"; a path
            // with no "/" makes substring(-1) throw, leaving "".
            path = sounds.get(position).getFilePath().substring(sounds.get(position).getFilePath().lastIndexOf('/'));
        } catch (Exception e) {
        }
        try {
            // The stored value is a full local path reduced the same way; an empty preference
            // gives lastIndexOf -1, substring throws and fallPath stays "".
            fallPath = preferences.getString("falling_path_tmp", "").substring(preferences.getString("falling_path_tmp", "").lastIndexOf('/'));
        } catch (Exception e) {
        }
        // Rows match by file name only, so a model URL and a local path with the same last segment
        // compare equal; two empty values also match.
        if(path.equals(fallPath)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        // Item 0 shows a bundled "none" drawable; other rows load the model's preview with an
        // error fallback.
        if (position == 0) {
            com.bumptech.glide.Glide.with(context).load(R.drawable.none_thumb).error(R.drawable.thumb_error).into(holder.previewImage);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            com.bumptech.glide.Glide.with(context).load(sounds.get(position).getPreview()).error(R.drawable.thumb_error).into(holder.previewImage);
        }

        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set on every tap before the branch, for clearing and choosing alike.
                BackgroundUtils.bgCopyPending = true;
                // The first item clears the selected sound
                if (position == 0) {
                    preferencesEditor.putString("falling_path_tmp", "");
                    // commit writes synchronously, so the refresh that follows already reads the
                    // new value during bind.
                    preferencesEditor.commit();
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    ((AMDiyActivity) context).setFalling("");
                } else {
                    // All file work runs only inside onGranted.
                    PermissionDialogs.requestWithRationale(0, context, new PermissionDialogs.PermissionResultListener() {
                        @Override
                        public void onGranted() {
                            if (!soundDir.exists()) {
                                soundDir.mkdir();
                            }

                            StringBuilder builder = new StringBuilder();
                            // The local path is the sounds folder plus the "/"-prefixed name, e.g.
                            // the sounds path followed by "/rain.mp3".
                            builder.append(AppConfig.getSoundsPath());
                            String fileName = sounds.get(position).getFilePath().substring(sounds.get(position).getFilePath().lastIndexOf('/'));
                            builder.append(fileName);
                            File file = new File(builder.toString());
                            // An existing file counts as a cache hit and is used without
                            // downloading again.
                            if (file.exists()) {
                                holder.progressBar.setVisibility(View.GONE);
                                // Stores the full local path; the bind step cuts it back to
                                // "/rain.mp3" when comparing.
                                preferencesEditor.putString("falling_path_tmp", builder.toString());
                                preferencesEditor.commit();
                                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                                ((AMDiyActivity) context).setFalling(builder.toString());
                            } else {
                                // The model's file path is used as the download URL.
                                String url = sounds.get(position).getFilePath();
                                holder.progressBar.setVisibility(View.VISIBLE);
                                AndroidNetworking.download(url, AppConfig.getSoundsPath(), fileName)
                                        .setTag("downloadTest")
                                        .setPriority(Priority.MEDIUM)
                                        .build()
                                        .setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long downloadedBytes, long totalBytes) {
                                                // Guards against a zero or unknown total; 300 of
                                                // 1200 bytes shows 25.
                                                if (totalBytes > 0) {
                                                    holder.progressBar.setProgress((int) ((downloadedBytes * 100) / totalBytes));
                                                }
                                            }
                                        })
                                        .startDownload(new DownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                holder.progressBar.setVisibility(View.GONE);
                                                // builder is reused from the enclosing scope, so the
                                                // stored path matches the file just written.
                                                preferencesEditor.putString("falling_path_tmp", builder.toString());
                                                preferencesEditor.commit();
                                                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                                ((AMDiyActivity) context).setFalling(builder.toString());
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                // A failed download only hides the bar; the
                                                // preference and the activity stay unchanged.
                                                holder.progressBar.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onResult(boolean result) {

                        }
                    }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }
}
