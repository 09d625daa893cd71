/*
 * Checks the click-sound list screen against the test content server. The grid holds five rows:
 * row 1 applies the bundled default sound, row 2 downloads a served sound into the sounds path and
 * applies it, and row 0 clears the choice and turns sound off. Each choice is read back through
 * SettingsPrefs under the id of the enabled keyboard theme, and playback is confirmed on the
 * shadow of the adapter's SoundPool. The other tests make the list fail to load, through a broken
 * base URL or no connection, and expect the empty view.
 */
package krk.anime.animekeyboard.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;

import app.prefs.SettingsPrefs;
import app.sound.SoundThemeAdapter;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Sounds: row 1 applies and plays the bundled default, a served row downloads, applies and plays its file, row 0 mutes. */
@RunWith(RobolectricTestRunner.class)
public class AMSoundListActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    /**
     * Serves the list and the sound files that the screen downloads.
     */
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void theDefaultAndADownloadedSoundAreAppliedAndPlayedRowZeroMutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted before the screen opens, so the download is not stopped by
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AMSoundListActivity list = Robolectric.buildActivity(AMSoundListActivity.class,
                new Intent(app, AMSoundListActivity.class).putExtra("isFromKb", false)).setup().get();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the test waits up to 30 s for all five items and for
        // row 2 to be bound, because it clicks on row 2's view holder later.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 5 && grid.findViewHolderForAdapterPosition(2) != null, 30000);
        ShadowSoundPool pool = shadowOf(((SoundThemeAdapter) grid.getAdapter()).soundPool);
        // Sound choices are stored per keyboard theme, so this id is the key used by every lookup
        // below.
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();

        ((SoundThemeAdapter.SoundViewHolder) grid.findViewHolderForAdapterPosition(1)).thumbnail.performClick();
        // Row 1 stores the literal id "Default" and turns sound_on on.
        assertEquals("Default", SettingsPrefs.getClickSoundId(app, theme));
        assertTrue(prefs.getBoolean("sound_on", false));
        // The shadow SoundPool does not finish loads on its own; reporting the raw resource as
        // loaded lets the adapter's load listener run and play it.
        pool.notifyResourceLoaded(R.raw.regular, true);
        TestSupport.idleUntil(() -> pool.wasResourcePlayed(R.raw.regular), 5000);

        ((SoundThemeAdapter.SoundViewHolder) grid.findViewHolderForAdapterPosition(2)).thumbnail.performClick();
        // Waits for both the download flag to clear and the stored id to move away from "Default";
        // either check alone could pass before the new path is written.
        TestSupport.idleUntil(() -> !AMSoundListActivity.isDownloading && !"Default".equals(SettingsPrefs.getClickSoundId(app, theme)), 30000);
        String sound = SettingsPrefs.getClickSoundId(app, theme);
        // The downloaded sound is stored as a file path, here click.wav under the sounds path, and
        // the file must not be empty.
        assertEquals(new File(AppConfig.getSoundsPath(), "click.wav"), new File(sound));
        assertTrue(new File(sound).length() > 0);
        // As with the default sound, a path load has to be reported before the adapter plays it.
        pool.notifyPathLoaded(sound, true);
        TestSupport.idleUntil(() -> pool.wasPathPlayed(sound), 5000);

        ((SoundThemeAdapter.SoundViewHolder) grid.findViewHolderForAdapterPosition(0)).thumbnail.performClick();
        // Row 0 stores an empty id and turns sound_on off at once, with no wait.
        assertEquals("", SettingsPrefs.getClickSoundId(app, theme));
        assertFalse(prefs.getBoolean("sound_on", true));
    }

    @Test
    public void aListItCannotReadShowsTheEmptyView() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Reads the current base URL and appends "broken/", so the screen fetches a list whose
        // only entry cannot be read; commit() writes the change before the activity starts.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "broken/").commit(); // its one sound lacks its files
        AMSoundListActivity list = Robolectric.buildActivity(AMSoundListActivity.class).setup().get();
        TestSupport.idleUntil(() -> list.emptyLayout.getVisibility() == View.VISIBLE, 10000);
        // Both views must switch: the empty view shows and the grid is gone.
        assertEquals(View.GONE, list.recyclerView.getVisibility());
    }

    @Test
    public void offlineTheNoConnectionTextShows() throws Exception {
        // A shared helper covers the offline case and is given the view that must show the
        // no-connection text.
        TestSupport.assertOfflineTextShown(AMSoundListActivity.class, list -> list.emptyLayout);
    }
}
