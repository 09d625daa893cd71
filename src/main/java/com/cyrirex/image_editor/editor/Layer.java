/*
 * Turns one editor layer into a movable, styled view: a FrameLayout root, placed by its left and
 * top margins inside the editor, holds a subclass-supplied element view (bare or inside a shape
 * wrapper) plus small inline handles, and the layer owns a bottom button panel and EasyDialog
 * popups for opacity, order, size, rotation, border, background and position. initialize builds
 * the root view and the panel and popup content, while the inline handles are created on the first
 * setSelected call. User edits arrive through slider, button and touch listeners and go through
 * the selected* setters, which store a value in a field and apply it to a view;
 * updateBackgroundAndBorder composes the background from the pattern, colour and border fields.
 * toJsonObject and toStyleJsonObject write those fields out, and parseTemplateConfiguration,
 * parseSavedInstanceStateConfiguration and setCurrentPreset read them back, rescaling size and
 * position and applying a saved shape after a delay.
 */
package com.cyrirex.image_editor.editor;

import base.BaseActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import colorpicker.ColorPickerDialog2;

import com.cyrirex.boilerplate.utils.AppLogger;
import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.image_editor.layer_animations.LayerAnimation;

import config.AppConfig;

import app.blur.PatternPickerDialog;
import app.blur.ShapeFragment;

import com.michael.easydialog.EasyDialog;

import app.fileicons.FileIconLoader;

import java.io.File;
import java.util.Date;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMPatternItem;
import krk.anime.animekeyboard.stickermodel.AMShapeOfLayerType;

import org.json.JSONException;
import org.json.JSONObject;


import shapeofview.ShapeView;

import shapes.ArcShapeView;
import shapes.CircleShapeView;
import shapes.DiagonalShapeView;
import shapes.PolygonShapeView;
import shapes.StarShapeView;

import common.Logger;

/**
 * Subclasses supply the element view and its layout params, the size bounds and the resize
 * behaviour. This class owns the root FrameLayout that holds that view, directly or inside a shape
 * wrapper, together with the inline handles. It implements AppLogger by tagging messages with the
 * runtime subclass name.
 */
public abstract class Layer implements AppLogger {

    protected static final int DEFAULT_BACKGROUND_COLOR = 0x591818;
    /**
     * Static, so one value is shared by every layer instance. setSelectedBorderColor overwrites
     * it, and a layer built afterwards copies it into selectedBorderColor when its fields are
     * initialised, so the last chosen border colour carries over to new layers.
     */
    public static int LATEST_BORDER_COLOR = Color.BLACK;
    /**
     * Static, but every constructor call reassigns it to 30dp converted to pixels. The inline
     * resize and rotate handles use it as their size, and the fallback popup locations add twice
     * its value to the layer's x.
     */
    protected static int DEFAULT_SIZE_OF_INLINE_BUTTON;
    Editor editor;
    protected Context context;
    protected LayerType layerType;
    SimpleLayerCallbacks simpleLayerCallbacks;
    /**
     * When true, doMovePositionTo skips the clamp to maxPosition; setPosition still raises
     * negative coordinates to 0. The flag is read from and written to the JSON configuration.
     */
    protected boolean canGoOutsideEditor = false;
    /**
     * Null means no shape wrapper, so the element sits directly in rootView. toJsonObject writes
     * this type together with the wrapper's configuration.
     */
    public AMShapeOfLayerType selectedShapeOfLayerType = null;
    LayerAnimation selectedAnimation = null;
    /**
     * The constructor sets this to 1000. setAnimationIndexAndMode or the "animationIndex" key of a
     * parsed configuration replace it; in this class the value is only stored and serialised.
     */
    protected int animationIndex;
    protected int animationTimingMode;
    /**
     * These are only held until parseTemplateConfiguration or parseSavedInstanceStateConfiguration
     * runs. Those methods read them and return false when the object they need is null.
     */
    protected JSONObject templateConfiguration;
    protected JSONObject savedInstanceStateConfiguration;
    /**
     * The layer's identity. equals compares it and getDraftPayloadFilename builds a file name from
     * it. Configuration parsing overwrites the random starting value with the "id" key.
     */
    protected int id;
    /**
     * The layer's position lives in rootViewLayoutParams as leftMargin and topMargin inside the
     * editor's container. getPosition and setPosition read and write exactly those two margins.
     */
    FrameLayout rootView;
    FrameLayout.LayoutParams rootViewLayoutParams;
    /**
     * size is the element view's size in pixels as last recorded. updateElementViewSize and
     * setSize write it, and subclasses refresh it in updateSizeReferenceFromElementView before it
     * is used for bounds or serialisation.
     */
    protected IntSize size,
            minElementViewSizeInDp,
            maxElementViewSizeInDp;
    /**
     * Read by updateElementViewSize and setAsNonSelectable but not assigned in this class, so it
     * must be set before either of those methods is called.
     */
    protected FrameLayout.LayoutParams elementViewLayoutParams;
    protected JSONObject selectedPreset;
    protected ImageView imgInlineCommonOptionsButton;
    protected ImageView imgInlineResizeButton;
    protected ImageView imgInlineRotateButton;
    /**
     * llLayerButtonPanel is this layer's own panel inside editor.buttonPanel.
     * llLayerButtonPanelControls is the row inside it that receives the bottom buttons.
     */
    protected View llLayerButtonPanel;
    protected LinearLayout llLayerButtonPanelControls;
    /**
     * Each EasyDialog field is non-null only while its popup is open. The show methods test it to
     * ignore a second tap, and the dismiss listeners reset it to null.
     */
    EasyDialog commonOptionsPopup;
    /**
     * Popup content views are built once and reused. They are detached from the dialog on dismiss
     * so that the next dialog can adopt them.
     */
    protected LinearLayout llLayerCommonOptionsDialogView = null;
    protected View llDuplicateLayerButton;
    /**
     * Each selected* field holds the value behind one option slider. The popups' onShow hooks push
     * these values back into the seek bars, and the setters apply them to the views.
     */
    protected SeekBar sbOpacity = null;
    protected float selectedOpacity = 1.0f;
    protected SeekBar sbRotation = null;
    /**
     * Kept as a float because RotateHandleTouchListener stores rootView.getRotation() here
     * directly; the slider paths store whole degrees.
     */
    float selectedRotation = 0.0f;
    protected SeekBar sbRotationX = null;
    protected int selectedRotationX = 0;
    protected SeekBar sbRotationY = null;
    protected int selectedRotationY = 0;
    EasyDialog backgroundOptionsPopup;
    protected LinearLayout llLayerBackgroundOptionsDialogView = null;
    protected int selectedBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    EasyDialog borderOptionsPopup;
    protected LinearLayout llLayerBorderOptionsDialogView = null;
    protected SeekBar sbBorderWidth = null;
    protected int selectedBorderWidth = 0;
    protected SeekBar sbBorderCornerRadius = null;
    protected int selectedBorderCornerRadius = 0;
    protected int selectedBorderColor = LATEST_BORDER_COLOR;
    protected LinearLayout llLayerRotationOptionsDialogView = null;
    protected LinearLayout llLayerPositionOptionsDialogView = null;
    protected boolean isSelected;
    protected LinearLayout llLayerCommonOptionPopupControls;
    protected View imgCommonOptionsPopupControlsDuplicateButton;
    protected View imgCommonOptionsPopupControlsDeleteButton;
    protected View imgButtonPanelCommonOptionsButton;
    View imgButtonPanelDeleteButton;
    View imgButtonPanelShapeOfLayerButton;
    protected View imgButtonPanelRotationOptionsButton;
    protected View imgButtonPanelPositionOptionsButton;
    EasyDialog rotationOptionsPopup;
    EasyDialog positionOptionsPopup;
    View.OnTouchListener rootViewOnTouchListener;
    protected View imgButtonPanelBorderOptionsButton;
    /**
     * A file name inside AppConfig.getPatternsDirPath(). When it is non-empty it takes priority
     * over selectedBackgroundColor in updateBackgroundAndBorder.
     */
    protected String selectedBackgroundPattern = null;
    /**
     * -1 marks the margin as not yet resolved, and getDefaultMarginOfElementViewInPx turns it into
     * 0 on first read. The margin is counted on both sides of the element in the bounds and fit
     * calculations.
     */
    protected int defaultMarginOfElementViewInPx = -1;
    /**
     * When false, RootViewTouchListener consumes touches without dragging or reporting taps.
     */
    boolean isSelectable = true;
    /**
     * The largest top-left margins that keep the layer inside the editor. doMovePositionTo
     * computes it lazily, and it is refreshed at the start of each drag and when the position
     * popup shows.
     */
    Point maxPosition = null;
    /**
     * Press-and-hold nudging state. It is shared by the arrow buttons' touch listener, the
     * repeating runnables and the position popup's dismiss handler, which cancels a repeat that is
     * still running.
     */
    Runnable moveLongClickRunnable;
    Handler moveLongClickHandler;
    boolean isLongClickRunnableOngoing = false;
    /**
     * Non-null while a shape is applied. The element view is then a child of this wrapper, and the
     * wrapper sits at index 0 of rootView.
     */
    ShapeView shapeOfViewInstance;
    protected String selectedShapeOfView = null;
    View llLayerCommonOptionUseFullWidthOrHeight;
    View llLayerCommonOptionRotationX;
    View llLayerCommonOptionRotationY;

    /**
     * The editor must be assigned before generateNewId, which asks it whether the random id is
     * already in use.
     */
    public Layer(Editor editor, LayerType layerType, SimpleLayerCallbacks simpleLayerCallbacks) {
        this.editor = editor;
        this.generateNewId();
        this.context = editor.getContext();

        this.layerType = layerType;
        this.simpleLayerCallbacks = simpleLayerCallbacks;

        this.canGoOutsideEditor = false;
        this.animationIndex = 1000;
        this.animationTimingMode = 0;
        DEFAULT_SIZE_OF_INLINE_BUTTON = Logger.dpToPx(context, 30);
    }

    /**
     * The JSON objects are only stored here. Applying them needs the views, so it happens when a
     * parse method is called later.
     */
    public Layer(Editor editor, LayerType layerType, JSONObject templateConfiguration, JSONObject savedInstanceStateConfiguration, SimpleLayerCallbacks simpleLayerCallbacks) {
        this(editor, layerType, simpleLayerCallbacks);
        this.templateConfiguration = templateConfiguration;
        this.savedInstanceStateConfiguration = savedInstanceStateConfiguration;
    }

    /**
     * Renders the whole root view at its current size into a new ARGB_8888 bitmap.
     * Bitmap.createBitmap throws IllegalArgumentException if the root view has not been measured
     * and its width or height is 0.
     */
    public Bitmap exportAsBitmap() {
        Bitmap resultBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        rootView.layout(0, 0, rootView.getWidth(), rootView.getHeight());
        rootView.draw(canvas);
        return resultBitmap;
    }

