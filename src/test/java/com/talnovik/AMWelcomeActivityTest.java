/*
 * Clicks the welcome activity's two buttons and checks which activity each click starts. Whether
 * READ_MEDIA_IMAGES is granted decides where "get started" leads; next reads the class of the
 * queued start.
 */
package com.talnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;

/** The welcome screen: "get started" and the privacy link. */
@RunWith(RobolectricTestRunner.class)
public class AMWelcomeActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls read successive
     * starts. If nothing was started it returns null and getComponent throws.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void getStartedWithoutStorageAccessOpensThePermissionScreen() {
        AMWelcomeActivity welcome = Robolectric.buildActivity(AMWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btGetStarted).performClick();
        assertEquals(MeldeVanActivity.class.getName(), next(welcome));
        // On the path to the permission screen, the welcome screen finishes itself.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withStorageAccessGetStartedOpensTheIntroAndThePrivacyLinkThePolicy() {
        // The grant is made before the activity is built, so both clicks see the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AMWelcomeActivity welcome = Robolectric.buildActivity(AMWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.privacyPolicy).performClick();
        assertEquals(AMPrivacyPolicyActivity.class.getName(), next(welcome));
        // Opening the policy leaves the welcome screen running, so "get started" can still be
        // clicked on it afterwards.
        assertFalse(welcome.isFinishing());
        welcome.findViewById(R.id.btGetStarted).performClick();
        assertEquals(AMAppIntroActivity.class.getName(), next(welcome));
    }
}
