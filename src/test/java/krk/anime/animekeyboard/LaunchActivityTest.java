package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start under Robolectric as its Android host (tools/launch.sh wraps it):
 * <pre>
 *   mvn -q test -Dtest=LaunchActivityTest -Dlaunch.activity=com.talnovik.SplashActivity \
 *       [-Dlaunch.out=shot.png] [-Dlaunch.extras=key=value;key2=value2] [-Dlaunch.idleMs=500]
 * </pre>
 * Runs the content server stand-in (stubs/server) unless it already runs, starts the Activity, then each Activity that the shown one starts (as Android would), up to launch.hops
 * times; prints which Activity is showing and saves a PNG of its window. In a plain `mvn test`, where
 * launch.activity is unset, it starts the launcher and asserts the welcome screen of a fresh install, not blank
 * (one colour).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void launch() throws Exception {
        String given = System.getProperty("launch.activity");
        String name = given != null ? given : "com.talnovik.SplashActivity";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        for (String kv : System.getProperty("launch.extras", "").split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }

        ContentServerRule.startServer();
        long t0 = System.nanoTime();
        long idleMs = Long.getLong("launch.idleMs", 300);
        Activity activity = null;
        for (int hop = 0; intent != null && hop <= Integer.getInteger("launch.hops", 5); hop++) {
            if (intent.getComponent() == null) {
                System.out.println("started outside the app: " + intent);
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // let frames, posted work and background loads settle for idleMs of real time
            long until = System.currentTimeMillis() + idleMs;
            TestSupport.idleUntil(() -> System.currentTimeMillis() >= until, idleMs + 5000);
            System.out.println("showing " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
            intent = shadowOf(activity).getNextStartedActivity();
        }

        Bitmap shot = TestSupport.capture(activity);
        String out = System.getProperty("launch.out", "target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        File f = TestSupport.savePng(shot, new File(out));
        System.out.printf("launched %s in %d ms; showing %s, screenshot %s (%dx%d)%n", name,
                (System.nanoTime() - t0) / 1_000_000, activity.getClass().getName(), f.getAbsolutePath(),
                shot.getWidth(), shot.getHeight());
        if (given == null) { // the plain start: a fresh install ends on the welcome screen, drawn
            assertEquals(com.talnovik.AMWelcomeActivity.class, activity.getClass());
            int[] pixels = new int[shot.getWidth() * shot.getHeight()];
            shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
            assertTrue("the screenshot is blank", java.util.Arrays.stream(pixels).distinct().count() > 1);
        }
    }
}
