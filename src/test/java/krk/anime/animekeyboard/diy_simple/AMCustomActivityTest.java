/*
 * Robolectric tests drive the theme editor the way a user would. Each one opens the editor through
 * the slot list, moves its pager to a page, and taps a preset cell or a colour dialog's OK. It
 * then reads the preview views, the saved slot, its snapshot file, or the keyboard drawn after
 * `process.restart()`. The static helpers are shared with the list and GIF tests, and they idle
 * the main looper after opening a page or dialog so posted work runs before the next step. The
 * tests rely on the pager's order: 0 `ColorPickerFragment`, 1 `BackgroundPickerFragment`, 2
 * `FontColorFragment`, 3 `KeyColorFragment`, 4 `ColorPickerFragment2`, 5
 * `BackgroundColorFragment`, 6 `GradientSettingsFragment` and 7 `GradientPreviewFragment`.
 */
package krk.anime.animekeyboard.diy_simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.isseiaoki.simplecropview.CropActivity;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.colors.ColorPaletteAdapter;
import app.keyboard.background.BackgroundColorFragment;
import app.keyboard.background.BackgroundPickerFragment;
import app.keyboard.background.ColorPickerFragment;
import app.keyboard.background.ColorPickerFragment2;
import app.keyboard.background.FontColorFragment;
import app.keyboard.background.GradientPreviewFragment;
import app.keyboard.background.GradientSettingsFragment;
import app.keyboard.background.KeyColorFragment;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.Device;

