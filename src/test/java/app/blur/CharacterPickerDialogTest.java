/*
 * Opens the editor's character picker on the ANIMAL tab, which has nothing downloaded. A download
 * against a missing/ address fails and leaves the placeholder button. A second download with the
 * right address fills the grid, and picking an item adds an ANIMAL layer.
 */
package app.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;
import com.cyrirex.image_editor.editor.CharacterLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The character picker: each tab downloads its own category's font; a failed download leaves the button. */
@RunWith(RobolectricTestRunner.class)
public class CharacterPickerDialogTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void anotherTabDownloadsItsOwnCategoryAfterAFailedTry() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMEditorActivity a = AMEditorActivityTest.open();
        AMEditorActivityTest.addLayer(a, 3);
        CharacterPickerDialog characters = (CharacterPickerDialog) AMEditorActivityTest.dialog(a, "fragment_select_character");
        // Choosing a tab sets layerType, which decides which category's font is fetched.
        characters.tabLayout.getTabAt(CharacterLayer.CharacterLayerType.ANIMAL.ordinal()).select();
        assertEquals(CharacterLayer.CharacterLayerType.ANIMAL, characters.layerType);
        TestSupport.idleUntil(() -> characters.placeholderView.isShown(), 5000);

        // Taken from the resource, so the address can be restored after the failing try.
        String base = a.getString(R.string.base_url);
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("BASE_URL", base + "missing/").apply();
        characters.placeholderView.performClick();
        // progressDialog going back to null marks the end of the try, failed or not.
        TestSupport.idleUntil(() -> characters.progressDialog == null, 10000);
        assertEquals(View.VISIBLE, characters.placeholderView.getVisibility());
        assertEquals(View.GONE, characters.gridView.getVisibility());

        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("BASE_URL", base).apply();
        // With the right address, the same button downloads the category and shows its grid.
        characters.placeholderView.performClick();
        TestSupport.idleUntil(() -> characters.gridView.isShown() && characters.gridView.getCount() > 0, 10000);
        assertNull(characters.progressDialog);
        // The new layer carries the selected tab's type, not a default one.
        characters.gridView.performItemClick(null, 0, 0);
        TestSupport.idleUntil(() -> a.editor.layers.size() == 1, 5000);
        assertEquals("ANIMAL", a.editor.layers.get(0).toJsonObject().getString("characterLayerType"));
    }
}
