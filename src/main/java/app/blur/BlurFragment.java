/*
 * Presents a full-screen dialog in which the user edits a bitmap through a BlurImageView and gets
 * the edited image back. The caller supplies the bitmap and a ResultListener through newInstance.
 * onCreateView then runs setupViews: initState measures the screen and binds the views, and
 * startBackgroundBlur resizes and pads the bitmap on a worker thread behind a progress dialog.
 * When that dialog is dismissed, DismissListener either cancels or builds the BlurImageView inside
 * canvasLayout. From then on the tool tabs switch the view's mode, the seekbars tune it, and the
 * close button crops off the padding and delivers the result. imageWidth, imageHeight and
 * finalBitmap are static, so every instance shares them.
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crowdfire.cfalertdialog.CFAlertDialog;

import androidx.annotation.NonNull;

import base.BaseDialogFragment;

import blurview.BlurImageView;

import common.Logger;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;

import drawing.BitmapUtils;
import drawing.EraseTouchListener;

/**
 * Acts as the click handler for every tool, toolbar and tutorial view that bindViews wires up;
 * onClick tells them apart by view id.
 */
public class BlurFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Set by the close button to the cropped result and cleared in onDestroy; being static, it is
     * shared by all instances.
     */
    public static Bitmap finalBitmap;
    /**
     * Reset to 1 each time initState runs.
     */
    public static int scale = 1;
    /**
     * Cleared at the start of every background load.
     */
    public static Uri tempUri;
    /**
     * Name of the preferences file that initState reads for the "needForTut" flag.
     */
    public static final String PREFS_NAME = "MyPrefs";
    /**
     * Height of the loaded image after its first resize and before the border is added; written by
     * ResizeTask, read by buildFramedBitmap and the close-button crop.
     */
    public static int imageHeight;
    /**
     * Width counterpart of imageHeight, written and read in the same places.
     */
    public static int imageWidth;
    private SeekBar zoomSeekBar;
    private SeekBar angleSeekBar;
    private SeekBar positionSeekBar;
    private SeekBar blurSeekBar;
    private SeekBar radiusSeekBar;
    private SeekBar strengthSeekBar;
    private ResultListener resultListener;
    /**
     * Starts as the caller's bitmap. ResizeTask replaces it with a padded, screen-fitted copy,
     * which initBlurView shows in blurView.
     */
    private Bitmap sourceBitmap;
    private RelativeLayout helpLayout;

    private RelativeLayout tutorialLayout;
    private RelativeLayout tutorialLayout2;
    private RelativeLayout tutorialLayout3;
    private RelativeLayout patternButton;
    private RelativeLayout strokeLayout;
    private RelativeLayout magicLayout;
    private RelativeLayout undoLayout;
    private RelativeLayout redoLayout;
    private RelativeLayout toolbarLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout sampleLayout;
    private RelativeLayout helpButton;
    private LinearLayout featherPanel;
    private LinearLayout opacityPanel;
    private LinearLayout sizePanel;
    private LinearLayout eraserToolsPanel;
    private LinearLayout eraserPanel;
    /**
     * The five tool buttons in a fixed order (shape, brush, magic, eraser, texture). initState
     * allocates the array before bindViews fills it, and selectTab walks it to mark exactly one as
     * selected.
     */
    private View[] tabViews;
    /**
     * Mutable copy of the resized image without its border; buildFramedBitmap draws it into the
     * overlay.
     */
    private Bitmap blurredBitmap;
    private TextView hintText;
    private TextView labelText;
    private TextView subtitleText;
    private TextView titleText;
    private View tutorialRoot;
    private View brushView;
    private View tutorialView;
    private View textureView;
    private View sampleView;
    private TextView valueText;
    private RelativeLayout skipLayout;
    private ImageButton shapeButton;
    private ImageButton eraserButton;
    private ImageButton resetButton;
    private ImageButton brushButton;
    private ImageButton magicButton;
    private ImageButton textureButton;
    private ImageButton shareButton;
    private ImageButton saveButton;
    private ImageButton closeButton;
    private ImageButton exportButton;
    private BlurImageView blurView;
    private ImageView previewImage;
    private ImageView overlayImage;
    /**
     * Vertical limit for every resize: screen height minus 120dp, computed in initState.
     */
    private int maxHeight;
    private int screenWidth;
    private Animation fadeAnimation;
    private SharedPreferences prefs;
    /**
     * Set by ResizeTask when no usable bitmap results; DismissListener reads it to choose between
     * cancelling and building the editor.
     */
    private boolean bitmapMissing;
    /**
     * True when the "needForTut" preference is set. It enables the step-by-step tutorial, skips
     * the first resize in ResizeTask, and picks ActionListener over ActionListenerAlt.
     */
    private boolean hasTutorial;

    /**
     * Stores the listener and bitmap in plain fields rather than in arguments, so an instance
     * recreated by the system has neither. onCreateView passes the listener to
     * closesWhenRestoredWithout before any setup.
     */
    public static BlurFragment newInstance(Bitmap bitmap, ResultListener listener) {
        BlurFragment fragment = new BlurFragment();
        fragment.resultListener = listener;
        fragment.sourceBitmap = bitmap;
        return fragment;
    }


    @Override
    public View onCreateContentView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
        // The inflated layout is kept in rootView, which every findViewById call in this class
        // searches.
        rootView = paramLayoutInflater.inflate(R.layout.background_blur_fragment, paramViewGroup, false);

        return rootView;
    }

    @Override
    public void setupViews() {
        prepareViews();
        bindClickListeners();
        initState();
        startBackgroundBlur();

    }

    @Override
    public void prepareViews()
    {

    }

    @Override
    public void bindClickListeners() {

    }

    @SuppressLint("ResourceType")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses open the reset confirmation instead of closing the dialog directly.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
               showResetDialog();
            }
        };
        // requestFeature must be called before the dialog gets content, which is why it happens
        // here, right after construction.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the check on the restored listener is true, the bare layout is returned and no
        // views are wired up.
        onCreateContentView(inflater, container);
        if (closesWhenRestoredWithout(resultListener)) {
            return rootView;
        }
        setupViews();
        return rootView;

    }

    @Override
    public void onDestroy() {
        // Drops the bitmap references and, unless the host is finishing, dismisses any dialog
        // blurView still shows. Any exception thrown in this block is caught and ignored,
        // including one that would occur before super.onDestroy.
        try {
            if (sourceBitmap != null) {
                sourceBitmap = null;
            }

            if (finalBitmap != null) {
                finalBitmap = null;
            }

            if (!isHostFinishing() && blurView != null) {
                Dialog progressDialog = blurView.activeDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    blurView.activeDialog.dismiss();
                }
            }

            super.onDestroy();
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the dialog window to match its parent in both directions, giving a full-screen
        // editor.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }


    /**
     * Posts ModeChangeRunnable to the UI thread, so ActionListener can forward tutorial steps from
     * whatever thread reports them.
     */
    public final void showMode(final int mode) {

        getActivity().runOnUiThread(new ModeChangeRunnable(mode));

    }

    /**
     * Posts the badge change to the UI thread; UndoRedoListener uses it for the undo and redo
     * badges.
     */
    public void updateBadge(final TextView textView, final int value, final ImageView imageView, final int resId, final boolean state) {

        getActivity().runOnUiThread(new BadgeRunnable(imageView, resId, state, textView, value));

    }

    private void showResetDialog()
    {
        // Bottom-sheet confirmation. YES runs onCancelConfirmed, which abandons the edit; NO only
        // closes the sheet.
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(getActivity()).setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle(getResources().getString(R.string.txt_reset))
                .setTextGravity(Gravity.CENTER)
                .setCornerRadius(25.0F)
                .setMessage(getResources().getString(R.string.txt_reset_message))
                .setCancelable(true);

        builder.addButton("YES", -1, getResources().getColor(R.color.alert_btn_bg_yes), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) ->onCancelConfirmed(dialog, which));

        builder.addButton("NO", -1, getResources().getColor(R.color.alert_btn_bg_no), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,(dialog, which) -> dismissDialog(dialog,which));

        builder.show();
    }


    /**
     * Releases blurView, reports the cancellation, then dismisses the fragment and the alert.
     * resultListener must be non-null here.
     */
    public final void onCancelConfirmed(DialogInterface dialog, int which)
    {
        if(blurView!=null)
        {
            blurView.release();
        }

        resultListener.onBackgroundBlurFragmentCancelled();

        dismiss();
        dialog.dismiss();
    }

    public static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    /**
     * Shows a non-cancellable progress dialog and starts ResizeTask on a new thread. When the
     * dialog closes, DismissListener continues the setup.
     */
    public final void startBackgroundBlur() {
        tempUri=null;
        bitmapMissing=false;

        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.please_wait), true);
        dialog.setCancelable(false);

        Thread task = new Thread(new ResizeTask(dialog));
        task.start();

        // The dismiss listener is attached after the thread starts. On the success path,
        // ResizeTask sleeps one second before calling dismiss.
        dialog.setOnDismissListener(new DismissListener());
    }

    /**
     * Finds and casts the layout views and routes their clicks to onClick. tabViews must already
     * be allocated, which initState does before calling this method.
     */
    public final void bindViews() {
        tutorialLayout = (RelativeLayout) rootView.findViewById(R.id.tutorialLayout);
        tutorialLayout2 = (RelativeLayout) rootView.findViewById(R.id.tutorialLayout2);
        patternButton = (RelativeLayout) rootView.findViewById(R.id.patternButton);
        tutorialLayout3 = (RelativeLayout) rootView.findViewById(R.id.tutorialLayout3);
        strokeLayout = (RelativeLayout) rootView.findViewById(R.id.strokeLayout);
        magicLayout = (RelativeLayout) rootView.findViewById(R.id.magicLayout);
        helpLayout = (RelativeLayout) rootView.findViewById(R.id.helpLayout);
        eraserToolsPanel = (LinearLayout) rootView.findViewById(R.id.eraserToolsPanel);
        undoLayout = (RelativeLayout) rootView.findViewById(R.id.undoLayout);
        redoLayout = (RelativeLayout) rootView.findViewById(R.id.redoLayout);
        eraserPanel = (LinearLayout) rootView.findViewById(R.id.eraserPanel);
        sampleLayout = (RelativeLayout) rootView.findViewById(R.id.sampleLayout);
        tutorialRoot =  rootView.findViewById(R.id.tutorialRoot);
        brushView = rootView.findViewById(R.id.brushView);
        tutorialView = rootView.findViewById(R.id.tutorialView);
        sampleView = rootView.findViewById(R.id.sampleView);
        textureView = rootView.findViewById(R.id.textureView);
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        subtitleText = (TextView) rootView.findViewById(R.id.subtitleText);
        hintText = (TextView) rootView.findViewById(R.id.hintText);
        canvasLayout = (RelativeLayout) rootView.findViewById(R.id.canvasLayout);
        opacityPanel = (LinearLayout) rootView.findViewById(R.id.opacityPanel);
        sizePanel = (LinearLayout) rootView.findViewById(R.id.sizePanel);
        featherPanel = (LinearLayout) rootView.findViewById(R.id.featherPanel);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottomLayout);
        toolbarLayout = (RelativeLayout) rootView.findViewById(R.id.toolbarLayout);
        shareButton = (ImageButton) rootView.findViewById(R.id.shareButton);
        exportButton = (ImageButton) rootView.findViewById(R.id.exportButton);
        skipLayout = (RelativeLayout) rootView.findViewById(R.id.skipLayout);

        helpButton =  rootView.findViewById(R.id.helpButton);
        shapeButton = rootView.findViewById(R.id.shapeButton);
        brushButton = rootView.findViewById(R.id.brushButton);
        magicButton = rootView.findViewById(R.id.magicButton);
        eraserButton = rootView.findViewById(R.id.eraserButton);
        textureButton = rootView.findViewById(R.id.textureButton);
        resetButton = rootView.findViewById(R.id.resetButton);
        closeButton = rootView.findViewById(R.id.closeButton);
        saveButton = rootView.findViewById(R.id.saveButton);
        previewImage = rootView.findViewById(R.id.previewImage);
        labelText = rootView.findViewById(R.id.labelText);
        valueText = rootView.findViewById(R.id.valueText);


        helpButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        // Share and export start disabled; the undo/redo badges enable them through BadgeRunnable.
        shareButton.setEnabled(false);
        exportButton.setEnabled(false);

        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        brushButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        magicButton.setOnClickListener(this);
        textureButton.setOnClickListener(this);
        ((View) brushButton.getParent().getParent()).setOnClickListener(this);
        ((View) textureButton.getParent().getParent()).setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        toolbarLayout.setOnClickListener(this);

        // Index order defines the tab order that selectTab iterates; the ids must match the
        // buttons handled in onClick.
        tabViews[0] =  rootView.findViewById(R.id.shapeButton);
        tabViews[1] =  rootView.findViewById(R.id.brushButton);
        tabViews[2] =  rootView.findViewById(R.id.magicButton);
        tabViews[3] =  rootView.findViewById(R.id.eraserButton);
        tabViews[4] =  rootView.findViewById(R.id.textureButton);

        positionSeekBar = (SeekBar)  rootView.findViewById(R.id.positionSeekBar);
        zoomSeekBar = (SeekBar)  rootView.findViewById(R.id.zoomSeekBar);
        angleSeekBar = (SeekBar)  rootView.findViewById(R.id.angleSeekBar);

        // One listener serves all three bars. Each bar writes progress minus 150 as blurView's
        // offset.
        OffsetListener listener = new OffsetListener();
        positionSeekBar.setOnSeekBarChangeListener(listener);
        zoomSeekBar.setOnSeekBarChangeListener(listener);
        angleSeekBar.setOnSeekBarChangeListener(listener);

        radiusSeekBar = (SeekBar)  rootView.findViewById(R.id.radiusSeekBar);
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusListener());

        blurSeekBar = (SeekBar)  rootView.findViewById(R.id.blurSeekBar);
        blurSeekBar.setOnSeekBarChangeListener(new BlurListener());

        // No change listener is attached to this bar; initBlurView only sets its starting
        // position.
        strengthSeekBar = (SeekBar)  rootView.findViewById(R.id.strengthSeekBar);

    }

    /**
     * Allocates tabViews before bindViews, reads the tutorial flag, and derives the resize limits
     * from the screen.
     */
    public void initState() {

        tabViews = new View[5];
        bitmapMissing=false;
        hasTutorial=false;

        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_fade_in);

        bindViews();

        prefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        hasTutorial= prefs.getBoolean("needForTut", false);

        DisplayMetrics displayMetrics = MyKeyboardApplication.getDeviceScreenInfo();
        int screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Reserves 120dp for the toolbars. For example, a 2400px-tall screen at density 3 loses
        // 360px, so maxHeight is 2040.
        int gutter= BitmapUtils.dpToPx(getActivity(),120);

        maxHeight=screenHeight-gutter;

        scale=1;

        // Loads the sample image one second after setup, off the immediate layout pass.
        canvasLayout.postDelayed(new SampleLoader(), 1000);

        // In tutorial mode every tool, reset and close start disabled; ModeChangeRunnable
        // re-enables the tools one step at a time.
        if (hasTutorial) {
            skipLayout.setVisibility(View.VISIBLE);
            tutorialLayout.setVisibility(View.VISIBLE);
            tutorialLayout.startAnimation(fadeAnimation);

            shapeButton.setEnabled(false);
            brushButton.setEnabled(false);
            magicButton.setEnabled(false);
            eraserButton.setEnabled(false);
            textureButton.setEnabled(false);
            resetButton.setEnabled(false);
            closeButton.setEnabled(false);

        }

    }

    @Override
    public void onClick(View paramView) {

        // blurView exists only after loading succeeds. Until then, every click except reset shows
        // the "still processing" toast.
        if (blurView == null && !(paramView.getId() == R.id.resetButton)) {
            Logger.showToast(getActivity(), getActivity().getResources().getString(R.string.still_processing));
            return;
        }


        switch (paramView.getId()) {
            default:
                return;

            case R.id.helpButton:
            {
               setBlurEnabled(false);
                return;
            }

            case R.id.resetButton:
            {
                showResetDialog();
                return;
            }

            // ShareTask posts blurView.redo() to the UI thread and closes this progress dialog
            // after 500ms.
            case R.id.shareButton:
            {
                ProgressDialog dialog = ProgressDialog.show(getActivity(), "", (getString(R.string.saving)) + "...", true);
                dialog.setCancelable(false);

                Thread task = new Thread(new ShareTask(dialog));
                task.start();
            }
            return;

            // ExportTask posts blurView.undo() to the UI thread and closes this progress dialog
            // after 500ms.
            case R.id.exportButton:
            {
                ProgressDialog dialog = ProgressDialog.show(getActivity(), "", (getString(R.string.exporting)) + "...", true);
                dialog.setCancelable(false);

                Thread task = new Thread(new ExportTask(dialog));
                task.start();
            }
            return;

            // Mode 2 with drawing on. canvasLayout's touch listener is removed so touches reach
            // blurView; in tutorial mode the next hint text is shown.
            case R.id.shapeButton:
            case R.id.tutorialRoot:{
                selectTab(R.id.shapeButton);
                blurView.setDrawEnabled(true);

                canvasLayout.setOnTouchListener(null);

                blurView.setMODE(2);
                blurView.invalidate();

                if (hasTutorial)
                {
                    tutorialLayout2.setVisibility(View.GONE);
                    tutorialLayout2.clearAnimation();
                    hintText.setText(getResources().getString(R.string.helpLayout2));
                    helpLayout.setVisibility(View.VISIBLE);
                    helpLayout.startAnimation(fadeAnimation);
                    eraserToolsPanel.setVisibility(View.GONE);
                    tutorialRoot.clearAnimation();
                }

                return;


            }

            // Mode 1 with drawing on, reachable from the button, its layout or the tutorial brush
            // view. ReloadRunnable also calls this case after loading.
            case R.id.brushButton:
            case R.id.brushButtonLayout:
            case R.id.brushView: {

                selectTab(R.id.brushButton);
                blurView.setDrawEnabled(true);
                canvasLayout.setOnTouchListener(null);


                blurView.setMODE(1);
                blurView.invalidate();

                if (hasTutorial)
                {
                    patternButton.setVisibility(View.GONE);
                    patternButton.clearAnimation();
                    hintText.setText(getResources().getString(R.string.helpLayout1));
                    helpLayout.setVisibility(View.VISIBLE);
                    helpLayout.startAnimation(fadeAnimation);
                    brushView.clearAnimation();
                }

                return;


            }

            // Mode 4 with drawing on. It is reachable from the tutorial view as well as the
            // button.
            case R.id.magicButton:
            case R.id.tutorialView: {

            selectTab(R.id.magicButton);
            blurView.setDrawEnabled(true);
            canvasLayout.setOnTouchListener(null);


            blurView.setMODE(4);
            blurView.invalidate();

            if (hasTutorial)
            {
                tutorialLayout3.setVisibility(View.GONE);
                tutorialLayout3.clearAnimation();
                hintText.setText(getResources().getString(R.string.helpLayout3));
                helpLayout.setVisibility(View.VISIBLE);
                helpLayout.startAnimation(fadeAnimation);
                tutorialView.clearAnimation();
            }

            return;


        }

            // The only tool that turns drawing off: canvasLayout receives an EraseTouchListener
            // instead, and blurView is set to mode 0.
            case R.id.textureButton:
            case R.id.textureButtonLayout:
            case R.id.textureView: {

                blurView.setDrawEnabled(false);


                canvasLayout.setOnTouchListener(new EraseTouchListener());


                selectTab(R.id.textureButton);

                blurView.setMODE(0);

                blurView.invalidate();

                if (hasTutorial)
                {
                    magicLayout.setVisibility(View.GONE);
                    magicLayout.clearAnimation();
                    hintText.setText(getResources().getString(R.string.helpLayout4));
                    helpLayout.setVisibility(View.VISIBLE);
                    helpLayout.startAnimation(fadeAnimation);
                    textureView.clearAnimation();
                }

                return;

            }

            // Mode 3. This is the only case that also makes eraserPanel visible.
            case R.id.eraserButton:
            case R.id.sampleView: {

                eraserPanel.setVisibility(View.VISIBLE);
                selectTab(R.id.eraserButton);
                blurView.setDrawEnabled(true);
                canvasLayout.setOnTouchListener(null);
                blurView.setMODE(3);

                blurView.invalidate();

                if (hasTutorial)
                {
                    strokeLayout.setVisibility(View.GONE);
                    strokeLayout.clearAnimation();
                    hintText.setText(getResources().getString(R.string.helpLayout5));
                    helpLayout.setVisibility(View.VISIBLE);
                    helpLayout.startAnimation(fadeAnimation);
                    sampleView.clearAnimation();
                }
                return;


            }

            case R.id.saveButton: {
                clearPending();

                return;
            }

            case R.id.closeButton:

                // The edited bitmap still carries the border ResizeTask added and has been fitted
                // to the screen.
                finalBitmap = blurView.getFinalBitmap();

                if (finalBitmap != null) {
                    try {

                        // strip the transparent border that was added around the image while loading
                        int border =BitmapUtils.dpToPx(getActivity(), 42);
                        // Worked case: with imageWidth 1000, imageHeight 800 and a 42dp border of
                        // 84px at density 2, resizeBitmap is asked for 1168x968. If it returns
                        // that size, the crop starts at (84,84) and keeps 1000x800, and the final
                        // scale then forces exactly imageWidth by imageHeight.
                        finalBitmap = BitmapUtils.resizeBitmap(finalBitmap, imageWidth + border + border, imageHeight + border + border);
                        finalBitmap = Bitmap.createBitmap(finalBitmap, border, border, finalBitmap.getWidth() - (border + border), finalBitmap.getHeight() - (border + border));
                        finalBitmap = Bitmap.createScaledBitmap(finalBitmap, imageWidth, imageHeight, true);

                        if(blurView!=null)
                        {
                            blurView.release();
                        }

                        // Success path only: the listener receives the cropped bitmap and the
                        // fragment closes. The catch blocks below keep the dialog open.
                        resultListener.onImageBlurred(finalBitmap);

                        dismiss();

                        return;
                    }
                    catch (Exception ex)
                    {
                        Logger.showToast(getActivity(),"Exception : " + ex.toString());
                    }

                    catch (Error err)
                    {
                        Logger.showToast(getActivity(),"Error : " + err.toString());
                    }
                }
                return;

        }
    }

    public final void clearPending() {

    }

    /**
     * Called from DismissListener after a successful load. blurView is assigned before any seekbar
     * is moved, so the progress values set below reach it through the listeners.
     */
    public final void initBlurView() {

        blurView = new BlurImageView(getActivity());
        overlayImage = new ImageView(getActivity());

        blurView.setImageBitmap(sourceBitmap);
        // The overlay shows the framed, green-tinted copy; selectTab makes it visible only for the
        // disco id.
        overlayImage.setImageBitmap(buildFramedBitmap(sourceBitmap));

        blurView.setDrawEnabled(false);
        blurView.setMODE(0);
        blurView.invalidate();

        // Starting values: offset 225-150=75, blur view radius 18+2=20; the strength bar has no
        // listener.
        positionSeekBar.setProgress(225);
        radiusSeekBar.setProgress(18);
        strengthSeekBar.setProgress(20);

        RelativeLayout view = (RelativeLayout) rootView.findViewById(R.id.reference);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Clearing the canvas and resetting its scale to 1 means a reload replaces earlier views.
        // The overlay is added first, so it sits beneath blurView.
        canvasLayout.removeAllViews();
        canvasLayout.setScaleX(1);
        canvasLayout.setScaleY(1);
        canvasLayout.addView(overlayImage);
        canvasLayout.addView(blurView);
        view.setLayoutParams(params);

        blurView.invalidate();

        overlayImage.setVisibility(View.GONE);

        blurView.setUndoRedoListener(new UndoRedoListener());

        // Tutorial mode routes each action step to showMode; otherwise only the eraser panel and
        // the sample hint respond.
        if (hasTutorial) {

            blurView.setActionListener(new ActionListener());
        } else {
            blurView.setActionListener(new ActionListenerAlt());
        }
    }

    public final void setBlurEnabled(boolean enabled) {
    }

    /**
     * Marks only the matching tab as selected, then shows the one settings panel and the title for
     * that tool.
     */
    public void selectTab(int tabId) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getId() == tabId) {
                tabViews[i].setSelected(true);
            } else {
                tabViews[i].setSelected(false);
            }
        }

        if (tabId == R.id.brushButton) {
            // getOffset()+150 reverses OffsetListener's subtraction, so the bar shows the current
            // offset; an offset of -30 puts the bar at 120.
            positionSeekBar.setProgress(blurView.getOffset() + 150);
            sizePanel.setVisibility(View.VISIBLE);
            opacityPanel.setVisibility(View.GONE);
            featherPanel.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.mode_title));
            subtitleText.setText(getResources().getString(R.string.mode_title_subtitle));
        }

        if (tabId == R.id.shapeButton) {
            zoomSeekBar.setProgress(blurView.getOffset() + 150);
            sizePanel.setVisibility(View.GONE);
            opacityPanel.setVisibility(View.VISIBLE);
            featherPanel.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.magic_opacity));
            subtitleText.setText(getResources().getString(R.string.magic_opacity_subtitle));
        }

        if (tabId == R.id.eraserButton) {
            angleSeekBar.setProgress(blurView.getOffset() + 150);
            sizePanel.setVisibility(View.GONE);
            opacityPanel.setVisibility(View.GONE);
            featherPanel.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.stroke_feather));
            subtitleText.setText(getResources().getString(R.string.stroke_feather_subtitle));
        }


        if (tabId == R.id.magicButton) {
            positionSeekBar.setProgress(blurView.getOffset() + 150);
            sizePanel.setVisibility(View.VISIBLE);
            opacityPanel.setVisibility(View.GONE);
            featherPanel.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.pattern_title));
            subtitleText.setText(getResources().getString(R.string.pattern_title_subtitle));
        }


        if (tabId == R.id.textureButton) {

            sizePanel.setVisibility(View.GONE);
            opacityPanel.setVisibility(View.GONE);
            featherPanel.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.title_magic));
            subtitleText.setText(getResources().getString(R.string.title_magic_subtitle));
        }


        // Only the disco id shows the overlay; every other id hides it.
        if (tabId == R.id.disco) {
            overlayImage.setVisibility(View.VISIBLE);
        } else {
            overlayImage.setVisibility(View.GONE);
        }


        // Passes canvasLayout's current scale to blurView; initBlurView resets that scale to 1.
        if (tabId != R.id.textureButtonLayout) {
            blurView.updateScale(canvasLayout.getScaleX());
        }

    }


    // draws the original image inside a transparent border and tints its area green
    public Bitmap buildFramedBitmap(Bitmap sourceBitmap) {

        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);

        int border = BitmapUtils.dpToPx(getActivity(), 42);

        // Canvas size matches the padded image, with imageWidth and imageHeight inside a border on
        // every side. The sourceBitmap argument only supplies the pixel config.
        Bitmap resultBitmap = Bitmap.createBitmap(imageWidth + border + border, imageHeight + border + border, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(blurredBitmap, (float) (border), (float) (border), null);
        canvas.drawRect((float) border, (float) border, (float) (imageWidth + border), (float) (imageHeight + border), paint);

        // Fitted to the same screen bounds that ResizeTask uses for blurView's bitmap.
        return BitmapUtils.resizeBitmap(resultBitmap, screenWidth, maxHeight);
    }

    /**
     * Decodes the sample drawable to fit within screenWidth by maxHeight and shows it in
     * previewImage.
     */
    public class SampleLoader implements Runnable {
        @Override
        public void run() {
            previewImage.setImageBitmap(BitmapUtils.decodeScaledResource(getActivity(), R.drawable.sample_image, screenWidth, maxHeight));
        }
    }

    /**
     * Maps seekbar progress to a signed offset centred on 150: progress 225 becomes 75 and
     * progress 0 becomes -150. It does nothing until blurView exists.
     */
    public class OffsetListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (blurView != null) {
                blurView.setOffset(progress - 150);
                blurView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Adds 2 so that progress 0 still gives radius 2; progress 18 gives 20, and ReloadRunnable's
     * 36 gives 38.
     */
    public class RadiusListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (blurView != null) {
                blurView.setRadius(progress + 2);
                blurView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Adds 1 so that progress 0 gives blur radius 1. Unlike the other listeners, it does not
     * invalidate blurView.
     */
    public class BlurListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (blurView != null) {
                blurView.setBlurRadius(progress + 1);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Runs on its own thread and posts the undo to the UI thread. Exceptions from posting or
     * sleeping are swallowed, so the progress dialog is still dismissed.
     */
    public class ExportTask implements Runnable {
        private final ProgressDialog dialog;

        ExportTask(ProgressDialog progressDialog) {
            dialog = progressDialog;
        }

        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new ExportUiRunnable());

                Thread.sleep(500);
            } catch (Exception e) {
            }
            dialog.dismiss();
        }

        public class ExportUiRunnable implements Runnable {
            ExportUiRunnable() {
            }

            @Override
            public void run() {
                blurView.undo();
            }
        }
    }

    /**
     * Same pattern as ExportTask, but posts redo.
     */
    public class ShareTask implements Runnable {
        private final ProgressDialog dialog;

        ShareTask(ProgressDialog progressDialog) {
            dialog = progressDialog;
        }

        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new ShareUiRunnable());

                Thread.sleep(500);
            } catch (Exception e) {
            }
            dialog.dismiss();
        }

        public class ShareUiRunnable implements Runnable {
            ShareUiRunnable() {
            }

            @Override
            public void run() {
                blurView.redo();
            }
        }
    }

    /**
     * Undo changes update exportButton and valueText; redo changes update shareButton and
     * labelText. Both branches of each method make the same call, passing the flag on as the
     * button's enabled state.
     */
    public class UndoRedoListener implements BlurImageView.UndoRedoListener {

        UndoRedoListener() {
        }

        @Override
        public void onUndoStateChanged(boolean enabled, int val) {
            if (enabled) {

                updateBadge(valueText, val, exportButton, R.drawable.badge_bg_active, enabled);


            } else {

                updateBadge(valueText, val, exportButton, R.drawable.badge_bg_active, enabled);


            }
        }

        @Override
        public void onRedoStateChanged(boolean enabled, int val) {
            if (enabled) {

                updateBadge(labelText, val, shareButton, R.drawable.badge_bg_active_alt, enabled);

            } else {

                updateBadge(labelText, val, shareButton, R.drawable.badge_bg_active_alt, enabled);


            }
        }
    }

    /**
     * Runs when the loading dialog closes. On failure it shows an error toast, releases the view,
     * reports cancellation and closes; otherwise it builds the editor and opens the brush tool.
     */
    public class DismissListener implements DialogInterface.OnDismissListener {

        DismissListener() {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (bitmapMissing) {
                Logger.showToast(getActivity(), getResources().getString(R.string.img_err));
                if(blurView!=null)
                {
                    blurView.release();
                }
                resultListener.onBackgroundBlurFragmentCancelled();
                dismiss();
            } else {
                initBlurView();
                getActivity().runOnUiThread(new ReloadRunnable());
            }
        }

        public class ReloadRunnable implements Runnable {
            ReloadRunnable() {
            }

            @Override
            public void run() {
                // Radius progress 36 gives radius 38. The simulated brush click then selects the
                // brush tab and sets mode 1, since blurView now exists.
                radiusSeekBar.setProgress(36);
                onClick(brushButton);
            }
        }
    }

    /**
     * Fits the bitmap to the screen, records its size, pads it with a transparent 42dp border, and
     * fits it again. Any Throwable marks the load as failed.
     */
    public class ResizeTask implements Runnable {
        private final ProgressDialog dialog;

        ResizeTask(ProgressDialog progressDialog) {
            dialog = progressDialog;
        }

        @Override
        public void run() {
            try {

                if (!hasTutorial) {
                    Log.i("texting", sourceBitmap.getWidth() + " " + screenWidth + " Resizing Image " + (sourceBitmap.getWidth() > screenWidth || sourceBitmap.getHeight() > maxHeight) + " " + sourceBitmap.getHeight() + " " + maxHeight);

                    // Resizes when the bitmap is larger than the limits in either dimension, or
                    // smaller in both. On a 1080x2040 area, 2000x1500 and 800x600 are resized, but
                    // 1080x1000 is kept because its width is not smaller.
                    if (sourceBitmap.getWidth() > screenWidth || sourceBitmap.getHeight() > maxHeight || (sourceBitmap.getWidth() < screenWidth && sourceBitmap.getHeight() < maxHeight))
                    {
                        sourceBitmap = BitmapUtils.resizeBitmap(sourceBitmap, screenWidth, maxHeight);
                    }
                }

                // A null source in tutorial mode reaches this check. Outside tutorial mode, the
                // getWidth call above throws first and the catch sets the flag instead.
                if (sourceBitmap == null) {
                    bitmapMissing = true;
                } else {
                    // The unpadded copy and size recorded here are what buildFramedBitmap draws
                    // and what the close button restores.
                    blurredBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    int gutter= BitmapUtils.dpToPx(getActivity(),42);
                    imageWidth = sourceBitmap.getWidth();
                    imageHeight = sourceBitmap.getHeight();

                    // pad the image with a transparent border on every side
                    Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth() + gutter + gutter, sourceBitmap.getHeight() + gutter + gutter, sourceBitmap.getConfig());
                    Canvas canvas = new Canvas(resultBitmap);

                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.drawBitmap(sourceBitmap, (float) gutter, (float) gutter, null);
                    sourceBitmap= resultBitmap;

                    // Same rule as the first resize, applied to the padded size. At density 3 the
                    // border is 126px, so a 1080-wide image becomes 1332 wide and is fitted again.
                    if (sourceBitmap.getWidth() > screenWidth || sourceBitmap.getHeight() > maxHeight || (sourceBitmap.getWidth() < screenWidth && sourceBitmap.getHeight() < maxHeight))
                    {
                        sourceBitmap = BitmapUtils.resizeBitmap(sourceBitmap, screenWidth, maxHeight);
                    }
                }
                // Keeps the progress dialog up for at least one second on success.
                Thread.sleep(1000);
            } catch (Throwable th) {
                bitmapMissing = true;
                // dismiss is called here and again after the catch, so a failed load dismisses
                // twice.
                dialog.dismiss();
            }
            dialog.dismiss();
        }
    }

    /**
     * Snapshot of one badge update, applied on the UI thread: background resource, enabled state,
     * and the count as text.
     */
    public class BadgeRunnable implements Runnable {
        private final ImageView imageView;
        private final int resId;
        private final boolean state;
        private final TextView textView;
        private final int val;


        BadgeRunnable(ImageView imageView, int resid, boolean stateBoolean, TextView txtView, int value) {
            this.imageView = imageView;
            resId = resid;
            state = stateBoolean;
            textView = txtView;
            val = value;

        }

        @Override
        public void run() {

            imageView.setBackgroundResource(resId);
            imageView.setEnabled(state);
            textView.setText(String.valueOf(val));

        }
    }

    /**
     * Advances the tutorial for the step number reported by blurView: 2, 3, 1 and 4 each show the
     * next hint and enable the next tool while disabling the one just used. Step 5 reveals the
     * eraser toolbars and animates them.
     */
    public class ModeChangeRunnable implements Runnable {
        private final int mode;

        ModeChangeRunnable(int modeInt) {
            mode = modeInt;
        }

        @Override
        public void run() {

            if(mode==2)
            {
                helpLayout.setVisibility(View.GONE);
                helpLayout.clearAnimation();
                strokeLayout.setVisibility(View.VISIBLE);
                strokeLayout.startAnimation(fadeAnimation);
                sampleView.startAnimation(fadeAnimation);
                eraserButton.setEnabled(true);
                shapeButton.setEnabled(false);
            }

            if(mode==1)
            {
                helpLayout.setVisibility(View.GONE);
                helpLayout.clearAnimation();
                tutorialLayout3.setVisibility(View.VISIBLE);
                tutorialLayout3.startAnimation(fadeAnimation);
                tutorialView.startAnimation(fadeAnimation);
                magicButton.setEnabled(true);
                brushButton.setEnabled(false);
            }

            if(mode==4)
            {
                helpLayout.setVisibility(View.GONE);
                helpLayout.clearAnimation();
                magicLayout.setVisibility(View.VISIBLE);
                magicLayout.startAnimation(fadeAnimation);
                textureView.startAnimation(fadeAnimation);
                textureButton.setEnabled(true);
                magicButton.setEnabled(false) ;
            }

            if(mode==3)
            {

                eraserToolsPanel.setVisibility(View.GONE);
                undoLayout.clearAnimation();
                redoLayout.clearAnimation();
                toolbarLayout.clearAnimation();
                bottomLayout.clearAnimation();
                patternButton.setVisibility(View.VISIBLE);
                patternButton.startAnimation(fadeAnimation);
                brushView.startAnimation(fadeAnimation);
                brushButton.setEnabled(true);
                eraserButton.setEnabled(false);

            }

            if(mode==5)
            {
                helpLayout.setVisibility(View.GONE);
                helpLayout.clearAnimation();
                eraserToolsPanel.setVisibility(View.VISIBLE);
                undoLayout.startAnimation(fadeAnimation);
                redoLayout.startAnimation(fadeAnimation);
                toolbarLayout.startAnimation(fadeAnimation);
                bottomLayout.startAnimation(fadeAnimation);
                eraserPanel.setVisibility(View.GONE);
                magicLayout.setVisibility(View.GONE);
                textureButton.clearAnimation();
            }
        }
    }

    /**
     * Used outside tutorial mode. Step 5 only hides eraserPanel; hint states 0 and 1 hide or show
     * sampleLayout.
     */
    public class ActionListenerAlt implements BlurImageView.ActionListener {
        ActionListenerAlt() {
        }

        @Override
        public void onActionStep(final int mode) {

            getActivity().runOnUiThread(new ModeHideRunnable(mode));
        }

        @Override
        public void onHintStateChanged(final int mode) {

            getActivity().runOnUiThread(new ModeShowRunnable(mode));
        }

        public class ModeHideRunnable implements Runnable {
            private final int mode;

            ModeHideRunnable(int modeInt) {
                mode = modeInt;
            }

            @Override
            public void run() {
                if (mode == 5) {
                    eraserPanel.setVisibility(View.GONE);
                }
            }
        }

        public class ModeShowRunnable implements Runnable {
            private final int mode;

            ModeShowRunnable(int modeInt) {
                mode = modeInt;
            }

            @Override
            public void run() {
                if (mode == 0) {
                    sampleLayout.setVisibility(View.GONE);
                }
                if (mode == 1) {
                    sampleLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Used in tutorial mode. Steps go to showMode; hint states 0 and 1 hide or show sampleLayout,
     * as in ActionListenerAlt.
     */
    public class ActionListener implements BlurImageView.ActionListener {
        ActionListener() {
        }

        @Override
        public void onActionStep(final int modeInt) {
            showMode(modeInt);
        }

        @Override
        public void onHintStateChanged(final int mode) {

            getActivity().runOnUiThread(new ModeShowHideRunnable(mode));
        }

        public class ModeShowHideRunnable implements Runnable {
            private final int mode;

            ModeShowHideRunnable(int modeInt) {
                mode = modeInt;
            }

            @Override
            public void run() {
                if (mode == 0) {
                    sampleLayout.setVisibility(View.GONE);
                }
                if (mode == 1) {
                    sampleLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * onImageBlurred receives the cropped result from the close button. The cancel callback fires
     * when reset is confirmed or when loading fails.
     */
    public interface ResultListener
    {
        void onImageBlurred(Bitmap resultBitmap);
        void onBackgroundBlurFragmentCancelled();
    }

    /**
     * Hosts the overlay and blurView. It is bound in bindViews, and the texture tool attaches its
     * touch listener here.
     */
    private RelativeLayout canvasLayout;

}
