/*
 * Checks the text editor's font dialog. A language's fonts are downloaded from its "In-built" tab,
 * and a font once picked is listed first in "Recent". The helper openFontDialog opens the text
 * screen from the "Add" menu, sets its language and opens the dialog. The test deletes the Hindi
 * configuration file, downloads the fonts, picks the only one and adds a text layer with it.
 * Opening the dialog again must land on the "Recent" page with that font first, while the in-built
 * grid still lists the downloaded fonts.
 */
package com.cyrirex.image_editor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;
import com.cyrirex.image_editor.editor.TextLayer;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;

/** The text editor's font dialog: its "In-built" tab downloads a language's fonts, a pick comes first in "Recent". */
@RunWith(RobolectricTestRunner.class)
public class FontFamilyDialogFragmentTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** Opens the text editor of the "Add" menu in the given language and its font dialog. */
    static FontFamilyDialogFragment openFontDialog(AMEditorActivity a, AMCustomFontLanguage language) throws InterruptedException {
        // Menu index 0 opens the text screen held in a.textFragment. The spinner is set by the
        // language's position in getValuesAsList. The wait covers the spinner's selection
        // callback, which updates text.language on a later turn. The font dialog is then found by
        // its fragment tag.
        AMEditorActivityTest.addLayer(a, 0);
        AMAddOrEditTextFragment text = a.textFragment;
        text.languageSpinner.setSelection(AMCustomFontLanguage.getValuesAsList().indexOf(language));
        TestSupport.idleUntil(() -> text.language == language, 5000);
        text.fontButton.performClick();
        return (FontFamilyDialogFragment) AMEditorActivityTest.dialog(a, "fragment_select_font_family_direct");
    }

    @Test
    public void aLanguagesFontsAreDownloadedPickedAndThenListedFirstAsRecent() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMEditorActivity a = AMEditorActivityTest.open();
        // With the configuration file gone, the "In-built" tab starts empty and shows its download
        // view.
        AMCustomFontLanguage.HINDI.getDownloadConfigurationFile().delete(); // as before a first download
        FontFamilyDialogFragment fonts = openFontDialog(a, AMCustomFontLanguage.HINDI);
        fonts.tabLayout.getTabAt(1).select();
        DownloadedFontsFragment inbuilt = fonts.inbuiltFragment;
        TestSupport.idleUntil(() -> inbuilt.emptyView != null && inbuilt.emptyView.isShown(), 5000);
        inbuilt.emptyView.performClick();
        // The download must yield a grid with exactly one font and write the configuration file.
        TestSupport.idleUntil(() -> inbuilt.gridView.isShown() && inbuilt.gridView.getCount() == 1, 10000);
        assertTrue(AMCustomFontLanguage.HINDI.getDownloadConfigurationFile().exists());
        // Picking the font closes the dialog, which is checked by its tag no longer finding a
        // fragment.
        inbuilt.gridView.performItemClick(null, 0, 0);
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_select_font_family_direct") == null, 5000);

        a.textFragment.editText.setText("namaste");
        a.textFragment.confirmButton.performClick();
        TestSupport.idleUntil(() -> a.editor.layers.size() == 1, 5000);
        // The new text layer must carry the picked font, whose id is "hindi_arvo".
        assertEquals("hindi_arvo", ((TextLayer) a.editor.layers.get(0)).getCustomFont().getFontId());

        FontFamilyDialogFragment again = openFontDialog(a, AMCustomFontLanguage.HINDI);
        TestSupport.idleUntil(() -> again.recentFragment != null && again.recentFragment.gridView != null
                && again.recentFragment.gridView.getCount() > 0, 5000);
        // The dialog reopens on page 0, the "Recent" page, with the picked font as the first item
        // of its adapter.
        assertEquals(0, again.viewPager.getCurrentItem());
        assertEquals("hindi_arvo", ((app.transliteration.CustomFont) again.recentFragment.gridView.getAdapter().getItem(0)).getFontId());
        assertEquals(View.VISIBLE, again.inbuiltFragment.gridView.getVisibility());
    }
}
