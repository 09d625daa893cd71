package krk.anime.animekeyboard.bigmoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import config.AppConfig;
import data.BigmojiRepository;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.diy.models.AMBigmojiModel;

/** Bigmoji: the download unpacks EmojiSticker.zip and installs the bigmoji that the emoji page enlarges. */
@RunWith(RobolectricTestRunner.class)
public class AMBigmojiDownloadActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void theDownloadUnpacksAndInstallsTheBigmoji() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMBigmojiDownloadActivity screen = Robolectric.buildActivity(AMBigmojiDownloadActivity.class,
                new Intent(app, AMBigmojiDownloadActivity.class).putExtra("isFromKb", false)).setup().get();

        screen.findViewById(R.id.download_button).performClick();
        assertTrue(screen.downloadInProgress);
        TestSupport.idleUntil(() -> !screen.downloadInProgress, 10000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.installed_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.downloadLayout).getVisibility());
        assertFalse(new File(AppConfig.getBigmojiDir(), "EmojiSticker.zip").exists());
        AMBigmojiModel smile = new BigmojiRepository(app).getModel("\uD83D\uDE00");
        assertTrue(new File(AppConfig.getBigmojiDir() + smile.getImg_url()).isFile());
        assertTrue(new File(AppConfig.getBigmojiDir() + smile.getEnlargeAudioURL()).isFile());
    }
}
