/*
 * Checks that the sparkle list works with a running keyboard: the test builds LatinIME's input
 * view and lays it out at a fixed size before it opens the list screen against the content server.
 * A tap on row 1 downloads star.png into the sparkle path, stores it for the enabled theme and
 * adds children to the keyboard's sparkleLayout. A tap on row 0 turns sparkles off and empties
 * that layout. The offline test only checks that the no-connection text shows.
 */
package krk.anime.animekeyboard.sparkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.prefs.SettingsPrefs;
import app.sparkle.SparkleThemeAdapter;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Sparkles: a tap downloads the sparkle image and the running keyboard twinkles it; row 0 stops it. */
@RunWith(RobolectricTestRunner.class)
public class AMSparkleListActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aTapDownloadsTheSparkleAndTheKeyboardShowsItRowZeroStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted before any download, as the sparkle image is written to
        // the sparkle path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates the service and its input view outside any window, so the view is measured and
        // laid out by hand: 720 px wide, with height up to 600 px. Without a layout it would have
        // no size in which to place sparkles.
        InputView keyboard = (InputView) Robolectric.setupService(LatinIME.class).onCreateInputView();
        keyboard.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        keyboard.layout(0, 0, 720, keyboard.getMeasuredHeight());
        AMSparkleListActivity list = Robolectric.buildActivity(AMSparkleListActivity.class,
                new Intent(app, AMSparkleListActivity.class).putExtra("isFromKb", false)).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvSparkle);
        // Waits up to 30 s for three rows to load and for row 1 to be bound before clicking on it.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(1) != null, 30000);

        ((SparkleThemeAdapter.ThemeViewHolder) grid.findViewHolderForAdapterPosition(1)).preview.performClick();
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        // Sparkle state is stored per enabled keyboard theme; the wait ends once the download has
        // finished and the choice is switched on.
        TestSupport.idleUntil(() -> SettingsPrefs.isSparkleOn(app, theme), 30000);
        assertEquals(new File(AppConfig.getSparklePath(), "star.png"), new File(SettingsPrefs.getSparkleId(app, theme)));
        // The keyboard picks up the change on its own; the test makes no call on it, only waits
        // for children to show up in its sparkle layout.
        TestSupport.idleUntil(() -> keyboard.sparkleLayout.getChildCount() > 0, 5000);

        ((SparkleThemeAdapter.ThemeViewHolder) grid.findViewHolderForAdapterPosition(0)).preview.performClick();
        // Turning sparkles off takes effect at once: both the stored flag and the keyboard's
        // layout are checked with no wait.
        assertFalse(SettingsPrefs.isSparkleOn(app, theme));
        assertEquals(0, keyboard.sparkleLayout.getChildCount());
    }

    @Test
    public void offlineTheNoConnectionTextShows() throws Exception {
        TestSupport.assertOfflineTextShown(AMSparkleListActivity.class, list -> list.emptyLayout);
    }
}
