/*
 * Shows an image as an editor layer: an ImageView element placed in the layer's root view, whose
 * bitmap comes from the caller, from a file loaded in the background by FileIconLoader, or from a
 * saved-state or template JSON configuration. Each constructor sets the auto-resize flag and then
 * calls initialize, which builds the element view, parses saved state in preference to template
 * state, and loads the file only when no bitmap was passed in. Brightness, contrast, saturation
 * and hue are held as values centred on zero, shown on 0–100 seek bars offset by 50, and applied
 * together as one color filter on the element view. On success, the crop, blur, background-erase
 * and effect dialogs replace the shared bitmap field and the view's image, and crops can resize
 * the view to fit the new bitmap. Serialization writes the bitmap as a PNG draft payload and the
 * file path, original size and filter values as JSON.
 */
package com.cyrirex.image_editor.editor;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;
import com.yalantis.ucrop.model.AspectRatio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.sticker.content.ExportedImageManager;
import app.transliteration.ColorFilterHelper;

import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.IntSize;

import common.Logger;

import com.michael.easydialog.EasyDialog;

import app.fileicons.FileIconLoader;

import androidx.annotation.UiThread;

import app.blur.BlurDialog;
import app.blur.BlurFragment;
import app.blur.CropDialog;
import app.blur.EraserFragment;
import app.blur.ImageEffectDialog;

import java.io.File;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMEffectOfImageType;
import krk.anime.animekeyboard.stickermodel.AMExportedEditorImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specializes Layer for LayerType.IMAGE; fields used here but not declared, such as context,
 * editor, rootView, size, elementViewLayoutParams and the JSON configurations, are inherited from
 * Layer.
 */
public class ImageLayer extends Layer {
    /**
     * Static, so every instance shares it; the path-based constructors recompute it as 150 dp
     * square in pixels. initializeElementView uses it as the starting layout size, and
     * updateThumbnail compares the view against it to tell whether the user has resized the layer
     * yet.
     */
    static IntSize DEFAULT_SIZE ;
    protected LinearLayout llLayerBlurOptionsDialogView = null ;
    protected LinearLayout llLayerCropOptionsDialogView = null ;
    protected LinearLayout llLayerImageOptionsDialogView = null ;
    protected View llButtonPanelChangeImageButton ;
    protected View imgButtonPanelCropOptionsButton ;
    protected ImageView elementView ;
    protected String filePath ;
    protected File file ;
    /**
     * Starts true; it is cleared only when a configuration carries isFromInstantTemplate, so crops
     * on those layers keep the layer's current size instead of resizing to the cropped bitmap.
     */
    protected boolean shallAutoResizeOnCropAndUpdateThumbnail ;
    /**
     * The image currently shown; replaced by thumbnail loading, crops, blurs, erasing and effects,
     * and written out as the draft payload by toDraftJsonObject.
     */
    protected Bitmap bitmap ;
    /**
     * Set by the effect chooser; it is applied again to the result of an advanced crop and written
     * to JSON when present.
     */
    AMEffectOfImageType selectedEffectOfImageType ;
    ImageView imgInlineResizeHeightButton;
    ImageView imgInlineResizeWidthButton;
    TextView tvInlineChooseImageButton;

    /**
     * The bitmap is stored before initialize so initializeElementView shows it right away and
     * initialize skips loading from filePath; the path is still kept for the advanced crop and
     * serialization.
     */
    public ImageLayer(Editor editor, String filePath, Bitmap bitmap, SimpleLayerCallbacks simpleLayerCallbacks){
        super(editor, LayerType.IMAGE,simpleLayerCallbacks);
        shallAutoResizeOnCropAndUpdateThumbnail = true ;
        // Computed before initialize because initializeElementView reads it for the element view's
        // first layout params.
        DEFAULT_SIZE = new IntSize(Logger.dpToPx(context, 150) , Logger.dpToPx(context,150)) ;
        this.filePath = filePath ;
        this.bitmap = bitmap ;
        shallAutoResizeOnCropAndUpdateThumbnail = true ;
        initialize();
    }
    /**
     * With bitmap null, initialize ends by calling updateElementViewUi, which loads the image from
     * filePath in the background.
     */
    public ImageLayer(Editor editor, String filePath, SimpleLayerCallbacks simpleLayerCallbacks){
        super(editor, LayerType.IMAGE,simpleLayerCallbacks);
        shallAutoResizeOnCropAndUpdateThumbnail = true ;
        DEFAULT_SIZE = new IntSize(Logger.dpToPx(context, 150) , Logger.dpToPx(context,150)) ;
        this.filePath = filePath ;
        this.bitmap = null ;
        shallAutoResizeOnCropAndUpdateThumbnail = true ;
        initialize();
    }

