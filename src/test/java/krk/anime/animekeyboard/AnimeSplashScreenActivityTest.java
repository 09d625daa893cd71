/*
 * Tests the splash screen with the content server rule running, so the remote settings request
 * gets a real reply. asking() builds the splash, gives it window focus and polls until a
 * permission request appears, then checks the exact permission array. The tests answer that
 * request through onRequestPermissionsResult and advance the main looper three seconds so delayed
 * work runs. opened() drains the started-activity queue, so each call consumes what it returns.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The older flow's start: the remote settings from the stand-in (app_uri_id), the permissions, then the home screen; the theme receiver. */
@RunWith(RobolectricTestRunner.class)
public class AnimeSplashScreenActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * assertArrayEquals compares element by element, so the request must list the permissions in
     * exactly this order; index 3 is READ_CONTACTS, the one the denial test refuses.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO};

    /** The splash on screen once the remote settings are in and it asks for the permissions. */
    private static AnimeSplashScreenActivity asking() throws InterruptedException {
        // Focus is given after setup so that anything the splash does on gaining focus has run
        // before polling starts.
        AnimeSplashScreenActivity splash = Robolectric.buildActivity(AnimeSplashScreenActivity.class).setup().windowFocusChanged(true).get();
        TestSupport.idleUntil(() -> shadowOf(splash).getLastRequestedPermission() != null, 10000);
        assertArrayEquals(ASKED, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        return splash;
    }

    /** The app's screens the splash started (the system's permission screen aside). */
    private static List<String> opened(AnimeSplashScreenActivity splash) {
        List<String> screens = new ArrayList<>();
        // getNextStartedActivity pops from a queue and returns null when it is empty, so the loop
        // reads everything started so far, and a second call finds nothing.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            // A null component marks an implicit intent, and those are left out of the list.
            if (next.getComponent() != null) screens.add(next.getComponent().getClassName());
        }
        return screens;
    }

    @Test
    public void storesTheRemoteSettingsAsksThePermissionsAndOpensHome() throws InterruptedException {
        AnimeSplashScreenActivity splash = asking();
        SharedPreferences prefs = splash.getSharedPreferences(AppConstants.PREFS_NAME, 0);
        // the whole '@'-separated reply was read: ads off
        assertEquals("blank", prefs.getString("FuncFull", null));
        assertEquals("blank", prefs.getString("AllBanner", null));
        // isSplash is read with a default of true, so false here shows the splash wrote it.
        assertFalse(prefs.getBoolean("isSplash", true));

        // A fresh int array is all zeros and PERMISSION_GRANTED is 0, so this answers request code
        // 201 with every permission granted.
        splash.onRequestPermissionsResult(201, ASKED, new int[ASKED.length]);
        // Three seconds of looper time lets any delayed start of the home screen run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(opened(splash).contains(AnimeStartHomeActivity.class.getName()));
        assertTrue(splash.isFinishing());
        assertTrue(prefs.getBoolean("isPermissionGranted", false));
    }

    @Test
    public void registersTheThemeReceiver() {
        AnimeSplashScreenActivity splash = Robolectric.buildActivity(AnimeSplashScreenActivity.class).setup().get();
        // The broadcast goes out through the splash itself; onlineThemeSelected stored as true
        // after idling shows a registered receiver took the isOnline extra.
        splash.sendBroadcast(new Intent("KEYBOARD_THEME_CHANGED").putExtra("isOnline", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.getSharedPreferences(AppConstants.PREFS_NAME, 0).getBoolean("onlineThemeSelected", false));
    }

    @Test
    public void aDeniedPermissionClosesTheApp() throws InterruptedException {
        AnimeSplashScreenActivity splash = asking();
        int[] results = new int[ASKED.length];
        // Only READ_CONTACTS is denied, and that single denial among five grants is enough to
        // finish without opening any screen.
        results[3] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(201, ASKED, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertTrue(opened(splash).isEmpty());
        // The static flag stays false, unlike the isPermissionGranted preference that the granted
        // path sets to true.
        assertFalse(AppConstants.isPermissionGranted);
    }
}
