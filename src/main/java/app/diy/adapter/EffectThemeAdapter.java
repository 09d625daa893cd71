/*
 * Shows the effect thumbnails and lets the user pick one: row 0 turns effects off, and any other
 * row is downloaded as a zip into the storage folder, unpacked, and made the current effect. The
 * choice is kept in default SharedPreferences under effect_on_tmp, effect_pos_tmp and
 * effect_path_tmp. It is copied into BackgroundUtils.savedThemeTmp when that object exists and
 * sent to AMDiyActivity.instance through refreshEffect. Clicks first ask for storage permission;
 * after a download finishes, applyEffect unpacks the archive and records the choice. If the
 * download fails or no folder results, restoreSelection puts back the earlier on flag and
 * position.
 */
package app.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevan.PermissionDialogs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.downloader.Progress;

import com.cyrirex.boilerplate.utils.FbbFileSystem;

import java.io.File;
import java.util.ArrayList;

import app.background.BackgroundUtils;
import config.AppConfig;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.OnCancelListener;
import com.downloader.OnPauseListener;
import com.downloader.OnStartOrResumeListener;
import archive.ZipUtils;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMEffectThemeModel;
import krk.anime.animekeyboard.diy.models.AMThemeSaveTmpModel;
import krk.anime.animekeyboard.R;

