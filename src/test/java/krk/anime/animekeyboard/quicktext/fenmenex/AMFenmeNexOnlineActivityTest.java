package krk.anime.animekeyboard.quicktext.fenmenex;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The hub menu's "Emoji Art": the served arts on a grid. */
@RunWith(RobolectricTestRunner.class)
public class AMFenmeNexOnlineActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void theServedArtsShowOnTheGrid() throws Exception {
        AMFenmeNexOnlineActivity arts = Robolectric.buildActivity(AMFenmeNexOnlineActivity.class).setup().get();
        RecyclerView grid = arts.artList;
        TestSupport.idleUntil(() -> grid.getChildCount() == 2, 10000);
        TestSupport.assertSeen(grid.getChildAt(1).findViewById(R.id.fenmeNex_preview));
        TestSupport.assertSeen(arts.getWindow().getDecorView(), "Back");
    }
}
