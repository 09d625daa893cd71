/*
 * Checks that the dictionaries list joins a dictionary already in filesDir/dictionaries with those
 * from the content server rule. It also checks that tapping a served one writes its file there.
 * Rows fill and downloads finish later, so the test polls the adapter count and the row's
 * downloaded flag instead of asserting right after setup.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import torneza.adapter.DictionaryItem;

/** The dictionaries screen: the installed ones and the served ones; a tap downloads one. */
@RunWith(RobolectricTestRunner.class)
public class AnimeDictionaryLoadActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aServedDictionaryIsDownloaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppConstants.loadPreferences(app);
        File dir = new File(app.getFilesDir(), "dictionaries");
        FileUtils.writeStringToFile(new File(dir, "English.txt"), "the\n", StandardCharsets.UTF_8); // copied by the home screen
        AnimeDictionaryLoadActivity screen = Robolectric.buildActivity(AnimeDictionaryLoadActivity.class).setup().get();
        TestSupport.assertSeen(screen.getWindow().getDecorView(), screen.getString(R.string.back));
        ListView list = screen.findViewById(R.id.listView1);
        ListAdapter rows = list.getAdapter();
        TestSupport.idleUntil(() -> rows.getCount() == 4, 10000); // English + French, German, Spanish from the server
        // The installed English file is row 0 and is already marked downloaded.
        assertTrue(((DictionaryItem) rows.getItem(0)).downloaded);
        // The French row is searched for from position 1 rather than assumed to sit at a fixed
        // place.
        int french = 1;
        while (!((DictionaryItem) rows.getItem(french)).name.equals("French")) french++;
        list.performItemClick(null, french, french);

        // The same DictionaryItem is polled; its downloaded flag turns true once the file is
        // saved.
        DictionaryItem item = (DictionaryItem) rows.getItem(french);
        TestSupport.idleUntil(() -> item.downloaded, 10000);
        // The saved text must equal the stub server's French file, read relative to the test's
        // working directory.
        assertEquals(FileUtils.readFileToString(new File("stubs/server/content/apps/krk.anime.animekeyboard/dictionary/French.txt"), StandardCharsets.UTF_8),
                FileUtils.readFileToString(new File(dir, "French.txt"), StandardCharsets.UTF_8));
    }
}