public class EffectThemeAdapter extends RecyclerView.Adapter<EffectThemeAdapter.EffectViewHolder> {
    public Context context;
    /**
     * Folder where each effect is saved as <name>.zip and unpacked into a folder named <name>;
     * whether that folder exists decides if a click downloads or applies directly.
     */
    public File effectDir;
    public ArrayList<AMEffectThemeModel> items;
    public SharedPreferences prefs;
    /**
     * One editor is shared by every method here, and each group of writes ends with a synchronous
     * commit, so later prefs reads already see the new values.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Holds one row's thumbnail, its check mark and the circular progress ring shown during a
     * download.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView preview;
        public final CircleProgressBar progressBar;
        public ImageView selectedMark;

        public EffectViewHolder(View view) {
            super(view);
            this.preview = (ImageView) view.findViewById(R.id.effect_preview);
            this.selectedMark = (ImageView) view.findViewById(R.id.effect_selected_mark);
            this.progressBar = (CircleProgressBar) view.findViewById(R.id.effect_progress);
        }
    }

    public EffectThemeAdapter(Context context, ArrayList<AMEffectThemeModel> arrayList) {
        this.context = context;
        this.items = arrayList;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefsEditor = this.prefs.edit();
        // File drops the trailing separator, so every path built below adds its own "/" before the
        // item name.
        this.effectDir = new File(AppConfig.getStoragePath() + "/");
    }

    /**
     * Runs when a download completes: it unpacks effectDir/<name>.zip into effectDir, deletes the
     * archive, hides the ring, then records effectDir/<name> as the current effect. For an item
     * named "snow", effect_path_tmp becomes effectDir/snow, and the caller then checks that this
     * folder exists.
     */
    public void applyEffect(EffectViewHolder effectViewHolder, int i) {
        try {
            // If unzipping fails, the archive and any partial folder are removed and nothing is
            // applied.
            ZipUtils.extract(this.effectDir.getAbsolutePath() + "/" + this.items.get(i).getName() + ".zip", this.effectDir.getAbsolutePath(), "");
        } catch (Exception unused) {
            new File(this.effectDir.getAbsolutePath() + "/" + this.items.get(i).getName() + ".zip").delete();
            FbbFileSystem.deleteRecursively(new File(this.effectDir.getAbsolutePath() + "/" + this.items.get(i).getName()), true);
            effectViewHolder.progressBar.setVisibility(View.GONE);
            return;
        }
        // Only the unpacked folder is kept; the archive is deleted once extraction succeeds.
        new File(this.effectDir.getAbsolutePath() + "/" + this.items.get(i).getName() + ".zip").delete();
        effectViewHolder.progressBar.setVisibility(View.GONE);
        final String str = this.effectDir.getAbsolutePath() + "/" + this.items.get(i).getName();
        this.prefsEditor.putString("effect_path_tmp", str);
        this.prefsEditor.putInt("effect_pos_tmp", i);
        this.prefsEditor.commit();
        // The rebind is posted to the UI thread no matter which thread calls this method; it moves
        // the check mark to the new effect_pos_tmp.
        AMDiyActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EffectThemeAdapter.this.notifyDataSetChanged();
            }
        });
        // If savedThemeTmp is null, only prefs and the activity are updated.
        AMThemeSaveTmpModel aMThemeSaveTmpModel = BackgroundUtils.savedThemeTmp;
        if (aMThemeSaveTmpModel != null) {
            aMThemeSaveTmpModel.effect_on = true;
            aMThemeSaveTmpModel.effect_path = str;
            BackgroundUtils.savedThemeTmp.effect_pos = i;
        }
        // Tells the activity, through its static instance, to refresh the effect, then casts
        // context to AMDiyActivity to show the preview; that cast throws if the adapter was built
        // with any other Context.
        AMDiyActivity.instance.refreshEffect();
        ((AMDiyActivity) this.context).showPreviewLayout();
    }

    /**
     * Rolls effect_on_tmp and effect_pos_tmp back to the values read before a failed download or
     * unpack, then rebinds so the check mark returns to the old row; effect_path_tmp and
     * savedThemeTmp keep their values.
     */
    private void restoreSelection(boolean effectOn, int pos) {
        this.prefsEditor.putBoolean("effect_on_tmp", effectOn);
        this.prefsEditor.putInt("effect_pos_tmp", pos);
        this.prefsEditor.commit();
        AMDiyActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EffectThemeAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull final EffectViewHolder effectViewHolder, @SuppressLint({"RecyclerView"}) final int i) {
        // The check mark follows the stored position, which defaults to 0, so with nothing saved
        // the "none" row at position 0 appears selected.
        if (i == this.prefs.getInt("effect_pos_tmp", 0)) {
            effectViewHolder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            effectViewHolder.selectedMark.setVisibility(View.GONE);
        }
        // Row 0 is the built-in "none" entry: it shows a bundled thumbnail instead of the item's
        // preview and its ring is hidden.
        if (i == 0) {
            ((RequestBuilder) Glide.with(this.context).load(R.drawable.none_thumb).error(R.drawable.thumb_error)).into(effectViewHolder.preview);
            effectViewHolder.progressBar.setVisibility(View.GONE);
        } else {
            ((RequestBuilder) Glide.with(this.context).load(this.items.get(i).getPreview()).error(R.drawable.thumb_error)).into(effectViewHolder.preview);
        }
        // Each bind attaches a new listener that captures this position and holder, replacing
        // whatever a recycled holder had before.
        effectViewHolder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared bgCopyPending flag is raised on every click, on row 0 as well as the
                // rest.
                BackgroundUtils.bgCopyPending = true;
                // Turning effects off needs no permission. It clears the path and updates
                // savedThemeTmp.
                if (i == 0) {
                    EffectThemeAdapter.this.prefsEditor.putBoolean("effect_on_tmp", false);
                    EffectThemeAdapter.this.prefsEditor.putInt("effect_pos_tmp", i);
                    EffectThemeAdapter.this.prefsEditor.putString("effect_path_tmp", "");
                    EffectThemeAdapter.this.prefsEditor.commit();
                    AMThemeSaveTmpModel savedTheme = BackgroundUtils.savedThemeTmp;
                    if (savedTheme != null) {
                        savedTheme.effect_on = false;
                        savedTheme.effect_path = "";
                        savedTheme.effect_pos = i;
                    }
                    AMDiyActivity.instance.refreshEffect();
                    AMDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EffectThemeAdapter.this.notifyDataSetChanged();
                        }
                    });
                    return;
                }
                // All other rows need write-storage permission first; everything below runs only
                // in onGranted, and onResult does nothing with the outcome.
                PermissionDialogs.requestWithRationale(0, EffectThemeAdapter.this.context, new PermissionDialogs.PermissionResultListener() {
                    @Override
                    public void onGranted() {
                        // The current selection is saved before it is overwritten, so that
                        // onError, or an unpack that leaves no folder, can restore it.
                        final boolean prevOn = EffectThemeAdapter.this.prefs.getBoolean("effect_on_tmp", false);
                        final int prevPos = EffectThemeAdapter.this.prefs.getInt("effect_pos_tmp", 0);
                        // The new row is marked selected before any download starts, so a rebind
                        // during the download already shows its check mark.
                        EffectThemeAdapter.this.prefsEditor.putBoolean("effect_on_tmp", true);
                        EffectThemeAdapter.this.prefsEditor.putInt("effect_pos_tmp", i);
                        EffectThemeAdapter.this.prefsEditor.commit();
                        // mkdir creates only the last folder level, so the parent storage path
                        // must already exist.
                        if (!EffectThemeAdapter.this.effectDir.exists()) {
                            EffectThemeAdapter.this.effectDir.mkdir();
                        }
                        // If there is no folder for this item, it has not been unpacked here and
                        // the zip is fetched; if the folder exists, the code skips to the apply
                        // steps below.
                        if (!new File(EffectThemeAdapter.this.effectDir.getAbsolutePath() + "/" + EffectThemeAdapter.this.items.get(i).getName()).exists()) {
                            effectViewHolder.progressBar.setVisibility(View.VISIBLE);
                            // Downloads getZipFilePath() into effectDir as <name>.zip; the start,
                            // pause and cancel hooks are empty.
                            PRDownloader.download(EffectThemeAdapter.this.items.get(i).getZipFilePath(), EffectThemeAdapter.this.effectDir.getAbsolutePath(), EffectThemeAdapter.this.items.get(i).getName() + ".zip").build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                @Override
                                public void onStartOrResume() {
                                }
                            }).setOnPauseListener(new OnPauseListener() {
                                @Override
                                public void onPause() {
                                }
                            }).setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            }).setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onProgress(Progress progress) {
                                    // Percent shown on the ring: with 300 of 1200 bytes,
                                    // 300*100/1200 = 25. Multiplying before dividing stops integer
                                    // division from rounding every partial amount down to 0.
                                    effectViewHolder.progressBar.setProgress((int) ((progress.currentBytes * 100) / progress.totalBytes));
                                }
                            }).start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // applyEffect catches an unpack failure and deletes the
                                    // folder, so a missing folder afterwards is the signal to roll
                                    // the selection back.
                                    EffectThemeAdapter.this.applyEffect(effectViewHolder, i);
                                    if (!new File(EffectThemeAdapter.this.effectDir.getAbsolutePath() + "/" + EffectThemeAdapter.this.items.get(i).getName()).exists()) {
                                        EffectThemeAdapter.this.restoreSelection(prevOn, prevPos);
                                    }
                                }

                                @Override
                                public void onError(Error downloadError) {
                                    // A failed download hides the ring and puts back the selection
                                    // saved before the click.
                                    effectViewHolder.progressBar.setVisibility(View.GONE);
                                    EffectThemeAdapter.this.restoreSelection(prevOn, prevPos);
                                }
                            });
                            return;
                        }
                        // The effect is already unpacked, so this repeats applyEffect's recording
                        // steps without extraction, deleting or touching the ring.
                        final String str = EffectThemeAdapter.this.effectDir.getAbsolutePath() + "/" + EffectThemeAdapter.this.items.get(i).getName();
                        EffectThemeAdapter.this.prefsEditor.putString("effect_path_tmp", str);
                        EffectThemeAdapter.this.prefsEditor.putInt("effect_pos_tmp", i);
                        EffectThemeAdapter.this.prefsEditor.commit();
                        AMDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EffectThemeAdapter.this.notifyDataSetChanged();
                            }
                        });
                        AMThemeSaveTmpModel aMThemeSaveTmpModel = BackgroundUtils.savedThemeTmp;
                        if (aMThemeSaveTmpModel != null) {
                            aMThemeSaveTmpModel.effect_on = true;
                            aMThemeSaveTmpModel.effect_path = str;
                            BackgroundUtils.savedThemeTmp.effect_pos = i;
                        }
                        AMDiyActivity.instance.refreshEffect();
                        ((AMDiyActivity) EffectThemeAdapter.this.context).showPreviewLayout();
                    }

                    @Override
                    public void onResult(boolean z) {
                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
    }

    @Override
    @androidx.annotation.NonNull
    public EffectViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int i) {
        // Inflates one row from am_effect_theme_item, using the parent only for layout params and
        // without attaching to it.
        return new EffectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.am_effect_theme_item, viewGroup, false));
    }
}
