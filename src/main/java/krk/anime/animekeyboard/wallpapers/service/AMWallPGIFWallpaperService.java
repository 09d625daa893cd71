package krk.anime.animekeyboard.wallpapers.service;

import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import java.io.File;

import app.wallpaper.LiveWallFiles;
import app.wallpaper.WallpaperVideoPlayer;

/**
 * Live wallpaper that loops the chosen video muted at the stored GIF_SPEED. The picker's preview
 * plays the temp file; the engine that becomes the wallpaper first makes the temp file current.
 * Only the visible engine plays, since the player is shared; an engine releases the shared player only
 * while it is still the one that engine started.
 */
public class AMWallPGIFWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    public class VideoEngine extends Engine {
        private MediaPlayer player;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            File temp = LiveWallFiles.getTempLiveWallFile(AMWallPGIFWallpaperService.this);
            if (!isPreview() && temp.exists()) temp.renameTo(LiveWallFiles.getLiveWallFile(AMWallPGIFWallpaperService.this, false));
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (!visible) {
                releaseIfOwner();
                return;
            }
            float speed = PreferenceManager.getDefaultSharedPreferences(AMWallPGIFWallpaperService.this).getFloat("GIF_SPEED", 1f);
            File file = LiveWallFiles.getLiveWallFile(AMWallPGIFWallpaperService.this, isPreview());
            WallpaperVideoPlayer.playUri(AMWallPGIFWallpaperService.this, Uri.fromFile(file), getSurfaceHolder().getSurface(), speed);
            player = WallpaperVideoPlayer.getPlayer();
        }

        private void releaseIfOwner() {
            WallpaperVideoPlayer.releasePlayer(player);
            player = null;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            releaseIfOwner();
            super.onSurfaceDestroyed(holder);
        }
    }
}
