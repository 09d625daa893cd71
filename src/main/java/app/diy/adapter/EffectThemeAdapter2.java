/*
 * Shows a grid of keyboard effect thumbnails and, on a tap, downloads the effect's JSON file into
 * a local effects folder if it is not there yet, then hands the parsed effect to the DIY activity.
 * Item 0 is a fixed "none" entry that clears the effect. The selected item is remembered by model
 * name under the "effect_new_path_tmp" preference, and each bind compares against it to show the
 * check mark. After any selection change the whole list is refreshed on the UI thread so that only
 * one mark stays visible. Storage permission must be granted before any file work starts.
 */
package app.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.downloader.Progress;

import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import com.meldevan.PermissionDialogs;
import config.AppConfig;
import com.downloader.OnCancelListener;
import com.downloader.Error;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMEffectNewThemeModel;
import anime.animekeyboard.effects.AMEffectController;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.annotation.NonNull;
import krk.anime.animekeyboard.R;

public class EffectThemeAdapter2 extends RecyclerView.Adapter<EffectThemeAdapter2.EffectViewHolder> {
    public ArrayList<AMEffectNewThemeModel> effects;
    public Context context;
    /**
     * Read here only to find the currently selected effect name; writes in this adapter go through
     * PrefsHelper instead.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Local folder holding downloaded effect JSON files, each stored under the last path segment
     * of its URL.
     */
    public File cacheDir;
    /**
     * Shared by every click, so a second tap can overwrite it while an earlier download is still
     * running.
     */
    public String jsonFileName;

