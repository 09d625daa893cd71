/*
 * Lists key-click sound themes as thumbnails and lets the user pick one for the keyboard being
 * designed. A tap on row 0 clears the sound, row 1 selects the bundled default, and any other row
 * asks for storage permission, then uses a copy already in the sounds directory or downloads it
 * there first. Each path records the choice under "sound_path_tmp" and "sound_on_tmp", tells
 * AMDiyActivity to load the key sound, and refreshes all rows so onBindViewHolder moves the
 * selection mark. The default and file choices are then previewed through the adapter's single
 * SoundPool.
 */
package app.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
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
import com.bumptech.glide.RequestManager;
import com.dinuscxj.progressbar.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import config.AppConfig;
import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;

/**
 * Must be built with an AMDiyActivity as its context, since the click handlers cast context to
 * that class, and AMDiyActivity.instance must be set before any tap.
 */
public class SoundThemeAdapter2 extends RecyclerView.Adapter<SoundThemeAdapter2.SoundViewHolder> {
    /**
     * Holds the sample id from soundPool.load, then the stream id from play, which the next preview stops.
     */
    public int streamId;
    /**
     * The sample id from the last soundPool.load, unloaded before the next preview loads.
     */
    private int lastSampleId;
    public Context context;
    public ArrayList<AMSoundThemeModel> sounds;
    public SoundPool soundPool;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public File soundDir;

