/*
 * Lets the user erase or restore parts of a bitmap using a DrawingView overlay the size of the
 * bitmap, with the source shown in an ImageView, and returns the masked result to an
 * EraseListener. onCreateView inflates the layout and calls initViews, which sizes the overlay and
 * wires the mode buttons, size seek bars, undo and redo. The final button composites the overlay's
 * drawing cache with the original through SRC_IN, crops from eraseRect's top-left, stores the
 * result in EditorState and hands it to the listener. State is shared through static fields here
 * and in EditorState.
 */
package app.blur;

import krk.anime.animekeyboard.R;

import editor.EditorState;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.crowdfire.cfalertdialog.CFAlertDialog;

import drawing.EraseTouchListener;
import base.BaseDialogFragment;
import drawing.DrawingView;
import androidx.annotation.NonNull;

public class EraseDialog extends BaseDialogFragment implements OnClickListener {

    public Bitmap originalBitmap;
    public DrawingView drawingView;
    public LinearLayout erasePanel, restorePanel, toolPanel;
    public ImageView eraseModeButton, restoreModeButton, closeButton;
    /**
     * These values go to drawingView.setMode, with 0 for erasing and 1 for restoring. currentMode
     * starts in erase mode to match the panels initViews shows.
     */
    public int eraseMode = 0, restoreMode = 1;
    public int currentMode = eraseMode;
    public Bitmap sourceBitmap;
    /**
     * These hold the latest seek bar progress, and drawingView receives them only when a drag
     * ends.
     */
    public int brushSize, eraserSize;
    public SeekBar.OnSeekBarChangeListener brushSeekListener = new BrushSizeListener();
    public SeekBar.OnSeekBarChangeListener eraserSeekListener = new EraserSizeListener();
    public SeekBar brushSeekBar, eraserSeekBar;
    public ImageView redoButton, undoButton;
    /**
     * Being static, these sizes and eraseRect are shared by every EraseDialog and any other code
     * reading them. initViews overwrites the sizes each time a dialog is built.
     */
    public static int imageWidth, imageHeight;
    public static RectF eraseRect=new RectF();
    public EraseListener listener;

