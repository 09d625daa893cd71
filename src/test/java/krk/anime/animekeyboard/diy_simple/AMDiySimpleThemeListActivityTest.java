/*
 * Robolectric tests cover the custom-theme slot list: opening it, starting the editor for request
 * 91, saving through its done button, applying, sharing and deleting slots from their cells and
 * dialogs. The static helpers are also used by the editor tests. `openList` prepares the device
 * through `AMCustomActivityTest.device()`, and `done` waits until `ThemeManager` lists the slot's
 * theme id. The tests depend on slots being handed out in order, so the first save is slot 0 and
 * the second is slot 1, and the last one saved is the one applied.
 */
package krk.anime.animekeyboard.diy_simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import core.ThemeManager;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The slot list: "+" opens the editor on a free slot, saved slots show their snapshot, apply, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class AMDiySimpleThemeListActivityTest {
    /**
     * A fresh process per test means each test starts with no saved slots, which the item counts
     * rely on.
     */
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** The list as the themes screen opens it. */
    static AMDiySimpleThemeListActivity openList() {
        // Called first so the list always opens on a device with the keyboard enabled and its
        // input view built.
        AMCustomActivityTest.device();
        // `isFromKb` is false, as when the themes screen opens the list rather than the keyboard.
        AMDiySimpleThemeListActivity list = Robolectric.buildActivity(AMDiySimpleThemeListActivity.class,
                new Intent().putExtra("isFromKb", false)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list;
    }

    /** The editor the list started for result 91. */
    static AMCustomActivity startedEditor(Activity list) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The editor must be started for result with request code 91, so its result returns to the
        // list.
        assertEquals(AMCustomActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(91, started.requestCode);
        // The activity is built from the recorded intent because Robolectric records started
        // activities without launching them.
        return Robolectric.buildActivity(AMCustomActivity.class, started.intent).setup().get();
    }

    /** The editor's done button, until its theme is registered and applied. */
    static void done(AMCustomActivity editor, int slot) throws InterruptedException {
        editor.findViewById(R.id.doneImageButton).performClick();
        // Waits up to 5000 ms until the enabled ids contain `"simple_"` followed by the slot
        // number (slot 1 gives `"simple_1"`), so `slot` must match the slot the editor was given.
        TestSupport.idleUntil(() -> ThemeManager.getInstance().enabledIds.contains("simple_" + slot), 5000);
        assertTrue(editor.isFinishing());
    }

    /**
     * Waits up to 2000 ms for the grid to bind the cell, then returns its view holder.
     */
    static ThemeViewHolder cell(AMDiySimpleThemeListActivity list, int position) throws InterruptedException {
        RecyclerView grid = list.themeListFragment.recyclerView;
        TestSupport.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 2000);
        return (ThemeViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.getWindow().getDecorView().findViewById(id);
        // The button must be visible, so a click on a hidden button fails here rather than acting
        // silently.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A saved slot that is not the applied one: its cell, its dialog's edit button. */
    static AMCustomActivity editSlot(AMDiySimpleThemeListActivity list, int position) throws InterruptedException {
        // A saved cell's click opens its preview dialog, whose extra button is "Edit" and starts
        // the editor.
        cell(list, position).itemView.performClick();
        clickInDialog(R.id.dialog_preview_extra);
        return startedEditor(list);
    }

    @Test
    public void plusOpensTheEditorOnAFreeSlotAndSavedSlotsShowTheirSnapshotAndApplyFromTheirDialog() throws Exception {
        AMDiySimpleThemeListActivity list = openList();
        // A fresh list holds a single cell, and tapping it opens the editor for slot 0, as "+"
        // does.
        assertEquals(1, list.themeListFragment.adapter.getItemCount());
        for (String word : new String[]{"Back", "New theme"}) TestSupport.assertSeen(list.getWindow().getDecorView(), word);
        cell(list, 0).itemView.performClick();
        done(startedEditor(list), 0);
        list.findViewById(R.id.nextImageButton).performClick();
        done(startedEditor(list), 1);

        // Two saved slots give three cells, and position 0 is slot 0, as its thumbnail path shows.
        assertEquals(3, list.themeListFragment.adapter.getItemCount());
        ThemeViewHolder first = cell(list, 0);
        assertEquals(View.VISIBLE, first.thumbnail.getVisibility());
        assertTrue(list.themeListFragment.adapter.items.get(0).getThumbnailUri().getPath().endsWith("/themes/custom/0/preview.jpg"));
        assertEquals(View.INVISIBLE, first.selectedIcon.getVisibility());
        // Slot 1 was saved last, so it is the applied one and carries the selected icon.
        assertEquals(View.VISIBLE, cell(list, 1).selectedIcon.getVisibility());

        first.itemView.performClick();
        for (String word : new String[]{"Cancel", "Edit", "Apply"}) TestSupport.assertSeen(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
        // "Apply" makes slot 0 the enabled theme, and the selected icon moves from cell 1 to cell
        // 0.
        clickInDialog(R.id.dialog_preview_apply);
        TestSupport.idleUntil(() -> ThemeManager.getInstance().enabledIds.contains("simple_0"), 5000);
        assertEquals(View.VISIBLE, cell(list, 0).selectedIcon.getVisibility());
        assertEquals(View.INVISIBLE, cell(list, 1).selectedIcon.getVisibility());
    }

    @Test
    public void aSlotIsSharedAsItsSnapshotTheAppliedOneIsNotDeletedAnotherIsAndItsCellThenOpensTheEditor() throws Exception {
        AMDiySimpleThemeListActivity list = openList();
        list.findViewById(R.id.nextImageButton).performClick();
        done(startedEditor(list), 0);
        list.findViewById(R.id.nextImageButton).performClick();
        done(startedEditor(list), 1);

        // the share task starts the chooser from its onPostExecute, after its background step; the editors
        // started for result above stay in the started list too, so wait for the chooser itself
        cell(list, 0).shareButton.performClick();
        TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(list).peekNextStartedActivity().getAction()), 5000);
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The shared stream is slot 0's snapshot JPEG, sent with an image type.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/themes/custom/0/preview.jpg"));

        cell(list, 1).deleteButton.performClick();
        // Slot 1 is the applied one, so its delete button only shows a toast and leaves the slot
        // in place.
        assertEquals(list.getString(R.string.custom_delete_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(CustomThemeManager.getInstance().getSlot(1).isDeleted());

        cell(list, 0).deleteButton.performClick();
        // For slot 0 a confirmation dialog opens, whose apply-id button confirms the deletion.
        clickInDialog(R.id.dialog_preview_apply);
        assertTrue(CustomThemeManager.getInstance().getSlot(0).isDeleted());
        assertEquals(View.VISIBLE, cell(list, 0).deletedView.getVisibility());
        assertEquals(View.VISIBLE, cell(list, 0).badge.getVisibility());

        // A deleted cell opens the editor on that same slot, and the manager's selected index
        // becomes 0.
        cell(list, 0).itemView.performClick();
        startedEditor(list);
        assertEquals(0, CustomThemeManager.getInstance().getSelectedSlotIndex());
    }
}
