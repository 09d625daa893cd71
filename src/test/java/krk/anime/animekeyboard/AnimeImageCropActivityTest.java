/*
 * Drives the crop screen from a photo written to the choose screen's static temp file. It checks
 * the saved picture, the orientation flag, and the scheduled reminder, then how the reminder
 * survives a reboot and how the picture reaches the keyboard. cropAndSave does the shared work for
 * either orientation and returns the file expected for it; tests call it once or twice and then
 * inspect alarms or a KeyboardSession.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The crop screen saves the keyboard's portrait or landscape picture and asks for the photo reminder. */
@RunWith(RobolectricTestRunner.class)
public class AnimeImageCropActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** Crops the photo the choose screen left in its temp_photo.jpeg and returns the picture saved for that orientation. */
    private static File cropAndSave(boolean landscape, String prefKey) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // tempPhotoFile is a static on the choose activity, so setting it here points the crop
        // screen at the file it reads.
        AnimeChooseKeypadImageActivity.tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg");
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888); // a camera photo
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(AnimeChooseKeypadImageActivity.tempPhotoFile)) {
            // Compressed as JPEG at quality 90. The same 1600 by 1200 source is used for both
            // orientations.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // flg false means portrait and true means landscape, the same extra the choose screen
        // sets.
        Intent intent = new Intent(app, AnimeImageCropActivity.class).putExtra("flg", landscape);
        AnimeImageCropActivity crop = Robolectric.buildActivity(AnimeImageCropActivity.class, intent).setup().get();
        TestSupport.assertSeen(crop.findViewById(R.id.imageView1));
        TestSupport.assertSeen(crop.getWindow().getDecorView(), crop.getString(R.string.save));
        crop.findViewById(R.id.save_btn).performClick();
        // Saving ends in finish, which can come later, so the test waits up to ten seconds before
        // reading the result code.
        TestSupport.idleUntil(crop::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(app.getSharedPreferences(AppConstants.PREFS_NAME, 0).getBoolean(prefKey, false));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // Each orientation has its own file in filesDir: keyboard_image.png for portrait and
        // keyboard_image_land.png for landscape.
        return new File(app.getFilesDir(), landscape ? "keyboard_image_land.png" : "keyboard_image.png");
    }


    @Test
    public void afterARebootTheReminderIsDueAWeekAfterThePhoto() throws Exception {
        cropAndSave(false, "isPhotoSet");
        // After process.restart the boot broadcast is sent only to this package through
        // setPackage, and the looper is idled so the receiver runs.
        process.restart();
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The activity the receiver started is built from its intent; the alarm is read after that
        // setup.
        Robolectric.buildActivity(AnimeStartBootKeypadActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        long due = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime;
        // The reminder must fall more than six days from now. With the photo saved moments
        // earlier, a week after the photo clears that bound.
        assertTrue(due > System.currentTimeMillis() + 6 * AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void eachOrientationHasItsOwnPicture() throws Exception {
        // Both saves in one process each leave a non-empty file of their own.
        assertTrue(cropAndSave(false, "isPhotoSet").length() > 0);
        assertTrue(cropAndSave(true, "isLandScapePhotoSet").length() > 0);
    }

    @Test
    public void aLandscapePhotoAloneIsTheLandscapeKeyboardsBackground() throws Exception {
        File land = cropAndSave(true, "isLandScapePhotoSet");
        // The landscape qualifier is set after saving and before the keyboard is built, so the
        // keyboard is created in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        KeyboardSession keyboard = new KeyboardSession(AnimeSimpleIME.class);
        Drawable background = ReflectionHelpers.getField(keyboard.inputView.keyboardView, "keyboardBackground");
        // Matching the background's intrinsic width to the saved landscape file ties the
        // background to that picture, though no portrait picture exists.
        assertEquals(BitmapFactory.decodeFile(land.getPath()).getWidth(), background.getIntrinsicWidth());
    }
}
