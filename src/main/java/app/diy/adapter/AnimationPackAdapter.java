/*
 * Shows the animation packs in a RecyclerView, where each row is a preview image with a check mark
 * and a circular progress bar, and row 0 stands for "no animation". A tap goes to
 * PackClickListener, and from there through StoragePermissionCallback to a download whose
 * completion listener calls extractPack. The selected pack lives in the "animation_path_tmp"
 * preference as a folder path such as ".../snow". On each bind, that path's last segment plus
 * ".zip" is compared with the end of the item's file path to decide which row gets the check mark.
 */
package app.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;

import config.AppConfig;
import archive.ZipUtils;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;

/**
 * Row 0 is always drawn as the "none" entry, whatever item it holds; every other row loads the
 * preview of its item.
 */
public class AnimationPackAdapter extends RecyclerView.Adapter<AnimationPackAdapter.PackViewHolder> {

   //vars
   public Context context;
   /**
    * Non-zero items need a file path with a '/' and a later '.', because the file name between
    * them is cut out here and in StoragePermissionCallback.
    */
   public ArrayList<AMSoundThemeModel> items;
   public SharedPreferences prefs;
   /**
    * Shared editor that PackClickListener, StoragePermissionCallback and
    * PackDownloadCompleteListener also use to write the selected pack.
    */
   public SharedPreferences.Editor editor;
   /**
    * Animation folder that holds both the downloaded archive and the unpacked pack folder;
    * StoragePermissionCallback creates it when it is missing.
    */
   public File packDir;
   //vars

   //constructor
   public AnimationPackAdapter(Context context, ArrayList<AMSoundThemeModel> items){
        this.context = context;
        this.items = items;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        String baseDir = AppConfig.getAnimationFolder();
        packDir = new File(baseDir+"/");
   }
   //constructor

   @Override
    public int getItemCount() {
        return items.size();
    }

    public class PackViewHolder extends RecyclerView.ViewHolder {
        public ImageView preview;
        public ImageView checkMark;
        /**
         * Made visible when a download starts, filled by PackDownloadProgressListener, and hidden
         * after extraction, on failure, or for row 0.
         */
        public final CircleProgressBar progressBar;


       public PackViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.preview);
           checkMark = itemView.findViewById(R.id.checkMark);
           progressBar = itemView.findViewById(R.id.progress_bar);
       }
    }

    // unzips the downloaded pack into the pack folder, then deletes the archive
    public void extractPack(PackViewHolder holder, int position) {

        // The archive has the name the download saved it under, taken from the item's path
        // ("x/y/snow.zip" gives "/snow.zip" in packDir).
        String path = items.get(position).getFilePath();
        String zipPath = packDir.getAbsolutePath() + path.substring(path.lastIndexOf('/'), path.lastIndexOf('.')) + ".zip";
        try {
            new ZipUtils();
            // Extraction errors are logged, the archive and the partly unpacked folder are removed
            // and the list is not refreshed.
            ZipUtils.extract(zipPath, packDir.getAbsolutePath(), "");
        } catch (Exception e) {
            Log.e("AnimationPackAdapter", "Pack extraction failed: " + zipPath, e);
            new File(zipPath).delete();
            // Dropping the 4 characters of ".zip" gives the folder the archive unpacks into, so
            // ".../snow.zip" becomes ".../snow". That is the folder StoragePermissionCallback
            // checks for, so removing it makes the next tap download again instead of applying a
            // partial pack.
            FbbFileSystem.deleteRecursively(new File(zipPath.substring(0, zipPath.length() - 4)), true);
            holder.progressBar.setVisibility(View.GONE);
            return;
        }
        // The archive is deleted once it is unpacked.
        new File(zipPath).delete();
        holder.progressBar.setVisibility(View.GONE);
        // The rebind goes through the activity's runOnUiThread, so it runs on the UI thread
        // whichever thread calls extractPack.
        AMDiyActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

   @Override
   public void onBindViewHolder(@NonNull PackViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Both default to "", and a failed parse leaves them at "". An empty preference makes
        // substring(-1) throw, so tmpPackFile stays "" and matches only rows whose path is null or
        // has no '/'. That is how the "none" row gets the check mark.
        String tmpPackFile = "";
        String originalFile = "";
       try {
           originalFile = items.get(position).getFilePath().substring(items.get(position).getFilePath().lastIndexOf('/'));
       } catch (Exception e) {

       }
       try {
           // A stored ".../animations/snow" gives "/snow", and then "/snow.zip" once the extension
           // is added.
           tmpPackFile = prefs.getString("animation_path_tmp", "").substring(prefs.getString("animation_path_tmp", "").lastIndexOf('/'));
           tmpPackFile += ".zip";
       } catch (Exception e) {

       }
       // Matches the item's own "/snow.zip", taken from its last '/' to the end.
       if (originalFile.equals(tmpPackFile)) {
           holder.checkMark.setVisibility(View.VISIBLE);
       } else {
           holder.checkMark.setVisibility(View.GONE);
       }

        if (position == 0) {
            Glide.with(context).load(R.drawable.ic_none).error(R.drawable.ic_default).into(holder.preview);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(items.get(position).getPreview()).error(R.drawable.ic_default).into(holder.preview);
        }

       // Each bind attaches a new listener that captures this position and this holder.
       holder.preview.setOnClickListener(new PackClickListener(this, position, holder));
   }

    @NonNull
    @Override
    public PackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.animation_pack_row, parent, false));
    }

}