    /**
     * Restores a layer from JSON; initialize prefers savedInstanceState over the template when the
     * former is not null.
     */
    public ImageLayer(Editor editor, JSONObject templateConfiguration, JSONObject savedInstanceState
            , SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException{
        super(editor, LayerType.IMAGE , templateConfiguration,savedInstanceState, simpleLayerCallbacks);

        shallAutoResizeOnCropAndUpdateThumbnail = true ;
        initialize();
    }

    public ImageLayer(Editor editor, JSONObject templateConfiguration, JSONObject savedInstanceState, Bitmap bitmap
            , SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException{
        super(editor, LayerType.IMAGE , templateConfiguration,savedInstanceState, simpleLayerCallbacks);
        // Assigned before initialize so the element view is created with this bitmap and the file
        // load is skipped.
        this.bitmap = bitmap ;

        shallAutoResizeOnCropAndUpdateThumbnail = true ;
        initialize();
    }

    @Override
    public void doResizeByDelta(int delta) {
        int oldWidth = elementView.getWidth();
        int oldHeight = elementView.getHeight();
        int newWidth = elementView.getWidth();
        int newHeight = elementView.getHeight();

        // Resize in steps of 1% of the current size, but by at least one pixel
        float heightStep = newHeight / 100.0F;
        // A single stepCount is shared by both axes so each axis moves by the same percentage of
        // itself.
        int stepCount = 1;
        while (stepCount * heightStep < 1.0F) {
            stepCount++;
        }
        float widthStep = newWidth / 100.0F;
        while (stepCount * widthStep < 1.0F) {
            stepCount++;
        }

        // Only deltas above 1 or below -1 change the size; -1, 0 and 1 leave newWidth and
        // newHeight at the current size, which is then applied again below.
        if (delta > 1) {
            newHeight = (int) (newHeight + Math.ceil(heightStep * stepCount));
            newWidth = (int) (newWidth + Math.ceil(widthStep * stepCount));
        } else if (delta < -1) {
            newHeight = (int) (newHeight - Math.ceil(heightStep * stepCount));
            newWidth = (int) (newWidth - Math.ceil(widthStep * stepCount));
        }

        // The minimum is held in dp and converted here; the size is rejected only when it is below
        // the minimum and shrinking, so a view already under the minimum can still grow.
        if (newWidth < Logger.dpToPx(context, getMinElementViewSizeInDp().getWidth()) && oldWidth > newWidth) {
            return;
        }
        if (newHeight < Logger.dpToPx(context, getMinElementViewSizeInDp().getHeight()) && oldHeight > newHeight) {
            return;
        }
        // Layers allowed outside the editor skip the bounds check entirely.
        if (canGoOutsideEditor) {
            updateElementViewSize(new IntSize(newWidth, newHeight));
            return;
        }
        // Room left from the layer's position to the far edges of the padded container. Example:
        // editor width 1080, padding 20, x 300 gives 1080 - 40 - 300 = 740 px available.
        IntSize availableSize = new IntSize(editor.getSize().getWidth() - editor.getLayerContainerPaddingInPx() * 2 - getPosition().x,
                editor.getSize().getHeight() - editor.getLayerContainerPaddingInPx() * 2 - getPosition().y);
        // A growth that would overflow either side is dropped entirely rather than clamped, so the
        // view keeps its old size.
        if (newWidth <= availableSize.getWidth() && newHeight <= availableSize.getHeight()) {
            updateElementViewSize(new IntSize(newWidth, newHeight));
        }
    }

    @Override
    public void doResizeByDelta(int deltaX, int deltaY) {
        int newWidth = getSize().getWidth() + deltaX;
        int newHeight = getSize().getHeight() + deltaY;
        if (newWidth < Logger.dpToPx(context, getMinElementViewSizeInDp().getWidth())) {
            newWidth = Logger.dpToPx(context, getMinElementViewSizeInDp().getWidth());
        }
        if (newHeight < Logger.dpToPx(context, getMinElementViewSizeInDp().getHeight())) {
            newHeight = Logger.dpToPx(context, getMinElementViewSizeInDp().getHeight());
        }
        IntSize newSize;
        if (canGoOutsideEditor) {
            newSize = new IntSize(newWidth, newHeight);
        } else {
            IntSize availableSize = new IntSize(editor.getSize().getWidth() - editor.getLayerContainerPaddingInPx() * 2 - getPosition().x,
                    editor.getSize().getHeight() - editor.getLayerContainerPaddingInPx() * 2 - getPosition().y);
            int limitedWidth = newWidth > availableSize.getWidth() ? availableSize.getWidth() : newWidth;
            int limitedHeight = newHeight > availableSize.getHeight() ? availableSize.getHeight() : newHeight;
            newSize = new IntSize(limitedWidth, limitedHeight);
        }
        // Unlike the single-delta version, this always applies a size, clamped rather than
        // skipped.
        updateElementViewSize(newSize);
    }

    @Override
    public void initialize() {
        super.initialize();
        initializeElementView();

        try {
            if (savedInstanceStateConfiguration != null) {
                parseSavedInstanceStateConfiguration();
            } else {
                parseTemplateConfiguration();
            }
        }catch (JSONException jsonException){

        }
        //If bitmap was available beforehand, then no need to load from file
        if(bitmap==null) {
            // Triggers the background file load through updateThumbnail; it runs only when no
            // bitmap was passed in.
            updateElementViewUi();
        }
    }
    //region =================================================================================> Init Options

    protected SeekBar sbColorFilterBrightness = null ;
    /**
     * These four seek bars are created by the initStk* methods and read again in
     * onImageOptionsPopupShown, so initOptionsMenu must run before the image options popup is
     * shown.
     */
    SeekBar sbColorFilterHue;
    SeekBar sbColorFilterSaturation;
    SeekBar sbColorFilterContrast;


    /**
     * Filter values are centred on zero: from the seek bars they span -50 to 50 (progress 0–100
     * minus 50), while JSON can supply any integer.
     */
    protected int selectedColorFilterHue = 0 ;
    protected int selectedColorFilterBrightness = 0;
    protected int selectedColorFilterContrast= 0 ;
    protected int selectedColorFilterSaturation = 0;
    @UiThread
    public void initOptionsMenu() {
        llLayerImageOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater()
                .inflate(R.layout.layer_options_image_easy_dialog_layout,null); // root layout

        initStkBrightness();
        initStkContrast();
        initStkSaturation();
        initStkHue();
    }

    @UiThread
    public void initOptionsBlur() {
        // Inflates the same root layout as the image options, but as a separate instance, so the
        // blur rows live in their own panel.
        llLayerBlurOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater()
                .inflate(R.layout.layer_options_image_easy_dialog_layout,null); // root layout


        initStkSimpleBlur() ;
        initStkAdvancedBlur() ;
    }

    @UiThread
    public void initOptionsCrop() {
        // Builds the crop panel holding the simple and advanced crop rows;
        // showChangeCropOptionsPopup attaches it to its popup.
        llLayerCropOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater()
                .inflate(R.layout.ly_layer_crop_options_dialog,null); // root layout

        initStkSimpleCrop() ;
        initStkAdvancedCrop() ;

    }

    /**
     * Adds a row that opens the quick blur dialog; llLayerBlurOptionsDialogView must already be
     * inflated by initOptionsBlur.
     */
    public void initStkSimpleBlur() {
        View stkSimpleBlur = editor.parentActivity.getLayoutInflater().
                inflate(R.layout.layer_options_image_row_simple_blur_background_layout, null);

        stkSimpleBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSimpleBackgroundBlurDialog() ;
            }
        });
        llLayerBlurOptionsDialogView.addView(stkSimpleBlur);

    }

    @UiThread
    public void initStkSimpleCrop() {
        // Adds a row that opens the built-in CropDialog working on the in-memory bitmap.
        View stkSimpleCrop = LayoutInflater.from(context).inflate(R.layout.layer_options_image_row_simple_crop_image_layout, null);
        llLayerCropOptionsDialogView.addView(stkSimpleCrop);

        stkSimpleCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCropImageDialog_Simple() ;
            }
        });

    }

    /**
     * Adds a row that opens BlurFragment for background blurring of the current bitmap.
     */
    public void initStkAdvancedBlur() {
        View stkAdvancedBlur = editor.parentActivity.getLayoutInflater().
                inflate(R.layout.layer_options_image_row_advanced_blur_background_layout, null);

        stkAdvancedBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdvancedBlurImageBackgroundDialog() ;
            }
        });
        llLayerBlurOptionsDialogView.addView(stkAdvancedBlur);
    }

    @UiThread
    public void initStkAdvancedCrop() {
        // Adds a row that opens the UCrop-based crop working from the image file.
        View stkAdvancedCrop = LayoutInflater.from(context).inflate(R.layout.layer_options_image_row_advanced_crop_image_layout, null);
        llLayerCropOptionsDialogView.addView(stkAdvancedCrop);

        stkAdvancedCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCropImageDialog_Advanced() ;
            }
        });

    }

    /**
     * Builds the brightness row: a 0–100 seek bar whose progress minus 50 is the brightness, a
     * reset button and plus/minus buttons. Example: progress 70 gives brightness 20.
     */
    public void initStkBrightness() {
        View llSeekBar = editor.parentActivity.getLayoutInflater().
                inflate(R.layout.ly_seekbar_item_brightness, null);

        TextView tvDisplayNameAndValueLabel = llSeekBar.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            // Keeps the label's original text in its tag before any value text is written to the
            // label.
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }

        sbColorFilterBrightness = llSeekBar.findViewById(R.id.sbSeekBar);
        sbColorFilterBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label is refreshed on every change, including programmatic ones from reset,
                // plus/minus or popup opening.
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(i-50));
                // Programmatic changes stop here, so setProgress calls only update the label; the
                // callers of setProgress apply the filter themselves where needed.
                if(!b){
                    return ;
                }
                // The other three components are passed from their current fields so only
                // brightness changes.
                setSelectedColorFilter(i - 50, selectedColorFilterContrast, selectedColorFilterSaturation, selectedColorFilterHue);
                editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The popup changes mode while the thumb is dragged and changes back in
                // onStopTrackingTouch.
                setOptionsPopupToImmersiveMode(imageOptionsPopup, llSeekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(imageOptionsPopup, llSeekBar);
            }

        });
        // A maximum of 100 puts the zero value at progress 50.
        sbColorFilterBrightness.setMax(100);
        sbColorFilterBrightness.incrementProgressBy(2);

        View btnReset = llSeekBar.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the field to 0 first; the following setProgress(50) is programmatic, so the
                // listener only updates the label.
                setSelectedColorFilter(0, selectedColorFilterContrast, selectedColorFilterSaturation, selectedColorFilterHue);
                sbColorFilterBrightness.setProgress(50);
            }
        });


        addPlusAndMinusButtonsToSeekBar(sbColorFilterBrightness, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps down by the seek bar's key increment, never below 0. Example: progress 3
                // with an increment of 5 becomes 0, that is brightness -50.
                int oldProgress = sbColorFilterBrightness.getProgress();
                if (oldProgress == 0) {
                    return;
                }

                int newProgress = Math.max(0, oldProgress - sbColorFilterBrightness.getKeyProgressIncrement());
                sbColorFilterBrightness.setProgress(newProgress);
                setSelectedColorFilter(newProgress - 50, selectedColorFilterContrast, selectedColorFilterSaturation, selectedColorFilterHue);

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing at the maximum; otherwise steps up by the key increment, capped at
                // the maximum.
                int oldProgress = sbColorFilterBrightness.getProgress();
                if (oldProgress != sbColorFilterBrightness.getMax()) {
                    int newProgress = Math.min(sbColorFilterBrightness.getMax(), oldProgress + sbColorFilterBrightness.getKeyProgressIncrement());
                    sbColorFilterBrightness.setProgress(newProgress);
                    setSelectedColorFilter(newProgress - 50, selectedColorFilterContrast, selectedColorFilterSaturation, selectedColorFilterHue);
                }
            }
        });

        // Rows appear in the panel in the order they are added by initOptionsMenu.
        llLayerImageOptionsDialogView.addView(llSeekBar);

    }

    /**
     * Same structure as the brightness row, but the seek bar value minus 50 goes to the contrast
     * argument, the second of setSelectedColorFilter.
     */
    public void initStkContrast() {
        View llSeekBar = editor.parentActivity.getLayoutInflater().
                inflate(R.layout.ly_seekbar_item_contrast, null);

        TextView tvDisplayNameAndValueLabel = llSeekBar.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }

        sbColorFilterContrast = llSeekBar.findViewById(R.id.sbSeekBar);
        sbColorFilterContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Label updates for any change; only user drags continue to the filter update.
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(i-50));
                if(!b){
                    return ;
                }
                setSelectedColorFilter(selectedColorFilterBrightness, i - 50, selectedColorFilterSaturation, selectedColorFilterHue);
                editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(imageOptionsPopup, llSeekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(imageOptionsPopup, llSeekBar);
            }

        });
        sbColorFilterContrast.setMax(100);
        sbColorFilterContrast.incrementProgressBy(2);

        View btnReset = llSeekBar.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Contrast goes back to 0 and the bar to its midpoint 50.
                setSelectedColorFilter(selectedColorFilterBrightness, 0, selectedColorFilterSaturation, selectedColorFilterHue);
                sbColorFilterContrast.setProgress(50);
            }
        });

        addPlusAndMinusButtonsToSeekBar(sbColorFilterContrast, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldProgress = sbColorFilterContrast.getProgress();
                if (oldProgress == 0) {
                    return;
                }

                // Steps down by the key increment and stops at 0 (contrast -50).
                int newProgress = Math.max(0, oldProgress - sbColorFilterContrast.getKeyProgressIncrement());
                sbColorFilterContrast.setProgress(newProgress);
                setSelectedColorFilter(selectedColorFilterBrightness, newProgress - 50, selectedColorFilterSaturation, selectedColorFilterHue);

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldProgress = sbColorFilterContrast.getProgress();
                if (oldProgress != sbColorFilterContrast.getMax()) {
                    // Steps up by the key increment and stops at the maximum 100 (contrast 50).
                    int newProgress = Math.min(sbColorFilterContrast.getMax(), oldProgress + sbColorFilterContrast.getKeyProgressIncrement());
                    sbColorFilterContrast.setProgress(newProgress);
                    setSelectedColorFilter(selectedColorFilterBrightness, newProgress - 50, selectedColorFilterSaturation, selectedColorFilterHue);
                }
            }
        });

        llLayerImageOptionsDialogView.addView(llSeekBar);



    }

    /**
     * Same structure as the brightness row; progress minus 50 is passed as saturation, the third
     * argument of setSelectedColorFilter.
     */
    public void initStkSaturation() {
        View llSeekBar = editor.parentActivity.getLayoutInflater().
                inflate(R.layout.ly_seekbar_item_saturation, null);

        TextView tvDisplayNameAndValueLabel = llSeekBar.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }

        sbColorFilterSaturation = llSeekBar.findViewById(R.id.sbSeekBar);
        sbColorFilterSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Label updates for any change; only user drags change the saturation filter.
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(i-50));
                if(!b){
                    return ;
                }
                setSelectedColorFilter(selectedColorFilterBrightness, selectedColorFilterContrast, i - 50, selectedColorFilterHue);
                editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(imageOptionsPopup, llSeekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(imageOptionsPopup, llSeekBar);
            }

        });
        sbColorFilterSaturation.setMax(100);
        sbColorFilterSaturation.incrementProgressBy(2);

        View btnReset = llSeekBar.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saturation goes back to 0 and the bar to its midpoint 50.
                setSelectedColorFilter(selectedColorFilterBrightness, selectedColorFilterContrast, 0, selectedColorFilterHue);
                sbColorFilterSaturation.setProgress(50);
            }
        });

        addPlusAndMinusButtonsToSeekBar(sbColorFilterSaturation, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldProgress = sbColorFilterSaturation.getProgress();
                if (oldProgress == 0) {
                    return;
                }

                // Steps down by the key increment and stops at 0 (saturation -50).
                int newProgress = Math.max(0, oldProgress - sbColorFilterSaturation.getKeyProgressIncrement());
                sbColorFilterSaturation.setProgress(newProgress);
                setSelectedColorFilter(selectedColorFilterBrightness, selectedColorFilterContrast, newProgress - 50, selectedColorFilterHue);

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldProgress = sbColorFilterSaturation.getProgress();
                if (oldProgress != sbColorFilterSaturation.getMax()) {
                    // Steps up by the key increment and stops at the maximum (saturation 50).
                    int newProgress = Math.min(sbColorFilterSaturation.getMax(), oldProgress + sbColorFilterSaturation.getKeyProgressIncrement());
                    sbColorFilterSaturation.setProgress(newProgress);
                    setSelectedColorFilter(selectedColorFilterBrightness, selectedColorFilterContrast, newProgress - 50, selectedColorFilterHue);
                }
            }
        });

        llLayerImageOptionsDialogView.addView(llSeekBar);



    }

    /**
     * Same structure as the brightness row; progress minus 50 is passed as hue, the last argument
     * of setSelectedColorFilter.
     */
    public void initStkHue() {
        View llSeekBar = editor.parentActivity.getLayoutInflater().
                inflate(R.layout.ly_seekbar_item_hue, null);

        TextView tvDisplayNameAndValueLabel = llSeekBar.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }

        sbColorFilterHue = llSeekBar.findViewById(R.id.sbSeekBar);
        sbColorFilterHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Label updates for any change; only user drags change the hue filter.
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, String.valueOf(i-50));
                if(!b){
                    return ;
                }
                setSelectedColorFilter(selectedColorFilterBrightness, selectedColorFilterContrast, selectedColorFilterSaturation, i - 50);
                editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(imageOptionsPopup, llSeekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(imageOptionsPopup, llSeekBar);
            }

        });
        sbColorFilterHue.setMax(100);
        sbColorFilterHue.incrementProgressBy(2);

        View btnReset = llSeekBar.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hue goes back to 0 and the bar to its midpoint 50.
                setSelectedColorFilter(selectedColorFilterBrightness, selectedColorFilterContrast, selectedColorFilterSaturation, 0);
                sbColorFilterHue.setProgress(50);
            }
        });

        addPlusAndMinusButtonsToSeekBar(sbColorFilterHue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldProgress = sbColorFilterHue.getProgress();
                if (oldProgress == 0) {
                    return;
                }

                // Steps down by the key increment and stops at 0 (hue -50).
                int newProgress = Math.max(0, oldProgress - sbColorFilterHue.getKeyProgressIncrement());
                sbColorFilterHue.setProgress(newProgress);
                setSelectedColorFilter(selectedColorFilterBrightness, selectedColorFilterContrast, selectedColorFilterSaturation, newProgress - 50);

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldProgress = sbColorFilterHue.getProgress();
                if (oldProgress != sbColorFilterHue.getMax()) {
                    // Steps up by the key increment and stops at the maximum (hue 50).
                    int newProgress = Math.min(sbColorFilterHue.getMax(), oldProgress + sbColorFilterHue.getKeyProgressIncrement());
                    sbColorFilterHue.setProgress(newProgress);
                    setSelectedColorFilter(selectedColorFilterBrightness, selectedColorFilterContrast, selectedColorFilterSaturation, newProgress - 50);
                }
            }
        });

        llLayerImageOptionsDialogView.addView(llSeekBar);


    }

    /**
     * Single place where the four filter values change: it stores all four fields, then builds one
     * combined ColorFilter from them and sets it on the element view. Because of that, it needs
     * initializeElementView to have run. The stored fields are what toJsonObject saves and what
     * onImageOptionsPopupShown puts back on the seek bars.
     */
    public void setSelectedColorFilter(int selectedColorFilterBrightness, int selectedColorFilterContrast, int selectedColorFilterSaturation, int selectedColorFilterHue) {
        this.selectedColorFilterBrightness = selectedColorFilterBrightness;
        this.selectedColorFilterContrast = selectedColorFilterContrast;
        this.selectedColorFilterSaturation = selectedColorFilterSaturation;
        this.selectedColorFilterHue = selectedColorFilterHue;
        ColorFilter colorFilter = ColorFilterHelper.createColorFilter(selectedColorFilterBrightness, selectedColorFilterContrast, selectedColorFilterSaturation, selectedColorFilterHue);
        getElementView().setColorFilter(colorFilter);
    }



    //endregion

    @Override
    public IntSize getMaxElementViewSizeInDp() {
        // Recomputed on every call from the editor's current size minus the container padding on
        // both sides, all in pixels. Example: editor 1080×1920 with padding 16 gives 1048×1888.
        maxElementViewSizeInDp = new IntSize(editor.getSize().getWidth() - (editor.getLayerContainerPaddingInPx()*2) ,
                editor.getSize().getHeight() - (editor.getLayerContainerPaddingInPx()*2));
        return maxElementViewSizeInDp;
    }

    @Override
    public IntSize getMinElementViewSizeInDp() {
        // Created lazily as 26×26; callers convert these values with Logger.dpToPx before
        // comparing them with pixel sizes.
        if (minElementViewSizeInDp == null) {
            minElementViewSizeInDp = new IntSize(26, 26);
        }
        return minElementViewSizeInDp;
    }

    @Override
    public ImageView getElementView() {
        return elementView;
    }

    @Override
    public boolean handleFloatingOverlayLayerButtonPanelButtonClick(View view) {
        // The base class gets first chance; only clicks it does not handle reach the
        // image-specific buttons, and false means nobody handled the click.
        if (super.handleFloatingOverlayLayerButtonPanelButtonClick(view)) {
            return true;
        }

        switch (view.getId()) {
            case R.id.imgButtonPanelChangeImagesButton:
                showChangeImageOptionsPopup();
                return true;
            case R.id.llButtonPanelChangeImageButton:
                // The change-image button forwards to the same callback as a double tap on the
                // layer.
                simpleLayerCallbacks.onDoubleTap(this);
                return true;
            case R.id.imgButtonPanelCropOptionsButton:
                showChangeCropOptionsPopup();
                return true;
            case R.id.imgButtonPanelBlurOptionsButton:
                showChangeBlurOptionsPopup();
                return true;
            case R.id.imgButtonPanelEraseImageBackgroundOptionsButton:
                showEraseImageBackgroundDialog() ;
                return true ;

            case R.id.imgButtonPanelEffectsOfImageButton:
                showEffectOfImageChooserDialog() ;
                return true ;
        }
        return false;
    }
    @Override
    public void initializeButtonPanelControls() {
        super.initializeButtonPanelControls();
        initOptionsMenu();
        initOptionsCrop();
        initOptionsBlur() ;
        initBottomChangeImage();
    }

    @Override
    @UiThread
    public void initializeInlineControls() {
        // Adds the width and height drag handles and the hidden choose-image button to the layer's
        // root view after the base inline controls.
        super.initializeInlineControls();
        initializeInlineControls_ResizeWidthAndHeightButtons();
        initializeInlineControls_ChooseImageButton();
    }

    @UiThread
    public void initializeInlineControls_ChooseImageButton() {
        // Starts hidden; tapping it forwards to the double-tap callback, like the change-image
        // button.
        tvInlineChooseImageButton = (TextView) editor.parentActivity.getLayoutInflater().inflate(R.layout.layer_inline_choose_image_button,null,false);
        tvInlineChooseImageButton.setVisibility(View.GONE);
        rootView.addView(tvInlineChooseImageButton);

        tvInlineChooseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleLayerCallbacks.onDoubleTap(ImageLayer.this);
            }
        });
    }

    /**
     * Needs a bitmap; on success the cropped bitmap replaces bitmap and the view image, and the
     * view is refitted to it unless the layer came from an instant template.
     */
    public void showCropImageDialog_Simple() {
        if(bitmap ==null){
            return ;
        }
        DialogFragment fragment = CropDialog.newInstance(bitmap, new CropDialog.CropListener() {
            @Override
            public void onImageCropped(Bitmap croppedBitmap) {
                bitmap = croppedBitmap;
                elementView.setImageBitmap(croppedBitmap);
                if (shallAutoResizeOnCropAndUpdateThumbnail) {
                    updateElementViewSizeInAccordanceWithNewBitmap();
                }
            }

            @Override
            public void onImageCroppingCancelled() {
                log("onImageCroppingCancelled");
            }
        });
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FragmentDialog_FullScreen);
        fragment.show(editor.parentActivity.getSupportFragmentManager(),"fragment_crop_image");
    }

    /**
     * Every crop targets this one fixed file in the external image cache, so each crop overwrites
     * the previous one; updateThumbnailBasedOnCroppedImageFile reads it back.
     */
    public static File getTempFileTargetForCroppedImage(Context context) {
        File tempDirExternalCacheImages = FbbFileSystem.getExternalCacheImagesDir(context);
        return new File(tempDirExternalCacheImages, "_cropped.png");
    }

    /**
     * Needs both a bitmap and a file path because UCrop reads its source from the file at
     * filePath, not from the in-memory bitmap, and writes the result as PNG to the shared temp
     * file.
     */
    public void showCropImageDialog_Advanced() {
        if(bitmap ==null || TextUtils.isEmpty(filePath)){
            return ;
        }

        File croppedImageFile = getTempFileTargetForCroppedImage(getParentActivity());

        Uri sourceUri = Uri.fromFile(getFile());
        Uri destinationUri = Uri.fromFile(croppedImageFile);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setAllowedGestures(1,0,1);
        IntSize size = getSize();
        int w = size.width;
        int h = size.height;
        // The default aspect option comes from the layer's current size, not the bitmap. Example:
        // a 600×400 layer gives 1.5, which is landscape and at most 1.5, so index 3 (4:3) is
        // preselected.
        float ratio = (float) w/(float) h;
        int defaultAspectRatioIndex= 1;

        double aspectRatio = ratio;
        // Indexes follow the order of the options passed below: 0 is 1:1, 1 is 2:3, 2 is 3:4, 3 is
        // 4:3, 4 is 16:9. Examples: 400×400 gives 1.0, so 0; 300×600 gives 0.5, so 1; 450×600
        // gives 0.75, so 2; 1600×900 gives about 1.78, so 4.
        if ( aspectRatio >= 0.85 && aspectRatio <= 1.15 ) {
            // roughly square (1:1)
            defaultAspectRatioIndex = 0;
        }
        //Landscape
        else if (w > h) {
            if(aspectRatio <= 1.5){
                defaultAspectRatioIndex = 3;
            }
            else {
                defaultAspectRatioIndex = 4;
            }
        }
        else if( aspectRatio <= 0.66 ){
            //portrait mode
            defaultAspectRatioIndex = 1;
        }
        else {
            defaultAspectRatioIndex = 2;
        }

        log("defaultAspectRatioIndex : "+defaultAspectRatioIndex + " || for : "+ratio);

        options.setAspectRatioOptions(defaultAspectRatioIndex,
                new AspectRatio("1:1", 1, 1),
                new AspectRatio("2:3", 2, 3),
                new AspectRatio("3:4", 3, 4),
                new AspectRatio("4:3", 4, 3),
                new AspectRatio("16:9", 16, 9)
        );

        UCrop uCrop = UCrop.of(sourceUri, destinationUri).withOptions(options);

        UCropFragmentCallback uCropCallback = new UCropFragmentCallback() {
            @Override
            public void onCropFinish(UCropFragment.UCropResult result) {
                // An error only closes the fragment; success closes it and reloads the bitmap from
                // the temp file with isFromInnerCrop true, so a selected effect is applied to the
                // crop again.
                if (result.mResultCode == UCrop.RESULT_ERROR) {
                    log("onCropFinish Error : " + result);
                    uCropFragmentV2.dismiss();
                }
                else {
                    log("onCropFinish Success : " + result);
                    uCropFragmentV2.dismiss();
                    updateThumbnailBasedOnCroppedImageFile(true);
                }
            }

            @Override
            public void loadingProgress(boolean showLoader) {
                log("onCropFinish loadingProgress : " + showLoader);
            }

            @Override
            public void onCroppingCancelled() {
                log("onCroppingCancelled : ");
                uCropFragmentV2.dismiss();
            }
        };

        // The UCrop builder is used only to produce the arguments bundle; a new UCropFragment
        // receives those arguments with this layer's callback, and is kept in uCropFragmentV2 so
        // the callback can dismiss it.
        Bundle bundleUCrop = uCrop.getFragment().getArguments();
        uCropFragmentV2 = UCropFragment.newInstance(bundleUCrop, uCropCallback);

        uCropFragmentV2.show(getParentActivity().getSupportFragmentManager(), "fragment_u_crop");

    }

    /**
     * Does nothing when no effect is selected, the bitmap is null or the native filter library
     * fails to load. Otherwise it copies the bitmap to a mutable ARGB_8888 bitmap, runs the effect
     * on the copy, makes the result the layer's bitmap and view image, and recycles the argument,
     * so callers must not use the bitmap they passed in afterwards. Each call works on whatever
     * bitmap it receives, which may already carry an earlier effect.
     */
    public void applyEffectOfImageToBitmap(Bitmap bitmap) {
        if(selectedEffectOfImageType==null || bitmap ==null){
            return ;
        }

        if( ImageEffectDialog.loadNativeLibrary() ){
            Bitmap copiedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
            copiedBitmap = selectedEffectOfImageType.processFilter(getParentActivity(), copiedBitmap);
            this.bitmap = copiedBitmap ;
            elementView.setImageBitmap(copiedBitmap);
            // The view is switched to the new bitmap before the old one is recycled, so the view
            // never draws a recycled bitmap; errors from recycle are ignored.
            try {
                bitmap.recycle();
            }catch (Exception e){

            }

        }

    }

    /**
     * Only stored and serialized here; it is filled from JSON or through setImageOriginalSize.
     */
    protected IntSize imageOriginalSize ;


    @Override
    @UiThread
    public void updateSizeReferenceFromElementView() {
        // Reads the measured view size, which is 0×0 until the view has been laid out.
        size = new IntSize(elementView.getWidth(), elementView.getHeight());
    }

    /**
     * Needs a bitmap; on success the erased bitmap replaces the layer's bitmap and view image,
     * while the view size stays as it is.
     */
    public void showEraseImageBackgroundDialog() {
        if(bitmap ==null){
            return ;
        }



        DialogFragment fragment = EraserFragment.newInstance(bitmap, new EraserFragment.EraserCallback() {
            @Override
            public void onImageErased(Bitmap erasedBitmap) {
                Logger.log("onImageErased : "+erasedBitmap);
                bitmap = erasedBitmap ;
                elementView.setImageBitmap(erasedBitmap);
            }

            @Override
            public void onBackgroundEraserFragmentCancelled() {
                Logger.log("onBackgroundEraserFragmentCancelled");
            }
        });
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FragmentDialog_FullScreen);
        fragment.show(editor.parentActivity.getSupportFragmentManager(),"fragment_erase_image");

    }
    /**
     * Needs a bitmap; on success the blurred bitmap replaces the layer's bitmap and view image
     * without resizing.
     */
    public void showAdvancedBlurImageBackgroundDialog() {
        if(bitmap ==null){
            return ;
        }


        DialogFragment fragment = BlurFragment.newInstance(bitmap, new BlurFragment.ResultListener() {
            @Override
            public void onImageBlurred(Bitmap blurredBitmap) {
                Logger.log("onImageBlurred : "+blurredBitmap);
                bitmap = blurredBitmap ;
                elementView.setImageBitmap(blurredBitmap);
            }

            @Override
            public void onBackgroundBlurFragmentCancelled() {
                Logger.log("onBackgroundBlurrFragmentCancelled");
            }
        });
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FragmentDialog_FullScreen);
        fragment.show(editor.parentActivity.getSupportFragmentManager(),"fragment_blur_image");


    }

    /**
     * The quick blur path; a blurred result replaces the bitmap and view image, and cancelling
     * only logs.
     */
    public void showSimpleBackgroundBlurDialog() {
        DialogFragment fragment = BlurDialog.newInstance(bitmap, new BlurDialog.BlurResultListener() {
            @Override
            public void onImageBlurred(Bitmap blurredBitmap) {
                Logger.log("onImageBlurred Simple : "+blurredBitmap);
                bitmap = blurredBitmap ;
                elementView.setImageBitmap(blurredBitmap);
            }

            @Override
            public void onImageBlurringCancelled() {
                log("onImageBlurringCancelled Simple");
            }
        });
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FragmentDialog_FullScreen);
        fragment.show(editor.parentActivity.getSupportFragmentManager(),"fragment_simple_image_blur");

    }

    public void showEffectOfImageChooserDialog() {
        // Loads the native filter library first; if that fails, a toast is shown instead of the
        // chooser.
        boolean isLibLoaded = ImageEffectDialog.loadNativeLibrary();
        if(isLibLoaded){
            DialogFragment fragment = ImageEffectDialog.newInstance(bitmap, new ImageEffectDialog.EffectListener() {
                @Override
                public void onEffectOfImageSelected(AMEffectOfImageType effectOfImageType) {
                    Logger.log("onEffectOfImageSelected : "+effectOfImageType);
                    // Stored before applying, so applyEffectOfImageToBitmap passes its null check
                    // and later crops and toJsonObject see the choice.
                    ImageLayer.this.selectedEffectOfImageType = effectOfImageType ;
                    applyEffectOfImageToBitmap(ImageLayer.this.bitmap);
                }

                @Override
                public void onEffectOfImageCancelled() {
                    Logger.log("onEffectOfImageCancelled : ");
                }
            });
        fragment.show(getParentActivity().getSupportFragmentManager(),"fragment_choose_effect_of_image");
        }
        else {
            Logger.showToast(getParentActivity(),"Failed to load Image Filters");
        }

    }

    /**
     * Holds the open UCrop fragment so its callback can dismiss it; replaced each time the
     * advanced crop opens.
     */
    UCropFragment uCropFragmentV2;

    @UiThread
    public void initBottomChangeImage() {
        // Inserted at index 1 of the base class's button panel container; tapping it forwards to
        // the double-tap callback.
        llButtonPanelChangeImageButton = LayoutInflater.from(context).inflate(R.layout.layer_options_floating_overlay_layer_button_panel_button_layout_change_image, null);
        llLayerButtonPanelControls.addView(llButtonPanelChangeImageButton,1);
        llButtonPanelChangeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleLayerCallbacks.onDoubleTap(ImageLayer.this);
            }
        });
    }

    @Override
    @UiThread
    public void hideAllInlineButtons() {
        // Both resize handles are created in initializeInlineControls_ResizeWidthAndHeightButtons,
        // which must run before this.
        super.hideAllInlineButtons();
        imgInlineResizeHeightButton.setVisibility(View.GONE);
        imgInlineResizeWidthButton.setVisibility(View.GONE);
    }

    @Override
    @UiThread
    public void showAllInlineButtons() {
        super.showAllInlineButtons();
        imgInlineResizeHeightButton.setVisibility(View.VISIBLE);
        imgInlineResizeWidthButton.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void initializeInlineControls_ResizeWidthAndHeightButtons() {
        // The width handle sits at the right edge, vertically centred; the height handle below
        // sits at the bottom, horizontally centred; both use the shared inline button size.
        imgInlineResizeWidthButton = (ImageView) editor.parentActivity.getLayoutInflater().inflate(R.layout.layer_floating_overlay_layer_resize_width_horizontally_button_layout,null,false);
        rootView.addView(imgInlineResizeWidthButton);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgInlineResizeWidthButton.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL ;
        layoutParams.height = layoutParams.width = DEFAULT_SIZE_OF_INLINE_BUTTON;
        layoutParams.rightMargin = Logger.dpToPx(context, 0);
        imgInlineResizeWidthButton.setLayoutParams(layoutParams);


        // Turns horizontal drags into width changes using raw screen X, so moving the layer does
        // not skew the deltas. lastTouchX is advanced on every move, so each event resizes only by
        // the distance since the last one. Example: down at 500, move to 512 gives +12, then move
        // to 509 gives -3.
        imgInlineResizeWidthButton.setOnTouchListener(new View.OnTouchListener() {
            private float lastTouchX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouchX = event.getRawX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // After the drag ends, the floating button panel is repositioned for the
                        // new layer bounds.
                        editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float x = event.getRawX();
                        final float dx = x - lastTouchX;
                        lastTouchX = x;
                        doResizeByDelta((int) dx, 0);
                        return true;
                    }
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });




        imgInlineResizeHeightButton = (ImageView) editor.parentActivity.getLayoutInflater().inflate(R.layout.layer_floating_overlay_layer_resize_height_vertically_button_layout,null,false);
        rootView.addView(imgInlineResizeHeightButton);
        layoutParams = (FrameLayout.LayoutParams) imgInlineResizeHeightButton.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ;
        layoutParams.height = layoutParams.width = DEFAULT_SIZE_OF_INLINE_BUTTON;
        layoutParams.bottomMargin = Logger.dpToPx(context, 0);
        imgInlineResizeHeightButton.setLayoutParams(layoutParams);

        // Same as the width handle but on raw screen Y, feeding only the height delta.
        imgInlineResizeHeightButton.setOnTouchListener(new View.OnTouchListener() {
            private float lastTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouchY = event.getRawY();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final float y = event.getRawY();
                        final float dy = y - lastTouchY;
                        lastTouchY = event.getRawY();
                        doResizeByDelta(0, (int) dy);
                        return true;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Called after a crop when auto-resize is on. It asks FileIconLoader.getScaledSizeForBitmap
     * for a size from the new bitmap and the current layer size, writes that size into the element
     * view's layout params, and then refreshes the cached size from the view.
     */
    public void updateElementViewSizeInAccordanceWithNewBitmap(){
        IntSize oldLayerSize = getSize() ;
        IntSize newBitmapSize = IntSize.fromBitmap(bitmap) ;
        int newWidth = newBitmapSize.getWidth();
        int newHeight = newBitmapSize.getHeight();
        log("oldLayerSize : "+oldLayerSize);
        log("New : "+newWidth+", "+newHeight);
        IntSize scaledSize = FileIconLoader.getScaledSizeForBitmap(bitmap,oldLayerSize);
        newWidth = scaledSize.getWidth();
        newHeight = scaledSize.getHeight();
        log("Bigger than current view : "+newWidth+", "+newHeight);

        log("scaledSize ("+scaledSize+") oldLayerSize : "+oldLayerSize+", newBitmapSize : "+newBitmapSize);
        elementViewLayoutParams.width = newWidth;
        elementViewLayoutParams.height = newHeight;
        elementView.setLayoutParams(elementViewLayoutParams);
        updateSizeReferenceFromElementView();

    }

    @Override
    public void initializeCommonOptionsPopupControls_DuplicateButton(){
        super.initializeCommonOptionsPopupControls_DuplicateButton() ;

        imgCommonOptionsPopupControlsDuplicateButton.setVisibility(View.VISIBLE);
        llDuplicateLayerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initializeElementView() {
        // FIT_XY stretches the bitmap to the view's bounds, so the view's own width and height
        // decide the displayed aspect; that is why crops resize the view.
        elementView = new ImageView(context);
        elementView.setScaleType(ImageView.ScaleType.FIT_XY);
        elementView.setAdjustViewBounds(false);
        // Called before the element view is added to rootView, so the placeholder icon sits below
        // it in the FrameLayout; with no bitmap set, the icon shows through.
        addImageIconIfNoImageIsSelected();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DEFAULT_SIZE.width, DEFAULT_SIZE.height);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = getDefaultMarginOfElementViewInPx();
        layoutParams.topMargin = getDefaultMarginOfElementViewInPx();
        layoutParams.rightMargin = getDefaultMarginOfElementViewInPx();
        layoutParams.bottomMargin = getDefaultMarginOfElementViewInPx();
        elementViewLayoutParams = layoutParams ;
        elementView.setLayoutParams(layoutParams);

        // A bitmap passed to a constructor is shown immediately; otherwise the image arrives later
        // from updateThumbnail.
        if(bitmap!=null){
            elementView.setImageBitmap(bitmap);
        }

        rootView.addView(elementView);
    }

    ImageView imgIconWhenNoItemSelected = null ;
    /**
     * Adds a centred placeholder icon only when there is neither a bitmap nor a file path. A
     * template whose className is not ImageLayer gets no icon; a template without className
     * throws, the exception is ignored, and the icon is added. The null check keeps repeated calls
     * from adding a second icon.
     */
    public void addImageIconIfNoImageIsSelected(){

        if(bitmap ==null && TextUtils.isEmpty(filePath)){
            if(templateConfiguration!=null){
                try {
                    String className = templateConfiguration.getString("className");
                    if (!className.equals("ImageLayer")) {
                        //Don't add an icon for a special ImageLayer such as ClipArtLayer or StickerLayer
                        return;
                    }
                }
                catch (JSONException e){

                }
            }
            if(imgIconWhenNoItemSelected ==null){
                log("addImageIconIfNoImageIsSelected");
                imgIconWhenNoItemSelected = new ImageView(context);
                imgIconWhenNoItemSelected.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgIconWhenNoItemSelected.setImageResource(R.drawable.ic_all_white_no_image_selected) ;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER ;
                imgIconWhenNoItemSelected.setLayoutParams(layoutParams);
                rootView.addView(imgIconWhenNoItemSelected);
            }
        }

    }

    @Override
    public boolean parseTemplateConfiguration() throws JSONException {
        if (!super.parseTemplateConfiguration()) {
            return false;
        }

        JSONObject saved = templateConfiguration;

        if(!saved.getString("className").equals("ImageLayer")) {
            //If this is an inherited ImageLayer, we accept any 'filePath' value loaded
            //on the inherited constructor
            if(saved.has("filePath")) {
                filePath = saved.getString("filePath");
            }
        }

        //If this is a instant template image, keep its size and take its filePath
        if(saved.optBoolean("isFromInstantTemplate",false)){
            // Instant template images keep the size they were given instead of refitting after a
            // crop.
            shallAutoResizeOnCropAndUpdateThumbnail = false ;
            if(saved.has("filePath")) {
                filePath = saved.getString("filePath");
            }
        }
        // Locals shadow the fields; all four values reach the fields only through
        // setSelectedColorFilter, so the view's filter always matches the stored values.
        int selectedColorFilterBrightness = 0 ,
                selectedColorFilterContrast= 0 ,
                selectedColorFilterSaturation = 0 ,
                selectedColorFilterHue = 0 ;
        // Keys are read in order inside one try block: if one value cannot be read as an int,
        // values read before it are kept and the rest stay 0. Example: a non-numeric contrast
        // keeps brightness and resets contrast, saturation and hue to 0.
        try {
            if(saved.has("colorFilterBrightness")) {
                selectedColorFilterBrightness = saved.getInt("colorFilterBrightness");
            }
            if(saved.has("colorFilterContrast")) {
                selectedColorFilterContrast = saved.getInt("colorFilterContrast");
            }
            if(saved.has("colorFilterSaturation")) {
                selectedColorFilterSaturation = saved.getInt("colorFilterSaturation");
            }
            if(saved.has("colorFilterHue")) {
                selectedColorFilterHue = saved.getInt("colorFilterHue");
            }
        }
        catch (Exception e){

        }
        setSelectedColorFilter(selectedColorFilterBrightness,selectedColorFilterContrast,selectedColorFilterSaturation,selectedColorFilterHue);
        if(saved.has("imageOriginalSize")){
            imageOriginalSize = IntSize.fromJson(saved.getJSONObject("imageOriginalSize"));
        }
        return true;
    }

    @Override
    @UiThread
    public boolean parseSavedInstanceStateConfiguration() throws JSONException {
        if (!super.parseSavedInstanceStateConfiguration()) {
            return false;
        }
        JSONObject saved = savedInstanceStateConfiguration;

        if(saved.has("filePath")){
            filePath = saved.getString("filePath");
        }
        if(MyKeyboardApplication.isGlobalVersion()) {
            if (editor.hasBaseDraftTemplate()) {
                File newFile = new File(editor.getDraftDirectoryFor(editor.baseDraftTemplateId), getDraftPayloadFilename());
                filePath = newFile.getAbsolutePath();
            }
        }
        else {
            //Load from Draft Directory if first available
            //Else , Load from other original Image directory if available
            if (editor.hasBaseDraftTemplate()) {
                File newFile = new File(editor.getDraftDirectoryFor(editor.baseDraftTemplateId), getDraftPayloadFilename());

                if(!newFile.exists()) {
                    if(editor.getStickerItemIdToEdit()!=0) {
                        //Load from the exported editor item, if editing an item
                        AMExportedEditorImage editorImage = ExportedImageManager.getInstance(getParentActivity()).getExportedImageById(editor.getStickerItemIdToEdit());
                        if (editorImage != null) {
                            newFile = editorImage.getOriginalImageFile();
                            filePath = newFile.getAbsolutePath();
                        }
                    }
                }
                else {
                    filePath = newFile.getAbsolutePath();
                }
            }
        }

        //If this is a instant template image, keep its size
        if(saved.optBoolean("isFromInstantTemplate",false)){
            // Unlike the template parse, the saved-state parse does not take filePath from this
            // flag; it only stops crops from resizing the layer.
            shallAutoResizeOnCropAndUpdateThumbnail = false ;
        }

        int selectedColorFilterBrightness = 0 ,
                selectedColorFilterContrast= 0 ,
                selectedColorFilterSaturation = 0 ,
                selectedColorFilterHue = 0 ;
        // Same partial-read rule as the template parse: a failure on one key keeps the values read
        // before it and zeros the rest.
        try {
            if(saved.has("colorFilterBrightness")) {
                selectedColorFilterBrightness = saved.getInt("colorFilterBrightness");
            }
            if(saved.has("colorFilterContrast")) {
                selectedColorFilterContrast = saved.getInt("colorFilterContrast");
            }
            if(saved.has("colorFilterSaturation")) {
                selectedColorFilterSaturation = saved.getInt("colorFilterSaturation");
            }
            if(saved.has("colorFilterHue")) {
                selectedColorFilterHue = saved.getInt("colorFilterHue");
            }
        }
        catch (Exception e){

        }
        setSelectedColorFilter(selectedColorFilterBrightness,selectedColorFilterContrast,selectedColorFilterSaturation,selectedColorFilterHue);
        if(saved.has("imageOriginalSize")){
            imageOriginalSize = IntSize.fromJson(saved.getJSONObject("imageOriginalSize"));
        }
        return true;
    }

    /**
     * Non-null only while the crop popup is open; the dismiss callback clears it, which is what
     * lets the popup open again.
     */
    EasyDialog cropOptionsPopup;
    public void showChangeCropOptionsPopup() {
        if (cropOptionsPopup == null) {
            View anchorViewForForCommonOptionsPopup;

            int gravity;

            Rect rectPositionOnScreen = getRectPositionOnScreen();


            // Anchors to the element view when more than 150 dp of screen remains below it, or
            // when more than 150 dp remains above it (with gravity 0), and otherwise to the crop
            // button on the floating panel. Example: screen height 2000 px, density 3, bottom 1700
            // and top 1200: 300 px below is not above 450, but 1200 above is, so the middle branch
            // is taken.
            if (MyKeyboardApplication.getDeviceScreenInfo().heightPixels - rectPositionOnScreen.bottom > Logger.dpToPx(getParentActivity(),150)) {
                anchorViewForForCommonOptionsPopup = getElementView();
                gravity = 1;
            } else if (rectPositionOnScreen.top > Logger.dpToPx(getParentActivity(),150)) {
                gravity = 0;
                anchorViewForForCommonOptionsPopup = getElementView();

            } else {
                anchorViewForForCommonOptionsPopup = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.imgButtonPanelCropOptionsButton);
                gravity = 1;
            }


            cropOptionsPopup = new EasyDialog(editor.parentActivity).setLayout(llLayerCropOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.color_easy_dialog_background))
                    .setLocationByAttachedView(anchorViewForForCommonOptionsPopup)
                    .setGravity(gravity).setAnimationAlphaShow(200,0.3f,1.0f)
                    .setAnimationAlphaDismiss(200,1.0f,0.0f)
                    .setTouchOutsideDismiss(true).setMatchParent(false)
            .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    log("showChangeOpacityPopup : onDismissed");
                    ((ViewGroup)llLayerCropOptionsDialogView.getParent()).removeView(llLayerCropOptionsDialogView);
                    cropOptionsPopup = null ;
                }
            }).setMarginLeftAndRight(24,24).setOutsideColor(context.getResources().getColor(R.color.white))
                    .setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                        @Override
                        public void onShow() {
                            onCropOptionsPopupShown();
                        }
                    }) ;
            setEasyDialogGravityAndPosition(cropOptionsPopup, Logger.dpToPx(context,140));
            cropOptionsPopup.show();
        } else {
            log("Ignoring double click on show common options popup ");
        }
    }
    /**
     * Empty hook called when the crop popup appears; subclasses can override it.
     */
    @UiThread
    public void onCropOptionsPopupShown(){

    }

    EasyDialog blurOptionsPopup ;
    /**
     * Always anchored to the blur button on the floating panel; like the crop popup, the field
     * stays set until dismissal so repeated taps are ignored.
     */
    public void showChangeBlurOptionsPopup() {
        if (blurOptionsPopup == null) {

            blurOptionsPopup = new EasyDialog(editor.parentActivity).setLayout(llLayerBlurOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.color_easy_dialog_background))
                    .setLocationByAttachedView(editor.floatingOverlayLayerButtonPanel.findViewById(R.id.imgButtonPanelBlurOptionsButton))
                    .setGravity(EasyDialog.GRAVITY_BOTTOM).setAnimationAlphaShow(200,0.3f,1.0f)
                    .setAnimationAlphaDismiss(200,1.0f,0.0f)
                    .setTouchOutsideDismiss(true).setMatchParent(false)
                    .setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                        @Override
                        public void onShow() {
                            onBlurOptionsPopupShown();
                        }
                    })
            .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    log("showChangeBlurOptionsPopup : onDismissed");
                    ((ViewGroup)llLayerBlurOptionsDialogView.getParent()).removeView(llLayerBlurOptionsDialogView);
                    blurOptionsPopup = null ;
                }
            }).setMarginLeftAndRight(24,24).setOutsideColor(context.getResources().getColor(R.color.white))

                    ;
            blurOptionsPopup.show();
        } else {
            log("Ignoring double click on show blurOptionsPopup popup ");
        }
    }
    /**
     * Empty hook called when the blur popup appears; subclasses can override it.
     */
    @UiThread
    public void onBlurOptionsPopupShown(){

    }

    EasyDialog imageOptionsPopup;
    /**
     * Same placement rule as the crop popup, but with a 180 dp threshold and the change-images
     * button as fallback anchor.
     */
    public void showChangeImageOptionsPopup() {
        if (imageOptionsPopup == null) {

            View anchorView;
            int gravity;

            Rect rectPositionOnScreen = getRectPositionOnScreen();

            if (MyKeyboardApplication.getDeviceScreenInfo().heightPixels - rectPositionOnScreen.bottom > Logger.dpToPx(getParentActivity(),180)) {
                anchorView = getElementView();
                gravity = 1;
            } else if (rectPositionOnScreen.top > Logger.dpToPx(getParentActivity(),180)) {
                gravity = 0;
                anchorView = getElementView();

            } else {
                anchorView = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.imgButtonPanelChangeImagesButton);
                gravity = 1;
            }

            imageOptionsPopup = new EasyDialog(editor.parentActivity).setLayout(llLayerImageOptionsDialogView)
                    .setBackgroundColor(context.getResources().getColor(R.color.color_easy_dialog_background))
                    .setLocationByAttachedView(anchorView)
                    .setGravity(gravity)
                    .setAnimationAlphaShow(200,0.3f,1.0f)
                    .setAnimationAlphaDismiss(200,1.0f,0.0f)
                    .setTouchOutsideDismiss(true).setMatchParent(false).setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                        @Override
                        public void onShow() {
                            onImageOptionsPopupShown();
                        }
                    })
            .setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    log("showChangeImageOptionsPopup : onDismissed");
                    ((ViewGroup)llLayerImageOptionsDialogView.getParent()).removeView(llLayerImageOptionsDialogView);
                    imageOptionsPopup = null ;
                }
            }).setMarginLeftAndRight(24,24).setOutsideColor(context.getResources().getColor(R.color.white))
                    ;
            imageOptionsPopup.show();
        } else {
            log("Ignoring double click on show imageOptionsPopup popup ");
        }
    }
    @UiThread
    public void onImageOptionsPopupShown(){
        sbColorFilterBrightness.setProgress(selectedColorFilterBrightness+50);
        sbColorFilterContrast.setProgress(selectedColorFilterContrast+50);
        sbColorFilterSaturation.setProgress(selectedColorFilterSaturation+50);
        sbColorFilterHue.setProgress(selectedColorFilterHue+50);
    }

    public File getFile() {
        // Created lazily from filePath and cached afterwards; setFilePath replaces the cache.
        if(file==null){
            file = new File(filePath);
        }
        return file;
    }

    public IntSize getDefaultBitmapSize(){
        // The size limit passed to FileIconLoader for thumbnails and crop reloads.
        return FileIconLoader.SizePresets.maxSize ;
    }

    /**
     * Loads the image at filePath in the background; does nothing for an empty path. On completion
     * the view is fitted to the bitmap only while it is still exactly DEFAULT_SIZE, so a size the
     * user set or restored is kept. On error the view's image is cleared.
     */
    public void updateThumbnail(){
        if(!TextUtils.isEmpty(filePath)) {
            log("updateThumbnail in ImageLayer : " + filePath);
            new FileIconLoader(context, getFile(), new FileIconLoader.ExifIconLoadListener() {
                @Override
                public void onFileIconLoadingComplete(Bitmap flakyBitmap) {
                    if (elementView.getHeight() == DEFAULT_SIZE.height && DEFAULT_SIZE.getWidth() == elementView.getWidth()) {
                        //Means, we are using the default size
                        //if we have image bitmap then we will resize the layer, based on the image bitmap
                        setElementViewSizeBasedOnBitmap(flakyBitmap);
                    }
                    bitmap = flakyBitmap;
                    // The placeholder is removed once a real bitmap arrives.
                    removeImageIconIfNoImageIsSelected();
                    elementView.setImageBitmap(flakyBitmap );
                }

                @Override
                public void onFileIconLoadingError() {
                    elementView.setImageBitmap(null);
                    log("onFileIconLoadingError in ImageLayer : " + filePath);
                }

                @Override
                public boolean shallDoExifRotate() {
                    // EXIF rotation is requested only under the same default-size condition that
                    // allows refitting the view.
                    return elementView.getHeight() == DEFAULT_SIZE.height && DEFAULT_SIZE.getWidth() == elementView.getWidth();
                }
            },true, getDefaultBitmapSize()).executeOnPreferredExecutor();
        }
    }

    /**
     * Reloads the cropped image from the shared temp file. When an effect is selected and the crop
     * came from the advanced crop, the effect is applied, and that call sets the view image;
     * otherwise the crop is shown as is. The view is then refitted unless auto-resize is off.
     */
    public void updateThumbnailBasedOnCroppedImageFile(boolean isFromInnerCrop) {
        new FileIconLoader(context, getTempFileTargetForCroppedImage(getParentActivity()), new FileIconLoader.IconLoadListener() {
            @Override
            public void onFileIconLoadingComplete(Bitmap croppedBitmap) {
                log("updateThumbnailBasedOnCroppedImageFile : new bitmap : " + IntSize.fromBitmap(croppedBitmap));
                bitmap = croppedBitmap;
                if (selectedEffectOfImageType != null && isFromInnerCrop) {
                    applyEffectOfImageToBitmap(croppedBitmap);
                } else {
                    elementView.setImageBitmap(croppedBitmap);
                }
                if (shallAutoResizeOnCropAndUpdateThumbnail) {
                    updateElementViewSizeInAccordanceWithNewBitmap();
                }
            }

            @Override
            public void onFileIconLoadingError() {
                log("onFileIconLoadingError in updateThumbnailBasedOnCroppedImageFile : " + filePath);
            }
        }, true, getDefaultBitmapSize()).executeOnPreferredExecutor();
    }



    /**
     * Fits the view to the bitmap within the editor's padded area, or within half of it for
     * ClipArtLayer, using FileIconLoader.getScaledSizeForBitmap. It writes only the layout params;
     * the cached size is not refreshed here.
     */
    public void setElementViewSizeBasedOnBitmap(Bitmap flakyBitmap) {
        int width ;
        int height ;

        int oldWidth = elementView.getWidth();
        int oldHeight = elementView.getHeight();

        IntSize maxSizeForFileIconLoading = getMaxElementViewSizeInDp();
        if(this instanceof ClipArtLayer){
            maxSizeForFileIconLoading = IntSize.half(getMaxElementViewSizeInDp()) ;
        }
        IntSize newSize = FileIconLoader.getScaledSizeForBitmap(flakyBitmap,maxSizeForFileIconLoading);

            width = newSize.getWidth() ;
            height = newSize.getHeight() ;

        log("editor size : "+editor.getSize());
        log("getMaxElementViewSizeInDp: "+getMaxElementViewSizeInDp());
        log("setElementViewSizeBasedOnBitmap: "+width+", "+height);
        elementViewLayoutParams.width = width ;
        elementViewLayoutParams.height = height ;
        elementView.setLayoutParams(elementViewLayoutParams);
    }

    /**
     * Also replaces the cached File, so getFile follows the new path.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        this.file = new File(filePath);
    }
    public String getFilePath() {
        return filePath;
    }
    public IntSize getImageOriginalSize() {
        return imageOriginalSize;
    }
    public void setImageOriginalSize(IntSize requiredImageSize) {
        this.imageOriginalSize = requiredImageSize;
    }

    @Override
    public void updateElementViewUi() {
        super.updateElementViewUi();
        updateThumbnail();

        updateSizeReferenceFromElementView();
    }

    /**
     * Safe to call repeatedly; the null check and reset mean the icon is removed only once.
     */
    public void removeImageIconIfNoImageIsSelected() {
        if(imgIconWhenNoItemSelected!=null){
            rootView.removeView(imgIconWhenNoItemSelected);
            imgIconWhenNoItemSelected = null ;
        }
    }

    @Override
    public JSONObject toDraftJsonObject() {
        try {
            File payloadFile = new File(editor.getDraftDirectory(), getDraftPayloadFilename());
            Bitmap bitmap = this.bitmap ;
            if(bitmap!=null && !bitmap.isRecycled()){
                Logger.saveBitmap(payloadFile,bitmap, Bitmap.CompressFormat.PNG,100);
            }
            return toJsonObject();
        } catch (Exception e) {
            log("Failed to toDraftJsonObject : " + e);
            return null;
        }
    }


    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = super.toJsonObject();
        json.put("filePath", filePath);
        // With org.json, putting null removes the key, so a layer without an original size saves
        // no imageOriginalSize and the parse methods skip it.
        json.put("imageOriginalSize", imageOriginalSize != null ? imageOriginalSize.toJson() : null);
        json.put("colorFilterBrightness" , selectedColorFilterBrightness);
        json.put("colorFilterContrast" , selectedColorFilterContrast);
        json.put("colorFilterHue" , selectedColorFilterHue);
        json.put("colorFilterSaturation" , selectedColorFilterSaturation);



        if(selectedEffectOfImageType !=null){
            // Added only when an effect has been chosen; the effect object itself is put as the
            // value.
            json.put("effectOfImageType",selectedEffectOfImageType) ;
        }

        return json;
    }

    @Override
    public void showTutorialsIfNecessary() {


    }

    @Override
    public JSONObject toTemplateJsonObject() throws JSONException {

        return toJsonObject();
    }
}
