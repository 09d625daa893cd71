/*
 * Runs the background editor against the local content server. The editor's picker page starts the
 * pictures screen for a result. That screen loads its categories into a pager whose pages are
 * grids, and a tap on a grid cell downloads the picture and finishes. The first test then hands
 * the result back to the editor by hand and checks that the editor takes the picture and empties
 * the preference. The second test checks that the grid lists the same number of pictures after the
 * screen is recreated.
 */
package krk.anime.animekeyboard.diy_simple.image_backgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.keyboard.background.BackgroundPickerFragment;
import fragments.BackgroundFragment;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.diy_simple.AMCustomActivity;
import krk.anime.animekeyboard.diy_simple.AMCustomActivityTest;
import krk.anime.animekeyboard.diy_simple.CustomThemeManager;

/** The editor's online pictures: a tab per served category; a tap downloads the picture into the editor's background. */
@RunWith(RobolectricTestRunner.class)
public class AMBackgroundsActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aServedPictureBecomesTheEditorsBackground() throws Exception {
        // The permission is granted before any screen starts because the download writes the
        // picture to a file under a storage directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMCustomActivity editor = AMCustomActivityTest.newTheme();
        // Page 1 of the editor's pager is the background picker. Its image button starts the
        // pictures screen for a result, and that intent is kept so it can both start the screen
        // and later be answered.
        AMCustomActivityTest.page(editor, BackgroundPickerFragment.class, 1).imageButton.performClick();
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        // setup() runs create, start and resume, but the category list arrives asynchronously,
        // which is why the test polls for the pager adapter.
        AMBackgroundsActivity pictures = Robolectric.buildActivity(AMBackgroundsActivity.class, open.intent).setup().get();
        TestSupport.idleUntil(() -> pictures.pagerAdapter != null, 10000);
        TestSupport.assertSeen(pictures.getWindow().getDecorView(), "Back");
        // The served list has two categories, with Nature at position 0.
        assertEquals(2, pictures.pagerAdapter.getCount());
        assertEquals("Nature", pictures.pagerAdapter.getPageTitle(0));
        // Idling the main looper lets the pager attach its fragments, so fragment 0 has a view to
        // cast to the grid.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) pictures.fragments.get(0).getView();
        // The grid binds only after its own load, so the test polls for the holder at position 1
        // before tapping it.
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null, 2000);
        ((BackgroundFragment.BackgroundGridAdapter.Holder) grid.findViewHolderForAdapterPosition(1)).thumbnail.performClick();
        // The screen finishes itself once the download is done, returning RESULT_OK and leaving
        // the file path in the simple_gif_bg preference.
        TestSupport.idleUntil(pictures::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        String picture = prefs.getString("simple_gif_bg", "");
        assertTrue(picture.endsWith("DIYBackground/grass.png"));

        // Delivering the result plays the editor's side. It reads the preference, sets a bitmap
        // background and records the path in CustomThemeManager. It then leaves the preference as
        // an empty string, which is what the three checks below prove.
        shadowOf(editor).receiveResult(open.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(editor.themeFragment.backgroundLayout.getBackground() instanceof BitmapDrawable);
        assertEquals(picture, CustomThemeManager.getInstance().getCurrentBackgroundPath());
        assertEquals("", prefs.getString("simple_gif_bg", null));
    }

    @Test
    public void aTurnedScreenStillListsTheCategorysPictures() throws Exception {
        // The controller is kept so that recreate() can put the same activity through a
        // configuration change.
        org.robolectric.android.controller.ActivityController<AMBackgroundsActivity> screen = Robolectric.buildActivity(AMBackgroundsActivity.class).setup();
        TestSupport.idleUntil(() -> screen.get().pagerAdapter != null, 10000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first screen's count is the baseline. The positive check below stops the test
        // passing when both counts are zero.
        int pictures = ((RecyclerView) screen.get().fragments.get(0).getView()).getAdapter().getItemCount();
        screen.recreate();
        AMBackgroundsActivity turned = screen.get();
        TestSupport.idleUntil(() -> turned.pagerAdapter != null, 10000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Asking the recreated adapter for position 0 returns the fragment the new pager holds,
        // not one belonging to the old instance.
        BackgroundFragment shown = (BackgroundFragment) turned.pagerAdapter.instantiateItem(turned.viewPager, 0);
        assertEquals(pictures, ((RecyclerView) shown.getView()).getAdapter().getItemCount());
        assertTrue(pictures > 0);
    }
}
