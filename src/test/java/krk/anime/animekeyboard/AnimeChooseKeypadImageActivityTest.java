/*
 * Exercises the photo keyboard screen. It picks a gallery image and reaches the crop activity,
 * stores the text colour, font and key transparency from the screen's controls, handles an
 * interrupted camera permission request, and checks back navigation when opened from the
 * notification. open marks the permission granted and reloads AppConstants before building the
 * activity, so every test starts past the permission prompt.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The photo keyboard screen: a photo from the gallery goes to the crop screen; the look choices are stored. */
@RunWith(RobolectricTestRunner.class)
public class AnimeChooseKeypadImageActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * fromNotification becomes the NotificationFlg extra, which the last test shows changes what
     * back does.
     */
    private static AnimeChooseKeypadImageActivity open(boolean fromNotification) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putBoolean("isPermissionGranted", true).commit(); // granted at the start
        AppConstants.loadPreferences(app);
        Intent intent = new Intent(app, AnimeChooseKeypadImageActivity.class).putExtra("NotificationFlg", fromNotification);
        return Robolectric.buildActivity(AnimeChooseKeypadImageActivity.class, intent).setup().get();
    }

    @Test
    public void aGalleryPhotoGoesToTheCropScreen() throws IOException, InterruptedException {
        AnimeChooseKeypadImageActivity choose = open(false);
        TestSupport.assertSeen(choose.getWindow().getDecorView(), choose.getString(R.string.choose_image));
        choose.findViewById(R.id.btnChooseBg).performClick();
        // The button shows a list dialog, and its list view is clicked directly.
        AdapterView<?> items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 1, 1); // "Choose from Library"
        // The library choice starts an ACTION_PICK for a result. Taking it here removes it from
        // the queue, so the next result-expecting start read is the crop one.
        ShadowActivity.IntentForResult pick = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A real PNG from the assets is copied into the cache, so the returned file URI points at
        // decodable image data.
        File picked = new File(choose.getCacheDir(), "gallery.png");
        FileUtils.copyInputStreamToFile(choose.getAssets().open("0kitty1/kitty1 1.png"), picked);
        // Delivers the pick's result with the file URI as data, matched to the pick intent.
        shadowOf(choose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop start does not follow at once, so the test idles for up to ten seconds until a
        // result-expecting start is queued.
        TestSupport.idleUntil(() -> shadowOf(choose).peekNextStartedActivityForResult() != null, 10000);
        Intent crop = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(AnimeImageCropActivity.class.getName(), crop.getComponent().getClassName());
        assertFalse(crop.getBooleanExtra("flg", true)); // portrait
        // The picked photo was written into the static tempPhotoFile, the file the crop screen
        // reads.
        assertTrue(AnimeChooseKeypadImageActivity.tempPhotoFile.length() > 0);
    }

    @Test
    public void textColourFontAndKeyTransparencyAreStored() throws Exception {
        AnimeChooseKeypadImageActivity choose = open(false);
        TestSupport.assertSeen(((ViewGroup) choose.findViewById(R.id.BgColorList)).getChildAt(1)); // a colour to tap
        SharedPreferences prefs = choose.getSharedPreferences(AppConstants.PREFS_NAME, 0);
        AdapterView<?> colours = choose.findViewById(R.id.FontColorList);
        // Position 2 of the colour list is stored as the palette's entry 2, with isColorCodeChange
        // set true.
        colours.performItemClick(null, 2, 2);
        assertEquals(choose.colorPalette[2], prefs.getInt("textColorCode", 0));
        assertTrue(prefs.getBoolean("isColorCodeChange", false));

        AdapterView<?> fonts = choose.findViewById(R.id.FontList);
        // The font is stored as its list position, here 3.
        fonts.performItemClick(null, 3, 3);
        assertEquals(3, prefs.getInt("CurrFontStyle", 0));

        SeekBar keys = choose.findViewById(R.id.setTranparentKeySeekBar);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked by hand to
        // reach the code that stores the value.
        keys.setProgress(100);
        shadowOf(keys).getOnSeekBarChangeListener().onStopTrackingTouch(keys);
        assertEquals(100, prefs.getInt("KeyTrans", 0));
        // transparentTopbg is stored as twice the key value, so progress 100 gives 200.
        assertEquals(200, prefs.getInt("transparentTopbg", 0));
        // Advances the main looper three seconds so delayed work from these changes runs before
        // the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aCameraPermissionRequestCancelledOpensNoCamera() {
        AnimeChooseKeypadImageActivity choose = open(false);
        // Empty permission and result arrays are what an interrupted request delivers. The screen
        // must neither start an activity nor finish.
        choose.onRequestPermissionsResult(choose.permissionRequestCode, new String[0], new int[0]); // the request was interrupted
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertFalse(choose.isFinishing());
    }

    @Test
    public void openedFromThePhotoNotificationBackSetsTheReminderAndOpensHome() {
        AnimeChooseKeypadImageActivity choose = open(true);
        // Opened from the notification, back schedules an alarm, starts the home activity and
        // finishes the screen.
        choose.onBackPressed();
        assertEquals(AnimeStartHomeActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) choose.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertTrue(choose.isFinishing());
    }
}
