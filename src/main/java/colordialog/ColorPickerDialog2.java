/*
 * The chosen colour is kept as an HSV triple plus an alpha that never changes. A touch on the hue
 * bar or on the square rewrites part of hsv, and updateColor then passes the hue to the square and
 * repaints the preview and hex text. It also moves both cursors. Each layout of the content moves
 * the cursors again, because their positions come from the measured sizes and offsets of the bar
 * and the square.
 */
package colordialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import krk.anime.animekeyboard.R;

import yuku.ambilwarna.AmbilWarnaSquare;

/**
 * The colour picker dialog: a saturation/brightness square, a hue bar and a preview with its hex
 * value; OK hands the colour to the listener. It shows itself when created. Subclasses hook
 * onStart/onResume (when shown), onLayoutChanged and resizeLayout. With supportsAlpha the initial
 * colour's alpha is kept, otherwise the result is opaque.
 */
public class ColorPickerDialog2 {

    public interface ColorPickedListener {
        void onCancel(ColorPickerDialog2 dialog);

        void onOk(ColorPickerDialog2 dialog, int color);
    }

    private final AlertDialog dialog;
    private final float[] hsv = new float[3];
    /**
     * The alpha is fixed for the dialog's life: the initial colour's alpha when supportsAlpha is
     * set, else 0xFF. getColor lays it over the RGB part of the HSV colour.
     */
    private final int alpha;
    private final View content, hue, hueCursor, target, preview;
    private final AmbilWarnaSquare square;
    private final TextView hex;

    public ColorPickerDialog2(Context context, int color, ColorPickedListener listener) {
        this(context, color, false, listener);
    }

    /**
     * The listener must not be null, since OK, Cancel and cancelling all call it. The layout must
     * contain every id looked up below.
     */
    public ColorPickerDialog2(Context context, int color, boolean supportsAlpha, final ColorPickedListener listener) {
        alpha = supportsAlpha ? Color.alpha(color) : 0xFF;
        Color.colorToHSV(color, hsv);
        content = LayoutInflater.from(context).inflate(R.layout.color_picker_dialog2, null);
        square = content.findViewById(R.id.bitMatrixAmbiDialogPicker);
        hue = content.findViewById(R.id.bitMatrixAmbiDialogHuePicker);
        hueCursor = content.findViewById(R.id.bitMatrixAmbiDialogHueCursor);
        target = content.findViewById(R.id.bitMatrixAmbiDialogEye);
        preview = content.findViewById(R.id.bitMatrixAmbiDialogPreview);
        hex = content.findViewById(R.id.bitMatrixAmbiDialogPreviewHex);
        hue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the bar is hue 360 and the bottom is hue 0, so a touch a quarter of
                // the way down gives 360 - 90 = 270. clamp keeps a drag past either end within
                // 0..1.
                hsv[0] = 360f - 360f * clamp(event.getY() / v.getHeight());
                // A touch at or above the top gives 360, the same hue as 0. It is stored as 0, so
                // hue stays in 0 up to but not including 360.
                if (hsv[0] >= 360f) hsv[0] = 0f;
                updateColor();
                return true;
            }
        });
        square.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Saturation runs 0 to 1 from left to right and brightness runs 1 to 0 from top to
                // bottom, so a touch at the centre gives 0.5 and 0.5.
                hsv[1] = clamp(event.getX() / v.getWidth());
                hsv[2] = 1f - clamp(event.getY() / v.getHeight());
                updateColor();
                return true;
            }
        });
        // Before the first layout the views report zero size and offset, so the cursors can only
        // be placed correctly once layout has happened.
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                moveCursors();
                onLayoutChanged();
            }
        });
        // Cancel, the back key and a tap outside the dialog all end in onCancel. OK reports the
        // colour as getColor computes it at that moment.
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(ColorPickerDialog2.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(ColorPickerDialog2.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(ColorPickerDialog2.this);
                    }
                })
                .create();
        // The hooks run on each show, after the window is up, with onStart always before onResume.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                onStart();
                onResume();
            }
        });
        // The preview and hex text get the starting colour before the dialog first shows. The
        // cursor placement made here is redone after layout.
        updateColor();
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public int getColor() {
        // For example, alpha 0x80 and hsv {0, 1, 1} give 0x80FF0000. The mask removes the opaque
        // alpha that HSVToColor supplies.
        return (alpha << 24) | (Color.HSVToColor(hsv) & 0x00FFFFFF);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onLayoutChanged() {
    }

    /** Lays the picker out again, e.g. after a subclass changed its views' sizes. */
    public void resizeLayout() {
        content.requestLayout();
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void updateColor() {
        try {
            // the square draws the gradients of its hue, which the library sets only from its own package
            Method setHue = AmbilWarnaSquare.class.getDeclaredMethod("setHue", float.class);
            setHue.setAccessible(true);
            setHue.invoke(square, hsv[0]);
        } catch (Exception e) {
            // When the reflective call fails, the square is only redrawn, still showing the hue it
            // had before.
            square.invalidate();
        }
        preview.setBackgroundColor(getColor());
        // All eight hex digits are shown with alpha first, e.g. #FFFF0000 for opaque red.
        hex.setText(String.format("#%08X", getColor()));
        moveCursors();
    }

    private void moveCursors() {
        // The hue cursor is centred on the bar's width, and its height follows the same top-is-360
        // mapping as the touch handler. The target sits at saturation across the square and at
        // inverted brightness down it, centred on that point.
        place(hueCursor, hue.getLeft() - (hueCursor.getWidth() - hue.getWidth()) / 2,
                hue.getTop() + (int) (hue.getHeight() * (1f - hsv[0] / 360f)) - hueCursor.getHeight() / 2);
        place(target, square.getLeft() + (int) (square.getWidth() * hsv[1]) - target.getWidth() / 2,
                square.getTop() + (int) (square.getHeight() * (1f - hsv[2])) - target.getHeight() / 2);
    }

    /** Moves the view only when its place changes, so a layout does not trigger another one. */
    private static void place(View view, int left, int top) {
        // The cast means both cursors must be laid out in a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (lp.leftMargin == left && lp.topMargin == top) return;
        lp.leftMargin = left;
        lp.topMargin = top;
        view.setLayoutParams(lp);
    }
}
