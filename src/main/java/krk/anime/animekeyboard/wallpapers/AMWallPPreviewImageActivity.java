/*
 * Shows a still wallpaper with Glide and offers setting it through the system chooser, sharing it
 * and saving a copy. onCreate resolves the wall through getCategory_hd from the SECTION and
 * POSITION extras. It then picks the path to display and hides the save and share buttons unless
 * the wall is offline and its file exists. Glide loads that path into the image view, hiding the
 * loading layout on success and toasting on failure. The saving flag is raised while
 * WallpaperSaveTask runs and is cleared by its callback; onBackPressed refuses to leave while it
 * is set.
 */
package krk.anime.animekeyboard.wallpapers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.background.NetworkUtils;
import wallpaper.FileUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import androidx.annotation.NonNull;

import java.io.File;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMWallPCategory;

import tasks.WallpaperSaveTask;

import com.bumptech.glide.request.target.Target;
import android.content.pm.ActivityInfo;

public class AMWallPPreviewImageActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    public ImageButton downloadButton, shareButton;
    public ImageView backButton, imageView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AMWallPCategory category;
    public int position;
    public String imageId, localPath;
    public RelativeLayout loadingLayout, progressLayout;
    /**
     * True between starting a WallpaperSaveTask and its onSaveComplete callback, or until the
     * start throws; onBackPressed reads it.
     */
    public boolean saving = false;

    public AMWallPPreviewImageActivity() {
    }

    /**
     * Saves to the directory stored under the saveWallpapers preference, using the last path
     * segment of imageId as the name. For example, "dir/a.jpg" becomes "a.jpg". An imageId without
     * "/" gives lastIndexOf −1, so the whole string is used.
     */
    public void saveWallpaper() {
        try {
            // Any imageId containing "http" is refused before a file name is derived.
            if (this.imageId.contains("http")) {
                Toast.makeText(getApplicationContext(), "This Wallpaper not allowed to download!", Toast.LENGTH_SHORT).show();
                return;
            }
            String saveFile = this.imageId.substring(this.imageId.lastIndexOf("/") + 1);
            String fileDir = this.prefs.getString("saveWallpapers", null);
            File savedFile = new File(fileDir + "/" + saveFile);
            // An existing target is reported instead of overwritten, and saving stays false.
            if (savedFile.exists()) {
                Toast.makeText(getApplicationContext(), "This Wallpaper already Saved!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Set before execute so that back presses are blocked for the whole save; only the
            // callback or the catch below clears it.
            this.saving = true;
            new WallpaperSaveTask(getApplicationContext(), new WallpaperSaveTask.SaveListener() {
                @Override
                public void onSaveComplete(boolean success) {
                    AMWallPPreviewImageActivity.this.saving = false;
                    Toast.makeText(AMWallPPreviewImageActivity.this.getApplicationContext(), success ? "Wallpaper Saved Successfully!" : "Sorry Wallpaper not Saved!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgressUpdate(Integer progress) {
                }
            }, this.prefs).execute(this.imageId);
        } catch (Exception e) {
            // Clears the flag so that a failed start does not leave back navigation blocked for
            // good.
            this.saving = false;
            FileUtils2.handleError(getApplicationContext());
        }
    }

    @SuppressLint("WrongConstant")
    public final void openWallpaper(Uri contentPathUri) {
        try {
            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(contentPathUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.set_as)), 38);
        } catch (Exception e) {
            FileUtils2.handleError(getApplicationContext());
        }
    }

    /**
     * Refuses any imageId containing "http" and otherwise sends the local file as a content URI
     * stream, with the share message text, to a share chooser.
     */
    public void shareWallpaper() {
        try {
            if (this.imageId.contains("http")) {
                Toast.makeText(getApplicationContext(), "This Wallpaper not allowed to share!", Toast.LENGTH_SHORT).show();
                return;
            }
            String shareMsg = getResources().getString(R.string.CONST_SHARE_MESSAGE) + "\n \n  https://play.google.com/store/apps/details?id=" + getPackageName();
            Uri imageUri = FileUtils2.getUriForFile(getApplicationContext(), getPackageName(), new File(this.imageId));
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", shareMsg);
            intent.putExtra("android.intent.extra.STREAM", imageUri);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The read-URI flag on the inner intent lets the chosen app open the stream.
            startActivity(Intent.createChooser(intent, "Share images..."));
        } catch (Exception e) {
            FileUtils2.handleError(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // While a save is running, the back press is swallowed with a toast; the back image view
        // routes through here too.
        if (!this.saving) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), "Please Wait Wallpaper Saving...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_wallpaper:
                // Like the share path, this uses imageId as a file path, so only an existing local
                // file can be opened as a wallpaper.
                if (new File(this.imageId).exists()) {
                    openWallpaper(FileUtils2.getUriForFile(getApplicationContext(), getPackageName(), new File(this.imageId)));
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "This Wallpaper not Exist!", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.share_image:
                shareWallpaper();
                return;
            case R.id.wallpaper_download_btn:
                saveWallpaper();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_preview_image);
        // Reset on each creation so that a new instance never starts with back navigation blocked.
        this.saving = false;
        this.backButton = (ImageView) findViewById(R.id.back_image_view);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMWallPPreviewImageActivity.this.onBackPressed();
            }
        });
        // Default preferences supply the save directory and, through FileUtils2.getImagePath, the
        // cached path for online walls.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefs = preferences;
        this.prefsEditor = preferences.edit();
        NetworkUtils.initialize(getApplicationContext(), this.prefs);
        this.downloadButton = (ImageButton) findViewById(R.id.wallpaper_download_btn);
        this.shareButton = (ImageButton) findViewById(R.id.share_image);
        this.loadingLayout = (RelativeLayout) findViewById(R.id.wallpaper_loading_layout);
        this.progressLayout = (RelativeLayout) findViewById(R.id.download_progress_layout);
        this.loadingLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.download_wallpaper).setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Uses the HD category lookup; an unknown section finishes the activity before any view is
        // loaded.
        this.category = AMWallPCategory.getCategory_hd(intent.getIntExtra("SECTION", 0));
        if (this.category == null) {
            finish();
            return;
        }
        this.position = intent.getIntExtra("POSITION", 0);
        this.imageId = this.category.getWall(this.position).getImageId();
        this.imageView = (ImageView) findViewById(R.id.wallpaper_image_view);
        // An offline wall whose file exists is shown directly, with save and share enabled.
        // Otherwise the path comes from getImagePath and those controls are hidden, because saving
        // and sharing both need a real local file.
        if (!this.category.getWall(this.position).isOnline()) {
            this.localPath = this.imageId;
            this.progressLayout.setVisibility(View.VISIBLE);
            this.downloadButton.setVisibility(View.VISIBLE);
            this.shareButton.setVisibility(View.VISIBLE);
            if (!new File(this.localPath).exists()) {
                this.localPath = FileUtils2.getImagePath(this.imageId, this.prefs);
                this.progressLayout.setVisibility(View.GONE);
                this.downloadButton.setVisibility(View.GONE);
                this.shareButton.setVisibility(View.GONE);
            }
        } else {
            this.localPath = FileUtils2.getImagePath(this.imageId, this.prefs);
            this.progressLayout.setVisibility(View.GONE);
            this.downloadButton.setVisibility(View.GONE);
            this.shareButton.setVisibility(View.GONE);
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(this.localPath);
        // Caching both source and transformed data lets a later open reuse the image without
        // fetching it again.
        requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@NonNull GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(AMWallPPreviewImageActivity.this.getApplicationContext(), "Sorry Wallpaper not Load!", Toast.LENGTH_SHORT).show();
                        // Returning false lets Glide go on to apply its own error handling to the
                        // target after the toast.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AMWallPPreviewImageActivity.this.loadingLayout.setVisibility(View.GONE);
                        // Returning false lets Glide set the drawable on the image view itself;
                        // this callback only hides the loading layout.
                        return false;
                    }
                }).into(this.imageView);
    }
}
