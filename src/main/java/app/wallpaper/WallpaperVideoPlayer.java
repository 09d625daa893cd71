/*
 * Keeps one static, muted, looping MediaPlayer that draws video onto a given Surface. Each play
 * call releases any earlier player before creating the next, then calls prepareAsync; playback
 * starts in an OnPreparedListener, so nothing plays when the call returns.
 * releasePlayer(MediaPlayer) acts only while the given player is still the shared one.
 */
package app.wallpaper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

public class WallpaperVideoPlayer {

	public static final String TAG = "WallPMediaPlayerWall";
	/**
	 * Null before any play call and after releasePlayer; both prepared listeners start whatever
	 * player this field holds.
	 */
	public static MediaPlayer player;

	public static MediaPlayer getPlayer() {
		return player;
	}

	public static void playUri(Context context, Uri uri, Surface surface, float speed) {
		if (player != null)
			releasePlayer();
		player = new MediaPlayer();
		// Zero volume on both channels mutes the video.
		player.setVolume(0F, 0F);
		player.setOnPreparedListener(new UriPreparedListener());

		try {
			player.setDataSource(context, uri);
			player.setSurface(surface);
			player.setLooping(true);
			// A speed of 2.0 plays twice as fast. An exception in this block is logged and skips
			// prepareAsync, leaving the player created but unprepared.
			player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
			player.prepareAsync();
		} catch (Exception e) {

			Log.e(TAG, "Error while setting data source in media player: " + uri.getPath());
		}
	}

	public static void playPath(Context context, String path, Surface surface) {
		if (player != null)
			releasePlayer();
		player = new MediaPlayer();
		player.setVolume(0F, 0F);
		player.setOnPreparedListener(new PathPreparedListener());

		try {
			// A failed data source is logged, and preparation is skipped.
			player.setDataSource(path);
		} catch (Exception e) {
			Log.e(TAG, "Error while setting data source in media player: " + path);
			return;
		}
		player.setSurface(surface);
		player.setLooping(true);
		player.prepareAsync();
	}

	/**
	 * Plays a file like playPath and reports buffering and preparation to the listener.
	 */
	public static void startWithListener(Context context, String path, Surface surface, final PlaybackListener listener) {
		// playPath's prepared listener is replaced here, so this lambda starts the player and then
		// notifies the listener.
		playPath(context, path, surface);
		player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(percent));
		player.setOnPreparedListener(mp -> {
			mp.start();
			listener.onPrepared();
		});
	}

	public static void setSpeed(float speed) {
		// Does nothing when no player exists.
		if (player != null)
			player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
	}

	public interface PlaybackListener {
		void onBufferingUpdate(int percent);

		void onPrepared();
	}

	public static void releasePlayer() {
		if (player != null) {
			// stop runs only while playing; after reset and release the field is cleared, so the
			// next play call builds a new player.
			if (player.isPlaying())
				player.stop();
			player.reset();
			player.release();
			player = null;
		}
	}

	/**
	 * Releases the shared player only while it is still the one a caller started, so a player
	 * started since by another screen or engine keeps playing.
	 */
	public static void releasePlayer(MediaPlayer started) {
		if (started != null && player == started)
			releasePlayer();
	}

	public static class UriPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Starts the shared player, not the mp argument.
			WallpaperVideoPlayer.getPlayer().start();
		}
	}

	public static class PathPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			WallpaperVideoPlayer.getPlayer().start();
		}
	}

}