    public EffectThemeAdapter2(Context context, ArrayList<AMEffectNewThemeModel> effects) {
        this.context = context;
        this.effects = effects;
        this.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        this.preferencesEditor = this.preferences.edit();
        // The trailing "/" is added to the configured effects path before wrapping it in a File.
        this.cacheDir = new File(AppConfig.getEffectsPath() + "/");
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public ImageView selectedMark;
        public final CircleProgressBar progressBar;

        public EffectViewHolder(View view) {
            super(view);
            this.previewImage = (ImageView) view.findViewById(R.id.effect_preview);
            this.selectedMark = (ImageView) view.findViewById(R.id.effect_selected_mark);
            this.progressBar = (CircleProgressBar) view.findViewById(R.id.effect_progress);
        }
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.am_effect_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final EffectViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Item 0 shows a bundled "none" drawable instead of a model preview; every bind hides the
        // progress bar, so a recycled row never shows a stale download circle.
        if (position == 0) {
            com.bumptech.glide.Glide.with(context).load(R.drawable.effect_none_thumb).error(R.drawable.thumb_error).into(holder.previewImage);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            com.bumptech.glide.Glide.with(context).load(effects.get(position).getPreview()).error(R.drawable.thumb_error).into(holder.previewImage);
            holder.progressBar.setVisibility(View.GONE);
        }

        // Only the stored model name decides the mark; after clearing, the stored value is "" and
        // matches only a model whose name is empty.
        if (effects.get(position).getName().equals(preferences.getString("effect_new_path_tmp", ""))) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set on every tap, for both clearing and choosing, before the branch.
                BackgroundUtils.bgCopyPending = true;
                // The first item clears the selected effect
                if (position == 0) {
                    // Clearing passes null to the activity and empties the stored name, so no row
                    // matches on the next bind.
                    AMDiyActivity.instance.setEffectController(null);
                    PrefsHelper.putString(context, "effect_new_path_tmp", "");
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws every row, because the previously marked row may be anywhere
                            // in the list.
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // All file work happens inside onGranted; a denied request leaves the
                    // selection unchanged.
                    PermissionDialogs.requestWithRationale(0, context, new PermissionDialogs.PermissionResultListener() {
                        @Override
                        public void onGranted() {
                            if (!cacheDir.exists()) {
                                // mkdir creates only the last folder level, so the parent of the
                                // effects path must already exist.
                                cacheDir.mkdir();
                            }
                            jsonFileName = effects.get(position).getJsonFilePath();
                            // Keeps only the text after the last "/"; for example "a/b/fire.json"
                            // becomes "fire.json", the name the file is cached under.
                            jsonFileName = jsonFileName.substring(jsonFileName.lastIndexOf("/") + 1);
                            // Captured in a final local so the download callback uses this tap's
                            // name even if a later tap overwrites the shared field.
                            final String fileName = jsonFileName;
                            File file = new File(cacheDir.getAbsolutePath() + "/" + jsonFileName);
                            // A cache hit is decided by file existence alone, so a present file is
                            // used without downloading again.
                            if (!file.exists()) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                final String absolutePath = cacheDir.getAbsolutePath();
                                PRDownloader.download(effects.get(position).getJsonFilePath(), absolutePath, jsonFileName).build()
                                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                            @Override
                                            public void onStartOrResume() {
                                            }
                                        })
                                        .setOnPauseListener(new OnPauseListener() {
                                            @Override
                                            public void onPause() {
                                            }
                                        })
                                        .setOnCancelListener(new OnCancelListener() {
                                            @Override
                                            public void onCancel() {
                                            }
                                        })
                                        .setOnProgressListener(new OnProgressListener() {
                                            @Override
                                            public void onProgress(Progress progress) {
                                                // Integer percentage of bytes received; 512 of 2048
                                                // bytes gives 51200 / 2048 = 25.
                                                long progres = (progress.currentBytes * 100) / progress.totalBytes;
                                                holder.progressBar.setProgress((int) progres);
                                            }
                                        })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                holder.progressBar.setVisibility(View.GONE);
                                                // The name is stored only after the download
                                                // finishes, so a failed download never marks the
                                                // item.
                                                PrefsHelper.putString(context,"effect_new_path_tmp", effects.get(position).getName());
                                                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                                ((AMDiyActivity) context).showPreviewLayout();
                                                // Uses the captured fileName rather than the shared
                                                // field.
                                                loadEffects(absolutePath, fileName);
                                            }

                                            @Override
                                            public void onError(Error error) {
                                                // On failure only the bar is hidden and a toast
                                                // shown; the stored selection stays as it was.
                                                holder.progressBar.setVisibility(View.GONE);
                                                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                            } else {
                                // Cached file: the name is stored and the list refreshed without
                                // showing any progress.
                                PrefsHelper.putString(context,"effect_new_path_tmp", effects.get(position).getName());
                                AMDiyActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });

                                String absolutePath = cacheDir.getAbsolutePath();
                                loadEffects(absolutePath, jsonFileName);
                                ((AMDiyActivity) context).showPreviewLayout();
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
        return effects.size();
    }

    /**
     * Reads the whole file, decodes it with the platform default charset, parses a top-level JSON
     * array and builds one AMEffectController per element from that element's JSON text and its
     * "h" and "w" values.
     */
    public void loadEffects(String parentDir, String jsonPath) {

        File file = new File(parentDir, jsonPath);
        try {

            FileInputStream fileInputStream = new FileInputStream(file);
            FileChannel fc = fileInputStream.getChannel();
            // Maps the file from byte 0 to its current size, so the entire file is decoded at
            // once.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            String json = Charset.defaultCharset().decode(bb).toString();
            fileInputStream.close();
            JSONArray jSONArray = new JSONArray(json);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                AMEffectController effectController = new AMEffectController();
                effectController.setJson(jSONObject.toString());
                // optInt yields 0 when "h" or "w" is missing or not a number.
                effectController.setHeight(jSONObject.optInt("h"));
                effectController.setWidth(jSONObject.optInt("w"));
                // Called once per array element, in array order.
                AMDiyActivity.instance.setEffectController(effectController);
            }

        } catch (Exception e) {
        }
    }
}
