package krk.anime.animekeyboard;

import androidx.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import server.ContentServer;

/**
 * Runs the content server stand-in (stubs/server) once for the whole test run, serving its content and the tests'
 * own (src/test/resources/server), and, before each test, points preference BASE_URL at it, as the start
 * (SplashActivity) does.
 */
public class ContentServerRule extends ExternalResource {
    private static boolean started;

    /** Starts the stand-in unless it runs already. */
    public static void startServer() throws IOException {
        if (!started) {
            try {
                ContentServer.start(ContentServer.PORT, new File("stubs/server/content"), new File("src/test/resources/server"));
            } catch (BindException alreadyRunning) {
                // the stand-in already runs on this machine
            }
            started = true;
        }
    }

    @Override
    protected void before() throws IOException {
        startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BASE_URL", RuntimeEnvironment.getApplication().getString(R.string.base_url)).apply();
    }
}
