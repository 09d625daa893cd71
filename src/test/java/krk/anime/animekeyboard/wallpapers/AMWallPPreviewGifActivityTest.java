/*
 * Drives the live wallpaper preview. preview() opens the hub, picks the first live category's
 * first wall and optionally downloads it, builds the preview from the intent the thumbnail tap
 * started, then fires the surface callbacks so the static WallpaperVideoPlayer.player gets its
 * source and starts. @Config installs SpeedPlayer for every MediaPlayer in these tests, so
 * playerSpeed() can read back the PlaybackParams the speed buttons set. The tests check the
 * player's data source, the limits on speed, and what Apply hands the system live-wallpaper
 * picker: the service component, the copied file and the stored speed.
 */
package krk.anime.animekeyboard.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.wallpaper.GalleryAdapter;
import app.wallpaper.LiveWallFiles;
import app.wallpaper.WallpaperVideoPlayer;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMWallPCategory;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.wallpapers.service.AMWallPGIFWallpaperService;

/**
 * The live wallpaper preview. Robolectric decodes no video: the tests check what reaches the player (its data
 * source, start, speed) and the system's live-wallpaper picker (the intent and the file the service plays).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMWallPPreviewGifActivityTest.SpeedPlayer.class)
public class AMWallPPreviewGifActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** A device's player keeps its playback speed (Robolectric's speed calls are native no-ops). */
    @Implements(MediaPlayer.class)
    public static class SpeedPlayer extends ShadowMediaPlayer {
        /**
         * Starts at speed 1, so a read before any set returns normal speed rather than null; each
         * set replaces the object, so the last speed given is what is read back.
         */
        PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    private static float playerSpeed() {
        // Reads the speed from the shadow of the shared static player, not from the activity's
        // speed field, so it shows only what was actually passed to setPlaybackParams.
        return ((SpeedPlayer) Shadow.extract(WallpaperVideoPlayer.player)).params.getSpeed();
    }

    /** Opens the live category's gallery, optionally downloads a wall, taps its picture; the surface comes up. */
    private static AMWallPPreviewGifActivity preview(boolean download) throws InterruptedException {
        // open() waits for both category lists; gallery() opens live category 0 in its dialog and
        // returns the grid cell for wall 0.
        AMWallpaperActivity screen = AMWallpaperActivityTest.open();
        GalleryAdapter.GalleryViewHolder cell = AMWallpaperActivityTest.gallery(screen.liveRecycler, 0, R.id.category_wallpaper_list, 0);
        // Downloading first waits until the category marks wall 0 as no longer online, so the tap
        // below opens a local file rather than a server URL.
        if (download) AMWallpaperActivityTest.download(cell, AMWallPCategory.getCategory(0));
        cell.thumbView.performClick();
        // Under Robolectric the thumbnail tap only records the started intent; the preview is
        // built from that same intent so it receives the extras the gallery put in it.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        AMWallPPreviewGifActivity preview = Robolectric.buildActivity(AMWallPPreviewGifActivity.class, opened).setup().get();
        // ShadowMediaPlayer rejects a data source it has no media info for, so the preview's
        // localPath is registered after setup and before the surface callbacks run; 1000 is the
        // duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview.localPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.findViewById(R.id.surface)).getFakeSurfaceHolder();
        // The fake holder never calls its callbacks on its own, so surfaceCreated is delivered to
        // each registered callback by hand; idling the main looper then runs whatever they posted.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    @Test
    public void aDownloadedWallPlaysAndApplyHandsItAtTheChosenSpeedToTheAppsWallpaperService() throws Exception {
        AMWallPPreviewGifActivity preview = preview(true);
        // A downloaded wall is played from the local file named by imageId.
        assertEquals(DataSource.toDataSource(preview.imageId), shadowOf(WallpaperVideoPlayer.player).getDataSource());
        for (String word : new String[]{"Back", "Slower", "Apply", "Faster"}) TestSupport.assertSeen(preview.getWindow().getDecorView(), word);
        assertTrue(WallpaperVideoPlayer.player.isPlaying());
        assertEquals(View.GONE, preview.loadingLayout.getVisibility());

        // One faster step from the starting speed of 1 gives 1.1, read back from the player rather
        // than from the screen.
        preview.fastButton.performClick();
        assertEquals(1.1f, playerSpeed(), 0.001f);
        // In this layout, download_wallpaper is the Apply button.
        preview.findViewById(R.id.download_wallpaper).performClick();
        Intent picker = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        ComponentName service = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(AMWallPGIFWallpaperService.class.getName(), service.getClassName());
        // Resolving the component with the WallpaperService interface shows the manifest declares
        // it as a wallpaper service with a matching intent filter.
        assertEquals(service, RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(service), 0).get(0).serviceInfo.getComponentName());
        // Apply copies the wall to the temporary live-wall file; equal lengths show the copy is
        // complete.
        assertEquals(new File(preview.imageId).length(), LiveWallFiles.getTempLiveWallFile(preview).length());
        // The speed chosen in the preview, 1.1, is stored under GIF_SPEED in the default
        // preferences.
        assertEquals(1.1f, AMWallpaperActivityTest.prefs().getFloat("GIF_SPEED", 0), 0.001f);
    }

    @Test
    public void aWallNotDownloadedStreamsFromTheServerAndCannotBeApplied() throws Exception {
        AMWallPPreviewGifActivity preview = preview(false);
        // Without a download, the player streams the wall straight from the Wallpaper folder under
        // BASE_URL.
        assertEquals(DataSource.toDataSource(AMWallpaperActivityTest.prefs().getString("BASE_URL", null) + "Wallpaper/waves.mp4"),
                shadowOf(WallpaperVideoPlayer.player).getDataSource());
        preview.findViewById(R.id.download_wallpaper).performClick();
        // Apply on a wall with no local file only shows a toast and starts no picker.
        assertEquals("This Wallpaper not Exist!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void theSpeedStepsByATenthAndStopsPastTenTimesOrATenth() throws Exception {
        AMWallPPreviewGifActivity preview = preview(false);
        // The asserted values fit a factor of 1.1 per faster click: 1.1^25 ≈ 10.83 is the first
        // power above 10, so the 26th click is refused and the player keeps that speed.
        for (int i = 0; i < 25; i++) preview.fastButton.performClick();
        assertEquals(10.83f, playerSpeed(), 0.01f);
        preview.fastButton.performClick();
        assertEquals("Can't get faster!", ShadowToast.getTextOfLatestToast());
        assertEquals(10.83f, playerSpeed(), 0.01f);

        // Setting the field resets the starting point for the slow run without touching the
        // player, which still reads 10.83 until the next click.
        preview.speed = 1f;
        // Slower fits a factor of 0.9: 0.9^21 ≈ 0.109 is still above a tenth and 0.9^22 ≈ 0.098
        // falls below it, so the 23rd click is refused and the player keeps 0.098.
        for (int i = 0; i < 22; i++) preview.slowButton.performClick();
        preview.slowButton.performClick();
        assertEquals("Can't get slower!", ShadowToast.getTextOfLatestToast());
        assertEquals(0.098f, playerSpeed(), 0.001f);
    }
}
