/*
 * Drives the boot path in one test. It commits the preferences the boot screen reads, then sends a
 * boot broadcast aimed at this package, captures the activity the receiver starts and builds that
 * activity from the same intent. The results land in three places, and the test inspects each: the
 * alarm manager's next scheduled alarm, AppConstants.userWords and AppConstants.english. The
 * English list is the only one polled, because the dictionary file's words are not expected to be
 * in it by the time setup returns.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** After a reboot: the receiver starts the boot screen, which sets the photo reminder and loads the words. */
@RunWith(RobolectricTestRunner.class)
public class AnimeMyKeypadReceiverTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void bootSetsTheReminderAndLoadsTheUserWordsAndTheDictionary() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // a photo was set (the reminder's start time) and German is the keyboard's language, its dictionary installed
        app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putBoolean("isPhotoSet", true)
                .putLong("CurrentMiliSeconds", System.currentTimeMillis()).putString("languages", "English.0,German.14")
                .putInt("selectedLanguageIndex", 1).commit();
        // The word hallo appears nowhere else in the setup, so finding it in AppConstants.english
        // at the end shows this file was read for the selected language.
        FileUtils.writeStringToFile(new File(app.getFilesDir(), "dictionaries/German.txt"), "hallo\n", StandardCharsets.UTF_8);
        Device.contacts("Grace Hopper");

        // setPackage makes the broadcast explicit to this app; its delivery is queued on the main
        // looper, which the next line drains.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent boot = shadowOf(app).getNextStartedActivity();
        assertEquals(AnimeStartBootKeypadActivity.class.getName(), boot.getComponent().getClassName());

        // Building from the captured intent hands the screen whatever the receiver put in it, and
        // setup runs it through resume before any check.
        AnimeStartBootKeypadActivity screen = Robolectric.buildActivity(AnimeStartBootKeypadActivity.class, boot).setup().get();
        assertTrue(screen.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AnimeShowPhotoNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // triggerAtTime is compared with the clock read after scheduling, so an alarm set at or
        // before now fails here.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        // userWords is checked without waiting, so the contact names must already be in place when
        // setup returns, unlike the dictionary below.
        assertTrue(AppConstants.userWords.contains("Hopper"));
        TestSupport.idleUntil(() -> AppConstants.english.contains("hallo"), 5000);
        // Contact names also reach the english list, the same list the German file fed.
        assertTrue(AppConstants.english.contains("Grace"));
    }
}
