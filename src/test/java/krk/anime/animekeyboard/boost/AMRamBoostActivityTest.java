package krk.anime.animekeyboard.boost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;

/** RAM boost: other apps' background processes are killed and the freed memory, as measured, is shown. */
@RunWith(RobolectricTestRunner.class)
public class AMRamBoostActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** Two other apps in the launcher: a user app and a system app (which must be spared, so it is listed last). */
    static void installOtherApps() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : new String[]{"com.example.game", "com.android.systemapp"}) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            ri.activityInfo.applicationInfo.flags = pkg.contains("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, ri);
        }
    }

    /**
     * The screen as Android shows it: the window manager reports the window visible (the test JVM's window stays
     * GONE otherwise, so drawables, and Lottie with them, never start). Frames come every 200 ms to keep the drawing
     * of seconds of animation short.
     */
    static <T extends android.app.Activity> T shown(Class<T> screen) {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(200));
        T activity = Robolectric.buildActivity(screen).setup().get();
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return activity;
    }

    /** Runs the main looper (animations included) in 100 ms steps until cond holds. */
    static void runUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    static ActivityManager.MemoryInfo memory(long avail, long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = avail;
        info.totalMem = total;
        return info;
    }

    @Test
    public void killsOtherAppsThenShowsTheMeasuredMemory() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        installOtherApps();
        shadowOf(am).setMemoryInfo(memory(1L << 30, 4L << 30));
        AMRamBoostActivity ram = shown(AMRamBoostActivity.class);
        shadowOf(am).setMemoryInfo(memory(3L << 29, 4L << 30));

        runUntil(() -> ram.contentLayout.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, ram.animationView.getVisibility());
        assertEquals("1.5 GB", ram.valueView.getText().toString());
        TestSupport.assertSeen(ram.getWindow().getDecorView(), "Back");
        assertEquals("4 GB", ram.titleView.getText().toString());
        runUntil(() -> "512.00 MB".equals(ram.counterView.getText().toString()), 5000);
        runUntil(() -> "com.example.game".equals(shadowOf(am).getBackgroundPackage()), 5000);
    }
}
