/*
 * Previews a video-backed animated wallpaper on a SurfaceView and hands it to
 * AMWallPGIFWallpaperService as a live wallpaper. onCreate resolves the wall from the SECTION and
 * POSITION extras, picks the local path and builds the playback listener. surfaceCreated then
 * starts the shared WallpaperVideoPlayer on the surface with that listener, and the listener's
 * onPrepared hides the loading layout. The speed buttons scale speed and push it to the shared
 * player. Applying copies the file to the temporary live wallpaper file, stores its id and speed
 * in default preferences and opens the system live wallpaper picker.
 */
package krk.anime.animekeyboard.wallpapers;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.background.NetworkUtils;
import wallpaper.FileUtils2;
import app.wallpaper.LiveWallFiles;
import app.wallpaper.WallpaperVideoPlayer;

import java.io.File;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMWallPCategory;
import krk.anime.animekeyboard.wallpapers.service.AMWallPGIFWallpaperService;
import android.content.pm.ActivityInfo;

public class AMWallPPreviewGifActivity extends androidx.appcompat.app.AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    public ImageButton slowButton, fastButton;
    public ImageView backButton;
    public AMWallPCategory category;
    public int position;
    public String imageId, localPath;
    public WallpaperVideoPlayer.PlaybackListener playbackListener;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public float speed = 1.0f;
    public RelativeLayout loadingLayout, progressLayout;
    /**
     * Latest surface from the holder; surfaceChanged only refreshes it and does not restart
     * playback.
     */
    public Surface surface;
    /**
     * The shared player this preview started; surfaceDestroyed releases only that one.
     */
    public MediaPlayer player;

    public AMWallPPreviewGifActivity() {
    }

    /**
     * Registers the copied file as an mp4 video row by absolute path; any failure is swallowed, so
     * applyWallpaper carries on to the picker either way.
     */
    public final void addToMediaStore(File savedFile) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", savedFile.getAbsolutePath());
            contentValues.put("mime_type", "video/mp4");
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception e) {
        }
    }

    /**
     * Each press multiplies speed by 1.1, and the toast shows the value from before this press.
     * Starting at 1.0, 25 presses reach about 10.83, so the 26th press hits the limit toast. On
     * that return the shared player is left unchanged.
     */
    public void speedUp() {
        try {
            if (this.speed >= 10.0d) {
                Toast.makeText(getApplicationContext(), "Can't get faster!", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), String.format("%.2f", Float.valueOf(this.speed)) + " x", Toast.LENGTH_SHORT).show();
            this.speed = (float) (((double) this.speed) * 1.1d);
        } catch (Exception e) {
            FileUtils2.handleError(getApplicationContext());
        }
        // Runs after the try, so an error while toasting still sends the speed to the player.
        WallpaperVideoPlayer.setSpeed(this.speed);
    }

    /**
     * An error while copying is reported and stops here, so the live wallpaper picker does not
     * open. commit() writes GIF_ID and GIF_SPEED synchronously, so they are stored before the
     * live wallpaper picker opens.
     */
    public final void applyWallpaper(String id) {
        try {
            FileUtils2.copyFile(new File(id), LiveWallFiles.getTempLiveWallFile(getApplicationContext()));
        } catch (Exception e) {
            FileUtils2.handleError(getApplicationContext());
            return;
        }
        try {
            addToMediaStore(LiveWallFiles.getTempLiveWallFile(getApplicationContext()));
            this.prefsEditor.putString("GIF_ID", id);
            this.prefsEditor.putFloat("GIF_SPEED", this.speed);
            this.prefsEditor.commit();
            // The component extra names this app's GIF wallpaper service, so the picker opens
            // directly on it rather than on a list of services.
            Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(getApplicationContext(), AMWallPGIFWallpaperService.class));
            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            startActivityForResult(intent, 38);
        } catch (Exception e2) {
            FileUtils2.handleError(getApplicationContext());
        }
    }

    /**
     * Each press multiplies speed by 0.9, and the toast again shows the previous value. From 1.0,
     * 22 presses give about 0.098, so the next press reports the limit. Unlike speedUp, the player
     * update sits inside the try.
     */
    public void slowDown() {
        try {
            if (((double) this.speed) <= 0.1d) {
                Toast.makeText(getApplicationContext(), "Can't get slower!", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), String.format("%.2f", Float.valueOf(this.speed)) + " x", Toast.LENGTH_SHORT).show();
            this.speed = (float) (((double) this.speed) * 0.9d);
            WallpaperVideoPlayer.setSpeed(this.speed);
        } catch (Exception e) {
            FileUtils2.handleError(getApplicationContext());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_wallpaper:
                // Checks imageId rather than localPath, so only a wall whose imageId names an
                // existing file can be applied; for others the toast is shown.
                if (new File(this.imageId).exists()) {
                    applyWallpaper(this.imageId);
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "This Wallpaper not Exist!", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.fast_btn:
                speedUp();
                return;
            case R.id.slow_btn:
                slowDown();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is left unspecified only when running on API 26 and is locked to portrait
        // otherwise.
        setRequestedOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_preview_gif);
        this.backButton = (ImageView) findViewById(R.id.back_image_view);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMWallPPreviewGifActivity.this.onBackPressed();
            }
        });
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefs = preferences;
        // The editor is kept for applyWallpaper, which writes GIF_ID and GIF_SPEED through it.
        this.prefsEditor = preferences.edit();
        NetworkUtils.initialize(getApplicationContext(), this.prefs);
        this.slowButton = (ImageButton) findViewById(R.id.slow_btn);
        this.fastButton = (ImageButton) findViewById(R.id.fast_btn);
        this.loadingLayout = (RelativeLayout) findViewById(R.id.wallpaper_loading_layout);
        this.progressLayout = (RelativeLayout) findViewById(R.id.download_progress_layout);
        // The loading layout stays up until onPrepared hides it.
        this.loadingLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.download_wallpaper).setOnClickListener(this);
        this.slowButton.setOnClickListener(this);
        this.fastButton.setOnClickListener(this);
        Intent intent = getIntent();
        // A missing SECTION extra falls back to 0; an unknown category finishes before the surface
        // callback is added, so no playback ever starts.
        this.category = AMWallPCategory.getCategory(intent.getIntExtra("SECTION", 0));
        if (this.category == null) {
            finish();
            return;
        }
        ((SurfaceView) findViewById(R.id.surface)).getHolder().addCallback(this);
        this.position = intent.getIntExtra("POSITION", 0);
        this.imageId = this.category.getWall(this.position).getImageId();
        // An offline wall uses imageId directly as its path when that file exists. If it does not
        // exist, the path falls back to getGifPath and the progress layout is hidden.
        if (!this.category.getWall(this.position).isOnline()) {
            this.localPath = this.imageId;
            this.progressLayout.setVisibility(View.VISIBLE);
            if (!new File(this.localPath).exists()) {
                this.localPath = FileUtils2.getGifPath(this.imageId, this.prefs);
                this.progressLayout.setVisibility(View.GONE);
            }
        } else {
            this.localPath = FileUtils2.getGifPath(this.imageId, this.prefs);
            this.progressLayout.setVisibility(View.GONE);
        }
        // Must exist before the surface is created, because surfaceCreated passes it to the
        // player.
        this.playbackListener = new WallpaperVideoPlayer.PlaybackListener() {
            @Override
            public void onBufferingUpdate(int percent) {
            }

            @Override
            public void onPrepared() {
                AMWallPPreviewGifActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surface = holder.getSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surface = holder.getSurface();
        // Playback starts only here, once a surface exists, and uses the localPath chosen in
        // onCreate.
        WallpaperVideoPlayer.startWithListener(getApplicationContext(), this.localPath, this.surface, this.playbackListener);
        // Keeps the instance this preview started so that surfaceDestroyed can release just that
        // player.
        this.player = WallpaperVideoPlayer.getPlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview player stops with its surface. A player the wallpaper service has started
        // since is left playing.
        this.surface = null;
        WallpaperVideoPlayer.releasePlayer(this.player);
        this.player = null;
    }
}
