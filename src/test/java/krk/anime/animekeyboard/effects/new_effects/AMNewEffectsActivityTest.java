/*
 * Tests the new-effects list against the local server. A tap on a row downloads its JSON effect
 * into the effects directory and records it as the enabled theme's click effect, and row 0 clears
 * it. The first test goes on to a live keyboard session and checks that a key press adds one
 * Lottie view to the effect container. That view is sized from the file and removed once it has
 * played. Settings are keyed by the id of the enabled keyboard theme add-on, so each check reads
 * that id first.
 */
package krk.anime.animekeyboard.effects.new_effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.effects.ui.EffectAdapter;
import app.prefs.SettingsPrefs;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** New (JSON) effects: a tap downloads the effect file and applies it, row 0 turns it off. */
@RunWith(RobolectricTestRunner.class)
public class AMNewEffectsActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void theChosenEffectPlaysOnceOverAPressedKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMNewEffectsActivity list = Robolectric.buildActivity(AMNewEffectsActivity.class,
                new Intent(app, AMNewEffectsActivity.class).putExtra("isFromKb", false)).setup().get();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // Position 2 is the stars effect. The wait covers both the list download and the binding
        // of that row.
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null, 30000);
        ((EffectAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(2)).previewImage.performClick(); // stars
        // Effect settings are stored per keyboard theme, so the enabled theme's id is the key the
        // checks read.
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        // The tap starts an asynchronous download, so the test polls until the effect is marked on
        // for that theme.
        TestSupport.idleUntil(() -> SettingsPrefs.isNewEffectOn(app, theme), 30000);

        KeyboardSession kb = new KeyboardSession();
        // the system shows the keyboard's window (a Lottie view in a hidden window waits to play)
        ReflectionHelpers.callInstanceMethod(kb.inputView.getViewRootImpl(), "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        View keys = kb.inputView.keyboardView;
        // Only an ACTION_DOWN is sent, with no up event, so the effect must start on the press
        // itself.
        keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, keys.getWidth() / 20f, keys.getHeight() * 0.3f, 0));
        LottieAnimationView effect = (LottieAnimationView) kb.inputView.effectContainer.getChildAt(0);
        // 200 / 3 is integer division, giving 66, which is then scaled by density. At density 1.0
        // the width is 66 pixels; at 2.0 it is 132.
        assertEquals((int) (200 / 3 * app.getResources().getDisplayMetrics().density), effect.getLayoutParams().width); // the file's w
        // The composition loads asynchronously, and only once it exists can the animation play and
        // then be removed.
        TestSupport.idleUntil(() -> effect.getComposition() != null, 5000);
        TestSupport.idleUntil(() -> kb.inputView.effectContainer.getChildCount() == 0, 10000); // gone once played
    }

    @Test
    public void aTapDownloadsAndAppliesTheJsonEffectAndRowZeroTurnsItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMNewEffectsActivity list = Robolectric.buildActivity(AMNewEffectsActivity.class,
                new Intent(app, AMNewEffectsActivity.class).putExtra("isFromKb", false)).setup().get();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // Three rows are served: row 0 is the off entry and rows 1 and 2 are effects, with stars
        // at row 2.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null, 30000);

        ((EffectAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(2)).previewImage.performClick();
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        TestSupport.idleUntil(() -> SettingsPrefs.isNewEffectOn(app, theme), 30000);
        assertEquals("stars", SettingsPrefs.getClickNewEffectId(app, theme));
        // The downloaded file is named after the effect id with a .json suffix, inside the effects
        // directory.
        assertTrue(new File(AppConfig.getEffectsPath(), "stars.json").length() > 0);

        ((EffectAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(0)).previewImage.performClick();
        // Row 0 acts synchronously, since these checks run with no wait. The id is cleared to an
        // empty string rather than null.
        assertEquals("", SettingsPrefs.getClickNewEffectId(app, theme));
        assertFalse(SettingsPrefs.isNewEffectOn(app, theme));
    }

    @Test
    public void offlineTheNoConnectionTextShows() throws Exception {
        // The lambda tells the shared helper which view of the list screen holds the no-connection
        // text.
        TestSupport.assertOfflineTextShown(AMNewEffectsActivity.class, list -> list.emptyLayout);
    }
}
