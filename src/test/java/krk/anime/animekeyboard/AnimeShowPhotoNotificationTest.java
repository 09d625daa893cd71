/*
 * Starts the reminder service directly and watches the shadow NotificationManager through two
 * device states. While the keyboard is enabled but not the default, nothing may be posted. Once it
 * becomes the default, the test waits for both a notification and the fiveMinNoti preference, then
 * reads the PendingIntent behind the posted notification.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo reminder service waits for the keyboard to be set, then posts a notification that opens the photo keyboard. */
@RunWith(RobolectricTestRunner.class)
public class AnimeShowPhotoNotificationTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void postsOnceTheKeyboardIsSet() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Device.keyboard(AnimeSimpleIME.class, true, false);
        Robolectric.buildService(AnimeShowPhotoNotification.class).create();
        Thread.sleep(2500); // one poll (every 2 s) with the keyboard not the default
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        Device.keyboard(AnimeSimpleIME.class, true, true);
        SharedPreferences prefs = app.getSharedPreferences(AppConstants.PREFS_NAME, 0);
        // Both conditions are waited on together because the notification and the preference need
        // not appear in the same step, and checking one alone could race the other.
        TestSupport.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty() && prefs.getBoolean("fiveMinNoti", false), 5000);
        Notification posted = shadowOf(notifications).getNotification(AppConstants.photoNotificationId);
        // getSavedIntent reads the intent the PendingIntent was built from, so the target class
        // and the NotificationFlg extra are checked without firing it.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AnimeChooseKeypadImageActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("NotificationFlg", false));
    }
}
