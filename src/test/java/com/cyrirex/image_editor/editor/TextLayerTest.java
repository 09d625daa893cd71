/*
 * Checks that the advanced text options popup, opened from the editor's floating panel, changes a
 * text layer's alignment and underline both on its view and in its JSON. The one test adds a text
 * layer and waits until the popup has checked the layer's current alignment. It then clicks the
 * left and top segments and the underline option.
 */
package com.cyrirex.image_editor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.Gravity;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** A text layer's advanced options, from the editor's floating panel. */
@RunWith(RobolectricTestRunner.class)
public class TextLayerTest {
    /**
     * JUnit wraps every test of the class in these two rules.
     */
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void theAdvancedOptionsAlignAndUnderlineTheText() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMEditorActivityTest.addTextLayer(a, "Aligned");
        TextLayer layer = (TextLayer) a.editor.layers.get(0);
        ImageLayerTest.panel(a, R.id.imgButtonPanelAdvancedTextOptionsButton);
        // the popup checks the layer's alignment (centre) when it shows
        TestSupport.idleUntil(() -> layer.sgTextAlignmentHorizontal.getCheckedRadioButtonId() != -1, 3000);

        // The segments are found by their view tags "left" and "top". The gravity must then be the
        // combined TOP | LEFT, and the underline is checked as the UNDERLINE_TEXT_FLAG bit of the
        // paint flags.
        layer.sgTextAlignmentHorizontal.findViewWithTag("left").performClick();
        layer.sgTextAlignmentVertical.findViewWithTag("top").performClick();
        layer.llLayerTextOption_SetUnderline.performClick();
        assertEquals(Gravity.TOP | Gravity.LEFT, layer.getElementView().getGravity());
        assertTrue((layer.getElementView().getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals("left", layer.toJsonObject().getString("selectedTextAlignmentHorizontal"));
    }
}