    /**
     * Draws only the element view, scaled by scaleFactor, into a bitmap sized as the root view
     * times the factor, with fractions truncated: 333 x 200 at 1.5 gives 499 x 300. An exception,
     * including one from a zero-sized bitmap, makes the method return null instead.
     */
    public Bitmap exportAsBitmap(float scaleFactor) {
        try {
            int w = rootView.getWidth();
            int h = rootView.getHeight();

            Bitmap resultBitmap = Bitmap.createBitmap((int) (scaleFactor * w), (int) (scaleFactor * h), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            View elementView = getElementView();
            elementView.layout(0, 0, w, h);
            canvas.scale(scaleFactor, scaleFactor);
            elementView.draw(canvas);

            return resultBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public BaseActivity getParentActivity() {
        return editor.getParentActivity();
    }

    public ShapeView getShapeOfViewInstance() {
        return shapeOfViewInstance;
    }

    /**
     * Chooses where an option popup opens relative to the root view's on-screen rectangle; callers
     * pass optionLayoutHeight in pixels. If the space below the layer exceeds it, the popup opens
     * below; otherwise, if the space above exceeds it, the popup opens above; otherwise it opens
     * at a fixed point. Example on a 2000px screen with a height of 480: a layer spanning
     * 1600-1900 has 100px below and 1600px above, so gravity is top.
     */
    public void setEasyDialogGravityAndPosition(EasyDialog easyDialog, int optionLayoutHeight) {
        Rect rectg = new Rect();
        rootView.getGlobalVisibleRect(rectg);
        int verticalSpaceInDp = optionLayoutHeight;
        int sizeAvailableNearBy = MyKeyboardApplication.getDeviceScreenInfo().heightPixels - rectg.bottom;
        boolean useItemPositionAsAnchor = false;

        if (sizeAvailableNearBy > verticalSpaceInDp) {
            easyDialog.setGravity(EasyDialog.GRAVITY_BOTTOM);
        } else if (rectg.top > verticalSpaceInDp) {
            easyDialog.setGravity(EasyDialog.GRAVITY_TOP);
        } else {
            easyDialog.setGravity(EasyDialog.GRAVITY_BOTTOM);
            useItemPositionAsAnchor = true;
        }
        // Fallback when neither side has room. x is the layer's left margin plus two inline-button
        // sizes, and y is the popup height plus one button size. With x 100 and a 60px button and
        // a height of 480, that is (220, 540).
        if (useItemPositionAsAnchor) {
            easyDialog.setLocation(new int[]{getPosition().x + (DEFAULT_SIZE_OF_INLINE_BUTTON * 2), verticalSpaceInDp + DEFAULT_SIZE_OF_INLINE_BUTTON});
        } else {
            easyDialog.setLocationByAttachedView(getElementView());
        }
    }

    /**
     * Makes the same choice as setEasyDialogGravityAndPosition but splits at the screen's vertical
     * middle. On a 2000px screen (middle 1000), a layer with top 1200 opens above. A layer
     * spanning 800-1300 straddles the middle and opens below a fixed point at y 1000. A layer
     * spanning 200-600 opens below, anchored to the element view.
     */
    public void setEasyDialogGravityAndPositionUsingScreenSize(EasyDialog easyDialog) {
        Rect rectg = new Rect();
        rootView.getGlobalVisibleRect(rectg);
        boolean useItemPositionAsAnchor = false;
        int middlePointOfScreen = MyKeyboardApplication.getDeviceScreenInfo().heightPixels / 2;

        if (rectg.top >= middlePointOfScreen) {
            easyDialog.setGravity(EasyDialog.GRAVITY_TOP);
        } else if (rectg.bottom > middlePointOfScreen) {
            useItemPositionAsAnchor = true;
            easyDialog.setGravity(EasyDialog.GRAVITY_BOTTOM);
        } else {
            easyDialog.setGravity(EasyDialog.GRAVITY_BOTTOM);
        }

        if (!useItemPositionAsAnchor) {
            easyDialog.setLocationByAttachedView(getElementView());
        } else {
            easyDialog.setLocation(new int[]{getPosition().x + (DEFAULT_SIZE_OF_INLINE_BUTTON * 2), middlePointOfScreen});
        }
    }

    /**
     * The slider listeners call this when a drag starts. The popup frame becomes translucent and
     * the whole dialog drops to half alpha, so the layer behind it stays visible while the value
     * changes. A null dialog is ignored, so a slider whose popup is not open changes nothing here.
     */
    public void setOptionsPopupToImmersiveMode(EasyDialog easyDialog, View contentView) {
        if (easyDialog != null) {
            LinearLayout activeDialogRoot = easyDialog.getDialog()
                    .getWindow().getDecorView().findViewById(R.id.llAppPopup);

            // If the popup root llAppPopup has a GradientDrawable background, its fill is
            // recoloured so its shape is kept; with no background, a plain colour is set instead.
            GradientDrawable callbackTextViewGradientDrawable = (GradientDrawable) activeDialogRoot.getBackground();

            if (callbackTextViewGradientDrawable != null) {
                callbackTextViewGradientDrawable.setColor(context.getResources().getColor(R.color.transparent_white));
            } else {
                activeDialogRoot.setBackgroundColor(context.getResources().getColor(R.color.transparent_white));
            }
            contentView.setBackgroundColor(context.getResources().getColor(R.color.black));
            easyDialog.getDialog().getWindow().getDecorView().setAlpha(0.5f);
        }
    }

    /**
     * Undoes setOptionsPopupToImmersiveMode when dragging stops: black frame, the app background
     * colour behind the content and full alpha.
     */
    public void setOptionsPopupToNormalMode(EasyDialog easyDialog, View contentView) {
        if (easyDialog != null) {
            LinearLayout activeDialogRoot = easyDialog.getDialog()
                    .getWindow().getDecorView().findViewById(R.id.llAppPopup);

            GradientDrawable callbackTextViewGradientDrawable = (GradientDrawable) activeDialogRoot.getBackground();

            if (callbackTextViewGradientDrawable != null) {
                callbackTextViewGradientDrawable.setColor(context.getResources().getColor(R.color.black));
            } else {
                activeDialogRoot.setBackgroundColor(context.getResources().getColor(R.color.black));
            }
            contentView.setBackgroundColor(context.getResources().getColor(R.color.app_background_2));
            easyDialog.getDialog().getWindow().getDecorView().setAlpha(1.0f);
        }
    }

    /**
     * Wraps the element view in a new shape view of the given type, or unwraps it for null. The
     * old wrapper is removed from rootView first. The element is then detached from its current
     * parent, because a view can have only one parent and addView would throw otherwise. Inserting
     * at index 0 keeps the inline handles, which were added later, drawn above the content.
     */
    public void setSelectedShapeOfLayer(AMShapeOfLayerType selectedShapeOfLayerType) {
        this.selectedShapeOfLayerType = selectedShapeOfLayerType;

        if (shapeOfViewInstance != null) {
            ViewGroup oldParent = (ViewGroup) shapeOfViewInstance.getParent();
            oldParent.removeView(shapeOfViewInstance);
        }

        // A null type removes the shape by putting the element back directly into rootView at
        // index 0. If no wrapper existed, the view tree is left as it is.
        if (selectedShapeOfLayerType == null) {
            if (shapeOfViewInstance != null) {
                if (getElementView().getParent() != null) {
                    ((ViewGroup) getElementView().getParent()).removeView(getElementView());
                }
                rootView.addView(getElementView(), 0);
                shapeOfViewInstance = null;
            }
            this.selectedShapeOfLayerType = null;
            return;
        }

        if (getElementView().getParent() != null) {
            ((ViewGroup) getElementView().getParent()).removeView(getElementView());
        }
        // Each new shape starts with fixed defaults, and only the circle copies the current border
        // width and colour. Saved shape settings are applied afterwards by
        // setSelectedShapeOfLayerWithConfiguration.
        switch (selectedShapeOfLayerType) {
            case CIRCLE:
                shapeOfViewInstance = new CircleShapeView(context);
                ((CircleShapeView) shapeOfViewInstance).setBorderWidthPx(selectedBorderWidth);
                ((CircleShapeView) shapeOfViewInstance).setBorderColor(selectedBorderColor);
                break;
            case STAR:
                shapeOfViewInstance = new StarShapeView(context);
                ((StarShapeView) shapeOfViewInstance).setNoOfPoints(5);
                break;
            case POLYGON:
                shapeOfViewInstance = new PolygonShapeView(context);
                ((PolygonShapeView) shapeOfViewInstance).setNoOfSides(4);
                break;
            case DIAGONAL:
                shapeOfViewInstance = new DiagonalShapeView(context);
                ((DiagonalShapeView) shapeOfViewInstance).setDiagonalAngle(20);
                ((DiagonalShapeView) shapeOfViewInstance).setDiagonalDirection(DiagonalShapeView.DIRECTION_LEFT);
                ((DiagonalShapeView) shapeOfViewInstance).setDiagonalPosition(DiagonalShapeView.POSITION_BOTTOM);
                break;
            case ARC:
                shapeOfViewInstance = new ArcShapeView(context);
                ((ArcShapeView) shapeOfViewInstance).setArcHeight(40);
                ((ArcShapeView) shapeOfViewInstance).setCropDirection(ArcShapeView.CROP_OUTSIDE);
                ((ArcShapeView) shapeOfViewInstance).setArcPosition(ArcShapeView.POSITION_BOTTOM);
                break;
        }
        rootView.addView(shapeOfViewInstance, 0);
        // The wrapper wraps its content and is offset by the default element margin on every side,
        // so it sits where the bare element view would.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.TOP | Gravity.LEFT;
        flp.leftMargin = getDefaultMarginOfElementViewInPx();
        flp.topMargin = getDefaultMarginOfElementViewInPx();
        flp.rightMargin = getDefaultMarginOfElementViewInPx();
        flp.bottomMargin = getDefaultMarginOfElementViewInPx();
        shapeOfViewInstance.setLayoutParams(flp);
        shapeOfViewInstance.addView(getElementView());
    }

    /**
     * Formats a float for the label by cutting its text to four characters, without rounding: 0.35
     * stays "0.35", 0.999 becomes "0.99" and 12.345 becomes "12.3".
     */
    public void setTvDisplayNameAndValueLabelText(TextView tvDisplayNameAndValueLabel, float selectedValue) {
        String builder = String.valueOf(selectedValue);
        if (builder.length() > 4) {
            builder = builder.substring(0, 4);
        }
        setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, builder);
    }

    public void setTvDisplayNameAndValueLabelText(TextView tvDisplayNameAndValueLabel, int selectedValue) {
        String builder = String.valueOf(selectedValue);
        setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, builder);
    }

    /**
     * Builds "title (value)" with the title in 7dp text and the value in 6dp. The title is taken
     * from the view's tag, which each initItem* method sets to the label's original text. Using
     * the tag rather than getText keeps the title from accumulating earlier values across repeated
     * updates.
     */
    public void setTvDisplayNameAndValueLabelText(TextView tvDisplayNameAndValueLabel, final String selectedValue) {
        if (tvDisplayNameAndValueLabel != null) {
            String title = "" + tvDisplayNameAndValueLabel.getTag();
            SpannableString titleSpannable = new SpannableString(title);
            titleSpannable.setSpan(new AbsoluteSizeSpan(Logger.dpToPx(context, 7)), 0, (title).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            String value = " (" + selectedValue + ") ";
            SpannableString valueSpannable = new SpannableString(value);
            valueSpannable.setSpan(new AbsoluteSizeSpan(Logger.dpToPx(context, 6)), 0, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvDisplayNameAndValueLabel.setText(
                    TextUtils.concat(titleSpannable, " ", valueSpannable)
            );
        }
    }

    /**
     * Opens the pattern picker, preselected with the current pattern when one is set. A selection
     * stores only the file name of the pattern's original image, which updateBackgroundAndBorder
     * resolves against the patterns directory. Cancelling changes nothing.
     */
    public static void showBackgroundPatternChooserDialog(final Layer layer) {
        PatternPickerDialog
                .newInstance(!TextUtils.isEmpty(layer.selectedBackgroundPattern) ? AMPatternItem.fromFileName(layer.context, layer.selectedBackgroundPattern) : null,
                        new PatternPickerDialog.PatternSelectListener() {
                            @Override
                            public void onPatternSelected(AMPatternItem pattern) {
                                layer.setSelectedBackgroundPattern(pattern.getOriginalImageFile().getName());
                            }

                            public void onPatternCancelled() {
                            }
                        })
                .show(layer.getParentActivity().getSupportFragmentManager(), "fragment_select_pattern");
    }

    /**
     * Opens the shape picker and hands it the layer itself; these two callbacks only log the
     * outcome.
     */
    public static void showShapeOfLayerChooserDialog(final Layer layer) {
        ShapeFragment
                .newInstance(layer, new ShapeFragment.ShapeListener() {
                    @Override
                    public void onShapeOfLayerSelected() {
                        Logger.log("onShapeOfLayerSelected : " + layer);
                    }

                    @Override
                    public void onShapeOfLayerCancelled() {
                        Logger.log("onShapeOfLayerCancelled : " + layer);
                    }
                })
                .show(layer.getParentActivity().getSupportFragmentManager(), "fragment_choose_shape_of_layer");
    }

    /**
     * Rebuilds the element view's background from the pattern, colour and border fields, in four
     * cases. A pattern without a border gives a repeating tiled bitmap. A pattern with a border
     * gives the tiles beneath a transparent-filled stroked rectangle. A colour without a border
     * gives a plain colour, and the corner radius is ignored. A colour with a border gives one
     * rectangle filled with the colour and stroked with the border.
     */
    private void updateBackgroundAndBorder() {
        if (!TextUtils.isEmpty(selectedBackgroundPattern)) {
            File originalImagePath = new File(AppConfig.getPatternsDirPath(), selectedBackgroundPattern);

            BitmapDrawable patternBitmapDrawable = new BitmapDrawable(context.getResources(), FileIconLoader.loadIcon(context, originalImagePath, true));
            patternBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
            patternBitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);

            if (selectedBorderWidth == 0) {
                getElementView().setBackground(patternBitmapDrawable);
            } else {
                GradientDrawable shapeDrawable = new GradientDrawable();
                shapeDrawable.setShape(GradientDrawable.RECTANGLE);
                shapeDrawable.setStroke(selectedBorderWidth, selectedBorderColor);
                shapeDrawable.setCornerRadius(selectedBorderCornerRadius);
                shapeDrawable.setColor(Color.TRANSPARENT);

                // A LayerDrawable draws its layers in array order, so the stroke is painted over
                // the pattern. The corner radius shapes the stroke while the tiles fill the whole
                // rectangle.
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{patternBitmapDrawable, shapeDrawable});
                getElementView().setBackground(layerDrawable);
            }
        } else {
            if (selectedBorderWidth == 0) {
                //background only
                getElementView().setBackgroundColor(selectedBackgroundColor);
            } else {
                //border and background
                GradientDrawable shapeDrawable = new GradientDrawable();
                shapeDrawable.setShape(GradientDrawable.RECTANGLE);
                shapeDrawable.setStroke(selectedBorderWidth, selectedBorderColor);
                shapeDrawable.setCornerRadius(selectedBorderCornerRadius);
                shapeDrawable.setColor(selectedBackgroundColor);
                getElementView().setBackground(shapeDrawable);
            }
        }
        // Padding equal to the border width keeps the content inside the stroke. A width of 6
        // insets it 6px on each side, and a width of 0 removes the padding.
        getElementView().setPadding(selectedBorderWidth, selectedBorderWidth, selectedBorderWidth, selectedBorderWidth);
    }

    /**
     * Puts a 24dp minus button before the seek bar and a 24dp plus button after it, narrowing the
     * bar by 48dp so the row keeps its width. The bar's layout width has to be a fixed pixel size,
     * because 48dp is subtracted from lp.width as a plain number.
     */
    public void addPlusAndMinusButtonsToSeekBar(SeekBar sb, View.OnClickListener minusClickListener, View.OnClickListener plusClickListener) {
        ViewGroup parent = (ViewGroup) sb.getParent();
        int indexOfOpacitySeekBar = parent.indexOfChild(sb);
        ViewGroup.LayoutParams lp = sb.getLayoutParams();
        lp.width -= Logger.dpToPx(context, 48);
        sb.setLayoutParams(lp);

        // add plus (+) button
        View v_plus = LayoutInflater.from(context).inflate(R.layout.ly_sb_plus_button, null, false);
        v_plus.setOnClickListener(plusClickListener);
        // The plus button is inserted first. With the bar at index 2, plus goes to 3; then minus
        // takes 2 and pushes the bar and plus to 3 and 4. Adding minus first would put plus in
        // front of the bar.
        parent.addView(v_plus, (indexOfOpacitySeekBar + 1));

        ViewGroup.LayoutParams lp_plus = v_plus.getLayoutParams();
        lp_plus.width = Logger.dpToPx(context, 24);
        lp_plus.height = ViewGroup.LayoutParams.MATCH_PARENT;
        v_plus.setLayoutParams(lp_plus);

        // add minus (-) button
        View v_minus = LayoutInflater.from(context).inflate(R.layout.ly_sb_minus_button, null, false);
        v_minus.setOnClickListener(minusClickListener);
        parent.addView(v_minus, indexOfOpacitySeekBar);

        ViewGroup.LayoutParams lp_minus = v_minus.getLayoutParams();
        lp_minus.width = Logger.dpToPx(context, 24);
        lp_minus.height = ViewGroup.LayoutParams.MATCH_PARENT;
        v_minus.setLayoutParams(lp_minus);
    }

    /**
     * Moves the layer back inside the editor when its right or bottom edge, margins included,
     * passes the editor's edge; an axis that is already inside keeps its value. Example: editor
     * width 1080, layer width 400, margin 0 and x 800 give a right edge of 1200, so x becomes 680.
     * A layer wider than the editor gets 1080 - 1200 = -120, which is floored to 0.
     */
    public void adjustPositionToFitInsideEditor() {
        IntSize editorSize = editor.getSize();
        IntSize layerSize = getSize();
        Point layerPosition = getPosition();
        int xRight = layerPosition.x + layerSize.getWidth() + (getDefaultMarginOfElementViewInPx() * 2);
        int yBottom = layerPosition.y + layerSize.getHeight() + (getDefaultMarginOfElementViewInPx() * 2);
        int oldX, oldY;
        oldX = layerPosition.x;
        oldY = layerPosition.y;
        log(" \n\n================================ ");
        log("editor size : " + editorSize + ", Layer size : " + layerSize);
        if (xRight > editorSize.getWidth()) {
            oldX = (editorSize.getWidth() - layerSize.getWidth() - (getDefaultMarginOfElementViewInPx() * 2));
            if (oldX < 0) {
                oldX = 0;
            }
            log(" new X : " + xRight + " , " + editorSize.getWidth() + " -- " + oldX);
        } else {
            log(" old X : " + xRight);
        }

        if (yBottom > editorSize.getHeight()) {
            oldY = (editorSize.getHeight() - layerSize.getHeight() - (getDefaultMarginOfElementViewInPx() * 2));
            if (oldY < 0) {
                oldY = 0;
            }
            log(" new Y : " + yBottom + " , " + editorSize.getHeight() + " -- " + oldY);
        } else {
            log(" old Y : " + yBottom);
        }

        Point newPosition = new Point(oldX, oldY);
        setPosition(newPosition);
    }

    /**
     * Moves the layer one step up the stacking order, not to the top. With [A, B, C] and A at 0, A
     * is removed and reinserted at 1, giving [B, A, C]. Nothing happens with fewer than two layers
     * or when the layer is already last; otherwise the layer is reselected after the move.
     */
    public void bringToFront() {
        int currentLayerIndex = editor.getIndexOfLayer(this);
        if (editor.layers.size() < 2 || currentLayerIndex == editor.layers.size() - 1) {
            return;
        }
        editor.removeLayer(this);
        editor.addLayer(this, currentLayerIndex + 1);
        editor.setSelectedLayer(this);
    }

    /**
     * Shrinks the container by the default margin on both sides of each axis. With the margin at
     * 0, the container size is returned unchanged.
     */
    public IntSize calculateMaxSizeForElementView(IntSize layerContainerSize) {
        return new IntSize(
                layerContainerSize.getWidth()
                        - getDefaultMarginOfElementViewInPx()
                        - getDefaultMarginOfElementViewInPx(),
                layerContainerSize.getHeight()
                        - getDefaultMarginOfElementViewInPx()
                        - getDefaultMarginOfElementViewInPx()
        );
    }

    /**
     * Detaches the children of rootView: the element or its shape wrapper, and the inline handles.
     * rootView itself stays wherever it is attached.
     */
    public void destroy() {
        rootView.removeAllViews();
    }

    /**
     * Moves the layer to the given top-left margins. Unless it may leave the editor, each axis is
     * clamped to [0, max]: with maxPosition (648, 1500), a request of (-20, 1600) becomes (0,
     * 1500). If the layer is larger than the editor the max is negative, so the clamp returns a
     * negative value, which setPosition then raises to 0.
     */
    public void doMovePositionTo(int newX, int newY) {
        if (maxPosition == null) {
            updateMaxPosition();
        }
        Point newPosition;
        if (this.canGoOutsideEditor) {
            newPosition = new Point(newX, newY);
        } else {
            int newLeft = newX;
            int newTop = newY;
            if (newX > maxPosition.x) {
                newLeft = maxPosition.x;
            } else if (newX < 0) {
                newLeft = 0;
            }
            if (newY > maxPosition.y) {
                newTop = maxPosition.y;
            } else if (newY < 0) {
                newTop = 0;
            }
            newPosition = new Point(newLeft, newTop);
        }

        setPosition(newPosition);
    }

    /**
     * Resize requested by the inline handle. The single delta is the dominant-axis finger movement
     * since the previous touch event, in pixels.
     */
    public abstract void doResizeByDelta(int delta);

    public abstract void doResizeByDelta(int deltaX, int deltaY);

    /**
     * Equality rests on the id alone, so two layer objects carrying the same id compare equal.
     */
    @Override
    public boolean equals(Object o) {
        Layer layer = (Layer) o;
        return this.id == layer.getId();
    }

    /**
     * Picks a random id and, if the editor already holds a layer with that id, draws one
     * replacement; the replacement is not checked again. Configuration parsing later overwrites
     * the id from JSON.
     */
    public void generateNewId() {
        id = Logger.randomInt(100, 10000);
        Layer foundLayer = editor.getLayerById(id);
        if (foundLayer != null) {
            id = Logger.randomInt(100, 10000);
        }
    }

    public int getAnimationIndex() {
        return animationIndex;
    }

    public int getAnimationTimingMode() {
        return animationTimingMode;
    }

    /**
     * Resolves the -1 sentinel to 0 on first call. A subclass that assigns the protected field
     * before that keeps its own value.
     */
    public int getDefaultMarginOfElementViewInPx() {
        if (defaultMarginOfElementViewInPx == -1) {
            defaultMarginOfElementViewInPx = 0;
        }
        return defaultMarginOfElementViewInPx;
    }

    /**
     * The draft image name is the id plus ".png" (id 4521 gives "4521.png"), passed through
     * FileIconLoader.cacheFileName.
     */
    public String getDraftPayloadFilename() throws JSONException {
        String filename = id + ".png";
        return FileIconLoader.cacheFileName(filename);
    }

    public abstract View getElementView();

    /**
     * The instanceof checks run in the listed order and the first match decides; any other
     * subclass is named "Layer".
     */
    public String getFriendlyName() {
        if (this instanceof ClipArtLayer) {
            return "Clip Art Layer";
        }
        if (this instanceof BackgroundFrameLayer) {
            return "Background Layer";
        }
        if (this instanceof ImageLayer) {
            return "Image Layer";
        }
        if (this instanceof CharacterLayer) {
            return "Icon Layer";
        }
        if (this instanceof TextLayer) {
            return "Text Layer";
        }
        return "Layer";
    }

    public int getId() {
        return id;
    }

    /**
     * The layer's position in the editor's layer list, which is also the stacking order that
     * bringToFront and sendToBack change.
     */
    public int getIndex() {
        return editor.getIndexOfLayer(this);
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public abstract IntSize getMaxElementViewSizeInDp();

    public abstract IntSize getMinElementViewSizeInDp();

    /**
     * Returns a fresh Point built from the root margins. Callers such as the move runnables can
     * change it without affecting the layer until they call setPosition or doMovePositionTo.
     */
    @UiThread
    public Point getPosition() {
        return new Point(rootViewLayoutParams.leftMargin, rootViewLayoutParams.topMargin);
    }

    /**
     * The element view's visible rectangle in screen coordinates; the background popup uses it to
     * measure the room above and below the layer.
     */
    @UiThread
    public Rect getRectPositionOnScreen() {
        Rect rect = new Rect();
        getElementView().getGlobalVisibleRect(rect);
        return rect;
    }

    public FrameLayout getRootView() {
        return rootView;
    }

    /**
     * Creates a default animation on first read, so later reads and toJsonObject see that same
     * object. Until something reads or sets it, toJsonObject omits "selectedAnimation".
     */
    public LayerAnimation getSelectedAnimation() {
        if (selectedAnimation == null) {
            selectedAnimation = LayerAnimation.createDefault(this);
        }
        return selectedAnimation;
    }

    public JSONObject getSelectedPreset() {
        return selectedPreset;
    }

    /**
     * The logging methods tag messages with the runtime subclass name, such as TextLayer.
     */
    @Override
    public void log(String message) {
        Logger.log(getClass().getSimpleName(), message);
    }

    @Override
    public void logError(String message) {
        Logger.logError(getClass().getSimpleName(), message);
    }

    @Override
    public void logWarning(String message) {
        Logger.logWarning(getClass().getSimpleName(), message);
    }

    public AMShapeOfLayerType getSelectedShapeOfLayerType() {
        return selectedShapeOfLayerType;
    }

    public SimpleLayerCallbacks getSimpleLayerCallbacks() {
        return simpleLayerCallbacks;
    }

    public IntSize getSize() {
        return size;
    }

    /**
     * Handles the two floating-panel buttons this class knows about. Returning false tells the
     * caller the view was some other button.
     */
    @UiThread
    public boolean handleFloatingOverlayLayerButtonPanelButtonClick(View view) {
        switch (view.getId()) {
            case R.id.imgFloatingOverlayLayerButtonPanelBackgroundButton:
                showChangeBackgroundOptionsPopup();
                return true;
            case R.id.imgFloatingOverlayLayerButtonPanelCommonOptionsButton:
                showChangeCommonOptionsPopup();
                return true;
            default:
                return false;
        }
    }

    /**
     * The handles are created lazily by setSelected, so this must not run before the first
     * setSelected call.
     */
    @UiThread
    public void hideAllInlineButtons() {
        imgInlineRotateButton.setVisibility(View.GONE);
        imgInlineResizeButton.setVisibility(View.GONE);
        imgInlineCommonOptionsButton.setVisibility(View.GONE);
    }

    public void hideButtonPanel() {
        llLayerButtonPanel.setVisibility(View.GONE);
    }

    /**
     * Reports whether a common options popup existed. Dismissing it runs its dismiss listener,
     * which detaches the content view and clears the field.
     */
    public boolean hideChangeCommonOptionsPopupIfVisible() {
        if (commonOptionsPopup == null) {
            return false;
        }
        commonOptionsPopup.dismiss();
        return true;
    }

    /**
     * The three background items are appended in the order colour, pattern, transparent, following
     * the calls in initItemBgOptions.
     */
    @UiThread
    public void initBgItemColor() {
        View v = LayoutInflater.from(context).inflate(R.layout.ly_item_bg_item_color, null);
        llLayerBackgroundOptionsDialogView.addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackgroundColorChooserDialog();
            }
        });
    }

    @UiThread
    public void initBgItemPattern() {
        View v = LayoutInflater.from(context).inflate(R.layout.ly_item_bg_item_pattern, null);
        llLayerBackgroundOptionsDialogView.addView(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackgroundPatternChooserDialog(Layer.this);
            }
        });
    }

    /**
     * The transparent item goes through setSelectedBackgroundColor, which also clears any pattern
     * so that the transparent colour is what gets drawn.
     */
    @UiThread
    public void initBgItemTransparent() {
        View v = LayoutInflater.from(context).inflate(R.layout.ly_item_bg_item_transparent, null);
        llLayerBackgroundOptionsDialogView.addView(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Resets opacity to 1, adds the panel's options button and builds the common options popup
     * content. That content appends llLayerCommonOptionPopupControls, so the controls layout must
     * already be inflated.
     */
    @UiThread
    public void initBottomControl() {
        selectedOpacity = 1.0f;
        imgButtonPanelCommonOptionsButton = LayoutInflater.from(context).inflate(R.layout.ly_floating_overlay_layer_button_panel_button_v2, null);
        llLayerButtonPanelControls.addView(imgButtonPanelCommonOptionsButton);
        imgButtonPanelCommonOptionsButton.setOnClickListener(new OpacityButtonClickListener());
        initializeButtonPanelControls_CommonOptionItems();
    }

    @UiThread
    public void initBottomDelete() {
        imgButtonPanelDeleteButton = LayoutInflater.from(context).inflate(R.layout.ly_floating_overlay_layer_button_panel_button_v3, null);
        llLayerButtonPanelControls.addView(imgButtonPanelDeleteButton);
        imgButtonPanelDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleLayerCallbacks.onDeleteButtonClicked(Layer.this);
            }
        });
    }

    /**
     * The panel's duplicate button starts hidden; its click is passed straight to the layer
     * callbacks.
     */
    @UiThread
    public void initBottomDuplicate() {
        llDuplicateLayerButton = LayoutInflater.from(context).inflate(R.layout.ly_floating_overlay_layer_button_panel_button_v4, null);
        llDuplicateLayerButton.setVisibility(View.GONE);
        llLayerButtonPanelControls.addView(llDuplicateLayerButton);
        llDuplicateLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleLayerCallbacks.onDuplicateButtonClicked(Layer.this);
            }
        });
    }

    /**
     * The button is disabled while the chooser is requested and re-enabled by a runnable posted to
     * its message queue. Repeated taps delivered before that runnable runs are therefore ignored
     * instead of opening several choosers.
     */
    @UiThread
    public void initBottomShape() {
        imgButtonPanelShapeOfLayerButton = LayoutInflater.from(context).inflate(R.layout.ly_floating_overlay_layer_button_panel_button_v7, null);
        llLayerButtonPanelControls.addView(imgButtonPanelShapeOfLayerButton);
        imgButtonPanelShapeOfLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgButtonPanelShapeOfLayerButton.setEnabled(false);
                showShapeOfLayerChooserDialog(Layer.this);
                imgButtonPanelShapeOfLayerButton.post(new EnableShapeButtonRunnable());
            }

            public class EnableShapeButtonRunnable implements Runnable {
                @Override
                public void run() {
                    imgButtonPanelShapeOfLayerButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Adds the border button and builds the border popup content it opens.
     */
    @UiThread
    public void initBottomStroke() {
        imgButtonPanelBorderOptionsButton = LayoutInflater.from(context).inflate(R.layout.ly_floating_overlay_layer_button_panel_button_v6, null);
        llLayerButtonPanelControls.addView(imgButtonPanelBorderOptionsButton);
        imgButtonPanelBorderOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log("showChangeBorderOptionsPopup : " + Layer.this);
                showChangeBorderOptionsPopup();
            }
        });
        initItemStroke();
    }

    @UiThread
    public void initItemBgOptions() {
        llLayerBackgroundOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater()
                .inflate(R.layout.ly_floating_overlay_layer_background_options_item_dialog_items, null);

        initBgItemColor();
        initBgItemPattern();
        initBgItemTransparent();
    }

    /**
     * Builds the opacity row, where progress 0-100 maps to alpha progress / 100, so 35 gives 0.35.
     * The label follows every change, but only user drags call setSelectedOpacity. The
     * programmatic setProgress from onCommonOptionsPopupShown therefore just refreshes the label.
     */
    public void initItemOpacity() {
        View llOpacity = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_floating_overlay_layer_opacity_button_panel_item_dialog_item_v3, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llOpacity.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOpacity = (SeekBar) llOpacity.findViewById(R.id.sbOpacity);
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float progressValue = (progress * 1f) / 100f;
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(progressValue));
                if (fromUser) {
                    setSelectedOpacity(progressValue);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(commonOptionsPopup, llOpacity);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(commonOptionsPopup, llOpacity);
            }
        });
        sbOpacity.setMax(100);
        sbOpacity.incrementProgressBy(5);
        // Reset sets the bar to 100 and the opacity to 1 directly, since a programmatic
        // setProgress does not apply the value.
        llOpacity.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sbOpacity.setProgress(100);
                setSelectedOpacity(1f);
            }
        });

        addPlusAndMinusButtonsToSeekBar(sbOpacity,
                new View.OnClickListener() {// minus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbOpacity.getProgress();
                        if (selection != 0) {
                            selection -= sbOpacity.getKeyProgressIncrement();
                            sbOpacity.setProgress(selection);
                            setSelectedOpacity(sbOpacity.getProgress() / 100f);
                        }
                    }
                },
                new View.OnClickListener() {// plus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbOpacity.getProgress();
                        if (selection != sbOpacity.getMax()) {
                            selection = selection + sbOpacity.getKeyProgressIncrement();
                            sbOpacity.setProgress(selection);
                            setSelectedOpacity(sbOpacity.getProgress() / 100f);
                        }
                    }
                });

        llLayerCommonOptionsDialogView.addView(llOpacity);
    }

    /**
     * Bring forward and send backward each move the layer by one position in the editor's list.
     */
    public void initItemOrder() {
        View llOrder = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_floating_overlay_layer_order_button_panel_item_dialog_item_v3, null);
        llOrder.findViewById(R.id.llLayerOrderOptionBringForward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bringToFront();
            }
        });
        llOrder.findViewById(R.id.llLayerOrderOptionSendBackward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToBack();
            }
        });

        llLayerCommonOptionsDialogView.addView(llOrder);
    }

    /**
     * Builds the rotation row, where progress 0-360 maps to -180..180 degrees: 180 is upright and
     * 270 is 90 degrees. The rotation is applied to rootView, so it turns the handles and
     * selection background together with the content. This row goes into the rotation popup, not
     * the common one.
     */
    public void initItemRotate() {
        View llRotation = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_floating_overlay_layer_rotation_button_panel_item_dialog_item_v3, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llRotation.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbRotation = (SeekBar) llRotation.findViewById(R.id.sbRotation);
        sbRotation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newRotation = (progress - 180);
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(newRotation));
                if (fromUser) {
                    setSelectedRotation(newRotation);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(rotationOptionsPopup, llRotation);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(rotationOptionsPopup, llRotation);
            }
        });
        sbRotation.setMax(360);
        sbRotation.incrementProgressBy(2);
        llRotation.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress 180 is the 0-degree point of the progress - 180 mapping.
                sbRotation.setProgress(180);
                setSelectedRotation(0);
            }
        });

        addPlusAndMinusButtonsToSeekBar(sbRotation,
                new View.OnClickListener() {// minus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbRotation.getProgress();
                        if (selection != 0) {
                            selection -= sbRotation.getKeyProgressIncrement();
                            sbRotation.setProgress(selection);
                            setSelectedRotation(sbRotation.getProgress() - 180);
                        }
                    }
                },
                new View.OnClickListener() {// plus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbRotation.getProgress();
                        if (selection != sbRotation.getMax()) {
                            selection = selection + sbRotation.getKeyProgressIncrement();
                            sbRotation.setProgress(selection);
                            setSelectedRotation(sbRotation.getProgress() - 180);
                        }
                    }
                });

        llLayerRotationOptionsDialogView.addView(llRotation);
    }

    /**
     * Uses the same -180..180 mapping as initItemRotate, but applies the value as rotationX on the
     * element view alone, tilting it around its horizontal axis.
     */
    public void initItemRotateX() {
        llLayerCommonOptionRotationX = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_floating_overlay_layer_rotation_button_panel_item_dialog_item_v4, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerCommonOptionRotationX.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbRotationX = (SeekBar) llLayerCommonOptionRotationX.findViewById(R.id.sbRotationX);
        sbRotationX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newRotationValue = (progress - 180);
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(newRotationValue));
                if (fromUser) {
                    setSelectedRotationX(newRotationValue);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(rotationOptionsPopup, llLayerCommonOptionRotationX);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(rotationOptionsPopup, llLayerCommonOptionRotationX);
            }
        });
        sbRotationX.setMax(360);
        sbRotationX.incrementProgressBy(2);
        llLayerCommonOptionRotationX.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sbRotationX.setProgress(180);
                setSelectedRotationX(0);
            }
        });

        addPlusAndMinusButtonsToSeekBar(sbRotationX,
                new View.OnClickListener() {// minus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbRotationX.getProgress();
                        if (selection != 0) {
                            selection -= sbRotationX.getKeyProgressIncrement();
                            sbRotationX.setProgress(selection);
                            setSelectedRotationX(sbRotationX.getProgress() - 180);
                        }
                    }
                },
                new View.OnClickListener() {// plus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbRotationX.getProgress();
                        if (selection != sbRotationX.getMax()) {
                            selection = selection + sbRotationX.getKeyProgressIncrement();
                            sbRotationX.setProgress(selection);
                            setSelectedRotationX(sbRotationX.getProgress() - 180);
                        }
                    }
                });

        llLayerRotationOptionsDialogView.addView(llLayerCommonOptionRotationX);
    }

    /**
     * Uses the same mapping again, applied as rotationY on the element view.
     */
    public void initItemRotateY() {
        llLayerCommonOptionRotationY = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_floating_overlay_layer_rotation_button_panel_item_dialog_item_v5, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerCommonOptionRotationY.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbRotationY = (SeekBar) llLayerCommonOptionRotationY.findViewById(R.id.sbRotationY);
        sbRotationY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newRotationValue = (progress - 180);
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(newRotationValue));
                if (fromUser) {
                    setSelectedRotationY(newRotationValue);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(rotationOptionsPopup, llLayerCommonOptionRotationY);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(rotationOptionsPopup, llLayerCommonOptionRotationY);
            }
        });
        sbRotationY.setMax(360);
        sbRotationY.incrementProgressBy(2);
        llLayerCommonOptionRotationY.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sbRotationY.setProgress(180);
                setSelectedRotationY(0);
            }
        });

        addPlusAndMinusButtonsToSeekBar(sbRotationY,
                new View.OnClickListener() {// minus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbRotationY.getProgress();
                        if (selection != 0) {
                            selection -= sbRotationY.getKeyProgressIncrement();
                            sbRotationY.setProgress(selection);
                            setSelectedRotationY(sbRotationY.getProgress() - 180);
                        }
                    }
                },
                new View.OnClickListener() {// plus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbRotationY.getProgress();
                        if (selection != sbRotationY.getMax()) {
                            selection = selection + sbRotationY.getKeyProgressIncrement();
                            sbRotationY.setProgress(selection);
                            setSelectedRotationY(sbRotationY.getProgress() - 180);
                        }
                    }
                });

        llLayerRotationOptionsDialogView.addView(llLayerCommonOptionRotationY);
    }

    /**
     * Builds the border popup content in this order: width row, corner radius row, then the colour
     * item.
     */
    @UiThread
    public void initItemStroke() {
        llLayerBorderOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater()
                .inflate(R.layout.ly_floating_overlay_layer_border_button_panel_dialog_items, null);

        initItemStrokeWidth();
        initItemStrokeRadius();
        initItemStrokeColor();
    }

    @UiThread
    public void initItemStrokeColor() {
        View v = LayoutInflater.from(context).inflate(R.layout.ly_item_stroke_color, null);
        llLayerBorderOptionsDialogView.addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBorderColorChooserDialog();
            }
        });
    }

    /**
     * Builds the corner radius row, where progress 0-16 is used directly as the radius in pixels.
     * The radius takes effect only while the border width is above 0, because only then does
     * updateBackgroundAndBorder draw a GradientDrawable with it.
     */
    public void initItemStrokeRadius() {
        View llBorderCornerRadius = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_floating_overlay_layer_border_corner_radius_button_panel_item_dialog_item_v3, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llBorderCornerRadius.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbBorderCornerRadius = (SeekBar) llBorderCornerRadius.findViewById(R.id.sbBorderCornerRadius);
        sbBorderCornerRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, progress);
                if (fromUser) {
                    setSelectedBorderCornerRadius(progress);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(borderOptionsPopup, llBorderCornerRadius);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(borderOptionsPopup, llBorderCornerRadius);
            }
        });
        sbBorderCornerRadius.setMax(16);
        sbBorderCornerRadius.incrementProgressBy(2);
        llBorderCornerRadius.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sbBorderCornerRadius.setProgress(0);
                setSelectedBorderCornerRadius(0);
            }
        });

        addPlusAndMinusButtonsToSeekBar(sbBorderCornerRadius,
                new View.OnClickListener() {// minus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbBorderCornerRadius.getProgress();
                        if (selection != 0) {
                            selection -= sbBorderCornerRadius.getKeyProgressIncrement();
                            sbBorderCornerRadius.setProgress(selection);
                            setSelectedBorderCornerRadius(selection);
                        }
                    }
                },
                new View.OnClickListener() {// plus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbBorderCornerRadius.getProgress();
                        if (selection != sbBorderCornerRadius.getMax()) {
                            selection = selection + sbBorderCornerRadius.getKeyProgressIncrement();
                            sbBorderCornerRadius.setProgress(selection);
                            setSelectedBorderCornerRadius(selection);
                        }
                    }
                });

        llLayerBorderOptionsDialogView.addView(llBorderCornerRadius);
    }

    /**
     * Builds the border width row, where progress 0-24 is the stroke width in pixels.
     * updateBackgroundAndBorder also pads the element by the same amount, and 0 removes the
     * border.
     */
    public void initItemStrokeWidth() {
        View llBorderWidth = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_floating_overlay_layer_border_width_button_panel_item_dialog_item_v3, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llBorderWidth.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbBorderWidth = (SeekBar) llBorderWidth.findViewById(R.id.sbBorderWidth);
        sbBorderWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, progress);
                if (fromUser) {
                    setSelectedBorderWidth(progress);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(borderOptionsPopup, llBorderWidth);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(borderOptionsPopup, llBorderWidth);
            }
        });
        sbBorderWidth.setMax(24);
        sbBorderWidth.incrementProgressBy(2);
        llBorderWidth.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sbBorderWidth.setProgress(0);
                setSelectedBorderWidth(0);
            }
        });

        addPlusAndMinusButtonsToSeekBar(sbBorderWidth,
                new View.OnClickListener() {// minus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbBorderWidth.getProgress();
                        if (selection != 0) {
                            selection -= sbBorderWidth.getKeyProgressIncrement();
                            sbBorderWidth.setProgress(selection);
                            setSelectedBorderWidth(selection);
                        }
                    }
                },
                new View.OnClickListener() {// plus button
                    @Override
                    public void onClick(View view) {
                        int selection = sbBorderWidth.getProgress();
                        if (selection != sbBorderWidth.getMax()) {
                            selection = selection + sbBorderWidth.getKeyProgressIncrement();
                            sbBorderWidth.setProgress(selection);
                            setSelectedBorderWidth(selection);
                        }
                    }
                });

        llLayerBorderOptionsDialogView.addView(llBorderWidth);
    }

    /**
     * Adds the full width and full height buttons. Each one stretches one axis to the editor's
     * inner size and moves the layer to that axis's starting edge.
     */
    public void initItemWidth() {
        llLayerCommonOptionUseFullWidthOrHeight = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_floating_overlay_layer_use_fullwidth_or_height_button_panel_item_dialog_item_v3, null);
        llLayerCommonOptionUseFullWidthOrHeight.findViewById(R.id.imgFloatingOverlayLayerSetFullWidth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPositionAndSizeToUseFullWidth();
            }
        });
        llLayerCommonOptionUseFullWidthOrHeight.findViewById(R.id.imgFloatingOverlayLayerSetFullHeight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPositionAndSizeToUseFullHeight();
            }
        });
        llLayerCommonOptionsDialogView.addView(llLayerCommonOptionUseFullWidthOrHeight);
    }

    /**
     * Adds the delete button to the second child (index 1) of the controls layout, which therefore
     * must be a LinearLayout. At a weight of 0.25 each, the rotation, move, duplicate and delete
     * buttons that initializeButtonPanelControls adds share that row in this order.
     */
    @UiThread
    public void initMoreDelete() {
        imgCommonOptionsPopupControlsDeleteButton = LayoutInflater.from(context).inflate(R.layout.ly_common_options_delete_button, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);
        imgCommonOptionsPopupControlsDeleteButton.setLayoutParams(lp);

        LinearLayout trow = (LinearLayout) llLayerCommonOptionPopupControls.getChildAt(1);
        trow.addView(imgCommonOptionsPopupControlsDeleteButton);
        imgCommonOptionsPopupControlsDeleteButton.setOnClickListener(new MoreDeleteClickListener());
    }

    /**
     * Tapping the move button closes the common popup and the floating panel before opening the
     * position popup, so only one popup is on screen.
     */
    @UiThread
    public void initMoreMove() {
        imgButtonPanelPositionOptionsButton = LayoutInflater.from(context).inflate(R.layout.ly_floating_overlay_layer_button_panel_button_v8, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);
        lp.rightMargin = Logger.dpToPx(context, 5);
        imgButtonPanelPositionOptionsButton.setLayoutParams(lp);

        LinearLayout trow = (LinearLayout) llLayerCommonOptionPopupControls.getChildAt(1);
        trow.addView(imgButtonPanelPositionOptionsButton);
        imgButtonPanelPositionOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideChangeCommonOptionsPopupIfVisible();
                editor.hideFloatingOverlayLayerButtonPanel();
                showChangePositionOptionsPopup();
            }
        });

        initMoveControls();
    }

    @UiThread
    public void initMoreRotation() {
        imgButtonPanelRotationOptionsButton = LayoutInflater.from(context).inflate(R.layout.ly_common_options_rotation_button, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);
        lp.rightMargin = Logger.dpToPx(context, 5);
        imgButtonPanelRotationOptionsButton.setLayoutParams(lp);

        LinearLayout trow = (LinearLayout) llLayerCommonOptionPopupControls.getChildAt(1);
        trow.addView(imgButtonPanelRotationOptionsButton);
        imgButtonPanelRotationOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideChangeCommonOptionsPopupIfVisible();
                showChangeRotationOptionsPopup();
            }
        });
        initializeButtonPanelControls_RotationOptionItems();
    }

    /**
     * Builds the press-and-hold arrow pad. ACTION_DOWN picks the runnable for the pressed arrow
     * and posts it. Each run nudges the layer by 1px and reposts the runnable held in the field
     * 10ms later, about 100px per second. This continues until ACTION_UP or the popup's dismissal
     * removes the pending callback.
     */
    @UiThread
    public void initMoveControls() {
        llLayerPositionOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_floating_overlay_layer_position_button_panel_item_dialog_items_v3, null);
        moveLongClickHandler = new Handler();
        View.OnTouchListener positionArrowButtonsTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        moveLongClickRunnable = null;
                        switch (view.getId()) {
                            case R.id.imgMoveTop:
                                moveLongClickRunnable = new MoveUpRunnable();
                                break;
                            case R.id.imgMoveLeft:
                                moveLongClickRunnable = new MoveLeftRunnable();
                                break;
                            case R.id.imgMoveRight:
                                moveLongClickRunnable = new MoveRightRunnable();
                                break;
                            case R.id.imgMoveDown:
                                moveLongClickRunnable = new MoveDownRunnable();
                                break;
                        }
                        isLongClickRunnableOngoing = true;
                        // Posting rather than running inline makes the first 1px step happen on
                        // the next pass of the message loop, just after this touch is handled.
                        moveLongClickHandler.post(moveLongClickRunnable);
                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        // An ACTION_UP with no active repeat, for example after the popup's
                        // dismissal already cancelled it, is ignored.
                        if (!isLongClickRunnableOngoing) {
                            break;
                        }
                        log("isLongClickRunnableOngoing is true : removing callbacks " + moveLongClickRunnable);
                        isLongClickRunnableOngoing = false;
                        moveLongClickHandler.removeCallbacks(moveLongClickRunnable);
                        moveLongClickRunnable = null;
                    }
                    break;
                }
                // Returning true keeps the rest of the gesture, including ACTION_UP, coming to
                // this listener.
                return true;
            }

            // Each runnable reposts the object in moveLongClickRunnable, the same one ACTION_UP
            // passes to removeCallbacks. Moves go through doMovePositionTo, so once a bound is
            // reached the layer stops moving while the runnable keeps repeating until release.
            public class MoveUpRunnable implements Runnable {
                @Override
                public void run() {
                    Point layerPosition = getPosition();
                    layerPosition.y = (layerPosition.y - 1);
                    moveLongClickHandler.postDelayed(moveLongClickRunnable, 10L);
                    doMovePositionTo(layerPosition.x, layerPosition.y);
                }
            }

            public class MoveLeftRunnable implements Runnable {
                @Override
                public void run() {
                    Point layerPosition = getPosition();
                    layerPosition.x = (layerPosition.x - 1);
                    moveLongClickHandler.postDelayed(moveLongClickRunnable, 10L);
                    doMovePositionTo(layerPosition.x, layerPosition.y);
                }
            }

            public class MoveRightRunnable implements Runnable {
                @Override
                public void run() {
                    Point layerPosition = getPosition();
                    layerPosition.x = (layerPosition.x + 1);
                    moveLongClickHandler.postDelayed(moveLongClickRunnable, 10L);
                    doMovePositionTo(layerPosition.x, layerPosition.y);
                }
            }

            public class MoveDownRunnable implements Runnable {
                @Override
                public void run() {
                    Point layerPosition = getPosition();
                    layerPosition.y = (layerPosition.y + 1);
                    moveLongClickHandler.postDelayed(moveLongClickRunnable, 10L);
                    doMovePositionTo(layerPosition.x, layerPosition.y);
                }
            }
        };
        llLayerPositionOptionsDialogView.findViewById(R.id.imgMoveTop).setOnTouchListener(positionArrowButtonsTouchListener);
        llLayerPositionOptionsDialogView.findViewById(R.id.imgMoveDown).setOnTouchListener(positionArrowButtonsTouchListener);
        llLayerPositionOptionsDialogView.findViewById(R.id.imgMoveLeft).setOnTouchListener(positionArrowButtonsTouchListener);
        llLayerPositionOptionsDialogView.findViewById(R.id.imgMoveRight).setOnTouchListener(positionArrowButtonsTouchListener);

    }

    /**
     * Creates the inline menu handle: 30dp at the root view's top-left, opening the common options
     * popup. The inflated layout's root must be an ImageView for the cast, and addView supplies
     * FrameLayout params that are then resized here.
     */
    @UiThread
    public void initStkMenuBotton() {
        LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        View menuButton = inflater.inflate(R.layout.ly_layer_menu_button, null, false);
        imgInlineCommonOptionsButton = (ImageView) menuButton;
        rootView.addView(imgInlineCommonOptionsButton);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) imgInlineCommonOptionsButton.getLayoutParams();
        flp.gravity = Gravity.TOP | Gravity.LEFT;
        flp.width = Logger.dpToPx(context, 30);
        flp.height = Logger.dpToPx(context, 30);
        flp.leftMargin = 0;
        flp.topMargin = 0;
        imgInlineCommonOptionsButton.setLayoutParams(flp);
        imgInlineCommonOptionsButton.setOnClickListener(new CommonOptionsButtonClickListener());
    }

    /**
     * Creates the inline resize handle at the bottom-right, sized DEFAULT_SIZE_OF_INLINE_BUTTON;
     * drags on it become doResizeByDelta calls.
     */
    @UiThread
    public void initStkResizeBotton() {
        LayoutInflater inflater = editor.parentActivity.getLayoutInflater();
        View resizeButton = inflater.inflate(R.layout.ly_layer_resize_button, null, false);
        imgInlineResizeButton = (ImageView) resizeButton;
        rootView.addView(imgInlineResizeButton);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) imgInlineResizeButton.getLayoutParams();
        flp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        flp.height = flp.width = DEFAULT_SIZE_OF_INLINE_BUTTON;
        flp.rightMargin = Logger.dpToPx(context, -0);
        flp.bottomMargin = Logger.dpToPx(context, -0);
        imgInlineResizeButton.setLayoutParams(flp);
        imgInlineResizeButton.setOnTouchListener(new ResizeHandleTouchListener());
    }

    /**
     * Builds the rotate handle at the top-right in code. showAllInlineButtons and
     * hideAllInlineButtons both set it to GONE.
     */
    @UiThread
    public void initStkRotateBotton() {
        imgInlineRotateButton = new ImageView(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(DEFAULT_SIZE_OF_INLINE_BUTTON, DEFAULT_SIZE_OF_INLINE_BUTTON);
        flp.gravity = Gravity.TOP | Gravity.RIGHT;
        imgInlineRotateButton.setLayoutParams(flp);
        imgInlineRotateButton.setBackgroundResource(R.drawable.ic_baseline_screen_rotation_24);
        rootView.addView(imgInlineRotateButton);
        imgInlineRotateButton.setOnTouchListener(new RotateHandleTouchListener());
    }

    /**
     * Creates the root view, then the panel and the popup content. The element view is set up
     * separately through initializeElementView, and the inline handles wait for the first
     * setSelected call.
     */
    @UiThread
    public void initialize() {
        initializeRootView();
        initializeButtonPanelControls();
    }

    /**
     * Order matters here. llLayerCommonOptionPopupControls is inflated before initBottomControl
     * appends it to the common popup and before the initMore* calls add buttons to its second row.
     * Those calls also fix the row order: rotation, move, duplicate, delete. The panel starts
     * hidden and is added to the editor's shared button panel.
     */
    @UiThread
    public void initializeButtonPanelControls() {
        llLayerButtonPanel = LayoutInflater.from(context).inflate(R.layout.ly_floating_overlay_layer_button_panel_v3, null);
        llLayerButtonPanel.setVisibility(View.GONE);
        llLayerButtonPanelControls = llLayerButtonPanel.findViewById(R.id.llLayerButtonPanelControls);

        llLayerCommonOptionPopupControls = (LinearLayout) editor.parentActivity.getLayoutInflater()
                .inflate(R.layout.ly_floating_overlay_layer_controls, null, false);

        initBottomDelete();
        initBottomDuplicate();
        initBottomControl();
        initBottomStroke();
        initBottomShape();
        initItemBgOptions();
        initMoreRotation();
        initMoreMove();
        initializeCommonOptionsPopupControls_DuplicateButton();
        initMoreDelete();

        editor.buttonPanel.addView(llLayerButtonPanel);
    }

    /**
     * The opacity, order and size rows are added first and the controls row last, so the popup
     * buttons appear below the rows.
     */
    @UiThread
    public void initializeButtonPanelControls_CommonOptionItems() {
        llLayerCommonOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater()
                .inflate(R.layout.ly_floating_overlay_layer_common_options_item_dialog_items, null);

        initItemOpacity();
        initItemOrder();
        initItemWidth();

        llLayerCommonOptionsDialogView.addView(llLayerCommonOptionPopupControls);
    }

    /**
     * The rotation container must exist before the three rows that add themselves to it.
     */
    @UiThread
    public void initializeButtonPanelControls_RotationOptionItems() {
        llLayerRotationOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater()
                .inflate(R.layout.ly_floating_overlay_layer_rotation_button_panel_item_dialog_items, null);

        initItemRotate();
        initItemRotateX();
        initItemRotateY();
    }

    /**
     * Duplicate button in the popup row. It starts hidden, and DuplicateClickListener dismisses
     * the popup before reporting the tap.
     */
    @UiThread
    public void initializeCommonOptionsPopupControls_DuplicateButton() {
        imgCommonOptionsPopupControlsDuplicateButton = LayoutInflater.from(context).inflate(R.layout.ly_floating_overlay_layer_button_panel_button_v5, null);
        imgCommonOptionsPopupControlsDuplicateButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25f);
        lp.rightMargin = Logger.dpToPx(context, 5);
        imgCommonOptionsPopupControlsDuplicateButton.setLayoutParams(lp);

        LinearLayout trow = (LinearLayout) llLayerCommonOptionPopupControls.getChildAt(1);
        trow.addView(imgCommonOptionsPopupControlsDuplicateButton);
        imgCommonOptionsPopupControlsDuplicateButton.setOnClickListener(new DuplicateClickListener());
    }

    public abstract void initializeElementView();

    /**
     * setSelected calls this the first time it runs, since imgInlineResizeButton is null until
     * then.
     */
    @UiThread
    public void initializeInlineControls() {
        initStkMenuBotton();
        initStkRotateBotton();
        initStkResizeBotton();
    }

    /**
     * The root view wraps its content, and clipping keeps its children inside its bounds. The drag
     * listener is created here but attached only while the layer is selected
     * (updateViewSelectionControls); the click listener reports taps while the layer is
     * unselected.
     */
    @UiThread
    public void initializeRootView() {
        rootView = new FrameLayout(context);
        rootViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootViewLayoutParams);
        rootView.setClipChildren(true);
        rootView.setClipToPadding(true);
        rootViewOnTouchListener = new RootViewTouchListener();
        rootView.setOnClickListener(new RootViewClickListener());
    }

    /**
     * The comparison is strict, so an edge landing exactly on the editor's edge counts as outside.
     * Example: editor 1080 wide, x 680, width 400 and margin 0 give 1080, which is not below 1080,
     * so the result is false.
     */
    public boolean isCompletelyInsideEditor() {
        IntSize editorSize = editor.getSize();
        IntSize layerSize = getSize();
        Point layerPosition = getPosition();

        int xRight = layerPosition.x + layerSize.getWidth() + (getDefaultMarginOfElementViewInPx() * 2);
        int yBottom = layerPosition.y + layerSize.getHeight() + (getDefaultMarginOfElementViewInPx() * 2);

        boolean isInsideOfEditor = xRight < editorSize.getWidth() && yBottom < editorSize.getHeight();

        return isInsideOfEditor;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    /**
     * Hook for subclasses; nothing happens here when the background popup opens.
     */
    @UiThread
    public void onBackgroundOptionsPopupShown() {
    }

    /**
     * Copies the stored border values into the sliders when the popup opens. fromUser is false for
     * these calls, so only the labels update.
     */
    @UiThread
    public void onBorderOptionsPopupShown() {
        log("sbOpacity : onShow : " + selectedBorderWidth);
        sbBorderWidth.setProgress(selectedBorderWidth);

        log("sbRotation : onShow : " + selectedBorderCornerRadius);
        sbBorderCornerRadius.setProgress(selectedBorderCornerRadius);
    }

    /**
     * Converting alpha to progress truncates: 0.357 gives 35.
     */
    @UiThread
    public void onCommonOptionsPopupShown() {
        log("sbOpacity : onShow : " + ((int) (selectedOpacity * 100f)));
        sbOpacity.setProgress((int) (selectedOpacity * 100f));
    }

    /**
     * The layer's size may have changed since the last drag, so the move bounds are recomputed
     * when the arrow pad opens.
     */
    @UiThread
    public void onPositionOptionsPopupShown() {
        log("onPositionOptionsPopupShown (move) : onShow : ");
        updateMaxPosition();
    }

    /**
     * Converts the stored degrees back into progress by adding 180, so -45 becomes 135; the float
     * rotation is truncated to an int.
     */
    @UiThread
    public void onRotationOptionsPopupShown() {
        sbRotation.setProgress((int) (selectedRotation + 180f));
        sbRotationX.setProgress(selectedRotationX + 180);
        sbRotationY.setProgress(selectedRotationY + 180);
    }

    /**
     * Restores a saved layer and returns false when there is nothing to restore. "id", "size" and
     * "position" are read with getInt or getJSONObject, which throw JSONException when the key is
     * missing; the other keys are optional. Background and border fields are stored first and
     * rendered once, while opacity and rotations go through their setters, which apply them
     * immediately. Size and position are rescaled with the Editor.DraftTemplateHelper ratios, x by
     * width and y by height.
     */
    @UiThread
    public boolean parseSavedInstanceStateConfiguration() throws JSONException {
        log("parseSavedInstanceStateConfiguration : " + savedInstanceStateConfiguration);
        if (savedInstanceStateConfiguration == null) {
            return false;
        }
        id = savedInstanceStateConfiguration.getInt("id");

        if (savedInstanceStateConfiguration.has("selectedBackgroundColor")) {
            selectedBackgroundColor = savedInstanceStateConfiguration.getInt("selectedBackgroundColor");
        }
        if (savedInstanceStateConfiguration.has("selectedBackgroundPattern")) {
            selectedBackgroundPattern = savedInstanceStateConfiguration.getString("selectedBackgroundPattern");
        }
        if (savedInstanceStateConfiguration.has("selectedBorderCornerRadius")) {
            selectedBorderCornerRadius = savedInstanceStateConfiguration.getInt("selectedBorderCornerRadius");
        }
        if (savedInstanceStateConfiguration.has("selectedBorderColor")) {
            selectedBorderColor = savedInstanceStateConfiguration.getInt("selectedBorderColor");
        }
        if (savedInstanceStateConfiguration.has("selectedBorderWidth")) {
            selectedBorderWidth = savedInstanceStateConfiguration.getInt("selectedBorderWidth");
        }

        // Rendering after all border fields are read builds the background once with the final
        // values.
        updateBackgroundAndBorder();

        if (savedInstanceStateConfiguration.has("selectedOpacity")) {
            setSelectedOpacity((float) savedInstanceStateConfiguration.getDouble("selectedOpacity"));
        }
        if (savedInstanceStateConfiguration.has("selectedRotation")) {
            setSelectedRotation(savedInstanceStateConfiguration.getInt("selectedRotation"));
        }
        if (savedInstanceStateConfiguration.has("selectedRotationX")) {
            setSelectedRotationX(savedInstanceStateConfiguration.getInt("selectedRotationX"));
        }
        if (savedInstanceStateConfiguration.has("selectedRotationY")) {
            setSelectedRotationY(savedInstanceStateConfiguration.getInt("selectedRotationY"));
        }
        if (savedInstanceStateConfiguration.has("canGoOutsideEditor")) {
            this.canGoOutsideEditor = savedInstanceStateConfiguration.getBoolean("canGoOutsideEditor");
        }
        if (savedInstanceStateConfiguration.has("animationIndex")) {
            this.animationIndex = savedInstanceStateConfiguration.getInt("animationIndex");
        }
        if (savedInstanceStateConfiguration.has("animationTimingMode")) {
            this.animationTimingMode = savedInstanceStateConfiguration.getInt("animationTimingMode");
        }
        if (savedInstanceStateConfiguration.has("selectedAnimation")) {
            this.selectedAnimation = LayerAnimation.createFromJson(this, savedInstanceStateConfiguration.getJSONObject("selectedAnimation"));
        }
        IntSize layerSize = Editor.DraftTemplateHelper.convertSizeUsingRatio(
                IntSize.fromJson(savedInstanceStateConfiguration.getJSONObject("size")));
        updateElementViewSize(layerSize);
        JSONObject position = savedInstanceStateConfiguration.getJSONObject("position");
        Point newPosition = new Point(Editor.DraftTemplateHelper.convertWidthUsingRatio(position.getInt("x")), Editor.DraftTemplateHelper.convertHeightUsingRatio(position.getInt("y")));
        setPosition(newPosition);
        if (savedInstanceStateConfiguration.has("selectedShapeOfLayerType")) {
            // The shape is applied after the delay from
            // Editor.getCustomDelayWhenMakingShapeOfLayerFromConfiguration, posted on the element
            // view. A JSONException inside the runnable is caught and ignored.
            getElementView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setSelectedShapeOfLayerWithConfiguration(AMShapeOfLayerType.from(savedInstanceStateConfiguration.getString("selectedShapeOfLayerType")),
                                savedInstanceStateConfiguration.optJSONObject("selectedShapeOfLayerConfiguration"));
                    } catch (JSONException e) {
                    }
                }
            }, Editor.getCustomDelayWhenMakingShapeOfLayerFromConfiguration(getParentActivity()));
        }
        return true;
    }

    /**
     * Template variant of the restore. It needs both templateConfiguration and editor.template,
     * scales with the template's own ratio methods and reads no "selectedBackgroundPattern" key.
     * The required keys and the order of steps match parseSavedInstanceStateConfiguration.
     */
    @UiThread
    public boolean parseTemplateConfiguration() throws JSONException {
        if (templateConfiguration == null || editor.template == null) {
            return false;
        }
        id = templateConfiguration.getInt("id");
        if (templateConfiguration.has("selectedBackgroundColor")) {
            selectedBackgroundColor = templateConfiguration.getInt("selectedBackgroundColor");
        }
        if (templateConfiguration.has("selectedBorderCornerRadius")) {
            selectedBorderCornerRadius = templateConfiguration.getInt("selectedBorderCornerRadius");
        }
        if (templateConfiguration.has("selectedBorderColor")) {
            selectedBorderColor = templateConfiguration.getInt("selectedBorderColor");
        }
        if (templateConfiguration.has("selectedBorderWidth")) {
            selectedBorderWidth = templateConfiguration.getInt("selectedBorderWidth");
        }

        updateBackgroundAndBorder();

        if (templateConfiguration.has("selectedOpacity")) {
            setSelectedOpacity((float) templateConfiguration.getDouble("selectedOpacity"));
        }
        if (templateConfiguration.has("selectedRotation")) {
            setSelectedRotation(templateConfiguration.getInt("selectedRotation"));
        }
        if (templateConfiguration.has("selectedRotationX")) {
            setSelectedRotationX(templateConfiguration.getInt("selectedRotationX"));
        }
        if (templateConfiguration.has("selectedRotationY")) {
            setSelectedRotationY(templateConfiguration.getInt("selectedRotationY"));
        }
        if (templateConfiguration.has("canGoOutsideEditor")) {
            this.canGoOutsideEditor = templateConfiguration.getBoolean("canGoOutsideEditor");
        }
        if (templateConfiguration.has("animationIndex")) {
            this.animationIndex = templateConfiguration.getInt("animationIndex");
        }
        if (templateConfiguration.has("animationTimingMode")) {
            this.animationTimingMode = templateConfiguration.getInt("animationTimingMode");
        }
        if (templateConfiguration.has("selectedAnimation")) {
            this.selectedAnimation = LayerAnimation.createFromJson(this, templateConfiguration.getJSONObject("selectedAnimation"));
        }
        IntSize layerSize = editor.template.convertSizeUsingRatio(IntSize.fromJson(templateConfiguration.getJSONObject("size")));
        updateElementViewSize(layerSize);
        JSONObject position = templateConfiguration.getJSONObject("position");
        Point newPosition = new Point(editor.template.convertWidthUsingRatio(position.getInt("x")),
                editor.template.convertHeightUsingRatio(position.getInt("y")));
        setPosition(newPosition);
        if (templateConfiguration.has("selectedShapeOfLayerType")) {
            getElementView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setSelectedShapeOfLayerWithConfiguration(AMShapeOfLayerType.from(templateConfiguration.getString("selectedShapeOfLayerType")),
                                templateConfiguration.optJSONObject("selectedShapeOfLayerConfiguration"));
                    } catch (JSONException e) {
                    }
                }
            }, Editor.getCustomDelayWhenMakingShapeOfLayerFromConfiguration(getParentActivity()));
        }
        return true;
    }

    /**
     * Moves the layer one step down. With [A, B, C] and C at 2, C is reinserted at 1, giving [A,
     * C, B]. A layer already at index 0 stays where it is.
     */
    public void sendToBack() {
        int currentLayerIndex = editor.getIndexOfLayer(this);
        if (currentLayerIndex == 0) {
            return;
        }
        editor.removeLayer(this);
        editor.addLayer(this, (currentLayerIndex - 1));
        editor.setSelectedLayer(this);
    }

    /**
     * Also records on the editor that an animation index has been set at least once.
     */
    public void setAnimationIndexAndMode(int newAnimationIndex, int newAnimationMode) {
        animationIndex = newAnimationIndex;
        animationTimingMode = newAnimationMode;
        editor.isSetAnimationIndexDoneAtLeaseOnce = true;
    }

    /**
     * Deselects first so the handles, the panel and the drag listener are removed. It then drops
     * the click listener and zeroes the element margins so the element sits flush in the root
     * view. The isSelectable flag is not changed here.
     */
    public void setAsNonSelectable() {
        if (isSelected) {
            setSelected(false);
        }
        rootView.setOnClickListener(null);
        View elementView = getElementView();
        elementViewLayoutParams.leftMargin = 0;
        elementViewLayoutParams.topMargin = 0;
        elementViewLayoutParams.rightMargin = 0;
        elementViewLayoutParams.bottomMargin = 0;
        elementView.setLayoutParams(elementViewLayoutParams);
        rootView.setClickable(false);
        elementView.setClickable(false);
    }

    /**
     * Applies a style preset containing the keys that toStyleJsonObject writes. "timestamp" and
     * "layerType" are ignored, and size, position and id stay unchanged. The object is kept for
     * getSelectedPreset, and a null argument returns false and changes nothing.
     */
    @UiThread
    public boolean setCurrentPreset(JSONObject info) throws JSONException {
        log("setCurrentPreset : " + info);
        if (info == null) {
            return false;
        }
        this.selectedPreset = info;

        if (info.has("selectedBackgroundColor")) {
            selectedBackgroundColor = info.getInt("selectedBackgroundColor");
        }
        if (info.has("selectedBackgroundPattern")) {
            selectedBackgroundPattern = info.getString("selectedBackgroundPattern");
        }
        if (info.has("selectedBorderCornerRadius")) {
            selectedBorderCornerRadius = info.getInt("selectedBorderCornerRadius");
        }
        if (info.has("selectedBorderColor")) {
            selectedBorderColor = info.getInt("selectedBorderColor");
        }
        if (info.has("selectedBorderWidth")) {
            selectedBorderWidth = info.getInt("selectedBorderWidth");
        }

        updateBackgroundAndBorder();

        if (info.has("selectedOpacity")) {
            setSelectedOpacity((float) info.getDouble("selectedOpacity"));
        }
        if (info.has("selectedRotation")) {
            setSelectedRotation(info.getInt("selectedRotation"));
        }
        if (info.has("selectedRotationX")) {
            setSelectedRotationX(info.getInt("selectedRotationX"));
        }
        if (info.has("selectedRotationY")) {
            setSelectedRotationY(info.getInt("selectedRotationY"));
        }

        return true;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    public void setLayerType(LayerType layerType) {
        this.layerType = layerType;
    }

    /**
     * Negative coordinates are raised to 0 in the caller's own Point, which then becomes the root
     * view's left and top margins: (-5, 30) becomes (0, 30). No upper bound is applied here.
     */
    @UiThread
    public void setPosition(Point position) {
        if (position.x < 0) {
            position.x = 0;
        }
        if (position.y < 0) {
            position.y = 0;
        }
        rootViewLayoutParams.leftMargin = position.x;
        rootViewLayoutParams.topMargin = position.y;
        rootView.setLayoutParams(rootViewLayoutParams);
    }

    /**
     * Refreshes the size, moves the layer to y 0 and sets its height to the editor height minus
     * the container padding on both sides, keeping the width. A height of 1920 with 16px padding
     * gives 1888.
     */
    public void setPositionAndSizeToUseFullHeight() {
        updateSizeReferenceFromElementView();
        Point screenPosition = getPosition();
        screenPosition.y = 0;
        setPosition(screenPosition);
        updateElementViewSize(new IntSize(getSize().getWidth(),
                editor.getSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2)));
    }

    /**
     * Does the same as the full-height method on the horizontal axis: x 0 and the editor width
     * minus twice the padding.
     */
    public void setPositionAndSizeToUseFullWidth() {
        updateSizeReferenceFromElementView();
        Point screenPosition = getPosition();
        screenPosition.x = 0;
        setPosition(screenPosition);
        updateElementViewSize(new IntSize(editor.getSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2),
                getSize().getHeight()));
    }

    public void setRootViewBackgroundForSelection(boolean shouldSelect) {
        if (shouldSelect) {
            rootView.setBackgroundResource(R.drawable.tl_layer_selection_background);
        } else {
            rootView.setBackgroundResource(0);
        }
    }

    /**
     * Selecting refreshes the size reference first. The first call of either kind creates the
     * inline handles, which updateViewSelectionControls then shows or hides.
     */
    @UiThread
    public void setSelected(boolean selected) {
        if (selected) {
            updateSizeReferenceFromElementView();
        }
        if (imgInlineResizeButton == null) {
            initializeInlineControls();
        }

        this.isSelected = selected;
        updateViewSelectionControls();
    }

    public void setSelectedAnimation(LayerAnimation newSelectedAnimation) {
        this.selectedAnimation = newSelectedAnimation;
    }

    /**
     * Choosing a colour clears the pattern, which would otherwise keep priority in
     * updateBackgroundAndBorder.
     */
    public void setSelectedBackgroundColor(int color) {
        this.selectedBackgroundColor = color;
        this.selectedBackgroundPattern = null;
        updateBackgroundAndBorder();
    }

    /**
     * A null or empty name falls back to the colour background.
     */
    public void setSelectedBackgroundPattern(String newSelectedBackgroundPattern) {
        this.selectedBackgroundPattern = newSelectedBackgroundPattern;
        updateBackgroundAndBorder();
    }

    /**
     * Also updates the shared LATEST_BORDER_COLOR so layers created later start with this colour.
     */
    public void setSelectedBorderColor(int borderColor) {
        this.selectedBorderColor = borderColor;
        LATEST_BORDER_COLOR = borderColor;
        updateBackgroundAndBorder();
    }

    public void setSelectedBorderCornerRadius(int newBorderWidth) {
        this.selectedBorderCornerRadius = newBorderWidth;
        log("Setting newBorderWidth (" + newBorderWidth + ") : ");
        updateBackgroundAndBorder();
    }

    public void setSelectedBorderWidth(int newBorderWidth) {
        this.selectedBorderWidth = newBorderWidth;
        log("Setting newBorderWidth (" + newBorderWidth + ") : " + newBorderWidth);
        updateBackgroundAndBorder();
    }

    /**
     * Alpha is set on the element view, not rootView, so the handles and the selection background
     * stay opaque.
     */
    public void setSelectedOpacity(float newAlpha) {
        this.selectedOpacity = newAlpha;
        log("Setting new alpha (" + newAlpha + ") : " + this.selectedOpacity);
        getElementView().setAlpha(this.selectedOpacity);
    }

    /**
     * Applied to rootView, so the handles rotate with the content; setSelectedRotationX and
     * setSelectedRotationY act on the element view only.
     */
    public void setSelectedRotation(int newRotation) {
        this.selectedRotation = newRotation;
        log("Setting new rotation (" + newRotation + ") : " + newRotation);
        rootView.setRotation(newRotation);
    }

    public void setSelectedRotationX(int newRotationX) {
        this.selectedRotationX = newRotationX;
        log("Setting new newRotationX (" + newRotationX + ") : " + newRotationX);
        getElementView().setRotationX(newRotationX);
    }

    public void setSelectedRotationY(int newRotationY) {
        this.selectedRotationY = newRotationY;
        log("Setting new newRotationX (" + newRotationY + ") : " + newRotationY);
        getElementView().setRotationY(newRotationY);
    }

    /**
     * Wraps the element the same way as setSelectedShapeOfLayer, but uses a shape view the caller
     * built and configured. Here the wrapper is added to rootView before the element leaves its
     * old parent; the element still goes into the new wrapper last.
     */
    public void setSelectedShapeOfLayer(AMShapeOfLayerType selectedShapeOfLayerType, ShapeView newShapeView) {
        this.selectedShapeOfLayerType = selectedShapeOfLayerType;

        if (shapeOfViewInstance != null) {
            ViewGroup oldParent = (ViewGroup) shapeOfViewInstance.getParent();
            oldParent.removeView(shapeOfViewInstance);
        }

        if (selectedShapeOfLayerType == null) {
            if (shapeOfViewInstance != null) {
                if (getElementView().getParent() != null) {
                    ((ViewGroup) getElementView().getParent()).removeView(getElementView());
                }
                rootView.addView(getElementView(), 0);
                shapeOfViewInstance = null;
            }
            this.selectedShapeOfLayerType = null;
            return;
        }
        shapeOfViewInstance = newShapeView;

        rootView.addView(shapeOfViewInstance, 0);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.TOP | Gravity.LEFT;
        flp.leftMargin = getDefaultMarginOfElementViewInPx();
        flp.topMargin = getDefaultMarginOfElementViewInPx();
        flp.rightMargin = getDefaultMarginOfElementViewInPx();
        flp.bottomMargin = getDefaultMarginOfElementViewInPx();
        shapeOfViewInstance.setLayoutParams(flp);

        if (getElementView().getParent() != null) {
            ((ViewGroup) getElementView().getParent()).removeView(getElementView());
        }
        shapeOfViewInstance.addView(getElementView());
    }

    /**
     * The type must be non-null, because the null path clears shapeOfViewInstance and
     * applyConfiguration is then called on it.
     */
    public void setSelectedShapeOfLayerWithConfiguration(AMShapeOfLayerType selectedShapeOfLayerType, JSONObject shapeOfLayerConfiguration) {
        setSelectedShapeOfLayer(selectedShapeOfLayerType);
        shapeOfViewInstance.applyConfiguration(shapeOfLayerConfiguration);
    }

    /**
     * Stores the name and re-renders the background and border.
     */
    public void setSelectedShapeOfView(String selectedShapeOfView) {
        this.selectedShapeOfView = selectedShapeOfView;
        updateBackgroundAndBorder();
    }

    public void setSimpleLayerCallbacks(SimpleLayerCallbacks simpleLayerCallbacks) {
        this.simpleLayerCallbacks = simpleLayerCallbacks;
    }

    @UiThread
    public void setSize(IntSize size) {
        this.size = size;
    }

    /**
     * Shows the resize and menu handles, while the rotate handle is set to GONE here as well.
     */
    @UiThread
    public void showAllInlineButtons() {
        imgInlineRotateButton.setVisibility(View.GONE);
        imgInlineResizeButton.setVisibility(View.VISIBLE);
        imgInlineCommonOptionsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Pressing OK with exactly the substitute colour leaves the background unchanged. Any other
     * confirmed colour is recorded as recent and applied, which also clears a pattern. Cancel does
     * nothing.
     */
    public void showBackgroundColorChooserDialog() {
        int initialColor = selectedBackgroundColor;
        // the default background is shown in the picker as this colour, which is never applied
        if (initialColor == DEFAULT_BACKGROUND_COLOR) {
            initialColor = 0xff2e94b8;
        }
        ColorPickerDialog2 colorPickerDialog2 = new ColorPickerDialog2(editor, initialColor, true, new colordialog.ColorPickerDialog2.ColorPickedListener() {
            @Override
            public void onCancel(colordialog.ColorPickerDialog2 dialog) {
            }

            @Override
            public void onOk(colordialog.ColorPickerDialog2 dialog, int color) {
                if (color != 0xff2e94b8) {
                    ColorPickerDialog2.addRecentColor(color);
                    setSelectedBackgroundColor(color);
                }
            }
        });
        colorPickerDialog2.resizeLayout();
    }

    /**
     * A colour confirmed in the picker is recorded as recent and applied as the border colour,
     * which also updates LATEST_BORDER_COLOR.
     */
    public void showBorderColorChooserDialog() {
        ColorPickerDialog2 colorPickerDialog2 = new ColorPickerDialog2(editor, selectedBorderColor, true, new colordialog.ColorPickerDialog2.ColorPickedListener() {
            @Override
            public void onCancel(colordialog.ColorPickerDialog2 dialog) {
            }

            @Override
            public void onOk(colordialog.ColorPickerDialog2 dialog, int color) {
                ColorPickerDialog2.addRecentColor(color);
                setSelectedBorderColor(color);
            }
        });
        colorPickerDialog2.resizeLayout();
    }

    public void showButtonPanel() {
        llLayerButtonPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the background popup unless one is already open. The 150dp check picks an anchor and
     * gravity, but setEasyDialogGravityAndPosition runs afterwards with 140dp and sets gravity and
     * location again, so its choice is the one used.
     */
    public void showChangeBackgroundOptionsPopup() {
        if (backgroundOptionsPopup == null) {
            View anchorView;
            int gravity;
            Rect rect = getRectPositionOnScreen();
            int spaceAvailableAtBottom = MyKeyboardApplication.getDeviceScreenInfo().heightPixels - rect.bottom;
            if (spaceAvailableAtBottom > Logger.dpToPx(getParentActivity(), 150)) {
                anchorView = getElementView();
                gravity = 1;
            } else if (rect.top > Logger.dpToPx(getParentActivity(), 150)) {
                anchorView = getElementView();
                gravity = 0;
            } else {
                anchorView = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.imgFloatingOverlayLayerButtonPanelBackgroundButton);
                gravity = 1;
            }

            backgroundOptionsPopup = new EasyDialog(editor.parentActivity)
                    .setLayout(llLayerBackgroundOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.black))
                    .setLocationByAttachedView(anchorView)
                    .setGravity(gravity)
                    .setAnimationAlphaShow(200, 0.3f, 1f)
                    .setAnimationAlphaDismiss(200, 1f, 0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                        @Override
                        public void onDismissed() {
                            // Detaching the content view lets the same view be handed to a new
                            // EasyDialog next time, since a view that has a parent cannot be added
                            // again. Clearing the field lets the show method open the popup again.
                            log("showChangeOpacityPopup : onDismissed");
                            ((ViewGroup) llLayerBackgroundOptionsDialogView.getParent()).removeView(llLayerBackgroundOptionsDialogView);
                            backgroundOptionsPopup = null;
                        }
                    })
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(context.getResources().getColor(R.color.app_background_2));

            backgroundOptionsPopup.setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                @Override
                public void onShow() {
                    onBackgroundOptionsPopupShown();
                }
            });
            setEasyDialogGravityAndPosition(backgroundOptionsPopup, Logger.dpToPx(context, 140));

            backgroundOptionsPopup.show();
        } else {
            log("Ignoring double click on show common options popup ");
        }
    }

    /**
     * Opens the border popup, one at a time, positioned by the 140dp rule. Its onShow pushes the
     * stored width and radius into the sliders.
     */
    public void showChangeBorderOptionsPopup() {
        if (borderOptionsPopup == null) {
            borderOptionsPopup = new EasyDialog(editor.parentActivity)
                    .setLayout(llLayerBorderOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.black))
                    .setAnimationAlphaShow(200, 0.3f, 1f)
                    .setAnimationAlphaDismiss(200, 1f, 0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                        @Override
                        public void onDismissed() {
                            log("showChangeOpacityPopup : onDismissed");
                            ((ViewGroup) llLayerBorderOptionsDialogView.getParent()).removeView(llLayerBorderOptionsDialogView);
                            borderOptionsPopup = null;
                        }
                    })
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(context.getResources().getColor(R.color.app_background_2));

            borderOptionsPopup.setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                @Override
                public void onShow() {
                    onBorderOptionsPopupShown();
                }
            });

            setEasyDialogGravityAndPosition(borderOptionsPopup, Logger.dpToPx(context, 140));

            borderOptionsPopup.show();
        } else {
            log("Ignoring double click on show common options popup ");
        }
    }

    /**
     * Opens the common popup. It hides the editor's floating panel first and reserves 240dp when
     * choosing between above and below the layer.
     */
    public void showChangeCommonOptionsPopup() {
        if (commonOptionsPopup == null) {
            editor.hideFloatingOverlayLayerButtonPanel();
            commonOptionsPopup = new EasyDialog(editor.parentActivity)
                    .setLayout(llLayerCommonOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.black))
                    .setAnimationAlphaShow(200, 0.3f, 1f)
                    .setAnimationAlphaDismiss(200, 1f, 0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                        @Override
                        public void onShow() {
                            onCommonOptionsPopupShown();
                        }
                    })
                    .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                        @Override
                        public void onDismissed() {
                            log("showChangeOpacityPopup : onDismissed");
                            ((ViewGroup) llLayerCommonOptionsDialogView.getParent()).removeView(llLayerCommonOptionsDialogView);
                            commonOptionsPopup = null;
                        }
                    })
                    .setMarginLeftAndRight(0, 0)
                    .setMarginTopAndBottom(0, 0)
                    .setOutsideColor(context.getResources().getColor(R.color.app_background_2));

            setEasyDialogGravityAndPosition(commonOptionsPopup, Logger.dpToPx(context, 240));

            commonOptionsPopup.show();
        } else {
            log("Ignoring double click on show common options popup ");
        }
    }

    /**
     * Opens the position popup. Its dismissal also cancels a nudge that is still repeating, so the
     * layer stops moving when the popup closes mid-press.
     */
    public void showChangePositionOptionsPopup() {
        if (positionOptionsPopup == null) {
            positionOptionsPopup = new EasyDialog(editor.parentActivity)
                    .setLayout(llLayerPositionOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.black))
                    .setLocationByAttachedView(imgButtonPanelPositionOptionsButton)
                    .setGravity(EasyDialog.GRAVITY_TOP)
                    .setAnimationAlphaShow(200, 0.3f, 1f)
                    .setAnimationAlphaDismiss(200, 1f, 0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                        @Override
                        public void onDismissed() {
                            log("showChangePositionOptionsPopup (move) : onDismissed");
                            ((ViewGroup) llLayerPositionOptionsDialogView.getParent()).removeView(llLayerPositionOptionsDialogView);
                            positionOptionsPopup = null;
                            if (isLongClickRunnableOngoing) {
                                log("isLongClickRunnableOngoing is true : removing callbacks " + moveLongClickRunnable);
                                isLongClickRunnableOngoing = false;
                                moveLongClickHandler.removeCallbacks(moveLongClickRunnable);
                            }
                        }
                    })
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(context.getResources().getColor(R.color.app_background_2));

            positionOptionsPopup.setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                @Override
                public void onShow() {
                    onPositionOptionsPopupShown();
                }
            });

            setEasyDialogGravityAndPosition(positionOptionsPopup, Logger.dpToPx(context, 140));

            positionOptionsPopup.show();
        } else {
            log("Ignoring double click on show position (move) options popup ");
        }
    }

    /**
     * Opens the rotation popup, reserving 180dp. Its onShow copies the three stored rotations into
     * their sliders.
     */
    public void showChangeRotationOptionsPopup() {
        if (rotationOptionsPopup == null) {
            rotationOptionsPopup = new EasyDialog(editor.parentActivity)
                    .setLayout(llLayerRotationOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.black))
                    .setAnimationAlphaShow(200, 0.3f, 1f)
                    .setAnimationAlphaDismiss(200, 1f, 0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                        @Override
                        public void onDismissed() {
                            log("showChangeOpacityPopup : onDismissed");
                            ((ViewGroup) llLayerRotationOptionsDialogView.getParent()).removeView(llLayerRotationOptionsDialogView);
                            rotationOptionsPopup = null;
                        }
                    })
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(context.getResources().getColor(R.color.app_background_2));

            rotationOptionsPopup.setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                @Override
                public void onShow() {
                    onRotationOptionsPopupShown();
                }
            });

            setEasyDialogGravityAndPosition(rotationOptionsPopup, Logger.dpToPx(context, 180));

            rotationOptionsPopup.show();
        } else {
            log("Ignoring double click on show rotation options popup ");
        }
    }

    /**
     * Fades the whole root view in over 500ms.
     */
    public void showOnAddedAnimation() {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeInAnimation.setDuration(500);
        rootView.startAnimation(fadeInAnimation);
    }

    public void showTutorialsIfNecessary() {
    }

    /**
     * Draft export uses the same JSON as toJsonObject.
     */
    public JSONObject toDraftJsonObject() throws JSONException {
        return toJsonObject();
    }

    /**
     * Serialises the layer, refreshing the size reference first so "size" matches the view. The
     * parse methods require "id", "size" and "position" from this output. The shape is written
     * only when both a type and a wrapper exist, and "selectedAnimation" only once that object
     * exists. layerType is put as the enum value, whose text form is its name.
     */
    @UiThread
    public JSONObject toJsonObject() throws JSONException {
        updateSizeReferenceFromElementView();
        JSONObject jLayer = new JSONObject();
        jLayer.put("id", id);
        jLayer.put("layerType", layerType);
        jLayer.put("selectedBackgroundColor", selectedBackgroundColor);
        jLayer.put("selectedBackgroundPattern", selectedBackgroundPattern);
        jLayer.put("selectedBorderCornerRadius", selectedBorderCornerRadius);
        jLayer.put("selectedBorderColor", selectedBorderColor);
        jLayer.put("selectedBorderWidth", selectedBorderWidth);
        jLayer.put("selectedOpacity", selectedOpacity);
        jLayer.put("selectedRotation", selectedRotation);
        jLayer.put("selectedRotationX", selectedRotationX);
        jLayer.put("selectedRotationY", selectedRotationY);
        jLayer.put("size", getSize().toJson());
        jLayer.put("canGoOutsideEditor", canGoOutsideEditor);
        jLayer.put("className", (this.getClass().getSimpleName()));
        JSONObject jLayerPosition = new JSONObject();
        jLayerPosition.put("x", getPosition().x);
        jLayerPosition.put("y", getPosition().y);
        jLayer.put("position", jLayerPosition);
        if (selectedShapeOfLayerType != null && shapeOfViewInstance != null) {
            jLayer.put("selectedShapeOfLayerType", selectedShapeOfLayerType.toString());
            jLayer.put("selectedShapeOfLayerConfiguration", shapeOfViewInstance.getConfiguration());
        }
        jLayer.put("animationIndex", this.animationIndex);
        jLayer.put("animationTimingMode", this.animationTimingMode);
        if (selectedAnimation != null) {
            jLayer.put("selectedAnimation", selectedAnimation.toJson());
        }
        return jLayer;
    }

    /**
     * Debug text such as "---TEXT (4521) ---TextLayer".
     */
    @Override
    public String toString() {
        String line = "---" + layerType + " (" + id + ") ---" + getClass().getSimpleName();
        return line + "";
    }

    /**
     * Style-only snapshot containing the keys setCurrentPreset reads, plus a millisecond timestamp
     * and the layer type.
     */
    @UiThread
    public JSONObject toStyleJsonObject() throws JSONException {
        updateSizeReferenceFromElementView();
        JSONObject jLayer = new JSONObject();
        jLayer.put("selectedBackgroundColor", selectedBackgroundColor);
        jLayer.put("selectedBackgroundPattern", selectedBackgroundPattern);
        jLayer.put("selectedBorderCornerRadius", selectedBorderCornerRadius);
        jLayer.put("selectedBorderColor", selectedBorderColor);
        jLayer.put("selectedBorderWidth", selectedBorderWidth);
        jLayer.put("selectedOpacity", selectedOpacity);
        jLayer.put("selectedRotation", selectedRotation);
        jLayer.put("selectedRotationX", selectedRotationX);
        jLayer.put("selectedRotationY", selectedRotationY);
        jLayer.put("timestamp", new Date().getTime());
        jLayer.put("layerType", layerType);
        return jLayer;
    }

    /**
     * Template export also uses the JSON from toJsonObject.
     */
    public JSONObject toTemplateJsonObject() throws JSONException {
        return toJsonObject();
    }

    /**
     * Stores the size and pushes it into elementViewLayoutParams, which must already exist.
     */
    @UiThread
    public void updateElementViewSize(IntSize size) {
        this.size = size;
        elementViewLayoutParams.width = size.getWidth();
        elementViewLayoutParams.height = size.getHeight();
        getElementView().setLayoutParams(elementViewLayoutParams);
    }

    @UiThread
    public void updateElementViewUi() {
        updateBackgroundAndBorder();
    }

    /**
     * Largest margins that keep the layer inside the editor's padded area: x = editor width -
     * layer width - 2 x padding - 2 x margin, for example 1080 - 400 - 32 - 0 = 648. It uses the
     * stored size, which is why the drag handler refreshes the size before calling it.
     */
    public void updateMaxPosition() {
        maxPosition = new Point(editor.getSize().getWidth() - getSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2) - (getDefaultMarginOfElementViewInPx() * 2),
                editor.getSize().getHeight() - getSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2) - (getDefaultMarginOfElementViewInPx() * 2)
        );
    }

    public abstract void updateSizeReferenceFromElementView();

    /**
     * Selected shows the selection background, the drag listener, the handles and the panel;
     * unselected reverses all four.
     */
    @UiThread
    public void updateViewSelectionControls() {
        if (isSelected) {
            setRootViewBackgroundForSelection(true);
            rootView.setOnTouchListener(rootViewOnTouchListener);
            showAllInlineButtons();
            showButtonPanel();
        } else {
            setRootViewBackgroundForSelection(false);
            rootView.setOnTouchListener(null);
            hideAllInlineButtons();
            hideButtonPanel();
        }
    }

    /**
     * Events a layer reports to its owner; this class raises onDeleteButtonClicked,
     * onDuplicateButtonClicked and onClick.
     */
    public interface SimpleLayerCallbacks {
        void onDeleteButtonClicked(Layer layer);

        void onDuplicateButtonClicked(Layer layer);

        void onAnimationSettingsButtonClicked(Layer layer);

        void onClick(Layer layer);

        void onDoubleTap(Layer layer);
    }

    public enum LayerType {IMAGE, TEXT, SMILEY, MEME}

    /**
     * Drags the layer using raw screen coordinates. ACTION_DOWN records the start margins and
     * finger position and refreshes the size and bounds. ACTION_MOVE sets the margins to the start
     * plus the finger offset, so from (100, 200) a move of (+30, -50) targets (130, 150), clamped
     * by doMovePositionTo.
     */
    public class RootViewTouchListener implements View.OnTouchListener {
        long lastTouchDown = -1;
        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isSelectable) {
                // A non-selectable layer still consumes the gesture, so the events go no further.
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = rootViewLayoutParams.leftMargin;
                    initialY = rootViewLayoutParams.topMargin;
                    updateSizeReferenceFromElementView();
                    updateMaxPosition();
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    lastTouchDown = new Date().getTime();
                    return true;
                case MotionEvent.ACTION_UP:
                    // A release within 200ms of the press counts as a tap and is reported here,
                    // because consuming the events keeps the root view's click listener from
                    // firing while this listener is attached. A longer press is treated as the end
                    // of a drag, and the editor repositions its floating panel.
                    if (new Date().getTime() - lastTouchDown < 200) {
                        simpleLayerCallbacks.onClick(Layer.this);
                        return true;
                    }
                    editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int xDiff = (int) (event.getRawX() - initialTouchX);
                    int yDiff = (int) (event.getRawY() - initialTouchY);
                    doMovePositionTo(initialX + xDiff, initialY + yDiff);
                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * Set in initializeRootView. While the layer is unselected no touch listener intercepts, so
     * taps arrive here and are passed to the callbacks.
     */
    public class RootViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            simpleLayerCallbacks.onClick(Layer.this);
        }
    }

    /**
     * Turns drags on the rotate handle into 3-degree steps. Each move event compares the finger
     * offset since the previous event on its dominant axis. More than 1px right or down adds 3,
     * and more than 1px left or up subtracts 3, so the speed of the drag does not change the step
     * size.
     */
    public class RotateHandleTouchListener implements View.OnTouchListener {

        private float lastTouchX, lastTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float currentRotation = rootView.getRotation();
                    int xDiffI = (int) (event.getRawX() - lastTouchX);
                    int yDiffI = (int) (event.getRawY() - lastTouchY);
                    if (Math.abs(xDiffI) > Math.abs(yDiffI)) {
                        if (xDiffI > 1) {
                            currentRotation += 3;
                        } else if (xDiffI < -1) {
                            currentRotation -= 3;
                        }
                    } else {
                        if (yDiffI > 1) {
                            currentRotation += 3;
                        } else if (yDiffI < -1) {
                            currentRotation -= 3;
                        }
                    }
                    log("ACTION_MOVE : " + currentRotation + " => " + xDiffI + "," + yDiffI);

                    // Wraps the angle into [0, 360): 358 + 3 = 361 becomes 0, and 1 - 3 = -2
                    // becomes 358.
                    if (currentRotation >= 360 || currentRotation <= -360) {
                        currentRotation = 0;
                    }
                    if (currentRotation < 0) {
                        currentRotation = (360 + currentRotation);
                    }
                    rootView.setRotation(currentRotation);
                    // Read back from the view so the stored value matches what is drawn; this path
                    // bypasses setSelectedRotation.
                    selectedRotation = rootView.getRotation();
                    break;
                default:
                    return false;
            }
            // Updated after every handled event so the next comparison uses only the latest
            // movement.
            lastTouchX = event.getRawX();
            lastTouchY = event.getRawY();
            return true;
        }
    }

    public class CommonOptionsButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showChangeCommonOptionsPopup();
        }
    }

    /**
     * Feeds the resize handle's movement to doResizeByDelta as one number: the axis offset with
     * the larger magnitude since the previous event. dx 12 and dy -4 give 12, while dx 3 and dy -8
     * give -8.
     */
    public class ResizeHandleTouchListener implements View.OnTouchListener {

        private float lastTouchX, lastTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // On release, only image layers ask the editor to reposition its floating
                    // panel.
                    if (Layer.this instanceof ImageLayer) {
                        editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int xDiffI = (int) (event.getRawX() - lastTouchX);
                    int yDiffI = (int) (event.getRawY() - lastTouchY);
                    int diff = 0;
                    if (Math.abs(xDiffI) > Math.abs(yDiffI)) {
                        diff = xDiffI;
                    } else {
                        diff = yDiffI;
                    }
                    doResizeByDelta(diff);
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Closes the common popup before reporting the delete, so the popup is gone before the owner
     * handles it.
     */
    public class MoreDeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideChangeCommonOptionsPopupIfVisible();
            simpleLayerCallbacks.onDeleteButtonClicked(Layer.this);
        }
    }

    public class DuplicateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideChangeCommonOptionsPopupIfVisible();
            simpleLayerCallbacks.onDuplicateButtonClicked(Layer.this);
        }
    }

    /**
     * The panel's options button logs the tap and opens the common options popup.
     */
    public class OpacityButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            log("imgButtonPanelOpacityButtonClicked : " + Layer.this);
            showChangeCommonOptionsPopup();
        }
    }
}
