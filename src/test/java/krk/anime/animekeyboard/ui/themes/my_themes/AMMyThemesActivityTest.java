/*
 * Tests open AMMyThemesActivity and inspect the LocalThemeFragment in my_themes_container: its
 * sections list holds the grouped themes, and its adapter maps flat positions to section and item
 * indexes. downloaded unpacks a served theme and registers it with the application's keyboard
 * theme factory, and tile finds the row view for a theme id. The tests apply a theme from its
 * preview dialog, delete a downloaded one, share the built-in one, and check that neither a DIY
 * theme nor the applied theme can be deleted. The factory is queried directly to confirm which
 * themes are enabled or removed.
 */
package krk.anime.animekeyboard.ui.themes.my_themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.background.BackgroundUtils;
import app.theme.local.LocalThemeFragment;
import app.theme.local.ThemeGroup;
import config.AppConfig;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeFactory;

/** My themes: the installed themes in their sections; preview and apply one; delete a downloaded one. */
@RunWith(RobolectricTestRunner.class)
public class AMMyThemesActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** What a finished download leaves: the served zip unpacked into the themes folder and installed. */
    static void downloaded(String name) throws Exception {
        // The folder name is the theme name, and AddDownloadedTheme registers the theme under the
        // same name, which the tests later use as its id.
        BackgroundUtils.unzip("stubs/server/content/Themes/" + name + ".zip", AppConfig.getThemesDir() + name);
        MyKeyboardApplication.getKeyboardThemeFactory(RuntimeEnvironment.getApplication()).AddDownloadedTheme(name);
    }

    /**
     * Walks every adapter position; positionOf gives {section, item}, and a negative item index
     * marks a section header, which is skipped. The row must be laid out, so callers wait for
     * children first; an id that is not listed throws an AssertionError.
     */
    private static View tile(RecyclerView list, LocalThemeFragment fragment, String id) {
        for (int p = 0; p < fragment.adapter.getItemCount(); p++) {
            int[] at = fragment.adapter.positionOf(p);
            if (at[1] >= 0 && fragment.sections.get(at[0]).getItem(at[1]).getId().equals(id))
                return list.findViewHolderForAdapterPosition(p).itemView;
        }
        throw new AssertionError(id + " not listed");
    }

    @Test
    public void listsSectionsAppliesOneThemeAndDeletesADownloadedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        downloaded("Neon");
        downloaded("Mint");
        AMMyThemesActivity screen = Robolectric.buildActivity(AMMyThemesActivity.class).setup().get();
        LocalThemeFragment fragment = (LocalThemeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.my_themes_container);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getChildCount() > 0, 5000);

        List<String> titles = new ArrayList<>();
        for (ThemeGroup group : fragment.sections) titles.add(group.getTitle() + ":" + group.getCount());
        // Three sections in this order: the two downloaded themes, no ads, and one own theme.
        assertEquals("[Downloaded themes:2, Ads:0, Own themes:1]", titles.toString());
        for (String word : new String[]{"Back", "Delete"}) TestSupport.assertSeen(screen.getWindow().getDecorView(), word);

        tile(list, fragment, "Neon").performClick();
        // The preview dialog's apply button makes Neon the only enabled theme. Applying also
        // stores a keypress volume of 0.5, and the default of 0 would expose a missing value.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_preview_apply).performClick();
        AMKeyboardThemeFactory factory = MyKeyboardApplication.getKeyboardThemeFactory(app);
        assertEquals("Neon", factory.getEnabledAddOn().getId());
        assertEquals("[Neon]", factory.getEnabledIds().toString());
        assertEquals(0.5f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("pref_keypress_sound_volume", 0), 0);
        // The "current" marker appears only after the row is bound again, so the test waits for
        // it.
        TestSupport.idleUntil(() -> tile(list, fragment, "Neon").findViewById(R.id.theme_current).getVisibility() == View.VISIBLE, 2000);

        tile(list, fragment, "Mint").findViewById(R.id.theme_delete).performClick();
        // The delete confirmation also uses the dialog_preview_apply id for its confirm button.
        // After it, Mint's folder and factory entry are gone, the downloaded section drops from 2
        // to 1, and Neon stays applied.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_preview_apply).performClick();
        assertFalse(new File(AppConfig.getThemesDir(), "Mint").exists());
        assertNull(factory.getAddOnById("Mint"));
        assertEquals(1, fragment.sections.get(0).getCount());
        assertEquals("Neon", factory.getEnabledAddOn().getId());
    }

    @Test
    public void aDiyThemeIsListedWithTheCustomThemesAndHasNoDeleteButton() throws Exception {
        // A folder holding DiyBg.jpg, registered through AddDiyTheme, is all this test needs to
        // list a DIY theme.
        File made = new File(AppConfig.getThemesDir(), "My Theme 1"); // what the DIY save leaves: its background
        assertTrue(made.mkdirs());
        java.nio.file.Files.copy(new File("stubs/server/content/Wallpaper/sea.jpg").toPath(), new File(made, "DiyBg.jpg").toPath());
        MyKeyboardApplication.getKeyboardThemeFactory(RuntimeEnvironment.getApplication()).AddDiyTheme("My Theme 1");
        AMMyThemesActivity screen = Robolectric.buildActivity(AMMyThemesActivity.class).setup().get();
        LocalThemeFragment fragment = (LocalThemeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.my_themes_container);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getChildCount() > 0, 5000);
        // The custom section comes first, and its tile hides the delete button.
        assertEquals("Custom themes", fragment.sections.get(0).getTitle());
        assertEquals(View.GONE, tile(list, fragment, "My Theme 1").findViewById(R.id.theme_delete).getVisibility());
    }

    @Test
    public void theAppliedThemeIsNeitherOfferedAgainNorDeletable() throws Exception {
        AMMyThemesActivity screen = Robolectric.buildActivity(AMMyThemesActivity.class).setup().get();
        LocalThemeFragment fragment = (LocalThemeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.my_themes_container);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getChildCount() > 0, 5000);
        // In a fresh process the applied theme is the one named by default_theme_id.
        String applied = screen.getString(R.string.default_theme_id);

        tile(list, fragment, applied).performClick();
        // The preview hides its apply button for the applied theme. Delete shows the active-theme
        // warning toast and leaves the last section's count at 1.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_preview_apply).getVisibility());

        tile(list, fragment, applied).findViewById(R.id.theme_delete).performClick();
        assertEquals(screen.getString(R.string.active_theme_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(1, fragment.sections.get(fragment.sections.size() - 1).getCount());
    }

    @Test
    public void sharingTheBuiltInThemeSendsItsPreviewPicture() throws Exception {
        AMMyThemesActivity screen = Robolectric.buildActivity(AMMyThemesActivity.class).setup().get();
        LocalThemeFragment fragment = (LocalThemeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.my_themes_container);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> list.getChildCount() > 0, 5000);

        // On the built-in tile, the theme_apply button shares the theme. The started intent
        // carries the share intent in EXTRA_INTENT, and the test waits up to 5 s for it to start.
        tile(list, fragment, screen.getString(R.string.default_theme_id)).findViewById(R.id.theme_apply).performClick();
        TestSupport.idleUntil(() -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null, 5000);
        android.content.Intent share = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.hasExtra(android.content.Intent.EXTRA_STREAM));
    }
}
