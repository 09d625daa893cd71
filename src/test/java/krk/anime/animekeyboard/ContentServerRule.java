package krk.anime.animekeyboard;

import androidx.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import server.ContentServer;

/**
 * Runs the content server stand-in (stubs/server) once for the whole test run and, before each test, points
 * preference BASE_URL at it, as the start (SplashActivity) does.
 */
public class ContentServerRule extends ExternalResource {
    private static boolean started;

    @Override
    protected void before() throws IOException {
        if (!started) {
            try {
                ContentServer.start(ContentServer.PORT, new File("stubs/server/content"));
            } catch (BindException alreadyRunning) {
                // the stand-in already runs on this machine
            }
            started = true;
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BASE_URL", RuntimeEnvironment.getApplication().getString(R.string.base_url)).apply();
    }
}