    public SoundThemeAdapter2(Context context, ArrayList<AMSoundThemeModel> arrayList) {
        this.context = context;
        this.sounds = arrayList;
        // Up to 15 streams at once on stream type 3, AudioManager.STREAM_MUSIC, with quality 0;
        // this one pool serves every preview the adapter plays.
        this.soundPool = new SoundPool(15, 3, 0);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefs = defaultPrefs;
        // Kept for the adapter's lifetime, though the click paths here write through PrefsHelper
        // instead.
        this.prefsEditor = defaultPrefs.edit();
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getSoundsPath());
        // Built from AppConfig.getSoundsPath() plus a trailing slash; onGranted creates it on
        // first use, before checking for a cached file.
        this.soundDir = new File(sb.toString() + "/");
    }

    @Override
    public int getItemCount() {
        return this.sounds.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder viewHolder, @SuppressLint({"RecyclerView"}) int i) {
        // Empty when nothing has been stored yet, and the check below then leaves it unchanged.
        String savedPath = this.prefs.getString("sound_path_tmp", "");
        String separator = "/";
        // The saved value is a file path; only its base name (without extension) is compared with the item name.
        String selectedName = savedPath.contains(separator) && savedPath.contains(".") ? savedPath.substring(savedPath.lastIndexOf(separator) + 1, savedPath.lastIndexOf(".")) : savedPath;
        // For example, a stored "/x/sounds/click.mp3" gives "click", while "Default", which has no
        // slash, is compared as it is and matches an item named "Default".
        if (this.sounds.get(i).getName().equals(selectedName)) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
        }
        // Row 0 shows the fixed 'none' drawable and hides its progress bar; row 1 shows the local
        // default drawable; other rows load their preview from the model, falling back to
        // connection_error if loading fails.
        if (i == 0) {
            ((RequestBuilder) Glide.with(this.context).load(Integer.valueOf(R.drawable.background_selector_none)).error(R.drawable.connection_error)).into(viewHolder.thumbnail);
            viewHolder.progressBar.setVisibility(View.GONE);
        } else {
            RequestManager requestManager = Glide.with(this.context);
            ((RequestBuilder) (i == 1 ? requestManager.load(Integer.valueOf(R.drawable.sound_default)) : requestManager.load(this.sounds.get(i).getPreview())).error(R.drawable.connection_error)).into(viewHolder.thumbnail);
        }
        // A new listener is attached on every bind, capturing this row's position and holder for
        // the permission and download callbacks.
        viewHolder.thumbnail.setOnClickListener(new SoundClickListener(this, i, viewHolder));
    }

    @Override
    @NonNull
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SoundViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.background_item_preview, viewGroup, false));
    }

    private class SoundClickListener implements View.OnClickListener {
        private final int position;
        private final SoundViewHolder holder;
        private final SoundThemeAdapter2 adapter;

        public SoundClickListener(SoundThemeAdapter2 outerInstance, int pos, SoundViewHolder h) {
            this.adapter = outerInstance;
            this.position = pos;
            this.holder = h;
        }

        @Override
        public void onClick(View view) {
            // Set on every tap, before the position is checked.
            BackgroundUtils.bgCopyPending = true;
            int i = this.position;
            // Position 0 turns the sound off, position 1 is the built-in default sound.
            if (i == 0) {
                PrefsHelper.putString(this.adapter.context, "sound_path_tmp", "");
                PrefsHelper.putBoolean(this.adapter.context, "sound_on_tmp", false);
                AMDiyActivity.loadKeySound(this.adapter.context, "");
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (i != 1) {
                // Request code 0; the remaining work runs in SoundPermissionCallback.onGranted,
                // and this return skips showPreviewLayout, which the callback calls itself once
                // the sound is ready.
                PermissionDialogs.requestWithRationale(0, this.adapter.context, new SoundPermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                return;
            } else {
                PrefsHelper.putString(this.adapter.context, "sound_path_tmp", "Default");
                PrefsHelper.putBoolean(this.adapter.context, "sound_on_tmp", true);
                AMDiyActivity.loadKeySound(this.adapter.context, "Default");
                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                try {
                    // Position 1 makes loadAndPlay load the raw sparkle3 resource, so the
                    // "Default" string is not read there; an exception only loses the preview.
                    this.adapter.loadAndPlay(this.position, "Default");
                } catch (Exception ignored) {
                }
            }
            ((AMDiyActivity) this.adapter.context).showPreviewLayout();
        }

        private class SoundPermissionCallback implements PermissionDialogs.PermissionResultListener {
            private final SoundClickListener listener;

            public SoundPermissionCallback(SoundClickListener listener) {
                this.listener = listener;
            }

            /**
             * Nothing is done with the overall result; only onGranted continues the selection.
             */
            @Override
            public void onResult(boolean result) {
            }

            @Override
            public void onGranted() {
                if (!this.listener.adapter.soundDir.exists()) {
                    this.listener.adapter.soundDir.mkdir();
                }
                StringBuilder sb = new StringBuilder();
                sb.append(AppConfig.getSoundsPath());
                // Keeps everything from the last '/' on, slash included: a path ending in
                // "/rain.ogg" gives "/rain.ogg", so appending it to the sounds path yields the
                // full local path. A path with no '/' makes lastIndexOf return -1 and substring
                // throw.
                String fileName = this.listener.adapter.sounds.get(this.listener.position).getFilePath().substring(this.listener.adapter.sounds.get(this.listener.position).getFilePath().lastIndexOf('/'));
                sb.append(fileName);
                String filePath = sb.toString();
                // A file already on disk from an earlier download is used directly, with no
                // network access.
                if (new File(filePath).exists()) {
                    this.listener.holder.progressBar.setVisibility(View.GONE);
                    PrefsHelper.putString(this.listener.adapter.context, "sound_path_tmp", filePath);
                    PrefsHelper.putBoolean(this.listener.adapter.context, "sound_on_tmp", true);
                    // The activity receives only the file name, while the preference above stores
                    // the full path.
                    AMDiyActivity.loadKeySound(this.listener.adapter.context, fileName);
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.adapter.notifyDataSetChanged();
                        }
                    });
                    ((AMDiyActivity) this.listener.adapter.context).showPreviewLayout();
                    try {
                        this.listener.adapter.loadAndPlay(this.listener.position, filePath);
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                } else {
                    String url = this.listener.adapter.sounds.get(this.listener.position).getFilePath();
                    this.listener.holder.progressBar.setVisibility(View.VISIBLE);
                    // Downloads into the sounds directory under the same file name, so the next
                    // tap on this row finds it cached; progress goes to the row's bar and
                    // completion to SoundDownloadListener.
                    AndroidNetworking.download(url, AppConfig.getSoundsPath(), fileName).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new SoundProgressListener(this)).startDownload(new SoundDownloadListener(this, filePath, fileName));
                }
            }

            private class SoundProgressListener implements DownloadProgressListener {
                private final SoundPermissionCallback callback;

                public SoundProgressListener(SoundPermissionCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    // Skips updates while the total size is unknown or zero, which also avoids
                    // dividing by zero; for example 512 of 2048 bytes sets 25 percent, with the
                    // product taken as a long before the cast.
                    if (totalBytes > 0) {
                        this.callback.listener.holder.progressBar.setProgress((int) ((bytesDownloaded * 100) / totalBytes));
                    }
                }
            }

            private class SoundDownloadListener implements DownloadListener {
                private final SoundPermissionCallback callback;
                /**
                 * Copy of the full local path, stored as the selection and previewed once the
                 * download finishes.
                 */
                private final StringBuilder builder;
                private final String fileName;

                public SoundDownloadListener(SoundPermissionCallback callback, String filePath, String fileName) {
                    this.callback = callback;
                    this.builder = new StringBuilder(filePath);
                    this.fileName = fileName;
                }

                @Override
                public void onDownloadComplete() {
                    // Repeats the cached-file branch of onGranted, using the path and name
                    // captured when the download started.
                    this.callback.listener.holder.progressBar.setVisibility(View.GONE);
                    PrefsHelper.putString(this.callback.listener.adapter.context, "sound_path_tmp", this.builder.toString());
                    PrefsHelper.putBoolean(this.callback.listener.adapter.context, "sound_on_tmp", true);
                    AMDiyActivity.loadKeySound(this.callback.listener.adapter.context, this.fileName);
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.listener.adapter.notifyDataSetChanged();
                        }
                    });
                    ((AMDiyActivity) this.callback.listener.adapter.context).showPreviewLayout();
                    try {
                        this.callback.listener.adapter.loadAndPlay(this.callback.listener.position, this.builder.toString());
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onError(ANError error) {
                    // Only the progress bar is hidden; the previous selection and preferences stay
                    // as they were.
                    this.callback.listener.holder.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stops the current preview stream and unloads the previous sample before loading the new one,
     * so earlier previews are cut off. Position 1 loads the bundled raw sound and ignores
     * soundPath; any other position loads the file at soundPath. Playback starts from the
     * load-complete callback, 350 ms after loading ends.
     */
    public void loadAndPlay(final int position, final String soundPath) {
        this.soundPool.stop(this.streamId);
        this.soundPool.unload(this.lastSampleId);
        // The Runnable is run directly on the calling thread, not posted or started on another
        // thread.
        new Runnable() {
            @Override
            public void run() {
                if (position == 1) {
                    SoundThemeAdapter2.this.streamId = SoundThemeAdapter2.this.lastSampleId = SoundThemeAdapter2.this.soundPool.load(SoundThemeAdapter2.this.context, R.raw.sparkle3, 1);
                } else {
                    SoundThemeAdapter2.this.streamId = SoundThemeAdapter2.this.lastSampleId = SoundThemeAdapter2.this.soundPool.load(soundPath, 1);
                }
                // Replaces any listener set by an earlier preview; the sampleId handed to the
                // callback is the one played, not the stored field.
                SoundThemeAdapter2.this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        // Scales bgAlpha by the maximum volume of the music stream.
                        final float volume = BackgroundUtils.bgAlpha / ((AudioManager) SoundThemeAdapter2.this.context.getSystemService("audio")).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Plays once (loop 0) at normal rate 1.0 with priority 1; the
                                // returned stream id replaces streamId so the next call can stop
                                // it.
                                streamId = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
                            }
                        }, 350);
                    }
                });
            }
        }.run();
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectedIcon;
        public ImageView thumbnail;
        public final CircleProgressBar progressBar;

        public SoundViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.adapterIv);
            this.selectedIcon = (ImageView) view.findViewById(R.id.selectedIcon);
            this.progressBar = (CircleProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