    /**
     * Bottom-sheet confirmation used by the cancel button and the back key. YES aborts through
     * onConfirmYes, and NO only closes the sheet, leaving the editor open.
     */
    private void showExitConfirm() {
        new CFAlertDialog.Builder(getActivity())
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getResources().getString(R.string.text_confirm_eraser_abort))
                .setTextGravity(Gravity.CENTER)
                .setCornerRadius(25f)
                .setMessage(getResources().getString(R.string.text_confirm_eraser_description))
                .setCancelable(true)
                .addButton("YES",
                        -1,
                        getResources().getColor(R.color.red),
                        CFAlertDialog.CFAlertActionStyle.POSITIVE,
                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        this::onConfirmYes)
                .addButton("NO",
                        -1,
                        getResources().getColor(R.color.grey_left_panel),
                        CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        EraseDialog::onConfirmNo)
                .show();
    }

    @SuppressLint("WrongConstant")
    public void initViews() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        RelativeLayout frame = contentView.findViewById(R.id.primary_relative_layout);
        // sourceBitmap must already be set, as newInstance does. Its pixel size fixes the overlay
        // and the final mask.
        originalBitmap = sourceBitmap;
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        EditorState.enabled = true;

        drawingView = new DrawingView(getActivity().getApplicationContext());
        // The overlay gets the bitmap's exact pixel size so its drawing cache lines up pixel for
        // pixel with the mask built in onClick.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);

        drawingView.setLayoutParams(params);

        ImageView imageView = contentView.findViewById(R.id.erase_image_source);

        imageView.setImageBitmap(originalBitmap);

        // Added last to the frame, so it draws above the frame's existing children.
        frame.addView(drawingView);

        contentView.findViewById(R.id.button_erase_dialog_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.button_erase_final).setOnClickListener(this);

        erasePanel = contentView.findViewById(R.id.erase_panel);
        restorePanel = contentView.findViewById(R.id.restore_panel);

        toolPanel = contentView.findViewById(R.id.tool_panel);

        closeButton = contentView.findViewById(R.id.close_tool_panel_button);
        eraseModeButton = contentView.findViewById(R.id.erase_mode_button);
        restoreModeButton = contentView.findViewById(R.id.restore_mode_button);
        erasePanel.setVisibility(View.VISIBLE);
        restorePanel.setVisibility(View.GONE);
        toolPanel.setVisibility(View.VISIBLE);

        // Starts in erase mode, with the erase panel visible and only the erase button selected.
        updateModeSelection(R.id.erase_mode_button);

        closeButton.setOnClickListener(this);
        eraseModeButton.setOnClickListener(this);
        restoreModeButton.setOnClickListener(this);

        brushSeekBar = contentView.findViewById(R.id.brush_seekbar);
        eraserSeekBar = contentView.findViewById(R.id.erase_seekbar);

        brushSeekBar.setOnSeekBarChangeListener(brushSeekListener);
        eraserSeekBar.setOnSeekBarChangeListener(eraserSeekListener);

        // These are set after the listeners are attached, so a change updates brushSize and
        // eraserSize through onProgressChanged. drawingView itself is told only in
        // onStopTrackingTouch.
        brushSeekBar.setProgress(10);
        eraserSeekBar.setProgress(10);
        redoButton = contentView.findViewById(R.id.redo_button);
        undoButton = contentView.findViewById(R.id.undo_button);

        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        frame.setOnTouchListener(new EraseTouchListener());
    }
    /**
     * Tells the listener the edit was abandoned, then closes both this dialog and the confirmation
     * sheet.
     */
    private void onConfirmYes(DialogInterface dialog, int position) {
        listener.onEraseAborted();
        dismiss();
        dialog.dismiss();
    }
    private static void onConfirmNo(DialogInterface dialog, int position) {
        dialog.dismiss();
    }
    public static EraseDialog newInstance(Bitmap bitmap, EraseListener listener) {
        EraseDialog dialog = new EraseDialog();

        dialog.listener = listener;
        dialog.sourceBitmap = bitmap;

        return dialog;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return contentView = inflater.inflate(R.layout.c_erase_dialog_layout, container, false);
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void findViews() {
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_erase_dialog_cancel) {
            showExitConfirm();
        } else if (id == R.id.button_erase_final) {
            // Commits the stroke in progress first, so it is part of the drawing cache read below.
            drawingView.commitStroke();
            // The mask has the image's size and an alpha channel, so erased areas can end up
            // transparent.
            Bitmap mask = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            drawingView.setDrawingCacheEnabled(true);
            Paint paint = new Paint();
            // The overlay becomes the destination. With SRC_IN the original's pixels are kept only
            // where the overlay has alpha, scaled by it. An overlay pixel at alpha 128 over an
            // opaque pixel gives alpha about 128, and erased areas become transparent.
            maskCanvas.drawBitmap(drawingView.getDrawingCache(), 0, 0, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(originalBitmap, 0, 0, paint);
            // Left and top are cast to int, truncating toward zero, and negatives are then clamped
            // to 0. For left -5.7 the cast gives -5 and x becomes 0. For left 12.9, x is 12 and
            // the result is imageWidth - 12 wide, running to the right edge.
            int left = (int) eraseRect.left;
            int top = (int) eraseRect.top;
            float right = eraseRect.right;
            float bottom = eraseRect.bottom;
            int x = left > 0 ? left : 0;
            int y = top <= 0 ? 0 : top;
            // x must stay below imageWidth and y below imageHeight, or createBitmap throws
            // IllegalArgumentException for a non-positive width or height.
            Bitmap maskedBitmap=Bitmap.createBitmap(mask, x, y, imageWidth - x, imageHeight - y);
            // EditorState is filled before the listener runs, so code reading resultCode and
            // resultBitmap inside onImageErased already sees this result.
            EditorState.resultCode = 1;
            EditorState.resultBitmap=maskedBitmap;
            listener.onImageErased(maskedBitmap);
            dismiss();

        } else {
            // Mode switches reshow the tool panel, swap the visible size panel and pass the mode
            // to drawingView. EditorState.enabled goes back to true after the close button has
            // cleared it.
            if (id == R.id.erase_mode_button) {
                toolPanel.setVisibility(View.VISIBLE);
                updateModeSelection(R.id.erase_mode_button);
                erasePanel.setVisibility(View.VISIBLE);
                restorePanel.setVisibility(View.GONE);
                currentMode = eraseMode;
                drawingView.setMode(currentMode);
                EditorState.enabled = true;
            } else if (id == R.id.restore_mode_button) {
                toolPanel.setVisibility(View.VISIBLE);
                updateModeSelection(R.id.restore_mode_button);
                restorePanel.setVisibility(View.VISIBLE);
                erasePanel.setVisibility(View.GONE);
                currentMode = restoreMode;
                drawingView.setMode(currentMode);
                EditorState.enabled = true;
            } else if (id == R.id.close_tool_panel_button) {
                // INVISIBLE hides the panel but keeps its space in the layout. Selecting the close
                // button deselects both mode buttons.
                toolPanel.setVisibility(View.INVISIBLE);
                updateModeSelection(R.id.close_tool_panel_button);
                EditorState.enabled = false;
            } else if (id == R.id.redo_button) {
                drawingView.redo();
            } else if (id == R.id.undo_button) {
                drawingView.undo();
            }

        }
    }

    @SuppressLint("ResourceType")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back opens the same YES/NO confirmation as the cancel button instead of closing the
        // dialog.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                showExitConfirm();
            }
        };
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        return dialog;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateContentView(inflater, container);
        // If closesWhenRestoredWithout reports true for the listener, the bare layout is returned
        // and initViews, which reads sourceBitmap, is skipped.
        if (closesWhenRestoredWithout(listener)) {
            return contentView;
        }

        initViews();

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // This runs after super.onStart, and MATCH_PARENT on both axes stretches the window over
        // the full screen.
        if (dialog != null) {
            // enable full screen
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Selects the button whose id matches and deselects the other two. An id not in the list
     * leaves all three deselected.
     */
    public void updateModeSelection(int buttonId) {
        int ids[] = new int[]{R.id.restore_mode_button, R.id.erase_mode_button, R.id.close_tool_panel_button};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            if (id == buttonId) {
                contentView.findViewById(id).setSelected(true);
            } else {
                contentView.findViewById(id).setSelected(false);
            }
        }
    }

    public interface EraseListener {
        public void onImageErased(Bitmap finalBitmap);

        public void onEraseAborted();
    }

    /**
     * Each progress step only records the value, and setBrushSize is called once when the drag
     * ends.
     */
    public class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brushSize = progress;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            drawingView.setBrushSize(brushSize);
        }
    }

    /**
     * Same pattern as BrushSizeListener, but it calls setEraserSize.
     */
    public class EraserSizeListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraserSize = progress;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            drawingView.setEraserSize(eraserSize);
        }
    }
}
