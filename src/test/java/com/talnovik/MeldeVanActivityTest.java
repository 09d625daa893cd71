/*
 * Checks that the permission screen starts the intro only when the system grants what "allow"
 * requests. allowAnswered replays the round trip: it clicks, lets the Permissions library queue
 * its PermissionsActivity, builds that activity from the queued intent, and feeds it a result.
 * intros then drains the remaining starts and counts the ones aimed at the intro.
 */
package com.talnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.nabinbhandari.android.permissions.Permissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;

/** The permission screen: the system's answer to "allow" decides whether the intro opens. */
@RunWith(RobolectricTestRunner.class)
public class MeldeVanActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** Clicks "allow" and answers the system's permission request with the given result. */
    private static MeldeVanActivity allowAnswered(int result) {
        MeldeVanActivity screen = Robolectric.buildActivity(MeldeVanActivity.class).setup().get();
        screen.findViewById(R.id.btAllow).performClick();
        // Idling the main looper runs posted work, so the PermissionsActivity intent is queued
        // before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Building the helper activity from the exact intent the screen started gives it the same
        // permission list the screen asked for.
        Activity asking = Robolectric.buildActivity(Permissions.PermissionsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // Granting in the shadow application keeps later permission checks in line with the
        // reported result. On denial nothing is granted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // There is one result per requested permission, all the same. For example, two permissions
        // answered PERMISSION_DENIED give {-1, -1}.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Idles again so the callback's follow-up, starting the intro and finishing, has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** How many times the intro was started. */
    private static int intros(Activity screen) {
        int intros = 0;
        // Loops until getNextStartedActivity returns null, consuming every queued start. The
        // PermissionsActivity intent was already taken in allowAnswered, and intents with no
        // component are skipped instead of dereferenced.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(AMAppIntroActivity.class.getName())) intros++;
        }
        return intros;
    }

    @Test
    public void allowingThePermissionsOpensTheIntro() {
        MeldeVanActivity screen = allowAnswered(PackageManager.PERMISSION_GRANTED);
        // Exactly one intro start is expected, so a duplicate start would fail this check.
        assertEquals(1, intros(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusingThePermissionsStaysOnTheScreen() {
        MeldeVanActivity screen = allowAnswered(PackageManager.PERMISSION_DENIED);
        assertEquals(0, intros(screen));
        assertFalse(screen.isFinishing());
    }
}