/** The editor: its pages change the live preview; done saves and applies the slot; quit discards. */
@RunWith(RobolectricTestRunner.class)
public class AMCustomActivityTest {
    /**
     * Each test gets its own rule instance, and tests call its `restart()` between saving and
     * checking what was kept, so later reads come from the managers rather than from the live
     * editor.
     */
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * The device the editor opens on: this keyboard enabled and the default (the set-up wizard's gate), so Android
     * runs its service.
     */
    public static void device() {
        Device.keyboard(LatinIME.class, true, true);
        // Creating the service and building its input view here means the keyboard views exist
        // before any list or editor opens.
        Robolectric.buildService(LatinIME.class).create().get().onCreateInputView();
    }

    /** The editor that the list's "+" opens on a new slot. */
    public static AMCustomActivity newTheme() {
        AMDiySimpleThemeListActivity list = AMDiySimpleThemeListActivityTest.openList();
        // The "+" button starts the editor for a result instead of showing it, so `startedEditor`
        // takes the recorded intent and builds the activity itself.
        list.findViewById(R.id.nextImageButton).performClick();
        AMCustomActivity editor = AMDiySimpleThemeListActivityTest.startedEditor(list);
        // Idling lets the pager attach its first pages, so `page()` can find their fragments.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Moves the pager to `index` without smooth scrolling, idles so that page's fragment is
     * attached, then returns the first child fragment of the theme fragment that is an instance of
     * `type`. If none matches, it throws an `AssertionError` naming the type. Passing
     * `Fragment.class` returns whichever child comes first, which the recreate test uses only to
     * visit a page.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(AMCustomActivity editor, Class<T> type, int index) {
        editor.themeFragment.pager.setCurrentItem(index, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The search covers every attached child, not only the current page. If two attached pages
        // share a type, the first in the manager's list wins. The unchecked cast holds because
        // `isInstance` was checked first.
        for (Fragment f : editor.themeFragment.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Scrolls the list to `position`, waits up to 2000 ms for its view holder to be bound, then
     * clicks the cell's item view as a user tap would.
     */
    public static void tap(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position); // as the user scrolls a small page to the cell
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static int previewColor(AMCustomActivity editor) {
        // The cast requires a plain colour background. After a gallery picture the background is
        // an `AMThemeBackgroundDrawable`, so this helper fits only colour cases.
        return ((ColorDrawable) editor.themeFragment.backgroundLayout.getBackground()).getColor();
    }

    /** The background page's colour button, its dialog's OK: green, the colour the dialog opens on. */
    static void pickGreen(AMCustomActivity editor) {
        page(editor, ColorPickerFragment.class, 0).colorButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest alert dialog is the one the colour button just opened. Its positive button
        // accepts the colour it opened on, so no colour is chosen by hand.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The LED colours page: the remove button of the first colour. */
    static void removeFirstGradientColour(AMCustomActivity editor) throws InterruptedException {
        // Page 7 lists the LED colours, and the wait of up to 2000 ms covers the first cell being
        // bound before its remove button is clicked.
        RecyclerView gradient = page(editor, GradientPreviewFragment.class, 7).colorList;
        TestSupport.idleUntil(() -> gradient.findViewHolderForAdapterPosition(0) != null, 2000);
        ((ColorPaletteAdapter.ColorViewHolder) gradient.findViewHolderForAdapterPosition(0)).removeButton.performClick();
    }

    /** What the preview keyboard draws: for each key label, its colour and the shape of the key under it. */
    static Map<String, String> drawnKeys(AMCustomActivity editor) {
        // Maps each drawn label to its colour in hex and the last shape drawn before it, for
        // example `"q"` → `"ff112233 oval"` when an oval was drawn just before `q`'s text.
        Map<String, String> keys = new HashMap<>();
        // A one-element array lets the anonymous `Canvas` subclass update the current shape, since
        // a local variable used there must stay effectively final.
        String[] shape = {""};
        View keyboard = editor.themeFragment.keyboardView;
        // The bitmap is sized to the view, so the keyboard must already be laid out:
        // `Bitmap.createBitmap` throws on a zero width or height.
        keyboard.draw(new Canvas(Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override public void drawRect(RectF r, Paint paint) { shape[0] = "rect"; }
            @Override public void drawRoundRect(RectF r, float rx, float ry, Paint paint) { shape[0] = "round"; }
            @Override public void drawOval(RectF r, Paint paint) { shape[0] = "oval"; }
            // Only the `String` overload of `drawText` is captured. A label seen twice keeps its
            // last colour and shape, and a label drawn before any shape gets an empty shape.
            @Override public void drawText(String text, float x, float y, Paint paint) { keys.put(text, Integer.toHexString(paint.getColor()) + " " + shape[0]); }
        });
        return keys;
    }

    @Test
    public void backgroundPresetsThePickedColourAndKeyColoursShowInTheLivePreview() throws Exception {
        AMCustomActivity editor = newTheme();
        // The bars' words and the page titles are checked on the whole window, so they must be
        // visible when the editor opens.
        for (String word : new String[]{"Back", "Done"}) TestSupport.assertSeen(editor.getWindow().getDecorView(), word);
        for (String word : new String[]{"Background", "LED colours", "Pick"}) TestSupport.assertSeen(editor.getWindow().getDecorView(), word);
        // Preset 3 of the background page is tapped, and the preview must take exactly that
        // preset's base colour.
        tap(page(editor, ColorPickerFragment.class, 0).presetList, 3);
        assertEquals(PresetRegistry.getBackgrounds(editor).get(3).baseColor, previewColor(editor));

        // Picking green after a preset shows that the dialog's colour replaces the preset's colour
        // in the preview.
        pickGreen(editor);
        assertEquals(Color.GREEN, previewColor(editor));

        tap(page(editor, KeyColorFragment.class, 3).colorList, 2);
        int top = PresetRegistry.getKeyColors(editor).get(2).darkColor;
        // ORing with `0xFF000000` forces the strip's alpha to opaque, so a translucent strip still
        // matches the preset's dark colour: `0x80112233 | 0xFF000000` = `0xFF112233`.
        assertEquals(top, ((ColorDrawable) editor.themeFragment.suggestionStrip.getBackground()).getColor() | 0xFF000000);
    }

    @Test
    public void doneSavesTheSlotWithItsSnapshotAndAppliesItsTheme() throws Exception {
        AMCustomActivity editor = newTheme();
        pickGreen(editor);
        // Slot 0 is the first free slot on a fresh device, so `done` waits for `simple_0` to be
        // enabled.
        AMDiySimpleThemeListActivityTest.done(editor, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File preview = new File(editor.getFilesDir(), "themes/custom/0/preview.jpg");
        // `decodeFile` returns null for a missing or undecodable file, so a non-null result shows
        // a readable JPEG snapshot was written.
        assertNotNull(BitmapFactory.decodeFile(preview.getPath()));

        // Everything checked after the restart is read back from the managers, not from the editor
        // instance.
        process.restart();
        AMCustomSlot slot = CustomThemeManager.getInstance().getSlot(0);
        assertFalse(slot.isDeleted());
        // A picked colour leaves `indexBackground` at -1 rather than a preset index, while
        // `bg_color` holds the colour itself.
        assertEquals(-1, slot.indexBackground);
        assertEquals(Color.GREEN, slot.bg_color);
        assertEquals("simple_0", MyKeyboardApplication.getKeyboardThemeFactory(editor).getEnabledAddOn().getId());
    }

    @Test
    public void theKeyboardDrawsTheAppliedSlotsScheme() throws Exception {
        AMCustomActivity editor = newTheme();
        pickGreen(editor);
        // Label preset 5 is chosen so the restarted keyboard's `q` label can be matched to that
        // preset's base colour.
        tap(page(editor, FontColorFragment.class, 2).colorList, 5);
        AMDiySimpleThemeListActivityTest.done(editor, 0);

        process.restart();
        KeyboardSession kb = new KeyboardSession();
        // The keyboard's background is a private field, read by reflection because it is what the
        // keyboard draws behind its keys.
        assertEquals(Color.GREEN, ((ColorDrawable) ReflectionHelpers.getField(kb.inputView.keyboardView, "keyboardBackground")).getColor());
        assertEquals(PresetRegistry.getKeyLabelColors(editor).get(5).baseColor, kb.drawnLabels().get("q").getColor());
    }

    @Test
    public void quitWithoutSavingKeepsTheSavedSlotAndTheAppliedTheme() throws Exception {
        AMDiySimpleThemeListActivity list = AMDiySimpleThemeListActivityTest.openList();
        list.findViewById(R.id.nextImageButton).performClick();
        AMCustomActivity first = AMDiySimpleThemeListActivityTest.startedEditor(list);
        pickGreen(first);
        // Slot 0 is saved green, then slot 1 is saved and applied, so slot 0 can later be edited
        // without being the applied theme.
        AMDiySimpleThemeListActivityTest.done(first, 0);
        list.findViewById(R.id.nextImageButton).performClick();
        AMDiySimpleThemeListActivityTest.done(AMDiySimpleThemeListActivityTest.startedEditor(list), 1);

        AMCustomActivity editor = AMDiySimpleThemeListActivityTest.editSlot(list, 0);
        assertEquals(Color.GREEN, previewColor(editor));
        // Both edits change the open editor. The gradient list drops from the seven colours saved
        // with slot 0 to six, which the check after quitting is measured against.
        tap(page(editor, ColorPickerFragment.class, 0).presetList, 3);
        removeFirstGradientColour(editor);
        assertEquals(6, editor.themeFragment.rgbColors.size());
        // Advances the main looper clock 500 ms so delayed tasks from the edits run before the
        // back press.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        editor.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The quit dialog's "Yes" button is found by its text, because it is a plain `Dialog` and
        // not an `AlertDialog` with a positive button.
        Button yes = KeyboardSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof Button && "Yes".equals(((Button) v).getText().toString()));
        yes.performClick();
        // Runs tasks due within 400 ms so the finish that follows "Yes" has happened before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // Still seven colours: the discarded removal never reached the saved slot.
        assertEquals(7, CustomThemeManager.getInstance().getSlot(0).al_rbg_colors.size());
        KeyboardSession kb = new KeyboardSession(); // the applied slot 1, not the discarded edit
        // Slot 1 was saved without edits, so the keyboard shows background preset 0's base colour,
        // not the discarded preset 3.
        assertEquals(PresetRegistry.getBackgrounds(editor).get(0).baseColor, ((ColorDrawable) ReflectionHelpers.getField(kb.inputView.keyboardView, "keyboardBackground")).getColor());

        process.restart();
        assertEquals(Color.GREEN, CustomThemeManager.getInstance().getSlot(0).bg_color);
        assertEquals(-1, CustomThemeManager.getInstance().getSlot(0).indexBackground);
        // Quitting applied nothing, so the last applied slot, 1, stays enabled across the restart.
        assertEquals("simple_1", MyKeyboardApplication.getKeyboardThemeFactory(editor).getEnabledAddOn().getId());
    }

    @Test
    public void aGalleryPictureIsCroppedIntoTheSlotBackground() throws Exception {
        // Granted first, so the picker button goes straight to the image picker instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AMCustomActivity editor = newTheme();
        BackgroundPickerFragment gallery = page(editor, BackgroundPickerFragment.class, 1);
        gallery.pickImageButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        File picture = new File("stubs/server/content/Backgrounds/sky.png").getAbsoluteFile();
        // The picker starts its own activity for a result. That activity's result carries the
        // sample picture's file URI, which the picker then returns as its own result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The picker's result code and intent are handed to the editor under the request the
        // editor made, as Android would deliver them.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The editor answers the picked picture by starting the cropper, whose intent carries what
        // to crop.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        TestSupport.assertSeen(cropper.getWindow().getDecorView(), "Back");
        cropper.findViewById(R.id.crop_done_button).performClick();
        // Only the result code is forwarded: a null data intent shows the editor needs none from
        // the cropper.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The cropped picture is written into slot 0's own directory, and a non-zero length proves
        // it was written.
        assertTrue(new File(editor.getFilesDir(), "themes/custom/0/custom_theme_image.png").length() > 0);
        // `overlayView` is a static field, so it reflects the most recently created background
        // page.
        assertEquals(View.VISIBLE, BackgroundPickerFragment.overlayView.getVisibility());
        assertTrue(editor.themeFragment.backgroundLayout.getBackground() instanceof AMThemeBackgroundDrawable);
    }

    @Test
    public void theLedModeAndGradientColoursAreSavedWithTheSlotAndShownAgainWhenEdited() throws Exception {
        AMDiySimpleThemeListActivity list = AMDiySimpleThemeListActivityTest.openList();
        list.findViewById(R.id.nextImageButton).performClick();
        AMCustomActivity editor = AMDiySimpleThemeListActivityTest.startedEditor(list);
        // Page 6's gradient icon switches the LED mode to gradient before the first colour is
        // removed from page 7.
        page(editor, GradientSettingsFragment.class, 6).modeGradientIcon.performClick();
        removeFirstGradientColour(editor);
        AMDiySimpleThemeListActivityTest.done(editor, 0);
        list.findViewById(R.id.nextImageButton).performClick();
        // Saving slot 1 makes it the applied one, which `editSlot` needs to reach slot 0's edit
        // button.
        AMDiySimpleThemeListActivityTest.done(AMDiySimpleThemeListActivityTest.startedEditor(list), 1);

        AMCustomActivity again = AMDiySimpleThemeListActivityTest.editSlot(list, 0);
        GradientSettingsFragment led = page(again, GradientSettingsFragment.class, 6);
        assertTrue(led.modeGradientIcon.isSelected());
        assertEquals(View.VISIBLE, led.anglePanel.getVisibility());
        // Six colours reload after one was removed, and the remaining list starts with yellow.
        assertEquals(6, again.themeFragment.rgbColors.size());
        assertEquals(Color.YELLOW, (int) again.themeFragment.rgbColors.get(0));
    }

    @Test
    public void theKeyboardDrawsTheAppliedSlotsLedBelowItsTopBar() throws Exception {
        AMCustomActivity editor = newTheme();
        // The gradient mode is saved with the slot, and the restarted keyboard paints key labels
        // with it.
        page(editor, GradientSettingsFragment.class, 6).modeGradientIcon.performClick(); // the sweep
        AMDiySimpleThemeListActivityTest.done(editor, 0);

        process.restart();
        Map<String, Paint> drawn = new KeyboardSession().drawnLabels();
        assertTrue(drawn.get("q").getShader() instanceof SweepGradient);
        // The top bar's `GIF` label has no shader, so the LED sweep is limited to the keys below
        // the top bar.
        assertNull(drawn.get("GIF").getShader());
    }

    @Test
    public void theKeyboardsToolRowTakesTheSlotsTopBarAndMenuColours() throws Exception {
        AMCustomActivity editor = newTheme();
        KeyColorFragment top = page(editor, KeyColorFragment.class, 3);
        tap(top.colorList, 2); // the key colours, with their top bar colour
        // A progress of 20 makes the top bar translucent, and the `topBar` colour read below
        // includes that alpha.
        top.transparencySeekBar.setProgress(20);
        page(editor, ColorPickerFragment2.class, 4)._presetSet.performClick(); // the top menu colour dialog, which opens on green
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The preview strip's colour, alpha included, is the colour the restarted keyboard must
        // draw for its top bar.
        int topBar = ((ColorDrawable) editor.themeFragment.suggestionStrip.getBackground()).getColor();
        AMDiySimpleThemeListActivityTest.done(editor, 0);

        process.restart();
        KeyboardSession kb = new KeyboardSession();
        View keys = kb.inputView.keyboardView;
        int[] strip = new int[1]; // the first colour drawn over the top of the keys but not all of them
        keys.draw(new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888)) {
            // The first filled `Rect` that starts at the top and stops above the bottom is taken
            // as the tool row. A zero value means nothing has been recorded yet, so a transparent
            // black fill would be skipped.
            @Override public void drawRect(Rect r, Paint paint) { if (strip[0] == 0 && r.top == 0 && r.bottom < keys.getHeight()) strip[0] = paint.getColor(); }
        });
        assertEquals(topBar, strip[0]);
        // Green is the colour the top menu dialog opened on and was accepted with, so the tool
        // row's labels take the menu colour.
        assertEquals(Color.GREEN, kb.drawnLabels().get("GIF").getColor());
    }

    @Test
    public void labelColoursKeyShapesTopTransparencyTopMenuAndFunctionKeyLabelsShowInTheLivePreview() throws Exception {
        AMCustomActivity editor = newTheme();
        tap(page(editor, FontColorFragment.class, 2).colorList, 5);
        KeyColorFragment top = page(editor, KeyColorFragment.class, 3);
        tap(top.colorList, 2); // the key colours, with their top bar colour
        top.transparencySeekBar.setProgress(20);
        ColorPickerFragment2 keys = page(editor, ColorPickerFragment2.class, 4);
        // Cell 8 is the first circle shape, so key text is expected after an oval.
        tap(keys._listView, 8); // the first circle shape
        keys._presetSet.performClick(); // the top menu colour dialog, which opens on green
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cell 7 of page 5 sets the function-key label colour that `?123` is checked against
        // below.
        tap(page(editor, BackgroundColorFragment.class, 5).colorList, 7);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // `drawnKeys` draws the preview keyboard once after all the edits, so every label and
        // shape is read from the same frame.
        Map<String, String> drawn = drawnKeys(editor);
        assertEquals(Integer.toHexString(PresetRegistry.getKeyLabelColors(editor).get(5).baseColor) + " oval", drawn.get("q"));
        assertEquals(Integer.toHexString(PresetRegistry.getFuncKeyLabelColors(editor).get(7).baseColor) + " oval", drawn.get("?123"));
        // 204 is 80% of 255, which matches a progress of 20 on the transparency bar.
        assertEquals(204, editor.themeFragment.suggestionStrip.getBackground().getAlpha());
        // The strip's first child is a text view whose colour comes from the top menu dialog's
        // green.
        assertEquals(Color.GREEN, ((TextView) editor.themeFragment.suggestionStrip.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void theEditorIsRestoredAfterItsActivityIsRecreatedAndItsPagesStillChangeThePreview() throws Exception {
        AMDiySimpleThemeListActivity list = AMDiySimpleThemeListActivityTest.openList();
        list.findViewById(R.id.nextImageButton).performClick();
        ActivityController<AMCustomActivity> controller = Robolectric.buildActivity(AMCustomActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup();
        // Each of the eight pages is visited by passing `Fragment.class`, so every page fragment
        // exists and is saved before recreation.
        for (int i = 0; i < 8; i++) page(controller.get(), Fragment.class, i); // every page opened, so every page is saved
        // `recreate()` destroys and rebuilds the activity with saved state, so `get()` returns a
        // new editor and new fragments.
        controller.recreate(); // as after a configuration change or process death
        AMCustomActivity editor = controller.get();
        // After recreation, the restored pages must still reach the new editor's preview, not the
        // destroyed one.
        tap(page(editor, ColorPickerFragment.class, 0).presetList, 3);
        assertEquals(PresetRegistry.getBackgrounds(editor).get(3).baseColor, previewColor(editor));
        tap(page(editor, KeyColorFragment.class, 3).colorList, 2);
        int top = PresetRegistry.getKeyColors(editor).get(2).darkColor;
        assertEquals(top, ((ColorDrawable) editor.themeFragment.suggestionStrip.getBackground()).getColor() | 0xFF000000);
    }
}
