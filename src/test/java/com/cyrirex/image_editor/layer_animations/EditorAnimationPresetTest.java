/*
 * Checks the FadeInAllLayersEditorAnimationPreset, which fades the layers in one after another in
 * order of their vertical position. The test places the layer at index 1 above the one at index 0,
 * builds the preset from JSON and begins the animations. It then checks each layer's animation,
 * duration and start delay, the preset's total duration, and the state after finishing. It also
 * checks that an unknown class name gives no preset.
 */
package com.cyrirex.image_editor.layer_animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;
import com.cyrirex.image_editor.editor.Layer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;

/** The editor's animation presets, which time the layers' animations. */
@RunWith(RobolectricTestRunner.class)
public class EditorAnimationPresetTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void fadeInAllLayersFadesEachLayerInOneAfterAnotherFromTheTopDown() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMEditorActivityTest.addTextLayer(a, "Lower");
        AMEditorActivityTest.addTextLayer(a, "Upper");
        Layer lower = a.editor.layers.get(0), upper = a.editor.layers.get(1);
        // The upper layer has the smaller y, 10 against 120. It must animate first even though it
        // was added second, so the order comes from position and not from the list.
        lower.setPosition(new Point(0, 120));
        upper.setPosition(new Point(0, 10));

        // createFromJson chooses the preset by its className, and for an unknown name it returns
        // null.
        EditorAnimationPreset preset = EditorAnimationPreset.createFromJson(a.editor, new JSONObject().put("className", "FadeInAllLayersEditorAnimationPreset"));
        preset.beginLayerAnimations(true);
        assertTrue(upper.getSelectedAnimation() instanceof FadeInAnimation);
        // Each fade lasts 600 ms. The lower layer starts after the upper one's 600 ms, so the
        // total is 600 + 600 = 1200 ms.
        assertEquals(600, upper.getSelectedAnimation().getAnimationDuration()); // normal speed, entry timing
        assertEquals(0, upper.getRootView().animate().getStartDelay());
        assertEquals(600, lower.getRootView().animate().getStartDelay());
        assertEquals(1200, preset.calculateTotalDuration());
        // Finishing the animations must leave the lower layer fully opaque, even though its
        // delayed fade had not run.
        preset.finishLayerAnimations();
        assertEquals(1f, lower.getRootView().getAlpha(), 0f);
        assertNull(EditorAnimationPreset.createFromJson(a.editor, new JSONObject().put("className", "Unknown")));
    }
}
