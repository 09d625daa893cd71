/*
 * Hosts a full-screen dialog in which the user edits a bitmap on an EraseCanvasView and then hands
 * the result back through EraserCallback. newInstance stores the bitmap and callback. onCreateView
 * runs setupViews, which binds the views, reads the tutorial preference and computes the screen
 * bounds, then shows a progress dialog while ProcessImageRunnable resizes and pads the image on a
 * worker thread. Dismissing that progress dialog fires DismissListener, which either reports
 * failure or builds the canvas with setupEditor and selects the first tool. From then on, onClick
 * switches tools and drawing modes, and the done button strips the padding, merges the result with
 * originalBitmap and passes it to the callback. The static bitmapWidth and bitmapHeight carry the
 * unpadded image size from the worker to makeFramed and the done branch.
 */
package app.blur;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.crowdfire.cfalertdialog.CFAlertDialog;

import editor.EditorState;
import drawing.BitmapUtils;
import drawing.EraseCanvasView;
import drawing.EraseTouchListener;
import base.BaseDialogFragment;
import common.Logger;
import androidx.annotation.NonNull;

import java.io.File;
import java.util.Date;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import android.view.Window;

public class EraserFragment extends BaseDialogFragment
    implements android.view.View.OnClickListener{
    /**
     * The host gets either the final merged bitmap from the done button, or a cancel notice when
     * the user confirms exit or image preparation fails.
     */
    public interface EraserCallback {
        void onImageErased(Bitmap bitmap);
        void onBackgroundEraserFragmentCancelled();
    }
    /**
     * Static, so it is shared by every instance; the done branch fills it and onDestroy clears it.
     */
    public static Bitmap savedBitmap;
    public static final String PREFS_NAME = "MyPrefs";
    public static int sampleSize = 1;
    public static Uri tempUri;
    /**
     * Static: the image size after the first resize but before padding, written by
     * ProcessImageRunnable and read by makeFramed and the done branch to undo the padding.
     */
    public static int bitmapWidth;
    public static int bitmapHeight;
    /**
     * Set only by newInstance, so it is null on an instance the framework builds by itself;
     * onCreateView checks it before doing any setup.
     */
    public EraserCallback callback;
    public ImageButton eraseButton;
    public ImageButton eraserButton;
    public EraseCanvasView drawingView;
    public ImageButton doneButton;
    public RelativeLayout undoRow;
    public ImageButton cancelButton;
    public ImageButton textButton;
    public ImageButton resetButton;
    public ImageButton eraseToggle;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public LinearLayout zoomRow;
    public ImageButton exportButton;
    public ImageButton saveButton;
    public TextView hintTextC;
    public TextView hintTextB;
    public ImageView tutorialImage;
    public TextView hintText;
    public RelativeLayout tutorialPanel;
    public RelativeLayout hintPanel;
    public TextView descriptionText;
    public TextView titleText;
    public RelativeLayout moveRow;
    public RelativeLayout moveIcon;
    public RelativeLayout bottomPanel;
    public LinearLayout toolbarLayout;
    public RelativeLayout brushRow;
    public RelativeLayout tutorialOverlay;
    public RelativeLayout redoRow;
    public RelativeLayout cropRow;
    public RelativeLayout eraseRow;
    public RelativeLayout eraseTool;
    public RelativeLayout canvasContainer;
    public RelativeLayout tutorialFrame;
    public RelativeLayout eraseOverlay;
    public View textRow;
    public View eraseTopView;
    public View brushToolView;
    public View bottomView;
    public View eraseView;
    public View eraserView;
    public LinearLayout layoutOne;
    public LinearLayout layoutTwo;
    public LinearLayout layoutThree;
    public SeekBar sizeSeekBar;
    public SeekBar strengthSeekBar;
    public SeekBar offsetSeekBar;
    public SeekBar radiusSeekBar;
    public SeekBar thresholdSeekBar;
    /**
     * Starts as the bitmap given to newInstance; the worker thread replaces it with the resized,
     * padded copy that setupEditor puts on the canvas.
     */
    public Bitmap workingBitmap;
    /**
     * Set to true only when preparation fails or yields no bitmap; DismissListener reads it to
     * choose between cancelling and building the editor.
     */
    public boolean busy;
    public Animation fadeAnimation;
    public SharedPreferences preferences;
    /**
     * Loaded from the "needForTut" preference; when true, the tutorial panels show, the first
     * resize is skipped and canvas steps drive ToolStepRunnable.
     */
    public boolean tutorialShown;
    /**
     * Bounding box for every resize in this class; onPrepare sets the height to the display height
     * minus 120 dp.
     */
    public int screenWidth;
    public int screenHeight;
    public ImageView previewImage;
    /**
     * Six tool buttons in a fixed order, filled by bindViews; selectTool marks the one whose id
     * matches as selected.
     */
    public View[] toolViews;
    /**
     * Mutable copy of the image taken before padding, drawn under the tint by makeFramed and
     * merged with the edited result on done.
     */
    public Bitmap originalBitmap;

    /**
     * Runs on the UI thread from DismissListener once the worker has finished, so workingBitmap
     * already holds the padded image and screenWidth and screenHeight are set.
     */
    private void setupEditor()
    {
        drawingView = new EraseCanvasView(getActivity());
        previewImage = new ImageView(getActivity());
        drawingView.setImageBitmap(workingBitmap);
        // Shared with openEraseDialog, which only opens the erase dialog while this is non-null.
        EditorState.currentBitmap = workingBitmap;
        previewImage.setImageBitmap(makeFramed(EditorState.currentBitmap));
        drawingView.setDrawEnabled(false);
        drawingView.setMODE(0);
        drawingView.invalidate();
        // drawingView is already assigned, so these calls reach the listeners: offset 225 gives
        // ProgressSeekListener an offset of 225 - 150 = 75, and radius 18 gives a radius of 18 + 2
        // = 20. ThresholdSeekListener acts only when a drag ends, so the threshold of 20 applies
        // nothing yet.
        offsetSeekBar.setProgress(225);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);
        // Reads the arrow's own layout params and sets them back unchanged further down, which
        // asks the view for a new layout pass.
        android.view.View view = (RelativeLayout)rootView.findViewById(R.id.image_left_arrow);
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams)view.getLayoutParams();
        // Clears any earlier canvas and zoom before adding new views; the preview goes in first,
        // so the drawing view stacks above it.
        canvasContainer.removeAllViews();
        canvasContainer.setScaleX(1.0F);
        canvasContainer.setScaleY(1.0F);
        canvasContainer.addView(previewImage);
        canvasContainer.addView(drawingView);
        view.setLayoutParams(layoutparams);
        drawingView.invalidate();
        // The framed preview stays hidden until selectTool picks button_redo.
        previewImage.setVisibility(View.GONE);
        drawingView.setUndoRedoListener(new UndoRedoHandler());
        // In tutorial mode, canvas steps advance the guided steps; otherwise only step 5 has an
        // effect, hiding the toolbar.
        EraseCanvasView.ActionListener actionListener;
        if (tutorialShown)
            actionListener = new ToolActionListener();
        else
            actionListener = new EditActionListener();

        drawingView.setActionListener(actionListener);
    }


    /**
     * Posts the step to the UI thread, so the view changes run there no matter which thread calls
     * this.
     */
    private void showTutorialStep(int step)
    {
        getActivity().runOnUiThread(new ToolStepRunnable(step));
    }

    private void resetCrop()
    {

    }

    /**
     * Shared by the cancel button and by the dialog's back-press handler. Nothing closes until the
     * user answers.
     */
    private void showExitConfirm()
    {
        CFAlertDialog.Builder dialog= new CFAlertDialog.Builder(getActivity())
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getResources().getString(R.string.smart_dialog_exit_title))
                .setTextGravity(Gravity.CENTER)
                .setCornerRadius(25)
                .setMessage(getResources().getString(R.string.smart_dialog_exit_message))
                .setCancelable(true);

        // YES takes the exit path in onExitConfirmed.
        dialog.addButton("YES",
                -1,
                getResources().getColor(R.color.button_normal_color),
                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                (dialog1, which) -> onExitConfirmed(dialog1, which));
        // NO only closes the sheet, so editing goes on.
        dialog.addButton("NO",
                -1,
                getResources().getColor(R.color.white_color),
                CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                (dialog12, which) -> onExitCancelled(dialog12, which));
        dialog.show();

    }

    /**
     * Tells the host about the cancel before dismissing the fragment, then closes the confirmation
     * sheet itself.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        callback.onBackgroundEraserFragmentCancelled();
        dismiss();
        dialog.dismiss();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Clears per-session state and shows a non-cancelable, indeterminate progress dialog while
     * ProcessImageRunnable prepares the image.
     */
    private void startErase()
    {
        tempUri = null;
        busy = false;
        ProgressDialog progressdialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.displaying_eraser), true);
        progressdialog.setCancelable(false);
        (new Thread(new ProcessImageRunnable(progressdialog))).start();
        // Dismissing this progress dialog is what triggers editor setup in DismissListener; the
        // worker thread does the dismissing.
        progressdialog.setOnDismissListener(new DismissListener());
    }

    /**
     * Must run before anything touches the view fields; onPrepare calls it right after toolViews
     * is allocated.
     */
    private void bindViews()
    {
        tutorialPanel = (RelativeLayout) rootView.findViewById(R.id.tut_panel);
        eraseOverlay = (RelativeLayout) rootView.findViewById(R.id.tut_erase_overlay);
        brushRow = (RelativeLayout) rootView.findViewById(R.id.tut_brush_row);
        redoRow = (RelativeLayout) rootView.findViewById(R.id.tut_redo_row);
        cropRow = (RelativeLayout) rootView.findViewById(R.id.tut_crop_row);
        eraseRow = (RelativeLayout) rootView.findViewById(R.id.tut_erase_row);
        tutorialOverlay = (RelativeLayout) rootView.findViewById(R.id.tut_overlay);
        zoomRow = (LinearLayout) rootView.findViewById(R.id.tut_zoom_row);
        moveRow = (RelativeLayout) rootView.findViewById(R.id.tut_move_row);
        moveIcon = (RelativeLayout) rootView.findViewById(R.id.tut_move_icon);
        toolbarLayout = (LinearLayout) rootView.findViewById(R.id.layout_toolbar);
        hintPanel = (RelativeLayout) rootView.findViewById(R.id.tut_hint_panel);
        eraseTopView = rootView.findViewById(R.id.undo_text);
        bottomView = rootView.findViewById(R.id.image_advanced);
        brushToolView = rootView.findViewById(R.id.image_brush);
        eraseView = rootView.findViewById(R.id.image_redo);
        textRow = rootView.findViewById(R.id.image_end);
        eraserView = rootView.findViewById(R.id.image_erase);
        titleText = (TextView) rootView.findViewById(R.id.text_title);
        descriptionText = (TextView) rootView.findViewById(R.id.text_description);
        hintText = (TextView) rootView.findViewById(R.id.text_hint);
        canvasContainer = (RelativeLayout) rootView.findViewById(R.id.layout_canvas);
        layoutOne = (LinearLayout) rootView.findViewById(R.id.layout_one);
        layoutTwo = (LinearLayout) rootView.findViewById(R.id.layout_two);
        layoutThree = (LinearLayout) rootView.findViewById(R.id.layout_three);
        eraseTool = (RelativeLayout) rootView.findViewById(R.id.layout_top);
        bottomPanel = (RelativeLayout) rootView.findViewById(R.id.layout_bottom);
        exportButton = (ImageButton) rootView.findViewById(R.id.button_export);
        saveButton = (ImageButton) rootView.findViewById(R.id.button_save);
        tutorialFrame = (RelativeLayout) rootView.findViewById(R.id.tut_frame);
        undoRow = (RelativeLayout) rootView.findViewById(R.id.row_undo_text);
        undoButton = (ImageButton) rootView.findViewById(R.id.button_undo);
        redoButton = (ImageButton) rootView.findViewById(R.id.button_go_advanced);
        eraseToggle = (ImageButton) rootView.findViewById(R.id.button_brush);
        eraseButton = (ImageButton) rootView.findViewById(R.id.button_redo);
        textButton = (ImageButton) rootView.findViewById(R.id.button_end);
        eraserButton = (ImageButton) rootView.findViewById(R.id.layout_erase);
        cancelButton = (ImageButton) rootView.findViewById(R.id.button_cancel);
        doneButton = (ImageButton) rootView.findViewById(R.id.button_done);
        resetButton = (ImageButton) rootView.findViewById(R.id.button_reset);
        tutorialImage = (ImageView) rootView.findViewById(R.id.image_tutorial);
        hintTextC = (TextView) rootView.findViewById(R.id.text_hint_c);
        hintTextB = (TextView) rootView.findViewById(R.id.text_hint_b);
        undoRow.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Save and export stay disabled until UndoRedoHandler reports undo or redo state from the
        // canvas.
        exportButton.setEnabled(false);
        saveButton.setEnabled(false);
        doneButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        eraseToggle.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        // the whole tool cell around each button is clickable as well
        ((View) eraseToggle.getParent().getParent()).setOnClickListener(this);
        ((View) undoButton.getParent().getParent()).setOnClickListener(this);
        ((View) redoButton.getParent().getParent()).setOnClickListener(this);
        ((View) textButton.getParent().getParent()).setOnClickListener(this);
        ((View) eraseButton.getParent().getParent()).setOnClickListener(this);
        ((View) eraserButton.getParent().getParent()).setOnClickListener(this);
        // The top and bottom panels handle the layout_top and layout_bottom cases in onClick.
        eraseTool.setOnClickListener(this);
        bottomPanel.setOnClickListener(this);
        // The order here is the order selectTool walks; selection is matched by view id, not by
        // index.
        toolViews[0] = rootView.findViewById(R.id.button_undo);
        toolViews[1] = rootView.findViewById(R.id.button_go_advanced);
        toolViews[2] = rootView.findViewById(R.id.button_brush);
        toolViews[3] = rootView.findViewById(R.id.button_redo);
        toolViews[4] = rootView.findViewById(R.id.button_end);
        toolViews[5] = rootView.findViewById(R.id.layout_erase);
        offsetSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_offset);
        sizeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_size);
        strengthSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_strength);
        // One listener serves all three bars, so moving any of them sets the same canvas offset,
        // progress minus 150.
        ProgressSeekListener progressSeekListener = new ProgressSeekListener();
        offsetSeekBar.setOnSeekBarChangeListener(progressSeekListener);
        sizeSeekBar.setOnSeekBarChangeListener(progressSeekListener);
        strengthSeekBar.setOnSeekBarChangeListener(progressSeekListener);
        radiusSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_radius);
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener());
        thresholdSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_threshold);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
    }

    /**
     * Keeps the bitmap and callback in fields, not in an arguments bundle, so an instance the
     * framework recreates has neither.
     */
    public static  EraserFragment newInstance(Bitmap bitmap, EraserCallback eraserCallback)
    {
        EraserFragment instance = new EraserFragment();
        instance.callback = eraserCallback;
        instance.workingBitmap = bitmap;
        return instance;
    }

    @Override
    public View inflateLayout(LayoutInflater layoutInflater, ViewGroup viewGroup)
    {
        // Stores the inflated layout in rootView, which bindViews and setupEditor search later.
        rootView = layoutInflater.inflate(R.layout.eraser_advanced_fragment, viewGroup, false);
        return rootView;
    }

    /**
     * Scales the bitmap to fit inside canvasContainer while keeping its aspect ratio, using
     * integer arithmetic. The container must already be laid out: a zero width or height leads to
     * a zero target size, which createScaledBitmap rejects.
     */
    public Bitmap scaleToFit(Bitmap bitmap)
    {
        int containerWidth = canvasContainer.getWidth();
        int containerHeight = canvasContainer.getHeight();
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        int targetWidth = containerWidth;
        int targetHeight = containerHeight;
        // Landscape or square source: fit to the width first. For example, source 2000x1000 in a
        // 1080x1500 container gives a height of 1000*1080/2000 = 540, so the result is 1080x540.
        if (sourceWidth >= sourceHeight)
        {
            targetHeight = sourceHeight * containerWidth / sourceWidth;
            // Too tall after fitting the width, so fit to the height. For example, source
            // 1200x1000 in a 1000x500 container first gives a height of 833; the width becomes
            // 500*1000/833 = 600, so the result is 600x500.
            if (targetHeight > containerHeight)
            {
                targetWidth = containerHeight * containerWidth / targetHeight;
                targetHeight = containerHeight;
            }
        } else
        {
            // Portrait source: fit to the height first. For example, source 1000x3000 in a
            // 1080x1500 container gives a width of 1000*1500/3000 = 500, so the result is
            // 500x1500.
            targetWidth = sourceWidth * containerHeight / sourceHeight;
            if (targetWidth > containerWidth)
            {
                targetHeight = containerWidth * containerHeight / targetWidth;
                targetWidth = containerWidth;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    /**
     * The order matters: onPrepare computes screenWidth and screenHeight and binds views, and
     * startErase's worker needs all of them.
     */
    @Override
    public void  setupViews(){
        initViews();
        onViewReady();
        onPrepare();
        startErase();
    }

    public void  onPrepare(){
        // Allocated before bindViews, which writes into all six slots.
        toolViews = new View[6];
        busy = false;
        tutorialShown = false;
        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        bindViews();
        preferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored value the default is false, so the tutorial panels stay hidden.
        tutorialShown = preferences.getBoolean("needForTut", false);
        DisplayMetrics deviceScreenInfo = MyKeyboardApplication.getDeviceScreenInfo();
        int deviceHeight = deviceScreenInfo.heightPixels;
        screenWidth = deviceScreenInfo.widthPixels;
        // Reserves 120 dp of the display height, converted with BitmapUtils.dpToPx, for the
        // surrounding controls.
        screenHeight = deviceHeight - BitmapUtils.dpToPx(getActivity(), 120);
        sampleSize = 1;
        // Loads the tutorial picture one second later on the container's message queue, whether or
        // not the tutorial is active.
        canvasContainer.postDelayed(new TutorialRunnable(), 1000L);
        // The tutorial starts with every tool, cancel and done disabled; ToolStepRunnable enables
        // them one step at a time.
        if(tutorialShown)
        {
            tutorialFrame.setVisibility(View.VISIBLE);
            tutorialPanel.setVisibility(View.VISIBLE);
            tutorialPanel.startAnimation(fadeAnimation);
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
            eraseToggle.setEnabled(false);
            eraseButton.setEnabled(false);
            textButton.setEnabled(false);
            eraserButton.setEnabled(false);
            cancelButton.setEnabled(false);
            doneButton.setEnabled(false);
        }
    }

    @Override
    public void onViewReady(){
    }

    // draws the original bitmap inside a transparent border and tints it green
    public Bitmap makeFramed(Bitmap bitmap)
    {
        // Only the argument's config is used; the pixels come from originalBitmap. The canvas is
        // the image plus a 42 dp border on each side, and the tint rectangle covers exactly the
        // image area. For example, an 800x600 image with border b gives (800+2b)x(600+2b).
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        int border = BitmapUtils.dpToPx(getActivity(), 42);
        Bitmap framed = Bitmap.createBitmap(border + bitmapWidth + border, border + bitmapHeight + border, bitmap.getConfig());
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(originalBitmap,(float) border, (float) border, null);
        canvas.drawRect(border, border, border + bitmapWidth, border + bitmapHeight, paint);
        // Resized to the same bounds as the padded working bitmap, so the preview lines up under
        // the drawing view.
        return BitmapUtils.resizeBitmap(framed, screenWidth, screenHeight);
    }

    @Override
    public void initViews(){
    }

    private void setEraseMode(boolean flag)
    {
    }

    @SuppressLint({"WrongConstant"})
    @Override
    public void onClick(View view) {
        // Before setupEditor runs, drawingView is null; every button except cancel then only shows
        // a warning, so the user can still leave during preparation.
        if (drawingView == null&&view.getId()!=R.id.button_cancel)
        {
            Logger.showToast(getActivity(), getActivity().getResources().getString(R.string.click_erase_warning));
            return;
        }
        switch (view.getId()) {
            // Each tool case selects its button, turns on drawing, removes any container touch
            // listener so touches reach the canvas, and sets a canvas mode; here the mode is 2.
            case R.id.button_undo:
            case R.id.image_undo:
            case R.id.undo_text:
                selectTool(R.id.button_undo);

                drawingView.setDrawEnabled(true);
                canvasContainer.setOnTouchListener(null);
                drawingView.setMODE(2);
                drawingView.invalidate();
                if(tutorialShown){
                    eraseOverlay.setVisibility(View.GONE);
                    eraseOverlay.clearAnimation();
                    hintText.setText(getResources().getString(R.string.hint_zoom_move));
                    tutorialOverlay.setVisibility(View.VISIBLE);
                    tutorialOverlay.startAnimation(fadeAnimation);
                    zoomRow.setVisibility(View.GONE);
                    eraseTopView.clearAnimation();
                }
                break;
            // Brush tool: canvas mode 1, with the offset bar shown by selectTool.
            case R.id.layout_brush:
            case R.id.image_brush:
            case R.id.button_brush:
                selectTool(R.id.button_brush);

                drawingView.setDrawEnabled(true);
                canvasContainer.setOnTouchListener(null);
                drawingView.setMODE(1);
                drawingView.invalidate();
                if(tutorialShown){
                    brushRow.setVisibility(View.GONE);
                    brushRow.clearAnimation();
                    hintText.setText(getResources().getString(R.string.hint_one_in_ten));
                    tutorialOverlay.setVisibility(View.VISIBLE);
                    tutorialOverlay.startAnimation(fadeAnimation);
                    brushToolView.clearAnimation();
                }
                break;

            case R.id.button_cancel:
                showExitConfirm();
                break;

            case R.id.button_reset:
                resetCrop();
                break;

            // The save button tracks undo state in UndoRedoHandler; ExportRunnable calls
            // drawingView.undo on the UI thread behind a short progress dialog.
            case R.id.button_save:
                ProgressDialog savingDialog = ProgressDialog.show(getActivity(), "", (new StringBuilder()).append(getString(R.string.saving_edited_image)).append("...").toString(), true);
                savingDialog.setCancelable(false);
                (new Thread(new ExportRunnable(savingDialog))).start();
                break;

            // The export button tracks redo state; EraseRunnable calls drawingView.redo the same
            // way.
            case R.id.button_export:
                ProgressDialog progressdialog = ProgressDialog.show(getActivity(), "", (new StringBuilder()).append(getString(R.string.exporting_image)).append("...").toString(), true);
                progressdialog.setCancelable(false);
                (new Thread(new EraseRunnable(progressdialog))).start();
                break;
            // Selecting button_redo also shows the framed preview under the canvas; canvas mode 4.
            case R.id.row_redo_text:
            case R.id.button_redo:
            case R.id.image_redo:
                selectTool(R.id.button_redo);

                drawingView.setDrawEnabled(true);
                canvasContainer.setOnTouchListener(null);
                drawingView.setMODE(4);
                drawingView.invalidate();
                if(tutorialShown){
                    redoRow.setVisibility(View.GONE);
                    redoRow.clearAnimation();
                    hintText.setText(getResources().getString(R.string.hint_reapply));
                    tutorialOverlay.setVisibility(View.VISIBLE);
                    tutorialOverlay.startAnimation(fadeAnimation);
                    eraseView.clearAnimation();
                }
                break;

            case R.id.row_undo_text:
                setEraseMode(false);
                break;

            // Shows the toolbar again, which tutorial step 5 or ToolHideRunnable may have hidden,
            // and stops the tutorial animations on both panels.
            case R.id.layout_top:
                toolbarLayout.setVisibility(View.VISIBLE);

                drawingView.setTopAligned(true);
                eraseTool.clearAnimation();
                bottomPanel.clearAnimation();
                break;

            case R.id.layout_bottom:
                toolbarLayout.setVisibility(View.VISIBLE);

                drawingView.setTopAligned(false);
                eraseTool.clearAnimation();
                bottomPanel.clearAnimation();
                break;

            // Same tool setup as the undo case; outside the tutorial it also opens EraseDialog on
            // the current canvas result.
            case R.id.button_go_advanced:
            case R.id.layout_advanced:
            case R.id.image_advanced:
                selectTool(R.id.button_undo);

                drawingView.setDrawEnabled(true);
                canvasContainer.setOnTouchListener(null);
                drawingView.setMODE(2);
                drawingView.invalidate();
                if(tutorialShown){
                    eraseOverlay.setVisibility(View.GONE);
                    eraseOverlay.clearAnimation();
                    hintText.setText(getResources().getString(R.string.hint_zoom_move));
                    tutorialOverlay.setVisibility(View.VISIBLE);
                    tutorialOverlay.startAnimation(fadeAnimation);
                    zoomRow.setVisibility(View.GONE);
                    eraseTopView.clearAnimation();
                }
                else
                    openEraseDialog();
                break;

            // Canvas mode 3, with the strength bar shown by selectTool.
            case R.id.image_end:
            case R.id.layout_end:
            case R.id.button_end:
                toolbarLayout.setVisibility(View.VISIBLE);
                selectTool(R.id.button_end);
                drawingView.setDrawEnabled(true);
                canvasContainer.setOnTouchListener(null);
                drawingView.setMODE(3);
                drawingView.invalidate();
                if(tutorialShown){
                    cropRow.setVisibility(View.GONE);
                    cropRow.clearAnimation();
                    hintText.setText(getResources().getString(R.string.hint_select));
                    tutorialOverlay.setVisibility(View.VISIBLE);
                    tutorialOverlay.startAnimation(fadeAnimation);
                    textRow.clearAnimation();
                }
                break;

            // The only tool that turns canvas drawing off; touches go to an EraseTouchListener on
            // the container, and selectTool skips updateScale for it.
            case R.id.button_erase:
            case R.id.image_erase:
            case R.id.layout_erase:
                drawingView.setDrawEnabled(false);
                canvasContainer.setOnTouchListener(new EraseTouchListener());
                selectTool(R.id.layout_erase);
                drawingView.setMODE(0);
                drawingView.invalidate();
                if(tutorialShown){
                    eraseRow.setVisibility(View.GONE);
                    eraseRow.clearAnimation();
                    hintText.setText(getResources().getString(R.string.hint_learn_more_erase));
                    tutorialOverlay.setVisibility(View.VISIBLE);
                    tutorialOverlay.startAnimation(fadeAnimation);
                    eraserView.clearAnimation();
                }
                break;

            case R.id.button_done:
                // If the canvas returns null, nothing happens and the fragment stays open.
                savedBitmap = drawingView.getFinalBitmap();
                if (savedBitmap != null)
                    try
                    {
                        // strip the border added around the image before returning it
                        int border = BitmapUtils.dpToPx(getActivity(), 42);
                        // Undoes the padding from ProcessImageRunnable. The result is first
                        // resized to the padded size at the original scale, for example
                        // (800+2b)x(600+2b) for an 800x600 image with border b.
                        savedBitmap = BitmapUtils.resizeBitmap(savedBitmap, border + bitmapWidth + border, border + bitmapHeight + border);
                        // Cuts the border from each side: starting at (b, b) it keeps
                        // (800+2b-2b)x(600+2b-2b), which is 800x600.
                        savedBitmap = Bitmap.createBitmap(savedBitmap, border, border, savedBitmap.getWidth() - (border + border), savedBitmap.getHeight() - (border + border));
                        // Forces the exact original size in case the crop is off by rounding.
                        savedBitmap = Bitmap.createScaledBitmap(savedBitmap, bitmapWidth, bitmapHeight, true);
                        // Combines the unpadded original with the edited layer through
                        // BitmapUtils.mergeBitmaps.
                        savedBitmap = BitmapUtils.mergeBitmaps(originalBitmap, savedBitmap);
                        File file = FbbFileSystem.getRootDir();
                        file.mkdirs();
                        File file1 = new File(file, (new StringBuilder("test_")).append((new Date()).getTime()).append(".png").toString());
                        // The host gets the bitmap before the fragment is dismissed.
                        callback.onImageErased(savedBitmap);
                        dismiss();
                    }
                    catch (Exception exception)
                    {
                        Logger.showToast(getActivity(), (new StringBuilder("Exception : ")).append(exception.toString()).toString());
                    }
                    catch (Error error)
                    {
                        Logger.showToast(getActivity(), (new StringBuilder("Error : ")).append(error.toString()).toString());
                    }
                break;

        }
    }

    @Override
    @SuppressLint("ResourceType")
    public Dialog onCreateDialog(Bundle bundle)
    {
        // The back key opens the exit confirmation instead of closing the dialog directly.
        Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed(){
                showExitConfirm();
            }
        };
        // The no-title feature must be requested before the dialog gets its content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the fragment's layout alone define what is drawn.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        return dialog;
    }

    @Override
    public @NonNull View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        inflateLayout(layoutInflater, viewGroup);
        // When closesWhenRestoredWithout(callback) returns true, the bare layout is returned and
        // no setup or worker thread runs.
        if (closesWhenRestoredWithout(callback)) {
            return rootView;
        }
        setupViews();
        return rootView;
    }

    /**
     * Clears bitmap references, including the static result, and closes any dialog the canvas has
     * open. Exceptions from these steps or from super.onDestroy are caught and ignored.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            if (workingBitmap != null)
                workingBitmap = null;
            if (savedBitmap != null)
                savedBitmap = null;

            // The canvas dialog is dismissed only while the host is not finishing and the editor
            // has been built.
            if (!isHostFinishing() && drawingView != null) {
                if (drawingView.activeDialog != null && drawingView.activeDialog.isShowing()) {
                    drawingView.activeDialog.dismiss();
                }
            }
            super.onDestroy();
        }
        catch (Exception exception) { }
    }

    @Override
    public void onStart() {
        super.onStart();

        /**
         * Set Fragment Full Screen
         */
        Dialog dialog = getDialog();
        // MATCH_PARENT for both sides makes the dialog window fill the screen.
        if (dialog != null) {
            // MATCH_PARENT for both sides, so the dialog fills the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Posts the update to the UI thread, so canvas callbacks may call it from any thread.
     */
    public void setStatusText(TextView textView, int count, ImageView imageView, int resId, boolean enabled)
    {
        getActivity().runOnUiThread(new ImageUpdateRunnable(imageView, resId, enabled, textView, count));
    }

    /**
     * Highlights one tool and shows its settings panel. Brush and redo show layoutTwo with the
     * offset bar, undo shows layoutOne with the size bar, end shows layoutThree with the strength
     * bar, and erase hides all three.
     */
    @SuppressLint({"WrongConstant"})
    public void selectTool(int toolId)
    {
        for (int j = 0; j < toolViews.length; j++)
        {
            if (toolViews[j].getId() == toolId)
                toolViews[j].setSelected(true);
            else
                toolViews[j].setSelected(false);
        }

        // Setting progress to 150 plus the current offset fires ProgressSeekListener, which sets
        // offset = progress - 150, so the offset is kept. For example, an offset of -20 gives
        // progress 130, which gives -20 again.
        if (toolId == R.id.button_brush)
        {
            offsetSeekBar.setProgress(150 + drawingView.getOffset());
            layoutTwo.setVisibility(View.VISIBLE);
            layoutOne.setVisibility(View.GONE);
            layoutThree.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.title_brush));
            descriptionText.setText(getResources().getString(R.string.hint_brush));
        }
        if (toolId == R.id.button_undo)
        {
            sizeSeekBar.setProgress(150 + drawingView.getOffset());
            layoutTwo.setVisibility(View.GONE);
            layoutOne.setVisibility(View.VISIBLE);
            layoutThree.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.title_zoom));
            descriptionText.setText(getResources().getString(R.string.hint_zoom));
        }
        if (toolId == R.id.button_end)
        {
            strengthSeekBar.setProgress(150 + drawingView.getOffset());
            layoutTwo.setVisibility(View.GONE);
            layoutOne.setVisibility(View.GONE);
            layoutThree.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.title_movetool));
            descriptionText.setText(getResources().getString(R.string.hint_movetool));
        }
        if (toolId == R.id.button_redo)
        {
            offsetSeekBar.setProgress(150 + drawingView.getOffset());
            layoutTwo.setVisibility(View.VISIBLE);
            layoutOne.setVisibility(View.GONE);
            layoutThree.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.title_scroll));
            descriptionText.setText(getResources().getString(R.string.hint_scroll));
        }
        if (toolId == R.id.layout_erase)
        {
            layoutTwo.setVisibility(View.GONE);
            layoutOne.setVisibility(View.GONE);
            layoutThree.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.tab_erase));
            descriptionText.setText(getResources().getString(R.string.you_ll_make));
        }
        // The framed preview is visible only under the button_redo tool.
        if (toolId == R.id.button_redo)
            previewImage.setVisibility(View.VISIBLE);
        else
            previewImage.setVisibility(View.GONE);
        // Passes the container's current zoom to the canvas for every tool except erase.
        if (toolId != R.id.layout_erase)
            drawingView.updateScale(canvasContainer.getScaleX());
    }

    /**
     * Scales the canvas result to the container, makes it the shared current bitmap and opens
     * EraseDialog; its result comes back through eraseListener.
     */
    public void openEraseDialog()
    {
        // Set by setupEditor, so this does nothing before the editor exists.
        if (EditorState.currentBitmap != null)
        {
            Bitmap bitmap = scaleToFit(drawingView.getFinalBitmap());
            EditorState.currentBitmap = bitmap;
            DialogFragment erasedialog = EraseDialog.newInstance(bitmap, new eraseListener());
            erasedialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.SlideDialogTheme);
            erasedialog.show(getActivity().getSupportFragmentManager(), "fragment_erase_image");
        }
    }

    public class DismissListener
        implements android.content.DialogInterface.OnDismissListener
    {
        public void onDismiss(DialogInterface dialoginterface) {
            // The worker sets busy when preparation fails or yields null; the host is then told of
            // a cancel and no editor is built.
            if (busy) {
                Logger.showToast(getActivity(), getResources().getString(R.string.dialog_not_initialized));
                callback.onBackgroundEraserFragmentCancelled();
                return;
            }
            // Builds the canvas, then posts a click on the undo button, so that tool is selected
            // once the posted task runs on the UI thread.
            setupEditor();
            getActivity().runOnUiThread(new UndoRunnable());
        }

        public class UndoRunnable implements Runnable {
            public void run() {
                onClick(undoButton);
            }
        }
    }
    /**
     * Runs on a background thread: posts the undo to the UI thread, waits 500 ms so the progress
     * dialog is visible, then dismisses it even if the wait is interrupted.
     */
    public class ExportRunnable implements Runnable {
        public final ProgressDialog dialog;

        public ExportRunnable(ProgressDialog progressDialog) {
            dialog = progressDialog;
        }

        public void run() {
            try {
                getActivity().runOnUiThread(new ExportPostRunnable());
                Thread.sleep(500L);
            } catch (Exception exception) {
            }
            dialog.dismiss();
        }

        public class ExportPostRunnable implements Runnable {
            public void run() {
                drawingView.undo();
            }
        }
    }
    /**
     * Same pattern as ExportRunnable, but posts a redo.
     */
    public class EraseRunnable implements Runnable {
        public final ProgressDialog dialog;

        public EraseRunnable(ProgressDialog progressDialog) {
            dialog = progressDialog;
        }

        public void run() {
            try {
                getActivity().runOnUiThread(new ErasePostRunnable());
                Thread.sleep(500L);
            } catch (Exception exception) {
            }
            dialog.dismiss();
        }

        public class ErasePostRunnable implements Runnable {
            public void run() {
                drawingView.redo();
            }
        }
    }
    public class RadiusSeekListener
        implements android.widget.SeekBar.OnSeekBarChangeListener
    {
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
        {
            if (drawingView != null)
            {
                // Radius is progress plus 2, so progress 0 gives 2 and setupEditor's 18 gives 20.
                drawingView.setRadius(progress + 2);
                drawingView.invalidate();
            }
        }

        public void onStartTrackingTouch(SeekBar seekbar)
        {
        }

        public void onStopTrackingTouch(SeekBar seekbar)
        {
        }

        public RadiusSeekListener()
        {
        }
    }

    public class ThresholdSeekListener
        implements android.widget.SeekBar.OnSeekBarChangeListener
    {
        public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
        {
        }

        public void onStartTrackingTouch(SeekBar seekbar)
        {
        }

        /**
         * The threshold is applied only when the user lifts off the bar, as 10 plus progress, so
         * programmatic setProgress calls do not apply it.
         */
        public void onStopTrackingTouch(SeekBar seekbar)
        {
            if (drawingView != null)
            {
                drawingView.setThreshold(10 + seekbar.getProgress());
                drawingView.applyThreshold();
            }
        }

        public ThresholdSeekListener()
        {
        }
    }

    /**
     * Runs on a worker thread started by startErase; its only ways of reporting back are the busy
     * flag and dismissing the progress dialog.
     */
    public class ProcessImageRunnable
        implements Runnable
    {
        public void run()
        {
            try {
                // The first resize is skipped in tutorial mode; a null bitmap makes getWidth throw
                // here and lands in the catch block with busy set.
                if (!tutorialShown) {
                    Log.i("texting", (new StringBuilder()).append(workingBitmap.getWidth()).append(" ").append(screenWidth).append(" Resizing Image ").append(workingBitmap.getWidth() > screenWidth || workingBitmap.getHeight() > screenHeight).append(" ").append(workingBitmap.getHeight()).append(" ").append(screenHeight).toString());
                    // Resizes when either side exceeds the bounds or both sides are smaller. With
                    // bounds 1080x2040, 2000x1000 and 500x500 are resized, but 1080x800 is left
                    // alone because its width is not smaller.
                    if (workingBitmap.getWidth() > screenWidth || workingBitmap.getHeight() > screenHeight || (workingBitmap.getWidth() < screenWidth && workingBitmap.getHeight() < screenHeight))
                        workingBitmap = BitmapUtils.resizeBitmap(workingBitmap, screenWidth, screenHeight);
                }
                if (workingBitmap == null)
                    busy = true;
                else {
                    // The copy is taken before padding; makeFramed and the done branch need the
                    // image without the border.
                    originalBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
                    int i = BitmapUtils.dpToPx(getActivity(), 42);
                    // Records the size before padding, which the done branch uses to cut the
                    // border off and restore the size.
                    bitmapWidth = workingBitmap.getWidth();
                    bitmapHeight = workingBitmap.getHeight();


                    // pad the image with a transparent border on every side
                    Bitmap bitmap = Bitmap.createBitmap(i + workingBitmap.getWidth() + i, i + workingBitmap.getHeight() + i, workingBitmap.getConfig());
                    // A new bitmap of this config starts fully transparent, and the image is drawn
                    // 42 dp in from the top-left corner.
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.drawBitmap(workingBitmap, i, i, null);
                    workingBitmap = bitmap;
                    // Applies the same fit rule to the padded image, so padding and image are
                    // scaled together.
                    if (workingBitmap.getWidth() > screenWidth || workingBitmap.getHeight() > screenHeight || (workingBitmap.getWidth() < screenWidth && workingBitmap.getHeight() < screenHeight))
                        workingBitmap = BitmapUtils.resizeBitmap(workingBitmap, screenWidth, screenHeight);
                }
                // Keeps the progress dialog up for at least a second on the success path.
                Thread.sleep(1000L);
            } catch (Throwable throwable) {
                // Any failure, out-of-memory included, marks preparation as failed before the
                // dialog is dismissed.
                busy = true;
                dialog.dismiss();
            }
            dialog.dismiss();
        }

        public final ProgressDialog dialog;

        public ProcessImageRunnable(ProgressDialog progressdialog)
        {
            super();
            dialog = progressdialog;
        }
    }

    /**
     * Maps bar progress to a signed canvas offset: progress 150 is 0, and 225 is 75.
     */
    public class ProgressSeekListener
        implements android.widget.SeekBar.OnSeekBarChangeListener
    {

        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
        {
            if (drawingView != null)
            {
                drawingView.setOffset(progress - 150);
                drawingView.invalidate();
            }
        }

        public void onStartTrackingTouch(SeekBar seekbar)
        {
        }

        public void onStopTrackingTouch(SeekBar seekbar)
        {
        }

        public ProgressSeekListener()
        {
        }
    }
    /**
     * Decodes the tutorial drawable scaled to screenWidth x screenHeight on the UI thread, through
     * the delayed post in onPrepare.
     */
    public class TutorialRunnable
    implements Runnable
    {

        public void run()
        {
            tutorialImage.setImageBitmap(BitmapUtils.decodeScaledResource(getActivity(), R.drawable.image_kitikit_editor, screenWidth, screenHeight));
        }

        public TutorialRunnable()
        {
        }
    }
    /**
     * Each tutorial step hides or shows one hint row, animates its tool, and enables one button
     * while disabling another; any other step value changes nothing.
     */
    public class ToolStepRunnable
    implements Runnable
    {

        @SuppressLint("WrongConstant")
        public void run()
        {
            // Step 2 shows the crop hint and enables the end button while disabling the undo
            // button.
            if (stepIndex == 2)
            {
                tutorialOverlay.setVisibility(View.GONE);
                tutorialOverlay.clearAnimation();
                cropRow.setVisibility(View.VISIBLE);
                cropRow.startAnimation(fadeAnimation);
                textRow.startAnimation(fadeAnimation);
                textButton.setEnabled(true);
                undoButton.setEnabled(false);
            }
            // Step 1 shows the redo hint and enables button_redo while disabling the brush button.
            if (stepIndex == 1)
            {
                tutorialOverlay.setVisibility(View.GONE);
                tutorialOverlay.clearAnimation();
                redoRow.setVisibility(View.VISIBLE);
                redoRow.startAnimation(fadeAnimation);
                eraseView.startAnimation(fadeAnimation);
                eraseButton.setEnabled(true);
                eraseToggle.setEnabled(false);
            }
            // Step 4 shows the erase hint and enables the erase tool while disabling button_redo.
            if (stepIndex == 4)
            {
                tutorialOverlay.setVisibility(View.GONE);
                tutorialOverlay.clearAnimation();
                eraseRow.setVisibility(View.VISIBLE);
                eraseRow.startAnimation(fadeAnimation);
                eraserView.startAnimation(fadeAnimation);
                eraserButton.setEnabled(true);
                eraseButton.setEnabled(false);
            }
            // Step 3 stops the move and zoom animations, shows the brush hint, and enables the
            // brush while disabling the end button.
            if (stepIndex == 3)
            {
                zoomRow.setVisibility(View.GONE);
                moveRow.clearAnimation();
                moveIcon.clearAnimation();
                bottomPanel.clearAnimation();
                eraseTool.clearAnimation();
                brushRow.setVisibility(View.VISIBLE);
                brushRow.startAnimation(fadeAnimation);
                brushToolView.startAnimation(fadeAnimation);
                eraseToggle.setEnabled(true);
                textButton.setEnabled(false);
            }
            // Step 5 shows the zoom and move hints and hides the toolbar; tapping the top or
            // bottom panel brings it back.
            if (stepIndex == 5)
            {
                tutorialOverlay.setVisibility(View.GONE);
                tutorialOverlay.clearAnimation();
                zoomRow.setVisibility(View.VISIBLE);
                moveRow.startAnimation(fadeAnimation);
                moveIcon.startAnimation(fadeAnimation);
                bottomPanel.startAnimation(fadeAnimation);
                eraseTool.startAnimation(fadeAnimation);
                toolbarLayout.setVisibility(View.GONE);
                eraseRow.setVisibility(View.GONE);
                eraserButton.clearAnimation();
            }
        }

        /**
         * The step number as the canvas passed it to onActionStep.
         */
        public final int stepIndex;

        public ToolStepRunnable(int stepIndex)
        {
            this.stepIndex = stepIndex;
        }
    }
    /**
     * Used only in tutorial mode: canvas steps drive ToolStepRunnable, and hint state toggles the
     * hint panel.
     */
    public class ToolActionListener
    implements EraseCanvasView.ActionListener
    {

        public void onActionStep(int step)
        {
            showTutorialStep(step);
        }

        public void onHintStateChanged(int state)
        {
            getActivity().runOnUiThread(new ToolStateRunnable(state));
        }


        public class ToolStateRunnable implements Runnable {
            public void run() {
                // Only states 0 and 1 change the hint panel; other values leave it as it is.
                if (index == 0) {
                    hintPanel.setVisibility(View.GONE);
                }
                if (index == 1) {
                    hintPanel.setVisibility(View.VISIBLE);
                }
            }

            public final int index;

            public ToolStateRunnable(int i) {
                index = i;
            }
        }
    }
    /**
     * Used outside the tutorial: step 5 hides the toolbar, and hint state 0 or 1 hides or shows
     * the hint panel.
     */
    public class EditActionListener
    implements EraseCanvasView.ActionListener
    {

        public void onActionStep(int index)
        {
            getActivity().runOnUiThread(new ToolHideRunnable(index));
        }

        public void onHintStateChanged(int index)
        {
            getActivity().runOnUiThread(new ToolShowRunnable(index));
        }
        public class ToolShowRunnable implements Runnable {
            @SuppressLint("WrongConstant")
            public void run() {
                if (index == 0) {
                    hintPanel.setVisibility(View.GONE);
                }
                if (index == 1) {
                    hintPanel.setVisibility(View.VISIBLE);
                }
            }

            public final int index;

            public ToolShowRunnable(int i) {
                index = i;
            }
        }

        public class ToolHideRunnable implements Runnable {
            public void run() {
                // Steps other than 5 have no effect outside the tutorial.
                if (index == 5) {
                    toolbarLayout.setVisibility(View.GONE);
                }
            }

            public final int index;

            public ToolHideRunnable(int i) {
                index = i;
            }
        }

    }

    /**
     * Passes the canvas's undo and redo availability to the save and export buttons and their
     * counters.
     */
    public class UndoRedoHandler
    implements EraseCanvasView.UndoRedoListener
    {
        /**
         * In either case the save button and hintTextB get the enabled flag and count as passed
         * in.
         */
        public void onUndoStateChanged(boolean enabled, int count)
        {
            if (enabled) {
                setStatusText(hintTextB, count, saveButton, R.drawable.kk_hint_checked, enabled);
                return;
            } else {
                setStatusText(hintTextB, count, saveButton, R.drawable.kk_hint_checked, enabled);
                return;
            }
        }

        /**
         * In either case the export button and hintTextC get the enabled flag and count as passed
         * in.
         */
        public void onRedoStateChanged(boolean enabled, int count)
        {
            if (enabled) {
                setStatusText(hintTextC, count, exportButton, R.drawable.kk_hint_redo, enabled);
                return;
            } else {
                setStatusText(hintTextC, count, exportButton, R.drawable.kk_hint_redo, enabled);
                return;
            }
        }


    }
    public class ImageUpdateRunnable implements Runnable {
        public final ImageView imageView;
        public final int resId;
        public final boolean enabled;
        public final TextView textView;
        public final int number;

        public ImageUpdateRunnable(ImageView view, int id, boolean enabled, TextView textView, int number) {
            imageView = view;
            resId = id;
            this.enabled = enabled;
            this.textView = textView;
            this.number = number;
        }

        /**
         * Runs on the UI thread: sets the button's background and enabled state, then shows the
         * count as text.
         */
        public void run() {
            imageView.setBackgroundResource(resId);
            imageView.setEnabled(enabled);
            textView.setText(String.valueOf(number));
        }
    }

    /**
     * Receives EraseDialog's outcome; an abort only logs, and the editor stays as it was.
     */
    class eraseListener implements EraseDialog.EraseListener {

        public void onEraseAborted() {
            Logger.log("onBackgroundEraserFragmentCancelled");
        }

        public void onImageErased(Bitmap bitmap) {
            Logger.log("onImageErased : " + bitmap);
            drawingView.setImageBitmap(bitmap);
            EditorState.currentBitmap = bitmap;
            // makeFramed takes only the config from this bitmap, so the framed preview still draws
            // originalBitmap.
            previewImage.setImageBitmap(makeFramed(bitmap));
        }
    }
}
