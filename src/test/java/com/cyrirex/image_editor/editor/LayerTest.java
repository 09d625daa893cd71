/*
 * Drives the editor activity under Robolectric to check its layers end to end. The first test adds
 * a text, an image, a clip-art and a character layer through the "Add" menu. The others move,
 * resize, rotate, fade, reorder, duplicate and delete a layer, clamp its rotation bar, rebuild a
 * layer from its JSON and set and clear its background colour. Each test opens a fresh editor
 * through AMEditorActivityTest and waits with TestSupport.idleUntil for steps that finish on later
 * looper turns, such as layer creation and downloads. The helpers touch, clickInLatestDialog and
 * withText fake touches and press dialog buttons by their label, and other tests may call them
 * too.
 */
package com.cyrirex.image_editor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Color;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.blur.CharacterPickerDialog;
import app.blur.ClipArtSelectorDialog;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The editor's layers: the four kinds the "Add" menu adds, and what the user does with a selected one. */
@RunWith(RobolectricTestRunner.class)
public class LayerTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Sends one synthetic event with both the down time and the event time set to now, at
     * coordinates relative to the view. Callers send ACTION_DOWN and then ACTION_MOVE to the same
     * view, so a drag handler gets a start point and then the offset from it.
     */
    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Clicks the button of the latest dialog that reads text. */
    public static void clickInLatestDialog(String text) {
        // getLatestDialog returns the most recent dialog Robolectric recorded, so this only works
        // right after the click that opened the dialog. The search covers the whole decor view,
        // buttons included.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = withText(dialog.getWindow().getDecorView(), text);
        // If no view reads the text, withText returns null and this line throws a
        // NullPointerException, which fails the calling test.
        button.performClick();
    }

    /** The first view under v that reads text, shown or not yet. */
    public static View withText(View v, String text) {
        // contentEquals compares characters whatever CharSequence getText returns, whether a
        // String or a styled Spanned, so styled labels still match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The search is depth-first in child order. For a view that is not a ViewGroup the loop
        // condition is false at once, so a leaf that does not match falls through to return null.
        // Visibility is never checked, which is why views not yet shown are found too.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void textImageClipArtAndCharacterLayersAreAdded() throws Exception {
        // The image and clip-art layers need storage, so the permission is granted on the shadow
        // application before the editor opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMEditorActivity a = AMEditorActivityTest.open();
        AMEditorActivityTest.addTextLayer(a, "Hello");
        // Menu index 1 adds the image layer, 2 the clip-art layer and 3 the character layer. This
        // matches the order of the casts in the asserts below.
        AMEditorActivityTest.addLayer(a, 1);
        AMEditorActivityTest.pickImage(a);
        TestSupport.idleUntil(() -> a.editor.layers.size() == 2, 5000);

        AMEditorActivityTest.addLayer(a, 2);
        ClipArtSelectorDialog clipArts = (ClipArtSelectorDialog) AMEditorActivityTest.dialog(a, "fragment_select_clip_art");
        // The clip-art dialog first shows its retry view. A click on it loads the grid, and the
        // test waits up to ten seconds for exactly three items, then picks the first and confirms.
        TestSupport.idleUntil(() -> clipArts.retryView.isShown(), 5000);
        clipArts.retryView.performClick();
        TestSupport.idleUntil(() -> clipArts.clipArtGrid.getCount() == 3, 10000);
        clipArts.clipArtGrid.performItemClick(null, 0, 0);
        clipArts.confirmButton.performClick();
        TestSupport.idleUntil(() -> a.editor.layers.size() == 3, 5000);

        AMEditorActivityTest.addLayer(a, 3);
        CharacterPickerDialog characters = (CharacterPickerDialog) AMEditorActivityTest.dialog(a, "fragment_select_character");
        // The character picker likewise starts on a placeholder. Clicking the placeholder fills
        // the grid, and picking item 0 adds the layer with no confirm step.
        TestSupport.idleUntil(() -> characters.placeholderView.isShown(), 5000);
        characters.placeholderView.performClick();
        TestSupport.idleUntil(() -> characters.gridView.isShown() && characters.gridView.getCount() > 0, 10000);
        characters.gridView.performItemClick(null, 0, 0);
        TestSupport.idleUntil(() -> a.editor.layers.size() == 4, 5000);

        // The layers keep the order they were added in, and the newest one, at index 3, is left
        // selected.
        assertEquals("Hello", ((TextLayer) a.editor.layers.get(0)).getTextContentInUnicode());
        assertTrue(((ImageLayer) a.editor.layers.get(1)).getFile().getName().equals("picked.png"));
        assertTrue(((ClipArtLayer) a.editor.layers.get(2)).getFile().exists());
        assertEquals(CharacterLayer.CharacterLayerType.MEME, ((CharacterLayer) a.editor.layers.get(3)).characterLayerType);
        assertEquals(a.editor.layers.get(3), a.editor.getSelectedLayer());
    }

    @Test
    public void aSelectedLayerIsMovedResizedRotatedFadedReorderedDuplicatedAndDeletedAfterConfirming() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMEditorActivityTest.addTextLayer(a, "One");
        AMEditorActivityTest.addTextLayer(a, "Two");
        Layer two = a.editor.layers.get(1);
        TestSupport.idleUntil(() -> a.editor.getSelectedLayer() == two && two.imgInlineResizeButton != null, 5000);

        // A drag that starts at the centre of the layer's root view and moves by (40, 30) must
        // leave getPosition at exactly (40, 30).
        float cx = two.rootView.getWidth() / 2f, cy = two.rootView.getHeight() / 2f;
        touch(two.rootView, MotionEvent.ACTION_DOWN, cx, cy);
        touch(two.rootView, MotionEvent.ACTION_MOVE, cx + 40, cy + 30);
        assertEquals(40, two.getPosition().x);
        assertEquals(30, two.getPosition().y);
        int textSize = two.toJsonObject().getInt("textSize");
        // Dragging the resize handle by (20, 5) must raise the text size by exactly 2. Dragging
        // the rotate handle 10 pixels to the right must rotate the root view to 3 degrees.
        touch(two.imgInlineResizeButton, MotionEvent.ACTION_DOWN, 0, 0);
        touch(two.imgInlineResizeButton, MotionEvent.ACTION_MOVE, 20, 5);
        assertEquals(textSize + 2, two.toJsonObject().getInt("textSize"));
        touch(two.imgInlineRotateButton, MotionEvent.ACTION_DOWN, 0, 0);
        touch(two.imgInlineRotateButton, MotionEvent.ACTION_MOVE, 10, 0);
        assertEquals(3f, two.getRootView().getRotation(), 0f);

        // The common options popup starts the opacity bar at 100. The view just before the bar in
        // its row is taken as the minus button, and one click on it brings the element's alpha
        // from 1 down to 0.95.
        two.imgInlineCommonOptionsButton.performClick();
        TestSupport.idleUntil(() -> two.sbOpacity.getProgress() == 100, 2000);
        ViewGroup opacityRow = (ViewGroup) two.sbOpacity.getParent();
        opacityRow.getChildAt(opacityRow.indexOfChild(two.sbOpacity) - 1).performClick();
        for (String word : new String[]{"Reset", "Full width", "Duplicate", "Rotation", "Position"}) TestSupport.assertSeen(opacityRow.getRootView(), word);
        assertEquals(0.95f, two.getElementView().getAlpha(), 0.001f);
        // "Send backward" moves the layer from index 1 to index 0. Duplicating then appends a copy
        // at index 2 that has the same text but a different id.
        two.llLayerCommonOptionsDialogView.findViewById(R.id.llLayerOrderOptionSendBackward).performClick();
        assertEquals(0, a.editor.getIndexOfLayer(two));
        two.imgCommonOptionsPopupControlsDuplicateButton.performClick();
        TestSupport.idleUntil(() -> a.editor.layers.size() == 3, 5000);
        assertEquals("Two", ((TextLayer) a.editor.layers.get(2)).getTextContentInUnicode());
        assertNotEquals(two.getId(), a.editor.layers.get(2).getId());

        // Delete asks first. "NO" keeps all three layers, while "YES" removes this one, after
        // which getIndexOfLayer returns -1.
        two.imgButtonPanelDeleteButton.performClick();
        clickInLatestDialog("NO");
        assertEquals(3, a.editor.layers.size());
        two.imgButtonPanelDeleteButton.performClick();
        clickInLatestDialog("YES");
        assertEquals(2, a.editor.layers.size());
        assertEquals(-1, a.editor.getIndexOfLayer(two));
    }

    @Test
    public void theRotationMinusButtonStopsAtTheBarsStart() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMEditorActivityTest.addTextLayer(a, "Turn");
        Layer layer = a.editor.layers.get(0);
        // Progress 10 stands for -170 degrees, so progress 0 is -180. Setting the progress does
        // not reach the layer, so the listener is called by hand with fromUser true, as a drag
        // would call it. The minus click must then stop at progress 0, which is -180 degrees.
        layer.sbRotation.setProgress(10); // the user drags the bar near its start: -170 degrees
        Shadows.shadowOf(layer.sbRotation).getOnSeekBarChangeListener().onProgressChanged(layer.sbRotation, 10, true);
        ViewGroup row = (ViewGroup) layer.sbRotation.getParent();
        row.getChildAt(row.indexOfChild(layer.sbRotation) - 1).performClick(); // minus
        assertEquals(0, layer.sbRotation.getProgress());
        assertEquals(-180, layer.toJsonObject().getInt("selectedRotation"));
    }

    @Test
    public void aLayerIsRebuiltFromItsJsonWithEverySettingAndItsAnimationUnderItsOldName() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        AMEditorActivityTest.addTextLayer(a, "Round");
        // The animation is created on first request, so this call makes toJsonObject include a
        // selectedAnimation entry.
        a.editor.layers.get(0).getSelectedAnimation(); // (created when first asked for)
        // Every setting gets a value the layer would not start with, so the round trip proves each
        // field is read back rather than left at its default. The animation is given under another
        // class name and a short interpolator name.
        JSONObject saved = a.editor.layers.get(0).toJsonObject()
                .put("position", new JSONObject().put("x", 20).put("y", 30)).put("selectedOpacity", 0.5).put("selectedRotation", 30)
                .put("selectedBorderWidth", 3).put("selectedBorderColor", Color.RED).put("textSize", 40).put("textColor", Color.BLUE)
                .put("outlineColor", Color.GREEN).put("selectedOutlineWidth", 6).put("selectedLineSpacing", 1.5).put("selectedLetterSpacing", 0.25)
                .put("outerShadowX", 2).put("outerShadowY", 3).put("outerShadowRadius", 4).put("isUnderline", true)
                .put("selectedTextAlignmentHorizontal", "left").put("selectedCurvingAngle", 90)
                .put("selectedAnimation", new JSONObject().put("className", "SlideInFromLeftOverallLayerAnimation").put("speed", 900).put("interpolatorName", "Bounce"));
        // The rebuilt layer is added to the editor, and the test waits until it has a laid-out
        // width before serialising it again.
        Layer copy = a.editor.createLayerFromConfiguration(saved);
        a.editor.addLayer(copy);
        TestSupport.idleUntil(() -> copy.getRootView().getWidth() > 0, 5000);

        // The expected animation is what the copy writes back: the class SlideFromLeftAnimation,
        // its friendly name, the same speed of 900 and the full interpolator name. Because the
        // comparison uses toString, every other key must come back with the same value and in the
        // same order.
        saved.put("selectedAnimation", new JSONObject().put("className", "SlideFromLeftAnimation").put("friendlyName", "Slide From Left")
                .put("speed", 900).put("interpolatorName", "BounceInterpolator"));
        assertEquals(saved.toString(), copy.toJsonObject().toString());
    }

    @Test
    public void aPickedBackgroundColourShowsOnTheLayerAndOutlivesItsJsonThenTransparentClearsIt() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        // ImageLayerTest.imageLayer supplies an image layer, and panel presses the background
        // button on the editor's floating panel.
        ImageLayer layer = ImageLayerTest.imageLayer(a);
        ImageLayerTest.panel(a, R.id.imgFloatingOverlayLayerButtonPanelBackgroundButton);
        // In the background options, child 0 opens the colour picker and child 2 sets the
        // background to transparent.
        layer.llLayerBackgroundOptionsDialogView.getChildAt(0).performClick(); // colour
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View square = picker.findViewById(R.id.bitMatrixAmbiDialogPicker);
        TestSupport.idleUntil(() -> square.getWidth() > 0, 3000);
        // Touching the top of the hue bar picks red, and touching the square's top-right corner
        // picks full saturation and brightness. OK therefore sets exactly Color.RED.
        touch(picker.findViewById(R.id.bitMatrixAmbiDialogHuePicker), MotionEvent.ACTION_DOWN, 0, 0); // top of the hue bar: red
        touch(square, MotionEvent.ACTION_DOWN, square.getWidth(), 0); // full saturation and brightness
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle(); // (the button's click arrives as a message)
        assertEquals(Color.RED, ((ColorDrawable) layer.getElementView().getBackground()).getColor());
        // A layer rebuilt from this layer's JSON must show the same red background.
        Layer copy = a.editor.createLayerFromConfiguration(layer.toJsonObject());
        a.editor.addLayer(copy);
        assertEquals(Color.RED, ((ColorDrawable) copy.getElementView().getBackground()).getColor());

        // The transparent option clears the colour on the view and in the JSON, where
        // selectedBackgroundColor becomes Color.TRANSPARENT.
        layer.llLayerBackgroundOptionsDialogView.getChildAt(2).performClick(); // transparent
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) layer.getElementView().getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, layer.toJsonObject().getInt("selectedBackgroundColor"));
    }
}
