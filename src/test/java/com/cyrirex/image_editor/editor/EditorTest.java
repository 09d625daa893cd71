/*
 * Checks that a recreated editor scales its restored layers to a canvas of another size. A text
 * layer is moved to (100, 60) and the canvas and layer widths are recorded. The window qualifiers
 * are then changed before recreate, and the restored layer's position and width must scale by the
 * ratio of the new canvas width to the old one.
 */
package com.cyrirex.image_editor.editor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Point;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;

/** The editor's saved configuration, brought back in a window of another size. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void layersComeBackScaledToTheNewCanvasSize() throws Exception {
        com.cyrirex.boilerplate.utils.FbbFileSystem.initPaths(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMEditorActivity.class)
                .putExtra(EditorLayoutPreset.class.getName(), EditorLayoutPreset.BASIC_IMAGE_SQUARE.name());
        ActivityController<AMEditorActivity> controller = Robolectric.buildActivity(AMEditorActivity.class, intent).setup();
        AMEditorActivity a = controller.get();
        TestSupport.idleUntil(() -> a.editor != null, 5000);
        AMEditorActivityTest.addTextLayer(a, "Scaled");
        Layer layer = a.editor.layers.get(0);
        layer.setPosition(new Point(100, 60));
        // Recorded before recreation, because the old editor is discarded after
        // controller.recreate.
        int oldSide = a.editor.getSize().getWidth(), oldWidth = layer.getSize().getWidth();

        // The new qualifiers apply to the activity the recreate builds next.
        RuntimeEnvironment.setQualifiers("w160dp-h600dp"); // e.g. the window halved in split screen
        controller.recreate();
        AMEditorActivity back = controller.get();
        TestSupport.idleUntil(() -> back.editor != null && back.editor.layers.size() == 1, 5000);
        // For example, a canvas 320 wide coming back 160 wide gives 0.5, so the layer must come
        // back at (50, 30).
        double ratio = 1.0 * back.editor.getSize().getWidth() / oldSide;
        Layer restored = back.editor.layers.get(0);
        assertEquals(0.5, ratio, 0.05);
        // The expected coordinates are truncated by the int cast, matching integer pixel
        // positions.
        assertEquals((int) (ratio * 100), restored.getPosition().x);
        assertEquals((int) (ratio * 60), restored.getPosition().y);
        // The width may differ by one from the truncated product, to allow for rounding.
        assertEquals((int) (ratio * oldWidth), restored.getSize().getWidth(), 1);
    }
}
