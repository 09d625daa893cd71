/*
 * Shows a single-choice list of a Selection's layouts with selectedIndex already checked. A tap
 * writes the chosen index and name back into that same Selection, passes it to the listener and
 * closes the dialog, so the caller reads the result from the object it passed in.
 */
package app.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * Single-choice dialog of the keyboard layouts of one language; picking one reports it at once.
 */
public class LayoutPickerDialog {
    public interface OnLayoutSelectedListener {
        void onLayoutSelected(Selection selection);
    }

    /** The layouts offered for the row at position, and the picked one. */
    public static class Selection {
        public final List<String> layouts;
        public final int position;
        /**
         * Index checked when the dialog opens; each pick overwrites it.
         */
        public int selectedIndex;
        public String selectedLayout;

        public Selection(List<String> layouts, int position) {
            this.layouts = layouts;
            this.position = position;
        }
    }

    public static void show(Activity activity, final Selection selection, final OnLayoutSelectedListener listener) {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(selection.layouts.toArray(new String[0]), selection.selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selection.selectedIndex = which;
                        selection.selectedLayout = selection.layouts.get(which);
                        // The listener runs before dismiss, and sees the selection already
                        // updated.
                        listener.onLayoutSelected(selection);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
