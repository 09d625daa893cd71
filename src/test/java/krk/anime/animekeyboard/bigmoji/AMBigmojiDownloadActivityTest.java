/*
 * Tests the bigmoji download screen with the content server rule running. open() grants storage
 * and starts the screen with isFromKb false. One test follows a download through
 * downloadInProgress until it ends and checks the unpacked files through BigmojiRepository; the
 * other opens offline, goes back online, and points the download at a missing path so that it
 * fails and the screen returns to its button.
 */
package krk.anime.animekeyboard.bigmoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import config.AppConfig;
import data.BigmojiRepository;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.diy.models.AMBigmojiModel;

/** Bigmoji: the download unpacks EmojiSticker.zip and installs the bigmoji that the emoji page enlarges; offline and failed downloads. */
@RunWith(RobolectricTestRunner.class)
public class AMBigmojiDownloadActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * The Application is read once per test instance and shared by the test methods and open().
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDownloadUnpacksAndInstallsTheBigmoji() throws Exception {
        AMBigmojiDownloadActivity screen = open();

        for (String word : new String[]{"Back", "Download"}) TestSupport.assertSeen(screen.getWindow().getDecorView(), word);
        screen.findViewById(R.id.download_button).performClick();
        // The click itself sets downloadInProgress, so it can be asserted at once; the wait below
        // ends when it turns false, which the failing download in the other test also relies on.
        assertTrue(screen.downloadInProgress);
        TestSupport.idleUntil(() -> !screen.downloadInProgress, 30000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.installed_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.downloadLayout).getVisibility());
        // The zip is removed after unpacking, leaving only the extracted files in the bigmoji
        // folder.
        assertFalse(new File(AppConfig.getBigmojiDir(), "EmojiSticker.zip").exists());
        // A new repository reads what the install stored; the image and audio paths it gives are
        // joined to the bigmoji folder by plain string concatenation.
        AMBigmojiModel smile = new BigmojiRepository(app).getModel("\uD83D\uDE00");
        assertTrue(new File(AppConfig.getBigmojiDir() + smile.getImg_url()).isFile());
        assertTrue(new File(AppConfig.getBigmojiDir() + smile.getEnlargeAudioURL()).isFile());
        // A second opening of the screen reads the installed state afresh and shows the installed
        // text instead of the download part.
        assertEquals(View.VISIBLE, open().findViewById(R.id.installed_text).getVisibility());
    }

    @Test
    public void offlineItAsksForARetryAndAFailedDownloadBringsTheButtonBack() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be put back after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Not null but a Wi-Fi NetworkInfo in the DISCONNECTED state, so the screen finds a
        // network that reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AMBigmojiDownloadActivity screen = open();
        assertEquals(View.VISIBLE, screen.offlineLayout.getVisibility());
        assertEquals(View.GONE, screen.onlineLayout.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The click makes the screen check the network again; now online, it swaps to
        // onlineLayout.
        screen.toggleLayout.performClick();
        assertEquals(View.VISIBLE, screen.onlineLayout.getVisibility());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Appending missing/ to the stored BASE_URL makes the download fail; afterwards the button
        // shows again, the installed text stays hidden and the repository holds no bigmoji.
        prefs.edit().putString("BASE_URL", prefs.getString("BASE_URL", "") + "missing/").commit();
        screen.downloadButton.performClick();
        TestSupport.idleUntil(() -> !screen.downloadInProgress, 30000);
        assertEquals(View.VISIBLE, screen.downloadButton.getVisibility());
        assertEquals(View.GONE, screen.installedText.getVisibility());
        assertEquals(0, new BigmojiRepository(app).getBigmojiCount());
    }

    private AMBigmojiDownloadActivity open() {
        // Granted on every opening, so each screen built here finds storage already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(AMBigmojiDownloadActivity.class,
                new Intent(app, AMBigmojiDownloadActivity.class).putExtra("isFromKb", false)).setup().get();
    }
}
