/*
 * Checks the text-sticker font picker against the content server. Taps on rows download fonts and
 * add them to the selection saved by FontSettings under fontsKey, in tap order. A second tap
 * removes a font unless it is the last one selected, and Done starts the colour screen. A second
 * test fills the list with ten names ahead of time and expects a further tap to be refused with a
 * toast. Taps go through tap, which waits for the row's view holder to be bound.
 */
package krk.anime.animekeyboard.text_sticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.background.NetworkUtils;

import app.textsticker.fonts.FontAdapter;
import app.textsticker.fonts.FontSettings;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.text_sticker.color.AMTextStkColorActivity;

/** Text-sticker fonts: taps download and select fonts, a second tap unselects one but never the last; Done opens the colours; ten at most. */
@RunWith(RobolectricTestRunner.class)
public class AMTextStkFontsActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void tapsDownloadAndSelectFontsTheLastOneStaysAndDoneOpensTheColours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted so that the font downloads can be written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AMTextStkFontsActivity screen = Robolectric.buildActivity(AMTextStkFontsActivity.class,
                new Intent(app, AMTextStkFontsActivity.class)).setup().get();
        RecyclerView grid = screen.findViewById(R.id.my_recycler_view);
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(1) != null, 30000);

        tap(grid, 0);
        // The first tap starts a download, and the test waits until it has finished before tapping
        // the next row. The selection list must hold one entry and the download flag must be
        // clear.
        TestSupport.idleUntil(() -> FontSettings.loadList(FontSettings.fontsKey, prefs).size() == 1 && !AMTextStkFontsActivity.isDownloading, 30000);
        tap(grid, 1);
        TestSupport.idleUntil(() -> FontSettings.loadList(FontSettings.fontsKey, prefs).size() == 2, 30000);
        // Fonts are stored by file name, in the order they were tapped.
        assertEquals(Arrays.asList("Arvo.ttf", "ArvoBold.ttf"), FontSettings.loadList(FontSettings.fontsKey, prefs));

        // These taps run with no wait. Tapping row 0 again removes Arvo.ttf, and tapping row 1
        // does nothing, because ArvoBold.ttf is then the only font left.
        tap(grid, 0);
        tap(grid, 1);
        assertEquals(Arrays.asList("ArvoBold.ttf"), FontSettings.loadList(FontSettings.fontsKey, prefs));

        screen.findViewById(R.id.done_button).performClick();
        // Done's only effect checked here is that it starts the colour screen.
        assertEquals(AMTextStkColorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDownloadedFontIsNotSelectedBeyondTen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ArrayList<String> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) ten.add("font" + i + ".ttf");
        // Saves ten names up front; ten is the limit the toast below states.
        FontSettings.saveList(ten, FontSettings.fontsKey, prefs.edit());
        // Puts an Arvo.ttf file in the font directory before the screen opens, as the test name
        // expects row 0's font to be already downloaded.
        NetworkUtils.writeFile(AppConfig.getFontDirectory(), "font", "Arvo.ttf");
        AMTextStkFontsActivity screen = Robolectric.buildActivity(AMTextStkFontsActivity.class,
                new Intent(app, AMTextStkFontsActivity.class)).setup().get();
        RecyclerView grid = screen.findViewById(R.id.my_recycler_view);
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 3, 30000);

        tap(grid, 0);
        // The refusal must give this exact toast text.
        assertEquals("You can select only 10 fonts..!", ShadowToast.getTextOfLatestToast());
        // The stored list must still equal the ten names, so the refused font was not added and no
        // earlier entry was dropped.
        assertEquals(ten, FontSettings.loadList(FontSettings.fontsKey, prefs));
    }

    private static void tap(RecyclerView grid, int position) throws InterruptedException {
        // Rows are bound after the adapter loads, so the test waits up to 5 s for the holder; it
        // would be null if the click came sooner.
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 5000);
        ((FontAdapter.FontViewHolder) grid.findViewHolderForAdapterPosition(position)).itemLayout.performClick();
    }
}
