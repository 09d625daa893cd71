/*
 * Shows a bitmap in an AlertDialog and lets the user pick a color by touching it, then reports it
 * to a ColorPickListener when OK is pressed. The first touch renders the preview into snapshot.
 * Each touch samples that snapshot, stores the result in pickedColor and paints colorPreview with
 * it.
 */
package app.blur;

import krk.anime.animekeyboard.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.fileicons.FileIconLoader;
import app.fileicons.FileIconLoader.SizePresets;
import base.BaseDialogFragment;
import common.Logger;

public class ColorPickDialog extends BaseDialogFragment {

    public ColorPickListener callback;
    /**
     * snapshot holds the preview as drawn on screen, so touch coordinates, which are in view
     * space, index it directly instead of the differently sized source bitmap.
     */
    public Bitmap sourceBitmap, snapshot;
    public ImageView previewView;
    /**
     * Reported if OK is pressed with no touch.
     */
    public int pickedColor = Color.WHITE;
    public View colorPreview;

    public static ColorPickDialog newInstance(Bitmap bitmap, ColorPickListener listener) {
        ColorPickDialog dialog = new ColorPickDialog();
        dialog.callback = listener;
        dialog.sourceBitmap = bitmap;
        return dialog;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return contentView = inflater.inflate(R.layout.c_bg_editor_dialog_layout, container, false);
    }

    @Override
    public void setupViews() {
        findViews();
        bindPreviewTouch();
        // When resizing returns null the original bitmap is kept rather than handing null to the
        // view.
        Bitmap resized = FileIconLoader.resizeBitmapToPreferredSize(sourceBitmap, SizePresets.largeSize);
        if (resized != null) {
            sourceBitmap = resized;
        }
        previewView.setImageBitmap(sourceBitmap);
        // Cleared here so the first touch renders the newly set image rather than reusing an older
        // capture.
        snapshot = null;
    }

    @Override
    public void findViews() {
        colorPreview = contentView.findViewById(R.id.previewView1);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If closesWhenRestoredWithout reports true for the listener, the plain superclass dialog
        // is returned and no views are built.
        if (closesWhenRestoredWithout(callback)) {
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Pick Color From Image")
                .setPositiveButton("OK", new PositiveClickListener())
                .setNegativeButton("Cancel", new NegativeClickListener());

        // contentView must exist before setupViews, which looks up previewView and colorPreview
        // inside it. The container is null because the view goes to the builder, not to a parent.
        onCreateContentView(LayoutInflater.from(getActivity()), null);

        builder.setView(contentView);

        setupViews();

        return builder.create();
    }


    public Bitmap captureSnapshot() {
        // Width and height come from the laid-out view. A zero size makes createBitmap throw
        // IllegalArgumentException, which the touch handler catches.
        Bitmap snapshotBitmap = Bitmap.createBitmap(previewView.getWidth(),
                previewView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshotBitmap);

        previewView.layout(0, 0, previewView.getWidth(),
                previewView.getHeight());

        previewView.draw(canvas);

        return snapshotBitmap;
    }

    public final void bindPreviewTouch() {
        previewView = (ImageView) contentView.findViewById(R.id.previewView);

        previewView.setOnTouchListener(new PreviewTouchListener());
    }

    public static interface ColorPickListener {
        public void onColorPicked(int color);
    }

    /********************** Inner Listeners *********************/


    public class NegativeClickListener implements
            android.content.DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }

    public class PositiveClickListener implements
            android.content.DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The AlertDialog dismisses itself after a button click, so only the listener call is
            // needed.
            callback.onColorPicked(pickedColor);
        }

    }

    public class PreviewTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (snapshot == null) {
                    snapshot = captureSnapshot();
                }

                // Bitmap.getPixel throws IllegalArgumentException for coordinates outside the
                // snapshot, such as a drag past the view's edge. The catch turns that into
                // returning false for the event.
                int color = snapshot.getPixel((int) event.getX(), (int) event.getY());

                int r = Color.red(color);
                int b = Color.blue(color);
                int g = Color.green(color);

                pickedColor = Logger.toColor(r, g, b);

                colorPreview.setBackgroundColor(pickedColor);

            } catch (Exception e) {
                return false;
            }

            return true;
        }
    }
}
