/*
 * Exercises the tools a selected image layer offers from the editor's floating panel: erasing with
 * undo and redo, simple and advanced blur, effects, brightness, shapes and cropping. It also
 * checks that every tool dialog closes when the editor is recreated while the image comes back.
 * imageLayer builds a layer by adding an image layer and answering the picker, then waits until it
 * is selected with its bitmap loaded. panel clicks a floating-panel button by id. Dialogs are
 * found by fragment tag through AMEditorActivityTest.dialog.
 */
package com.cyrirex.image_editor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.blur.BlurDialog;
import app.blur.BlurFragment;
import app.blur.CropDialog;
import app.blur.EraseDialog;
import app.blur.EraserFragment;
import app.blur.ImageEffectDialog;
import app.blur.ShapeFragment;
import krk.anime.animekeyboard.stickermodel.AMShapeOfLayerType;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The tools of a selected image layer, from the editor's floating panel. */
@RunWith(RobolectricTestRunner.class)
public class ImageLayerTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Menu index 1 opens the image picker, which pickImage then answers with picked.png.
     */
    static ImageLayer imageLayer(AMEditorActivity a) throws Exception {
        AMEditorActivityTest.addLayer(a, 1);
        AMEditorActivityTest.pickImage(a);
        // The bitmap loads after the pick, so both the selection and a non-null bitmap are waited
        // for before the layer is returned.
        TestSupport.idleUntil(() -> a.editor.getSelectedLayer() instanceof ImageLayer && ((ImageLayer) a.editor.getSelectedLayer()).bitmap != null, 5000);
        return (ImageLayer) a.editor.getSelectedLayer();
    }

    static void panel(AMEditorActivity a, int id) {
        // The buttons are looked up in the editor's own floating panel, not through the activity's
        // findViewById.
        a.editor.floatingOverlayLayerButtonPanel.findViewById(id).performClick();
    }

    /** The system recreates the editor (e.g. on a rotation) while the dialog of tag is open: it comes back with its image, without the dialog. */
    static AMEditorActivity recreatedWith(ActivityController<AMEditorActivity> controller, String tag) throws Exception {
        // Waits until the dialog is resumed, so the recreation happens with it really open.
        AMEditorActivityTest.dialog(controller.get(), tag);
        controller.recreate();
        TestSupport.idleUntil(() -> controller.get().editor != null && controller.get().editor.layers.size() == 1
                && ((ImageLayer) controller.get().editor.layers.get(0)).bitmap != null, 5000); // its image loaded again, as the next dialog needs it
        AMEditorActivity back = controller.get();
        assertEquals("picked.png", ((ImageLayer) back.editor.layers.get(0)).getFile().getName());
        assertNull(back.getSupportFragmentManager().findFragmentByTag(tag)); // restored without what it was given, the dialog closed
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reselected because callers go on to read getSelectedLayer() on the new instance to reach
        // the next tool.
        back.editor.setSelectedLayer(back.editor.layers.get(0));
        return back;
    }

    @Test
    public void anImageIsErasedWithUndoAndRedoBlurredGivenAnEffectAndBrightened() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        ImageLayer layer = imageLayer(a);

        panel(a, R.id.imgButtonPanelEraseImageBackgroundOptionsButton);
        EraserFragment eraser = (EraserFragment) AMEditorActivityTest.dialog(a, "fragment_erase_image");
        // (the screen's tutorial picture loads a second after it opens)
        TestSupport.idleUntil(() -> eraser.drawingView != null && eraser.drawingView.getFinalBitmap() != null && eraser.tutorialImage.getDrawable() != null, 5000);
        // Chooses the brush before drawing, so the touch below acts as an erase stroke.
        eraser.rootView.findViewById(R.id.button_brush).performClick();
        Bitmap before = eraser.drawingView.getFinalBitmap();
        // A down and an up at the same point make a single stroke at (60, 60).
        LayerTest.touch(eraser.drawingView, MotionEvent.ACTION_DOWN, 60, 60);
        LayerTest.touch(eraser.drawingView, MotionEvent.ACTION_UP, 60, 60);
        // Undo and redo are the views with ids button_save and button_export.
        View undo = eraser.rootView.findViewById(R.id.button_save), redo = eraser.rootView.findViewById(R.id.button_export);
        // After one stroke only undo is available: there is nothing to redo yet.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        Bitmap erased = eraser.drawingView.getFinalBitmap();
        undo.performClick();
        TestSupport.idleUntil(() -> redo.isEnabled() && !undo.isEnabled(), 3000);
        // Undo replaces the shown bitmap with a different instance.
        assertNotSame(erased, eraser.drawingView.getFinalBitmap());
        redo.performClick();
        TestSupport.idleUntil(() -> undo.isEnabled() && !redo.isEnabled(), 3000);
        // Redo brings back the very bitmap instance produced by the stroke, not a redrawn copy.
        assertSame(erased, eraser.drawingView.getFinalBitmap());
        eraser.rootView.findViewById(R.id.button_done).performClick();
        // Done writes the erased result into the layer as a new bitmap.
        assertNotSame(before, layer.bitmap);

        Bitmap beforeBlur = layer.bitmap;
        panel(a, R.id.imgButtonPanelBlurOptionsButton);
        // Child 0 of the blur options opens the simple BlurDialog. Child 1 opens the advanced
        // BlurFragment.
        layer.llLayerBlurOptionsDialogView.getChildAt(0).performClick();
        BlurDialog blur = (BlurDialog) AMEditorActivityTest.dialog(a, "fragment_simple_image_blur");
        blur.seekBar.setProgress(2);
        // setProgress alone does not call onStopTrackingTouch. The listener is invoked by hand so
        // the blur runs as after a drag.
        shadowOf(blur.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(blur.seekBar);
        TestSupport.idleUntil(() -> blur.blurredBitmap != null, 5000);
        ((AlertDialog) blur.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting must make the layer's bitmap the same instance the dialog blurred.
        TestSupport.idleUntil(() -> layer.bitmap == blur.blurredBitmap, 2000);

        panel(a, R.id.imgButtonPanelEffectsOfImageButton);
        ImageEffectDialog effects = (ImageEffectDialog) AMEditorActivityTest.dialog(a, "fragment_choose_effect_of_image");
        // Clicks grid position 1 with no view and id 0, the second effect.
        effects.gridView.performItemClick(null, 1, 0);
        effects.rootView.findViewById(R.id.lin_done_button).performClick();
        assertEquals(effects.gridView.getItemAtPosition(1), layer.selectedEffectOfImageType);
        // Applying the effect replaces the blurred bitmap with a new one.
        assertNotSame(blur.blurredBitmap, layer.bitmap);

        panel(a, R.id.imgButtonPanelChangeImagesButton);
        // Opening the change panel sets the brightness seek bar to 50.
        TestSupport.idleUntil(() -> layer.sbColorFilterBrightness.getProgress() == 50, 2000);
        ViewGroup brightness = (ViewGroup) layer.sbColorFilterBrightness.getParent();
        // Clicks the view placed just after the seek bar in its parent.
        brightness.getChildAt(brightness.indexOfChild(layer.sbColorFilterBrightness) + 1).performClick();
        // One click must leave the saved colorFilterBrightness equal to the seek bar's key
        // increment.
        assertEquals(layer.sbColorFilterBrightness.getKeyProgressIncrement(), layer.toJsonObject().getInt("colorFilterBrightness"));
        assertTrue(layer.getElementView().getColorFilter() != null);
    }

    @Test
    public void aShapeIsPickedForTheLayerWhoseViewGoesBackOnTheCanvas() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        ImageLayer layer = imageLayer(a);
        // The layer's root view sits in the canvas before the dialog opens, and the same canvas
        // must get it back.
        ViewGroup canvas = (ViewGroup) layer.getRootView().getParent();
        layer.imgButtonPanelShapeOfLayerButton.performClick();
        ShapeFragment shape = (ShapeFragment) AMEditorActivityTest.dialog(a, "fragment_choose_shape_of_layer");
        assertNotSame(canvas, layer.getRootView().getParent()); // shown in the dialog while it is open

        shape.gridViewShapeOfLayer.performItemClick(null, 1 + AMShapeOfLayerType.CIRCLE.ordinal(), 0); // after "none"
        shape.rootView.findViewById(R.id.am_fragment_shape_picker_dialog_ok_btn).performClick();
        // After OK the chosen shape is set on the layer.
        assertEquals(AMShapeOfLayerType.CIRCLE, layer.getSelectedShapeOfLayerType());
        // The root view is back in the same canvas parent it had before the dialog opened.
        assertSame(canvas, layer.getRootView().getParent());
        // The JSON form stores the shape under its enum name.
        assertEquals("CIRCLE", layer.toJsonObject().getString("selectedShapeOfLayerType"));
    }

    @Test
    public void theImageIsCroppedAndShown() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        ImageLayer layer = imageLayer(a);
        panel(a, R.id.imgButtonPanelCropOptionsButton);
        layer.llLayerCropOptionsDialogView.getChildAt(0).performClick();
        CropDialog crop = (CropDialog) AMEditorActivityTest.dialog(a, "fragment_crop_image");
        // Crops only after the crop view has been laid out with a non-zero width.
        TestSupport.idleUntil(() -> crop.cropView.getWidth() > 0, 3000);
        Bitmap before = layer.bitmap;
        crop.contentView.findViewById(R.id.buttonCropImage).performClick();
        assertNotSame(before, layer.bitmap);
        // The view shows the cropped bitmap itself.
        assertSame(layer.bitmap, ((BitmapDrawable) layer.getElementView().getDrawable()).getBitmap());
    }

    @Test
    public void theAdvancedBlurShowsItsToolsAndTheChosenToolsWords() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        ImageLayer layer = imageLayer(a);
        panel(a, R.id.imgButtonPanelBlurOptionsButton);
        layer.llLayerBlurOptionsDialogView.getChildAt(1).performClick();
        BlurFragment blur = (BlurFragment) AMEditorActivityTest.dialog(a, "fragment_blur_image");
        View screen = blur.getView();
        // The brush button becomes selected once the image is loaded, so the words are checked
        // only after that.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.brushButton).isSelected(), 5000); // the image is loaded
        for (String word : new String[]{"Undo", "Redo", "Done", "Auto", "Restore", "Lasso", "Zoom", "Paint over the parts to blur."}) {
            TestSupport.assertSeen(screen, word);
        }
        // Switching to the eraser must replace the hint with the lasso wording.
        screen.findViewById(R.id.eraserButton).performClick();
        TestSupport.assertSeen(screen, "Draw around the part to blur.");
    }

    @Test
    public void theEraseDialogShowsItsToolsInWords() throws Exception {
        AMEditorActivity a = AMEditorActivityTest.open();
        imageLayer(a);
        panel(a, R.id.imgButtonPanelEraseImageBackgroundOptionsButton);
        EraserFragment eraser = (EraserFragment) AMEditorActivityTest.dialog(a, "fragment_erase_image");
        TestSupport.idleUntil(() -> eraser.drawingView != null && eraser.drawingView.getFinalBitmap() != null, 5000);
        // Going advanced replaces the fragment under the same tag with an EraseDialog, so the wait
        // checks the fragment's type.
        eraser.rootView.findViewById(R.id.button_go_advanced).performClick();
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_erase_image") instanceof EraseDialog, 5000);
        // Fetched again by tag, because the earlier EraserFragment reference no longer names the
        // shown dialog.
        View dialog = AMEditorActivityTest.dialog(a, "fragment_erase_image").getView();
        for (String word : new String[]{"Close", "Erase", "Restore", "Redo", "Undo"}) TestSupport.assertSeen(dialog, word);
    }

    @Test
    public void anEditorDialogOpenWhenTheSystemRecreatesTheEditorClosesAndTheImageComesBack() throws Exception {
        // The controller is kept so each recreatedWith call can rebuild the same editor.
        ActivityController<AMEditorActivity> controller = AMEditorActivityTest.openController();
        // The layer is made on the first instance. After each recreation the helper returns the
        // new activity, and the next tool is opened on it.
        imageLayer(controller.get());
        panel(controller.get(), R.id.imgButtonPanelEffectsOfImageButton);
        AMEditorActivity a = recreatedWith(controller, "fragment_choose_effect_of_image");
        panel(a, R.id.imgButtonPanelCropOptionsButton);
        ((ImageLayer) a.editor.getSelectedLayer()).llLayerCropOptionsDialogView.getChildAt(0).performClick();
        a = recreatedWith(controller, "fragment_crop_image");
        panel(a, R.id.imgButtonPanelBlurOptionsButton);
        ((ImageLayer) a.editor.getSelectedLayer()).llLayerBlurOptionsDialogView.getChildAt(0).performClick();
        a = recreatedWith(controller, "fragment_simple_image_blur");
        // Index 2 opens the clip art picker and index 3 the character picker.
        AMEditorActivityTest.addLayer(a, 2); // the clip art picker
        a = recreatedWith(controller, "fragment_select_clip_art");
        AMEditorActivityTest.addLayer(a, 3); // the character picker
        a = recreatedWith(controller, "fragment_select_character");
        panel(a, R.id.imgFloatingOverlayLayerButtonPanelBackgroundButton);
        ((View) LayerTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pattern").getParent()).performClick();
        a = recreatedWith(controller, "fragment_select_pattern");
        ((ImageLayer) a.editor.getSelectedLayer()).imgButtonPanelShapeOfLayerButton.performClick();
        // Its returned activity is not used, since no step follows.
        recreatedWith(controller, "fragment_choose_shape_of_layer");
    }
}
