/*
 * Tests the sticker editor AMEditorActivity and provides helpers that the other editor tests
 * reuse. open and openController build it with the BASIC_IMAGE_SQUARE preset after the path and
 * state set-up. addLayer picks an add-layer menu entry by index, and pickImage answers the image
 * picker with a freshly written PNG. addTextLayer types and confirms text, and dialog waits for a
 * tagged fragment to resume. The editor field is filled some time after the activity starts, so
 * every helper waits through TestSupport.idleUntil rather than asserting at once.
 */
package com.cyrirex.image_editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.cyrirex.image_editor.editor.EditorLayoutPreset;
import com.cyrirex.image_editor.editor.TextLayer;

import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;


import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.ui.sticker.AMGalleryStickerActivity;

/** The sticker editor, opened as the sticker gallery's "+" opens it. */
@RunWith(RobolectricTestRunner.class)
public class AMEditorActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Returns only the activity. Callers that need to recreate it use openController and keep the
     * controller.
     */
    public static AMEditorActivity open() throws InterruptedException {
        return openController().get();
    }

    /** open(), keeping the controller that can recreate the editor. */
    public static org.robolectric.android.controller.ActivityController<AMEditorActivity> openController() throws InterruptedException {
        // the hub, on the way to the sticker gallery, sets these up
        com.cyrirex.boilerplate.utils.FbbFileSystem.initPaths(RuntimeEnvironment.getApplication());
        // Both set-ups must run before buildActivity, because setup() drives the activity through
        // create, start and resume immediately.
        editor.EditorState.init(RuntimeEnvironment.getApplication());
        // The preset travels as its enum name under the EditorLayoutPreset class name as key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMEditorActivity.class)
                .putExtra(EditorLayoutPreset.class.getName(), EditorLayoutPreset.BASIC_IMAGE_SQUARE.name());
        org.robolectric.android.controller.ActivityController<AMEditorActivity> controller = Robolectric.buildActivity(AMEditorActivity.class, intent).setup();
        // Waits up to 5000 ms, because the editor field is still null right after setup() returns.
        TestSupport.idleUntil(() -> controller.get().editor != null, 5000);
        return controller;
    }

    /**
     * which indexes the add-layer popup. The tests use 0 for text, 1 for the image picker, 2 for
     * clip art and 3 for characters.
     */
    public static void addLayer(AMEditorActivity a, int which) {
        a.findViewById(R.id.showcase_menu_item_add_layer).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().getItem(which);
        // The shadow's stored listener is invoked directly with the chosen item, as if the user
        // had tapped it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /** A picture the image picker (stand-in) hands back: a red square. */
    public static void pickImage(AMEditorActivity a) throws Exception {
        // Written to the cache directory as picked.png. The restore tests later check for that
        // file name on the image layer.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reads the request the add-image click started, so pickImage must follow addLayer(a, 1).
        // Otherwise there is no pending request and picker is null.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, png.getName(), png.getPath()));
        // Delivers the list under Config.EXTRA_IMAGES as the result for the picker's own request,
        // so the editor's onActivityResult takes it as a normal pick.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Config.EXTRA_IMAGES, images));
    }

    public static void addTextLayer(AMEditorActivity a, String text) throws InterruptedException {
        // The layer count before adding is what tells the new layer apart. For example, with no
        // layers before is 0, and the wait ends when the size is 1 and layers.get(0) is selected.
        int before = a.editor.layers.size();
        addLayer(a, 0);
        a.textFragment.editText.setText(text);
        a.textFragment.confirmButton.performClick();
        TestSupport.idleUntil(() -> a.editor.layers.size() == before + 1 && a.editor.getSelectedLayer() == a.editor.layers.get(before), 5000);
    }

    static void export(AMEditorActivity a) throws InterruptedException {
        a.findViewById(R.id.editorExportButton).performClick();
        // Export ends by finishing the editor, so finishing is the signal to wait for, for up to
        // ten seconds. The result code is then checked.
        TestSupport.idleUntil(a::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    public static androidx.fragment.app.Fragment dialog(AMEditorActivity a, String tag) throws InterruptedException {
        // A fragment can be found by tag before it is resumed. Waiting for isResumed ensures its
        // views exist before callers use them.
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).isResumed(), 5000);
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void leavingKeepsTheWorkAndComingBackRestoresItsLayers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMEditorActivity.class)
                .putExtra(EditorLayoutPreset.class.getName(), EditorLayoutPreset.BASIC_IMAGE_SQUARE.name());
        com.cyrirex.boilerplate.utils.FbbFileSystem.initPaths(RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<AMEditorActivity> controller = Robolectric.buildActivity(AMEditorActivity.class, intent).setup();
        AMEditorActivity a = controller.get();
        // This test sets up only the paths before building, unlike open.
        TestSupport.idleUntil(() -> a.editor != null, 5000);
        addTextLayer(a, "Kept");
        addLayer(a, 1);
        pickImage(a);
        // The text layer plus the picked image make two layers.
        TestSupport.idleUntil(() -> a.editor.layers.size() == 2, 5000);

        // recreate destroys the activity and builds a new instance from its saved state. The old
        // reference a then points to the destroyed one, so the new one is read from the
        // controller.
        controller.recreate();
        AMEditorActivity back = controller.get();
        TestSupport.idleUntil(() -> back.editor != null && back.editor.layers.size() == 2, 5000);
        // Layer order survives recreation: the text layer stays first and the image layer second.
        assertEquals("Kept", ((TextLayer) back.editor.layers.get(0)).getTextContentInUnicode());
        assertEquals("picked.png", ((com.cyrirex.image_editor.editor.ImageLayer) back.editor.layers.get(1)).getFile().getName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone: the canvas is larger than a sticker
    public void theExportedStickerIsAddedToTheCustomPackAndShowsInTheGallery() throws Exception {
        // the hub, on the way to the sticker gallery
        com.cyrirex.boilerplate.utils.FbbFileSystem.initPaths(RuntimeEnvironment.getApplication());
        editor.EditorState.init(RuntimeEnvironment.getApplication());
        AMGalleryStickerActivity gallery = Robolectric.buildActivity(AMGalleryStickerActivity.class).setup().get();
        // The gallery starts empty, so the single item after export can only be the new sticker.
        assertEquals(0, gallery.stickerListFragment.recyclerView.getAdapter().getItemCount());
        gallery.findViewById(R.id.tv_add_sticker).performClick();
        // The "+" starts the editor for a result. Its intent is reused to build the editor, so the
        // editor gets exactly the extras the gallery sent.
        ShadowActivity.IntentForResult plus = shadowOf(gallery).getNextStartedActivityForResult();

        AMEditorActivity a = Robolectric.buildActivity(AMEditorActivity.class, plus.intent).setup().get();
        TestSupport.idleUntil(() -> a.editor != null, 5000);
        addTextLayer(a, "Mine");
        export(a);
        // The first exported sticker is expected as 1001.webp under subdirectory 1000 of the
        // sticker pack directory.
        File webp = new File(config.AppConfig.getStickerPackDir() + "1000", "1001.webp");
        // More than a kilobyte, so an empty or truncated file fails.
        assertTrue(webp.length() > 1024);
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        // Only the header is decoded, to read the width and height without loading pixels.
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(webp.getPath(), bounds);
        assertEquals("512x512", bounds.outWidth + "x" + bounds.outHeight); // what a sticker pack takes

        // Hands the editor's result code and intent back to the gallery as the answer to the "+"
        // request, which must make the gallery list the sticker.
        shadowOf(gallery).receiveResult(plus.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(1, gallery.stickerListFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("1001.webp", gallery.stickerListFragment.stickers.get(0).getImageFileName());
    }

    @Test
    public void aSecondStickerTakesTheNextIdAtTheHeadOfThePack() throws Exception {
        // Each pass opens a new editor and exports one sticker into the same pack.
        for (String text : new String[]{"One", "Two"}) {
            AMEditorActivity a = open();
            addTextLayer(a, text);
            export(a);
        }
        java.util.List<stickerpack.StickerPack.Sticker> stickers = krk.anime.animekeyboard.whatsstk.StickerContentProvider.INSTANCE
                .loadFromDirectory(config.AppConfig.getStickerPackDir()).getStickers();
        assertEquals(2, stickers.size());
        // Ids go up with each export, and the newer sticker comes first: 1002 before 1001.
        assertEquals("1002.webp", stickers.get(0).getImageFileName());
        assertEquals("1001.webp", stickers.get(1).getImageFileName());
    }

    @Test
    public void backFirstDropsTheSelectionThenAsksAndLeavingDiscardsTheWork() throws Exception {
        AMEditorActivity a = open();
        addTextLayer(a, "Gone");
        // The first back press only clears the selection and does not ask anything.
        a.onBackPressed();
        assertNull(a.editor.getSelectedLayer());
        a.onBackPressed();
        // Answering NO to the leave prompt keeps the editor open. The next back press asks again.
        com.cyrirex.image_editor.editor.LayerTest.clickInLatestDialog("NO");
        assertFalse(a.isFinishing());
        a.onBackPressed();
        com.cyrirex.image_editor.editor.LayerTest.clickInLatestDialog("YES");
        assertTrue(a.isFinishing());
        // Leaving through YES cancels the result and clears the editor's work-in-progress flag.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFalse(a.editor.isWorkInProgress());
    }
}
