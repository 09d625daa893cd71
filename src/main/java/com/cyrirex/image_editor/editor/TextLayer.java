/*
 * Represents one text element in the image editor and renders it through an AMMagicTextView. The
 * layer holds its styling in fields: the text in a Unicode and an ASCII form, font, size in dp,
 * colors, outline, outer shadow, alignment, spacing, curving angle and an optional tiled pattern
 * fill. updateElementViewUi pushes all of these onto the view in one pass. Three option popups
 * (text style, advanced text flow, outer shadow) are built once in initializeButtonPanelControls,
 * and each popup must be built before its show method runs. Their seek bars write back through the
 * setSelected… setters, and most of those setters also record the value in static LATEST_* fields.
 * The second constructor copies those static values into each newly created layer. The state
 * round-trips through JSON: toJsonObject and toStyleJsonObject write it, and the parse methods and
 * setCurrentPreset read it back.
 */
package com.cyrirex.image_editor.editor;

import app.blur.PatternPickerDialog;

import app.transliteration.CustomFont;
import app.transliteration.CustomFontsManager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.widgets.textview.AMMagicTextView;
import com.cyrirex.image_editor.fragments.FontFamilyDialogFragment;
import com.cyrirex.image_editor.layer_animations.LayerAnimation;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;
import com.cyrirex.view.AMSegmentedGroup;

import com.michael.easydialog.EasyDialog;

import androidx.annotation.UiThread;

import colorpicker.ColorPickerDialog2;

import common.Logger;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.stickermodel.AMPatternItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import krk.anime.animekeyboard.R;

/**
 * An editor layer whose element view is a text view, sized by drag handles, styled through popups
 * and persisted as JSON.
 */
public class TextLayer extends Layer {

    /**
     * Static, so shared by every text layer in the process; showFontFamilyChooserDialog writes one
     * of these two slots, depending on the chosen font's language.
     */
    public static CustomFont LATEST_CUSTOM_FONT_LOCALE;
    public static CustomFont LATEST_CUSTOM_FONT_ENGLISH;

    /**
     * Last shadow settings picked by the user; the setSelectedOuterShadow… setters write them and
     * the value-based constructor copies them into each new layer. The JSON parsers assign the
     * instance fields directly, so loading a layer does not change these.
     */
    public static int LATEST_OUTER_SHADOW_RADIUS = 0, LATEST_OUTER_SHADOW_X = 0, LATEST_OUTER_SHADOW_Y = 0, LATEST_OUTER_SHADOW_COLOR = Color.BLACK;
    public static int LATEST_OUTLINE_COLOR = Color.WHITE;
    /**
     * Written by setTextColor, including the calls made while parsing JSON; the value-based
     * constructor takes its color from its argument rather than from here.
     */
    public static int LATEST_TEXT_COLOR = 0xFFC80B0B;
    /**
     * Outline width copied into new layers by the value-based constructor, and updated on every
     * setSelectedOutlineWidth call.
     */
    public static int LATEST_STROKE_WIDTH = 20;
    /**
     * Lower and upper bounds, in dp, for the text size; doResizeByDelta(int) clamps to them and
     * the text size seek bar uses them as its floor and its max.
     */
    public static final int MIN_TEXT_SIZE_IN_DP = 14;
    public static final int MAX_TEXT_SIZE_IN_DP = 160;
    /**
     * Key under which getListOfPresets and saveListOfPresetsToDisk keep the preset list as one
     * JSON array string through Logger.
     */
    public static final String LIST_OF_TEXTVIEW_PRESETS = "LIST_OF_TEXTVIEW_PRESETS_V1";

    protected View llButtonPanelChangeTextButton;
    ImageView imgInlineResizeHeightButton;
    ImageView imgInlineResizeWidthButton;
    protected CheckBox cbSetStrikeThrough = null;
    protected CheckBox cbSetUnderline = null;
    /**
     * Kept in step with the view's paint flags and with the checkboxes by setIsStrikeThrough /
     * setIsUnderline.
     */
    public boolean isStrikeThrough = false;
    public boolean isUnderline = false;
    EasyDialog advancedTextOptionsPopup;
    protected LinearLayout llLayerAdvancedTextOptionsDialogView = null;
    protected LinearLayout llLayerOuterShadowOptionsDialogView = null;
    protected LinearLayout llLayerTextOptionsDialogView = null;

    /**
     * Created in initializeElementView and added to rootView; most setters write to it directly,
     * so they can only run after initialize has created it.
     */
    AMMagicTextView elementView;

    EasyDialog outerShadowOptionsPopup;

    /**
     * Shadow state; a radius of 0 means updateShadowOfElement draws no shadow at all, whatever the
     * offsets and color hold.
     */
    int outerShadowColor = Color.BLACK;
    int outerShadowRadius = 0;
    /**
     * Offsets set from the seek bars range from -20 to 20, because those bars map progress 0..40
     * by subtracting 20.
     */
    protected int outerShadowX = 0;
    int outerShadowY = 0;
    int outlineColor = Color.WHITE;

    protected CustomFont customFont;
    EasyDialog textOptionsPopup;

    /**
     * updateElementViewUi shows the Unicode text when the font supports Unicode and the ASCII text
     * otherwise; both are serialized.
     */
    protected String textContentInUnicode;
    protected String textContentInAscii;

    protected int textColor;
    /**
     * Stored in dp; every place that applies it either passes COMPLEX_UNIT_DIP or converts it with
     * Logger.dpToPx first.
     */
    protected int textSize;


    /**
     * Turns a horizontal drag on the right-edge handle into a width change of the layer. It uses
     * screen coordinates, which stay stable while the handle itself moves as the layer grows.
     */
    public class ResizeWidthTouchListener implements View.OnTouchListener {
        private float lastTouchX;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = event.getRawX();
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Applies only the change since the previous event and then moves the
                    // reference point. For example, down at 100 and a move to 112 widen the layer
                    // by 12 px; a further move to 115 adds 3 more.
                    doResizeByDelta((int) (event.getRawX() - lastTouchX), 0);
                    lastTouchX = event.getRawX();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // The floating panel is repositioned once on release rather than on every move
                    // event.
                    editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                    return true;
                }
            }
            // getAction is compared unmasked, so ACTION_CANCEL and secondary-pointer actions fall
            // through here as not handled.
            return false;
        }
    }

    /**
     * Vertical counterpart of ResizeWidthTouchListener, driven by the bottom-edge handle and
     * changing only the height.
     */
    public class ResizeHeightTouchListener implements View.OnTouchListener {
        private float lastTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchY = event.getRawY();
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    doResizeByDelta(0, (int) (event.getRawY() - lastTouchY));
                    lastTouchY = event.getRawY();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                    return true;
                }
            }

            return false;
        }
    }


    /**
     * Steps the text size by 2 dp in the direction of x, ignoring deltas of -1, 0 and 1, then
     * clamps to 14..160. For example, with textSize 159 and x = 5 the size becomes 161, which is
     * clamped to 160; the size is then stored and applied in dp.
     */
    @Override
    public void doResizeByDelta(int x) {
        float newTextSize = textSize;
        if (x > 1) {
            newTextSize += 2;
        } else if (x < -1) {
            newTextSize -= 2;
        }
        if (newTextSize < getMinTextSizeInDp()) {
            newTextSize = getMinTextSizeInDp();
        } else if (newTextSize > getMaxTextSizeInDp()) {
            newTextSize = getMaxTextSizeInDp();
        }
        textSize = (int) newTextSize;

        elementView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSize);
    }

    /**
     * Grows or shrinks the layer box by the given pixel deltas. Each side is first raised to the
     * 40 dp minimum from getMinElementViewSizeInDp. When the layer may not leave the editor, each
     * side is then capped to the space from the layer's position to the far edge, less the
     * container padding on both sides. This cap runs after the minimum, so it wins when the free
     * space is below 40 dp.
     */
    @Override
    public void doResizeByDelta(int x, int y) {
        int newWidth = getSize().getWidth() + x;
        int newHeight = getSize().getHeight() + y;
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
            // For example, an editor 1000 px wide with 20 px padding and a layer at x = 300 leaves
            // 1000 - 40 - 300 = 660 px, so a requested width of 700 is cut to 660.
            IntSize availableSizeInEditor = new IntSize(editor.getSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2) - getPosition().x,
                    editor.getSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2) - getPosition().y);


            if (newWidth > availableSizeInEditor.getWidth()) {
                newWidth = availableSizeInEditor.getWidth();
            }
            if (newHeight > availableSizeInEditor.getHeight()) {
                newHeight = availableSizeInEditor.getHeight();
            }
            newSize = new IntSize(newWidth, newHeight);
        }
        updateElementViewSize(newSize);
    }

    public CustomFont getCustomFont() {
        return customFont;
    }

    public void setCustomFont(CustomFont customFont) {
        this.customFont = customFont;
    }

    /**
     * Replaces the settings with a copy of the given values and pads with zeros to at least four
     * entries; longer lists are kept whole. For example, [90] becomes [90, 0, 0, 0].
     */
    public void setTextPatternAnimationSettings(ArrayList<Integer> integers) {
        if (textPatternAnimationSettings == null) {
            this.textPatternAnimationSettings = new ArrayList<Integer>();
        }
        textPatternAnimationSettings.clear();
        textPatternAnimationSettings.addAll(integers);
        while (textPatternAnimationSettings.size() < 4) {
            textPatternAnimationSettings.add(0);
        }
    }

    /**
     * Entries that are not numbers become 0 through optInt, and a null array yields four zeros
     * after padding.
     */
    public void setTextPatternAnimationSettings(JSONArray jsonArray) {
        ArrayList<Integer> integers = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                integers.add(jsonArray.optInt(i, 0));
            }
        }
        setTextPatternAnimationSettings(integers);
    }

    /**
     * Read and written through isTextPatternAnimationEnabled / setTextPatternAnimationEnabled and
     * serialized; when true at parse time, the stored rotations are handed to the layer's selected
     * animation.
     */
    protected boolean isTextPatternAnimationEnabled;
    View llLayerTextOption_CurvingAngle;
    View llLayerTextOption_LetterSpacing;
    View llLayerTextOption_LineSpacing;
    View llLayerTextOption_OutlineWidth;
    View llLayerTextOption_SetStrikeThrough;
    View llLayerTextOption_SetTextAlignmentHorizontal;
    View llLayerTextOption_SetTextAlignmentVertical;
    View llLayerTextOption_SetUnderline;
    AMSegmentedGroup sgTextAlignmentHorizontal;
    AMSegmentedGroup sgTextAlignmentVertical;
    protected BitmapDrawable textPatternDrawable;
    /**
     * Null until set or first read; the getter's default is 0, 90, 180 and 270, while the setter
     * pads missing entries with zeros.
     */
    protected ArrayList<Integer> textPatternAnimationSettings;


    /**
     * Builds the layer from JSON: Layer receives the configuration, then initialize parses
     * whichever of the saved-state or template configuration is set.
     */
    public TextLayer(Editor editor, JSONObject configuration, JSONObject extraData,
                     Layer.SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        super(editor, Layer.LayerType.TEXT, configuration, extraData, simpleLayerCallbacks);
        initialize();
    }

    /**
     * Builds a new layer from explicit text, color, size and font. The outline and shadow settings
     * come from the static LATEST_* values, and they are assigned before initialize so that its
     * final UI refresh already draws them.
     */
    public TextLayer(Editor editor, String textInUnicode, String textInASCII, int color, int textSizeInDp, CustomFont customFont,
                     Layer.SimpleLayerCallbacks simpleLayerCallbacks) {
        super(editor, Layer.LayerType.TEXT, simpleLayerCallbacks);
        this.textColor = color;
        this.textSize = textSizeInDp;
        this.textContentInUnicode = textInUnicode;
        this.textContentInAscii = textInASCII;
        this.customFont = customFont;
        log("TextLayer textSize : " + textSizeInDp + " ,, " + textInASCII + " ,, " + textInUnicode);
        this.outlineColor = LATEST_OUTLINE_COLOR;
        this.selectedOutlineWidth = LATEST_STROKE_WIDTH;
        this.outerShadowRadius = LATEST_OUTER_SHADOW_RADIUS;
        this.outerShadowColor = LATEST_OUTER_SHADOW_COLOR;
        this.outerShadowX = LATEST_OUTER_SHADOW_X;
        this.outerShadowY = LATEST_OUTER_SHADOW_Y;
        initialize();
    }

    /**
     * Curving angle in degrees; its seek bar covers -360..360.
     */
    protected int selectedCurvingAngle = 0;
    protected SeekBar sbCurvingAngle = null;
    /**
     * Letter spacing as passed to TextView.setLetterSpacing; its seek bar covers -0.10..0.10.
     */
    protected float selectedLetterSpacing = 0f;
    protected SeekBar sbLetterSpacing = null;
    /**
     * Line spacing multiplier passed to setLineSpacing; 1 is normal spacing, and its seek bar
     * covers 0.1..2.0.
     */
    protected float selectedLineSpacing = 1;
    protected SeekBar sbLineSpacing = null;
    protected SeekBar sbOuterShadowRadius = null;
    protected SeekBar sbOuterShadowX = null;
    protected SeekBar sbOuterShadowY = null;
    protected int selectedOutlineWidth = 0;
    protected SeekBar sbOutlineWidth = null;
    protected SeekBar sbTextSize = null;
    /**
     * Alignment keywords matched in updateElementViewUi: "left", "center" or "right" horizontally,
     * and "top", "center" or "bottom" vertically; other strings leave the view's gravity
     * unchanged.
     */
    protected String selectedTextAlignmentHorizontal = "center";
    protected String selectedTextAlignmentVertical = "center";

    /**
     * File name of the pattern image, or null when there is none; it controls the clear button's
     * visibility and is written to JSON only when set.
     */
    protected String textPattern = null;
    /**
     * Static, so the latest chooser is held for all layers; only its cancel callback clears it.
     */
    static FontFamilyDialogFragment selectFontFamilyFragment;

    /**
     * Adds the horizontal alignment segmented control to the advanced options view, so
     * initTextFlow must inflate that view first. Each radio button's tag holds the alignment
     * keyword, and the checked button's tag is passed to the setter.
     */
    public void initAlignmentHorizontal() {
        llLayerTextOption_SetTextAlignmentHorizontal = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_alignment_horizontal, null);
        sgTextAlignmentHorizontal = (AMSegmentedGroup) llLayerTextOption_SetTextAlignmentHorizontal.findViewById(R.id.sgSegmentedGroup);
        sgTextAlignmentHorizontal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // clearCheck in onAdvancedTextOptionsPopupShown reports -1, which is skipped here
                // so the alignment is not touched until a real button is checked.
                if (checkedId > -1) {
                    RadioButton button = (RadioButton) radioGroup.findViewById(checkedId);
                    if (button != null) {
                        setSelectedTextAlignmentHorizontal(button.getTag().toString());
                    }
                }
            }
        });
        llLayerAdvancedTextOptionsDialogView.addView(llLayerTextOption_SetTextAlignmentHorizontal);
    }

    /**
     * Vertical counterpart of initAlignmentHorizontal; the tags hold "top", "center" or "bottom".
     */
    public void initAlignmentVertical() {
        llLayerTextOption_SetTextAlignmentVertical = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_alignment_vertical, null);
        sgTextAlignmentVertical = (AMSegmentedGroup) llLayerTextOption_SetTextAlignmentVertical.findViewById(R.id.sgSegmentedGroup);
        sgTextAlignmentVertical.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId > -1) {
                    RadioButton button = (RadioButton) radioGroup.findViewById(checkedId);
                    if (button != null) {
                        setSelectedTextAlignmentVertical(button.getTag().toString());
                    }
                }
            }
        });
        llLayerAdvancedTextOptionsDialogView.addView(llLayerTextOption_SetTextAlignmentVertical);
    }

    /**
     * Adds the curving-angle row. Progress 0..720 maps to an angle of progress - 360, so 360 means
     * straight text and 450 means 90 degrees. The label follows every progress change, but the
     * layer only changes on user drags; programmatic setProgress calls update the label alone.
     */
    public void initCurvingAngle() {
        llLayerTextOption_CurvingAngle = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_curving_angle, null);
        // The label's original text is kept in its tag, presumably so
        // setTvDisplayNameAndValueLabelText can rebuild it with each new value.
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_CurvingAngle.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbCurvingAngle = (SeekBar) llLayerTextOption_CurvingAngle.findViewById(R.id.sbCurvingAngle);
        sbCurvingAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int curvingAngle = progress - 360;
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, curvingAngle);
                if (fromUser) {
                    setSelectedCurvingAngle(curvingAngle);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the popup switches to immersive mode around this row, and it
                // switches back when the drag stops.
                setOptionsPopupToImmersiveMode(advancedTextOptionsPopup, llLayerTextOption_CurvingAngle);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(advancedTextOptionsPopup, llLayerTextOption_CurvingAngle);
            }
        });
        // The max has to be set before setProgress(360); under the SeekBar default max of 100, the
        // 360 would be clamped.
        sbCurvingAngle.setMax(720);
        // incrementProgressBy moves the current progress; the setProgress that follows replaces
        // that value, and the plus/minus buttons step by getKeyProgressIncrement instead.
        sbCurvingAngle.incrementProgressBy(10);
        sbCurvingAngle.setProgress(360);
        // Because setProgress here is programmatic and the listener ignores non-user changes, the
        // angle is reset explicitly as well.
        llLayerTextOption_CurvingAngle.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sbCurvingAngle.setProgress(360);
                setSelectedCurvingAngle(0);
            }
        });
        // The first listener is the minus button and the second the plus button. Each steps the
        // bar, then reads the progress back, which SeekBar has already clamped to 0..720, before
        // converting it to an angle.
        addPlusAndMinusButtonsToSeekBar(sbCurvingAngle, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbCurvingAngle.getProgress();
                if (progress >= 0) {
                    sbCurvingAngle.setProgress(progress - sbCurvingAngle.getKeyProgressIncrement());
                    setSelectedCurvingAngle(sbCurvingAngle.getProgress() - 360);
                }
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbCurvingAngle.getProgress();
                if (progress <= sbCurvingAngle.getMax()) {
                    sbCurvingAngle.setProgress(progress + sbCurvingAngle.getKeyProgressIncrement());
                    setSelectedCurvingAngle(sbCurvingAngle.getProgress() - 360);
                }
            }
        });
        llLayerAdvancedTextOptionsDialogView.addView(llLayerTextOption_CurvingAngle);
    }

    /**
     * Adds the letter-spacing row. Progress 0..20 maps to (progress - 10) / 100, so 10 is no extra
     * spacing and 15 is 0.05.
     */
    public void initLetterSpacing() {
        llLayerTextOption_LetterSpacing = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_letter_spacing, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_LetterSpacing.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbLetterSpacing = (SeekBar) llLayerTextOption_LetterSpacing.findViewById(R.id.sbLetterSpacing);
        sbLetterSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float newLetterSpacing = (progress - 10) / 100.0f;
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, newLetterSpacing);
                if (fromUser) {
                    // A user drag to 0 is pushed back to 1, so -0.09 is the lowest value reachable
                    // by dragging. The push-back is programmatic, so it relabels without changing
                    // the layer.
                    if (progress < 1) {
                        sbLetterSpacing.setProgress(1);
                    } else {
                        setSelectedLetterSpacing(newLetterSpacing);
                    }
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(advancedTextOptionsPopup, llLayerTextOption_LetterSpacing);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(advancedTextOptionsPopup, llLayerTextOption_LetterSpacing);
            }
        });
        sbLetterSpacing.setMax(20);
        sbLetterSpacing.incrementProgressBy(1);
        sbLetterSpacing.setProgress(10);
        llLayerTextOption_LetterSpacing.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sbLetterSpacing.setProgress(10);
                setSelectedLetterSpacing(0.0f);
            }
        });
        // Minus stops at 1 and plus at the max, matching the drag floor and the bar's range; the
        // value is read back from the bar after stepping.
        addPlusAndMinusButtonsToSeekBar(sbLetterSpacing, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbLetterSpacing.getProgress();
                if (progress != 1) {
                    sbLetterSpacing.setProgress(progress - sbLetterSpacing.getKeyProgressIncrement());
                    setSelectedLetterSpacing((sbLetterSpacing.getProgress() - 10) / 100.0f);
                }
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbLetterSpacing.getProgress();
                if (progress != sbLetterSpacing.getMax()) {
                    sbLetterSpacing.setProgress(progress + sbLetterSpacing.getKeyProgressIncrement());
                    setSelectedLetterSpacing((sbLetterSpacing.getProgress() - 10) / 100.0f);
                }
            }
        });
        llLayerAdvancedTextOptionsDialogView.addView(llLayerTextOption_LetterSpacing);
    }

    /**
     * Adds the line-spacing row. Progress 1..20 maps to 1 + (progress - 10) / 10, so 10 gives 1.0,
     * 15 gives 1.5 and 1 gives 0.1; progress 0 is pushed back to 1 as for letter spacing.
     */
    public void initLineSpacing() {
        llLayerTextOption_LineSpacing = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_line_spacing, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_LineSpacing.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbLineSpacing = (SeekBar) llLayerTextOption_LineSpacing.findViewById(R.id.sbLineSpacing);
        sbLineSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress >= 1) {
                    setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, ((((float) progress) - 10.0f) / 10.0f) + 1.0f);
                }
                if (fromUser) {
                    if (progress < 1) {
                        sbLineSpacing.setProgress(1);
                    } else {
                        setSelectedLineSpacing(1.0f + ((((float) progress) - 10.0f) / 10.0f));
                    }
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(advancedTextOptionsPopup, llLayerTextOption_LineSpacing);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(advancedTextOptionsPopup, llLayerTextOption_LineSpacing);
            }
        });
        sbLineSpacing.setMax(20);
        sbLineSpacing.incrementProgressBy(1);
        sbLineSpacing.setProgress(10);
        llLayerTextOption_LineSpacing.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sbLineSpacing.setProgress(10);
                setSelectedLineSpacing(1.0f);
            }
        });
        addPlusAndMinusButtonsToSeekBar(sbLineSpacing, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbLineSpacing.getProgress();
                if (progress != 1) {
                    sbLineSpacing.setProgress(progress - sbLineSpacing.getKeyProgressIncrement());
                    setSelectedLineSpacing(((sbLineSpacing.getProgress() - 10) / 10.0f) + 1.0f);
                }
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbLineSpacing.getProgress();
                if (progress != sbLineSpacing.getMax()) {
                    sbLineSpacing.setProgress(progress + sbLineSpacing.getKeyProgressIncrement());
                    setSelectedLineSpacing(((sbLineSpacing.getProgress() - 10) / 10.0f) + 1.0f);
                }
            }
        });
        llLayerAdvancedTextOptionsDialogView.addView(llLayerTextOption_LineSpacing);
    }

    /**
     * Adds a row to the text style view that opens the outline color picker.
     */
    public void initOutlineColor() {
        View llLayerTextOption_SetStrokeColor = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_stroke_color, null);
        llLayerTextOption_SetStrokeColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOutlineColorChooserDialog();
            }
        });
        llLayerTextOptionsDialogView.addView(llLayerTextOption_SetStrokeColor);
    }

    /**
     * Adds the outline-width row to the text style view. The progress 0..30 is used directly as
     * the width; 0 makes updateElementViewUi draw the outline in the text color.
     */
    public void initOutlineWidth() {
        llLayerTextOption_OutlineWidth = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_outline_width, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_OutlineWidth.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOutlineWidth = (SeekBar) llLayerTextOption_OutlineWidth.findViewById(R.id.sbOutlineWidth);
        sbOutlineWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress >= 0) {
                    setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, progress);
                }
                if (fromUser) {
                    if (progress < 0) {
                        sbOutlineWidth.setProgress(0);
                    } else {
                        setSelectedOutlineWidth(progress);
                    }
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            // This row lives in the text style popup, so immersive mode is applied to
            // textOptionsPopup rather than the advanced popup.
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(textOptionsPopup, llLayerTextOption_OutlineWidth);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(textOptionsPopup, llLayerTextOption_OutlineWidth);
            }
        });
        sbOutlineWidth.setMax(30);
        sbOutlineWidth.incrementProgressBy(1);
        sbOutlineWidth.setProgress(0);
        llLayerTextOption_OutlineWidth.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sbOutlineWidth.setProgress(0);
                setSelectedOutlineWidth(0);
            }
        });
        // The stepped value is clamped to 0..max before it is applied, so the layer and the bar
        // receive the same number.
        addPlusAndMinusButtonsToSeekBar(sbOutlineWidth, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbOutlineWidth.getProgress();
                if (progress != 0) {
                    int newOutlineWidth = Math.max(0, progress - sbOutlineWidth.getKeyProgressIncrement());
                    sbOutlineWidth.setProgress(newOutlineWidth);
                    setSelectedOutlineWidth(newOutlineWidth);
                }
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbOutlineWidth.getProgress();
                if (progress != sbOutlineWidth.getMax()) {
                    int newOutlineWidth = Math.min(sbOutlineWidth.getMax(), progress + sbOutlineWidth.getKeyProgressIncrement());
                    sbOutlineWidth.setProgress(newOutlineWidth);
                    setSelectedOutlineWidth(newOutlineWidth);
                }
            }
        });
        llLayerTextOptionsDialogView.addView(llLayerTextOption_OutlineWidth);
    }

    /**
     * Adds a row to the shadow view that opens the shadow color picker.
     */
    public void initShadowColor() {
        View llLayerTextOption_SetShadowColor = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_shadow_color, null);
        llLayerTextOption_SetShadowColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOuterShadowColorChooserDialog();
            }
        });
        llLayerOuterShadowOptionsDialogView.addView(llLayerTextOption_SetShadowColor);
    }

    /**
     * Inflates the shadow popup's container, then adds its rows in display order: color, radius, X
     * offset, Y offset. Each init method adds into this container, so it must exist first.
     */
    @UiThread
    public void initShadowOption() {
        llLayerOuterShadowOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_layer_outer_shadow_options_dialog, null);

        initShadowColor();

        initShadowRadius();
        initShadowX();
        initShadowY();
    }

    /**
     * Adds the shadow-radius row with progress 0..20 used directly as the radius. No initial
     * progress is set here; initializeButtonPanelControls_OuterShadowOptionsPopupShown sets it
     * each time the popup opens.
     */
    public void initShadowRadius() {
        View llLayerTextOption_RadiusWidth = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_shadow_radius, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_RadiusWidth.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOuterShadowRadius = (SeekBar) llLayerTextOption_RadiusWidth.findViewById(R.id.sbOuterShadowRadius);
        sbOuterShadowRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, progress);
                if (fromUser) {
                    // The radius setter triggers a full updateElementViewUi, whereas the X and Y
                    // setters only redraw the shadow.
                    setSelectedOuterShadowRadius(progress);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(outerShadowOptionsPopup, llLayerTextOption_RadiusWidth);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(outerShadowOptionsPopup, llLayerTextOption_RadiusWidth);
            }
        });
        sbOuterShadowRadius.setMax(20);
        sbOuterShadowRadius.incrementProgressBy(1);
        llLayerTextOption_RadiusWidth.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field is reset first and the bar is then set from it; that setProgress is
                // programmatic, so the listener only relabels.
                setSelectedOuterShadowRadius(0);
                sbOuterShadowRadius.setProgress(outerShadowRadius);
            }
        });
        addPlusAndMinusButtonsToSeekBar(sbOuterShadowRadius, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbOuterShadowRadius.getProgress();
                if (progress != 0) {
                    int newOutlineWidth = progress - sbOuterShadowRadius.getKeyProgressIncrement();
                    sbOuterShadowRadius.setProgress(newOutlineWidth);
                    setSelectedOuterShadowRadius(newOutlineWidth);
                }
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbOuterShadowRadius.getProgress();
                if (progress != sbOuterShadowRadius.getMax()) {
                    int newOutlineWidth = progress + sbOuterShadowRadius.getKeyProgressIncrement();
                    sbOuterShadowRadius.setProgress(newOutlineWidth);
                    setSelectedOuterShadowRadius(newOutlineWidth);
                }
            }
        });
        llLayerOuterShadowOptionsDialogView.addView(llLayerTextOption_RadiusWidth);
    }

    /**
     * Adds the horizontal shadow-offset row. Progress 0..40 maps to progress - 20, so 20 means no
     * offset and 25 means +5. The X and Y rows share the view id sbOuterShadowOffset, but each
     * lookup searches only its own inflated row.
     */
    public void initShadowX() {
        View llLayerTextOption_ShadowX = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_shadow_x, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_ShadowX.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOuterShadowX = (SeekBar) llLayerTextOption_ShadowX.findViewById(R.id.sbOuterShadowOffset);
        sbOuterShadowX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = progress - 20;
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, progressValue);
                log("sbOuterShadowX onProgressChanged : " + progress + " , " + fromUser);
                if (fromUser) {
                    setSelectedOuterShadowX(progressValue);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(outerShadowOptionsPopup, llLayerTextOption_ShadowX);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(outerShadowOptionsPopup, llLayerTextOption_ShadowX);
            }
        });
        sbOuterShadowX.setMax(40);
        sbOuterShadowX.incrementProgressBy(1);
        // Zero offset corresponds to progress 20, the middle of the bar.
        llLayerTextOption_ShadowX.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSelectedOuterShadowX(0);
                sbOuterShadowX.setProgress(20);
            }
        });
        addPlusAndMinusButtonsToSeekBar(sbOuterShadowX, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbOuterShadowX.getProgress();
                if (progress != 0) {
                    // The clamped progress is converted back to an offset by subtracting 20, the
                    // same mapping the drag listener uses.
                    int newOutlineWidth = Math.max(0, progress - sbOuterShadowX.getKeyProgressIncrement());
                    sbOuterShadowX.setProgress(newOutlineWidth);
                    setSelectedOuterShadowX(newOutlineWidth - 20);
                }
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbOuterShadowX.getProgress();
                if (progress != sbOuterShadowX.getMax()) {
                    int newOutlineWidth = Math.min(sbOuterShadowX.getMax(), progress + sbOuterShadowX.getKeyProgressIncrement());
                    sbOuterShadowX.setProgress(newOutlineWidth);
                    setSelectedOuterShadowX(newOutlineWidth - 20);
                }
            }
        });
        llLayerOuterShadowOptionsDialogView.addView(llLayerTextOption_ShadowX);
    }

    /**
     * Vertical counterpart of initShadowX with the same 0..40 to -20..20 mapping.
     */
    public void initShadowY() {
        View llLayerTextOption_ShadowY = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_shadow_y, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOption_ShadowY.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbOuterShadowY = (SeekBar) llLayerTextOption_ShadowY.findViewById(R.id.sbOuterShadowOffset);
        sbOuterShadowY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressValue = progress - 20;
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, progressValue);
                log("sbOuterShadowY onProgressChanged : " + progress + " , " + fromUser);
                if (fromUser) {
                    setSelectedOuterShadowY(progressValue);
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(outerShadowOptionsPopup, llLayerTextOption_ShadowY);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(outerShadowOptionsPopup, llLayerTextOption_ShadowY);
            }
        });
        sbOuterShadowY.setMax(40);
        sbOuterShadowY.incrementProgressBy(1);
        llLayerTextOption_ShadowY.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSelectedOuterShadowY(0);
                sbOuterShadowY.setProgress(20);
            }
        });
        addPlusAndMinusButtonsToSeekBar(sbOuterShadowY, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbOuterShadowY.getProgress();
                if (progress != 0) {
                    int newOutlineWidth = Math.max(0, progress - sbOuterShadowY.getKeyProgressIncrement());
                    sbOuterShadowY.setProgress(newOutlineWidth);
                    setSelectedOuterShadowY(newOutlineWidth - 20);
                }
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbOuterShadowY.getProgress();
                if (progress != sbOuterShadowY.getMax()) {
                    int newOutlineWidth = Math.min(sbOuterShadowY.getMax(), progress + sbOuterShadowY.getKeyProgressIncrement());
                    sbOuterShadowY.setProgress(newOutlineWidth);
                    setSelectedOuterShadowY(newOutlineWidth - 20);
                }
            }
        });
        llLayerOuterShadowOptionsDialogView.addView(llLayerTextOption_ShadowY);
    }

    /**
     * Inflates the advanced options container and adds its rows in display order. The
     * letter-spacing row is hidden below Lollipop, because setSelectedLetterSpacing only applies
     * spacing on API 21 and later.
     */
    @UiThread
    public void initTextFlow() {
        llLayerAdvancedTextOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_layer_advanced_text_options_dialog, null);
        initUnderlineStrike();
        initAlignmentHorizontal();
        initAlignmentVertical();
        initLineSpacing();
        initLetterSpacing();
        initCurvingAngle();
        if (!MyKeyboardApplication.isAndroidLollipop5_0OrGreater) {
            llLayerTextOption_LetterSpacing.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the pattern row: tapping the row opens the chooser, while the clear text inside it
     * removes the pattern. onTextOptionsPopupShown decides whether the clear text is visible.
     */
    public void initTextPattern() {
        View llLayerTextOption_SetTextPattern = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_text_pattern, null);
        llLayerTextOption_SetTextPattern.findViewById(R.id.tvClearTextPattern).setOnClickListener(new PatternClearClickListener());
        llLayerTextOption_SetTextPattern.setOnClickListener(new PatternChooseClickListener());
        llLayerTextOptionsDialogView.addView(llLayerTextOption_SetTextPattern);
    }

    /**
     * Adds the text-size row, with progress in dp up to getMaxTextSizeInDp. User values are
     * converted with Logger.dpToPx and applied in pixels, while textSize keeps the dp value. A
     * drag below 14 dp is pushed back to 14, and that programmatic change only relabels.
     */
    public void initTextSize() {
        View llLayerTextOptionTextSize = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_text_size, null);
        final TextView tvDisplayNameAndValueLabel = (TextView) llLayerTextOptionTextSize.findViewById(R.id.tvDisplayNameAndValueLabel);
        if (tvDisplayNameAndValueLabel != null) {
            tvDisplayNameAndValueLabel.setTag(tvDisplayNameAndValueLabel.getText());
        }
        sbTextSize = (SeekBar) llLayerTextOptionTextSize.findViewById(R.id.sbTextSize);
        sbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progressValueInt, boolean fromUser) {
                setTvDisplayNameAndValueLabelText(tvDisplayNameAndValueLabel, progressValueInt);
                if (fromUser) {
                    if (progressValueInt < getMinTextSizeInDp()) {
                        sbTextSize.setProgress(getMinTextSizeInDp());
                    } else {
                        int newTextSize = Logger.dpToPx(context, (float) progressValueInt);
                        textSize = progressValueInt;
                        elementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) newTextSize);
                    }
                    editor.showResetDefaultValueOfLayerOptionTutorialIfRequired();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToImmersiveMode(textOptionsPopup, llLayerTextOptionTextSize);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                setOptionsPopupToNormalMode(textOptionsPopup, llLayerTextOptionTextSize);
            }
        });
        sbTextSize.setMax(getMaxTextSizeInDp());
        sbTextSize.incrementProgressBy(2);
        // Resets to the current font's default size and requires customFont to be set. The field
        // is written before the bar so the programmatic progress change matches the stored size.
        llLayerTextOptionTextSize.findViewById(R.id.imgResetSeekBarProgress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int newTextSize = Logger.dpToPx(context, (float) getCustomFont().getDefaultFontSize());
                textSize = getCustomFont().getDefaultFontSize();
                elementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) newTextSize);
                sbTextSize.setProgress(textSize);
            }
        });
        // Minus only acts while the current size is above the minimum. Plus clamps its step to the
        // bar's max. Both store dp in textSize and apply pixels to the view.
        addPlusAndMinusButtonsToSeekBar(sbTextSize, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbTextSize.getProgress();
                if (progress > getMinTextSizeInDp()) {
                    int newProgress = progress - sbTextSize.getKeyProgressIncrement();
                    sbTextSize.setProgress(newProgress);
                    textSize = newProgress;
                    elementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Logger.dpToPx(context, (float) newProgress));
                }
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                int progress = sbTextSize.getProgress();
                if (progress != sbTextSize.getMax()) {
                    int newProgress = Math.min(sbTextSize.getMax(), progress + sbTextSize.getKeyProgressIncrement());
                    sbTextSize.setProgress(newProgress);
                    textSize = newProgress;
                    elementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Logger.dpToPx(context, (float) newProgress));
                }
            }
        });
        llLayerTextOptionsDialogView.addView(llLayerTextOptionTextSize);
    }

    /**
     * Inflates the text style container and adds its rows in display order: pattern, outline
     * color, outline width, text size.
     */
    @UiThread
    public void initTextStyle() {
        llLayerTextOptionsDialogView = (LinearLayout) editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_layer_text_options_dialog, null);
        initTextPattern();
        initOutlineColor();
        initOutlineWidth();
        initTextSize();
    }

    /**
     * Builds the underline and strike-through rows from one inflated layout and adds it to the
     * advanced options container. Tapping a row flips the matching flag through its setter, which
     * also updates the row's checkbox; those setters therefore depend on this method having run.
     */
    public void initUnderlineStrike() {
        View llLayerTextFlowOptions = editor.parentActivity.getLayoutInflater().inflate(R.layout.ly_text_option_text_flow, null);
        llLayerTextOption_SetUnderline = llLayerTextFlowOptions.findViewById(R.id.llLayerTextOption_SetUnderline);
        cbSetUnderline = (CheckBox) llLayerTextOption_SetUnderline.findViewById(R.id.cbSetUnderline);
        llLayerTextOption_SetUnderline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setIsUnderline(!isUnderline);
            }
        });
        TextView tvUnderlineLabel = (TextView) llLayerTextOption_SetUnderline.findViewById(R.id.tvUnderlineLabel);
        // Each label previews its own effect.
        tvUnderlineLabel.setPaintFlags(tvUnderlineLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        llLayerTextOption_SetStrikeThrough = llLayerTextFlowOptions.findViewById(R.id.llLayerTextOption_SetStrikeThrough);
        cbSetStrikeThrough = (CheckBox) llLayerTextOption_SetStrikeThrough.findViewById(R.id.cbSetStrikeThrough);
        llLayerTextOption_SetStrikeThrough.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setIsStrikeThrough(!isStrikeThrough);
            }
        });
        TextView tvStrikeThroughLabel = (TextView) llLayerTextOption_SetStrikeThrough.findViewById(R.id.tvStrikeThroughLabel);
        tvStrikeThroughLabel.setPaintFlags(tvStrikeThroughLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        llLayerAdvancedTextOptionsDialogView.addView(llLayerTextFlowOptions);
    }

    /**
     * Creates the element view before parsing, because the setters used while parsing write to it.
     * A saved-state configuration takes priority over the template. A JSONException stops parsing
     * at the failing key and keeps what was applied; the closing updateElementViewUi then draws
     * whatever state the fields hold.
     */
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
        } catch (JSONException e) {
        }
        updateElementViewUi();
    }

    /**
     * Builds the three option popups' views before the extra button-panel controls, so that every
     * later show… call finds its container ready.
     */
    @Override
    public void initializeButtonPanelControls() {
        super.initializeButtonPanelControls();
        initShadowOption();
        initTextFlow();
        initTextStyle();
        initializeButtonPanelControls_TextPresetsButton();
        initializeButtonPanelControls_ChangeTextButton();
    }

    @UiThread
    public void initializeButtonPanelControls_ChangeTextButton() {
        llButtonPanelChangeTextButton = LayoutInflater.from(context).inflate(R.layout.ly_button_panel_change_text_button, null);
        // Inserted at index 1, the second slot of the panel. A click goes to the same double-tap
        // callback as the edit-text panel button.
        llLayerButtonPanelControls.addView(llButtonPanelChangeTextButton, 1);
        llButtonPanelChangeTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                simpleLayerCallbacks.onDoubleTap(TextLayer.this);
            }
        });
    }

    /**
     * Syncs the shadow bars from the fields when the shadow popup opens, adding 20 to the offsets
     * to reach the bars' 0..40 scale. These changes are programmatic, so only the labels update.
     */
    @UiThread
    public void initializeButtonPanelControls_OuterShadowOptionsPopupShown() {
        log("outerShadowOptionsPopup textSize : " + outerShadowRadius);
        sbOuterShadowRadius.setProgress(outerShadowRadius);
        sbOuterShadowX.setProgress(outerShadowX + 20);
        sbOuterShadowY.setProgress(outerShadowY + 20);
    }

    /**
     * Intentionally empty hook in this class; the presets button is not built here.
     */
    @UiThread
    public void initializeButtonPanelControls_TextPresetsButton() {
    }

    /**
     * Makes the duplicate controls visible for text layers.
     */
    @Override
    public void initializeCommonOptionsPopupControls_DuplicateButton() {
        super.initializeCommonOptionsPopupControls_DuplicateButton();
        imgCommonOptionsPopupControlsDuplicateButton.setVisibility(View.VISIBLE);
        llDuplicateLayerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the text view with WRAP_CONTENT size, anchored top-left inside rootView. The margins
     * come from getDefaultMarginOfElementViewInPx, which is 0 for this class.
     */
    @Override
    public void initializeElementView() {
        elementView = new AMMagicTextView(context, this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.leftMargin = getDefaultMarginOfElementViewInPx();
        params.topMargin = getDefaultMarginOfElementViewInPx();
        params.rightMargin = getDefaultMarginOfElementViewInPx();
        params.bottomMargin = getDefaultMarginOfElementViewInPx();
        elementViewLayoutParams = params;
        elementView.setLayoutParams(elementViewLayoutParams);
        rootView.addView(elementView);

    }

    @Override
    @UiThread
    public void initializeInlineControls() {
        // The current size is applied before the resize handles are added.
        super.initializeInlineControls();

        updateElementViewSize(getSize());
        initializeInlineControls_ResizeWidthAndHeightButtons();

    }

    @UiThread
    public void initializeInlineControls_ResizeWidthAndHeightButtons() {
        // Inflated without a parent, so the layout params read back after addView are the defaults
        // rootView assigns, which the cast expects to be FrameLayout params.
        imgInlineResizeWidthButton = (ImageView) ((LayoutInflater) editor.parentActivity.
                getLayoutInflater()).inflate(R.layout.ly_inline_resize_width_button, null, false);
        rootView.addView(imgInlineResizeWidthButton);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                imgInlineResizeWidthButton.getLayoutParams();
        // The width handle sits centered on the right edge and the height handle centered on the
        // bottom edge, each with a zero margin.
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params.width = params.height = DEFAULT_SIZE_OF_INLINE_BUTTON;
        params.rightMargin = Logger.dpToPx(context, 0);
        imgInlineResizeWidthButton.setLayoutParams(params);
        imgInlineResizeWidthButton.setOnTouchListener(new ResizeWidthTouchListener());

        imgInlineResizeHeightButton = (ImageView) ((LayoutInflater) editor.parentActivity.
                getLayoutInflater()).inflate(R.layout.ly_inline_resize_height_button, null, false);
        rootView.addView(imgInlineResizeHeightButton);
        params = (FrameLayout.LayoutParams) imgInlineResizeHeightButton.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.width = params.height = DEFAULT_SIZE_OF_INLINE_BUTTON;
        params.bottomMargin = Logger.dpToPx(context, 0);
        imgInlineResizeHeightButton.setLayoutParams(params);
        imgInlineResizeHeightButton.setOnTouchListener(new ResizeHeightTouchListener());
    }

    public boolean isTextPatternAnimationEnabled() {
        return isTextPatternAnimationEnabled;
    }

    /**
     * Syncs the advanced popup's controls from the layer each time it opens. clearCheck followed
     * by checking the tagged button fires the listener twice: -1 is ignored, then the same
     * alignment is re-applied. The spacing bars use the inverse mappings, for example line spacing
     * 1.5 gives (0.5 × 10) + 10 = 15 and letter spacing 0.05 gives 15. The (int) casts truncate
     * toward zero.
     */
    @UiThread
    public void onAdvancedTextOptionsPopupShown() {
        log("onAdvancedTextOptionsPopupShown textSize : " + textSize);
        sgTextAlignmentHorizontal.clearCheck();
        ((RadioButton) sgTextAlignmentHorizontal.findViewWithTag(selectedTextAlignmentHorizontal)).setChecked(true);
        sgTextAlignmentVertical.clearCheck();
        ((RadioButton) sgTextAlignmentVertical.findViewWithTag(selectedTextAlignmentVertical)).setChecked(true);
        cbSetStrikeThrough.setChecked(isStrikeThrough);
        cbSetUnderline.setChecked(isUnderline);
        sbLineSpacing.setProgress((int) (((selectedLineSpacing - 1.0f) * 10.0f) + 10.0f));
        sbLetterSpacing.setProgress((int) ((selectedLetterSpacing * 100.0f) + 10.0f));
    }

    /**
     * Syncs the outline-width and size bars from the fields and shows the clear-pattern text only
     * when a pattern is set.
     */
    @UiThread
    public void onTextOptionsPopupShown() {
        log("onTextOptionsPopupShown textSize : " + textSize);
        sbOutlineWidth.setProgress(selectedOutlineWidth);


        sbTextSize.setProgress(textSize);
        if (textPattern == null) {
            llLayerTextOptionsDialogView.findViewById(R.id.tvClearTextPattern).setVisibility(View.GONE);
        } else {
            llLayerTextOptionsDialogView.findViewById(R.id.tvClearTextPattern).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores a saved layer. The text, the customFont object and its language and id keys are
     * required, so a missing one throws; every other key is applied only if present. An unknown
     * font id falls back to the language's default font. setTextSize and setTextColor only store
     * their values. setSelectedCurvingAngle always runs and calls updateElementViewUi, so those
     * values reach the view before this method returns.
     */
    @Override
    @UiThread
    public boolean parseSavedInstanceStateConfiguration() throws JSONException {
        if (!(super.parseSavedInstanceStateConfiguration())) {
            return false;
        }
        JSONObject configuration = savedInstanceStateConfiguration;

        setTextContent(configuration.getString("textContentInUnicode"),
                configuration.getString("textContentInAscii"));

        JSONObject customFontJsonObject = configuration.getJSONObject("customFont");
        AMCustomFontLanguage language = AMCustomFontLanguage.from(customFontJsonObject.getString("language"));
        CustomFont customFont = CustomFontsManager.getInstance(editor.parentActivity, language).
                findFontById(customFontJsonObject.getString("id"));
        if (customFont == null) {
            customFont = CustomFontsManager.getInstance(editor.parentActivity, language).getDefaultFont();
        }
        setCustomFont(customFont);

        if (configuration.has("textSize")) {
            setTextSize(configuration.getInt("textSize"));
        }
        if (configuration.has("selectedLineSpacing")) {
            setSelectedLineSpacing((float) configuration.getDouble("selectedLineSpacing"));
        }
        if (configuration.has("selectedLetterSpacing")) {
            setSelectedLetterSpacing((float) configuration.getDouble("selectedLetterSpacing"));
        }

        if (configuration.has("textColor")) {
            setTextColor(configuration.getInt("textColor"));
        }


        // The four shadow keys are read together once the radius exists, and the fields are
        // assigned directly, so the LATEST_* shadow values stay untouched.
        if (configuration.has("outerShadowRadius")) {
            this.outerShadowRadius = configuration.getInt("outerShadowRadius");
            this.outerShadowY = configuration.getInt("outerShadowY");
            this.outerShadowX = configuration.getInt("outerShadowX");
            this.outerShadowColor = configuration.getInt("outerShadowColor");
            updateShadowOfElement();
        }

        if (configuration.has("outlineColor")) {
            setSelectedOutlineColor(configuration.getInt("outlineColor"));
        }

        if (configuration.has("isUnderline")) {
            setIsUnderline(configuration.getBoolean("isUnderline"));
        }
        if (configuration.has("isStrikeThrough")) {
            setIsStrikeThrough(configuration.getBoolean("isStrikeThrough"));
        }

        // Accepts the keywords none, thin and thick (0, 3 and 6) or a number. toJsonObject writes
        // an int, which getString returns as text, so 12 is read as "12" and parsed back to 12.
        // Unparsable text leaves the width at 0.
        if (configuration.has("selectedOutlineWidth")) {
            String newOutlineWidthParsed = configuration.getString("selectedOutlineWidth");
            int newOutlineWidth = 0;
            switch (newOutlineWidthParsed) {
                case "none":
                    newOutlineWidth = 0;
                    break;
                case "thin":
                    newOutlineWidth = 3;
                    break;
                case "thick":
                    newOutlineWidth = 6;
                    break;
                default:
                    try {
                        newOutlineWidth = Integer.parseInt(newOutlineWidthParsed);
                    } catch (Exception e) {
                        log("Error parsing newOutlineWidthParsed " + newOutlineWidthParsed);
                    }
                    break;
            }

            setSelectedOutlineWidth(newOutlineWidth);
        }


        if (configuration.has("selectedTextAlignmentHorizontal")) {
            setSelectedTextAlignmentHorizontal(configuration.getString("selectedTextAlignmentHorizontal"));
        }

        if (configuration.has("selectedTextAlignmentVertical")) {
            setSelectedTextAlignmentVertical(configuration.getString("selectedTextAlignmentVertical"));
        }

        setSelectedCurvingAngle(configuration.optInt("selectedCurvingAngle", 0));

        // fromFileName's result is passed straight on; a null item clears the pattern in
        // updateTextPattern.
        if (configuration.has("textPattern")) {
            updateTextPattern(AMPatternItem.fromFileName(context, configuration.getString("textPattern")));
        }

        if (configuration.has("isTextPatternAnimationEnabled")) {
            isTextPatternAnimationEnabled = configuration.getBoolean("isTextPatternAnimationEnabled");
        }
        // The rotations are pushed to the layer's selected animation only when pattern animation
        // is enabled and an animation is selected; the enabled flag is read before this block.
        if (configuration.has("textPatternAnimationSettings")) {
            setTextPatternAnimationSettings(configuration.getJSONArray("textPatternAnimationSettings"));
            if (isTextPatternAnimationEnabled && selectedAnimation != null) {
                selectedAnimation.setTextPatternRotations(getTextPatternAnimationSettings());
            }
        }
        return true;
    }

    /**
     * Applies the same key rules as parseSavedInstanceStateConfiguration, read from
     * templateConfiguration instead.
     */
    @Override
    @UiThread
    public boolean parseTemplateConfiguration() throws JSONException {
        if (!(super.parseTemplateConfiguration())) {
            return false;
        }
        JSONObject configuration = templateConfiguration;

        setTextContent(configuration.getString("textContentInUnicode"),
                configuration.getString("textContentInAscii"));

        JSONObject customFontJsonObject = configuration.getJSONObject("customFont");
        AMCustomFontLanguage language = AMCustomFontLanguage.from(customFontJsonObject.getString("language"));
        CustomFont customFont = CustomFontsManager.getInstance(editor.parentActivity, language).
                findFontById(customFontJsonObject.getString("id"));
        if (customFont == null) {
            customFont = CustomFontsManager.getInstance(editor.parentActivity, language).getDefaultFont();
        }
        setCustomFont(customFont);

        if (configuration.has("textSize")) {
            setTextSize(configuration.getInt("textSize"));
        }
        if (configuration.has("selectedLineSpacing")) {
            setSelectedLineSpacing((float) configuration.getDouble("selectedLineSpacing"));
        }
        if (configuration.has("selectedLetterSpacing")) {
            setSelectedLetterSpacing((float) configuration.getDouble("selectedLetterSpacing"));
        }

        if (configuration.has("textColor")) {
            setTextColor(configuration.getInt("textColor"));
        }


        if (configuration.has("outerShadowRadius")) {
            this.outerShadowRadius = configuration.getInt("outerShadowRadius");
            this.outerShadowY = configuration.getInt("outerShadowY");
            this.outerShadowX = configuration.getInt("outerShadowX");
            this.outerShadowColor = configuration.getInt("outerShadowColor");
            updateShadowOfElement();
        }

        if (configuration.has("outlineColor")) {
            setSelectedOutlineColor(configuration.getInt("outlineColor"));
        }

        if (configuration.has("isUnderline")) {
            setIsUnderline(configuration.getBoolean("isUnderline"));
        }
        if (configuration.has("isStrikeThrough")) {
            setIsStrikeThrough(configuration.getBoolean("isStrikeThrough"));
        }

        if (configuration.has("selectedOutlineWidth")) {
            String newOutlineWidthParsed = configuration.getString("selectedOutlineWidth");
            int newOutlineWidth = 0;
            switch (newOutlineWidthParsed) {
                case "none":
                    newOutlineWidth = 0;
                    break;
                case "thin":
                    newOutlineWidth = 3;
                    break;
                case "thick":
                    newOutlineWidth = 6;
                    break;
                default:
                    try {
                        newOutlineWidth = Integer.parseInt(newOutlineWidthParsed);
                    } catch (Exception e) {
                        log("Error parsing newOutlineWidthParsed " + newOutlineWidthParsed);
                    }
                    break;
            }

            setSelectedOutlineWidth(newOutlineWidth);
        }


        if (configuration.has("selectedTextAlignmentHorizontal")) {
            setSelectedTextAlignmentHorizontal(configuration.getString("selectedTextAlignmentHorizontal"));
        }

        if (configuration.has("selectedTextAlignmentVertical")) {
            setSelectedTextAlignmentVertical(configuration.getString("selectedTextAlignmentVertical"));
        }

        setSelectedCurvingAngle(configuration.optInt("selectedCurvingAngle", 0));

        if (configuration.has("textPattern")) {
            updateTextPattern(AMPatternItem.fromFileName(context, configuration.getString("textPattern")));
        }

        if (configuration.has("isTextPatternAnimationEnabled")) {
            isTextPatternAnimationEnabled = configuration.getBoolean("isTextPatternAnimationEnabled");
        }
        if (configuration.has("textPatternAnimationSettings")) {
            setTextPatternAnimationSettings(configuration.getJSONArray("textPatternAnimationSettings"));
            if (isTextPatternAnimationEnabled && selectedAnimation != null) {
                selectedAnimation.setTextPatternRotations(getTextPatternAnimationSettings());
            }
        }
        return true;
    }

    /**
     * Applies a style preset without touching the text content or the pattern-animation settings,
     * so the layer keeps its own words. The customFont object is still required. Absent keys leave
     * the current style unchanged, apart from the curving angle, which falls back to 0.
     */
    @Override
    @UiThread
    public boolean setCurrentPreset(JSONObject preset) throws JSONException {
        if (!(super.setCurrentPreset(preset))) {
            return false;
        }
        JSONObject configuration = preset;

        JSONObject customFontJsonObject = configuration.getJSONObject("customFont");
        AMCustomFontLanguage language = AMCustomFontLanguage.from(customFontJsonObject.getString("language"));
        CustomFont customFont = CustomFontsManager.getInstance(editor.parentActivity, language).
                findFontById(customFontJsonObject.getString("id"));
        if (customFont == null) {
            customFont = CustomFontsManager.getInstance(editor.parentActivity, language).getDefaultFont();
        }
        setCustomFont(customFont);


        if (configuration.has("textSize")) {
            setTextSize(configuration.getInt("textSize"));
        }
        if (configuration.has("selectedLineSpacing")) {
            setSelectedLineSpacing((float) configuration.getDouble("selectedLineSpacing"));
        }
        if (configuration.has("selectedLetterSpacing")) {
            setSelectedLetterSpacing((float) configuration.getDouble("selectedLetterSpacing"));
        }

        if (configuration.has("textColor")) {
            setTextColor(configuration.getInt("textColor"));
        }


        if (configuration.has("outerShadowRadius")) {
            this.outerShadowRadius = configuration.getInt("outerShadowRadius");
            this.outerShadowY = configuration.getInt("outerShadowY");
            this.outerShadowX = configuration.getInt("outerShadowX");
            this.outerShadowColor = configuration.getInt("outerShadowColor");
            updateShadowOfElement();
        }

        if (configuration.has("outlineColor")) {
            setSelectedOutlineColor(configuration.getInt("outlineColor"));
        }

        if (configuration.has("isUnderline")) {
            setIsUnderline(configuration.getBoolean("isUnderline"));
        }
        if (configuration.has("isStrikeThrough")) {
            setIsStrikeThrough(configuration.getBoolean("isStrikeThrough"));
        }

        if (configuration.has("selectedOutlineWidth")) {
            String newOutlineWidthParsed = configuration.getString("selectedOutlineWidth");
            int newOutlineWidth = 0;
            switch (newOutlineWidthParsed) {
                case "none":
                    newOutlineWidth = 0;
                    break;
                case "thin":
                    newOutlineWidth = 3;
                    break;
                case "thick":
                    newOutlineWidth = 6;
                    break;
                default:
                    try {
                        newOutlineWidth = Integer.parseInt(newOutlineWidthParsed);
                    } catch (Exception e) {
                        log("Error parsing newOutlineWidthParsed " + newOutlineWidthParsed);
                    }
                    break;
            }

            setSelectedOutlineWidth(newOutlineWidth);
        }


        if (configuration.has("selectedTextAlignmentHorizontal")) {
            setSelectedTextAlignmentHorizontal(configuration.getString("selectedTextAlignmentHorizontal"));
        }

        if (configuration.has("selectedTextAlignmentVertical")) {
            setSelectedTextAlignmentVertical(configuration.getString("selectedTextAlignmentVertical"));
        }

        setSelectedCurvingAngle(configuration.optInt("selectedCurvingAngle", 0));

        if (configuration.has("textPattern")) {
            updateTextPattern(AMPatternItem.fromFileName(context, configuration.getString("textPattern")));
        }
        return true;
    }

    /**
     * Sets or clears only the strike-through bit, keeping the other paint flags, and mirrors the
     * state in the checkbox.
     */
    public void setIsStrikeThrough(boolean isStrikeThrough) {
        this.isStrikeThrough = isStrikeThrough;
        if (isStrikeThrough) {
            elementView.setPaintFlags(elementView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            elementView.setPaintFlags(elementView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        cbSetStrikeThrough.setChecked(this.isStrikeThrough);
    }

    /**
     * Same pattern as setIsStrikeThrough for the underline bit.
     */
    public void setIsUnderline(boolean isUnderline) {
        this.isUnderline = isUnderline;
        if (isUnderline) {
            elementView.setPaintFlags(elementView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            elementView.setPaintFlags(elementView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
        cbSetUnderline.setChecked(this.isUnderline);
    }

    public void setSelectedCurvingAngle(int newSelectedCurvingAngle) {
        this.selectedCurvingAngle = newSelectedCurvingAngle;
        // The angle reaches the view twice: here, and again at the end of updateElementViewUi.
        elementView.setCurvingAngle(newSelectedCurvingAngle);
        updateElementViewUi();
    }

    /**
     * The value is stored and serialized on every API level, but it is applied to the view only on
     * Lollipop and later.
     */
    @TargetApi(21)
    public void setSelectedLetterSpacing(float newSelectedLetterSpacing) {
        this.selectedLetterSpacing = newSelectedLetterSpacing;
        if (MyKeyboardApplication.isAndroidLollipop5_0OrGreater) {
            elementView.setLetterSpacing(newSelectedLetterSpacing);
        }
    }


    public void setSelectedLineSpacing(float newLineSpacing) {
        this.selectedLineSpacing = newLineSpacing;
        // Adds no extra pixels and uses the value as the line-height multiplier.
        elementView.setLineSpacing(0f, newLineSpacing);
    }

    /**
     * Each shadow setter also records its value in the LATEST_* fields so the next new layer
     * starts with it.
     */
    public void setSelectedOuterShadowColor(int newShadowColor) {
        this.outerShadowColor = newShadowColor;
        LATEST_OUTER_SHADOW_COLOR = newShadowColor;
        updateShadowOfElement();
    }

    public void setSelectedOuterShadowRadius(int newOuterShadowRadius) {
        this.outerShadowRadius = newOuterShadowRadius;
        LATEST_OUTER_SHADOW_RADIUS = newOuterShadowRadius;
        updateElementViewUi();
    }

    public void setSelectedOuterShadowX(int newOuterShadowX) {
        this.outerShadowX = newOuterShadowX;
        LATEST_OUTER_SHADOW_X = newOuterShadowX;
        updateShadowOfElement();
    }

    public void setSelectedOuterShadowY(int newOuterShadowY) {
        this.outerShadowY = newOuterShadowY;
        LATEST_OUTER_SHADOW_Y = newOuterShadowY;
        updateShadowOfElement();
    }

    /**
     * Also becomes the outline color for the next new layer; the full refresh matters only when
     * the outline width is above 0.
     */
    public void setSelectedOutlineColor(int color) {
        LATEST_OUTLINE_COLOR = color;
        outlineColor = color;
        updateElementViewUi();
    }

    /**
     * Also becomes the stroke width for the next new layer.
     */
    public void setSelectedOutlineWidth(int width) {
        LATEST_STROKE_WIDTH = width;
        selectedOutlineWidth = width;
        updateElementViewUi();
    }

    /**
     * Takes one of the keywords listed at selectedTextAlignmentHorizontal; the refresh recomputes
     * the view's gravity from both alignment fields.
     */
    public void setSelectedTextAlignmentHorizontal(String alignment) {
        this.selectedTextAlignmentHorizontal = alignment;
        updateElementViewUi();
    }

    public void setSelectedTextAlignmentVertical(String alignment) {
        this.selectedTextAlignmentVertical = alignment;
        updateElementViewUi();
    }

    /**
     * Only stores the color, without touching the view; callers follow up with
     * updateElementViewUi, as TextColorPickedListener does.
     */
    public void setTextColor(int color) {
        TextLayer.LATEST_TEXT_COLOR = color;
        this.textColor = color;
    }

    /**
     * Only the ASCII form is trimmed; neither form is pushed to the view until the next
     * updateElementViewUi.
     */
    public void setTextContent(String textInUnicode, String textInAscii) {
        this.textContentInUnicode = textInUnicode;
        this.textContentInAscii = textInAscii.trim();
        log("setTextContent : " + textInUnicode + ", -- ; (" + textInAscii + ") ");
    }


    public void setTextPatternAnimationEnabled(boolean isEnabled) {
        this.isTextPatternAnimationEnabled = isEnabled;
    }

    /**
     * Stores the size in dp without updating the view.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    @UiThread
    public void showAllInlineButtons() {
        super.showAllInlineButtons();
        imgInlineResizeHeightButton.setVisibility(View.VISIBLE);
        imgInlineResizeWidthButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the advanced options popup unless one is already showing; the field acts as the guard
     * and is cleared on dismiss. With more than 260 dp free below the layer, the popup anchors to
     * the layer with gravity 1. Otherwise, with more than 260 dp above, it anchors to the layer
     * with gravity 0. Failing both, it anchors to the panel button. For example, with the
     * threshold at 520 px, a layer ending at y 1500 on a 2000 px screen has 500 px below, so the
     * test moves on to the space above.
     */
    public void showChangeAdvancedTextOptionsPopup() {
        if (advancedTextOptionsPopup != null) {
            log("Ignoring double click on show advancedTextOptionsPopup  popup ");
            return;
        }
        int arrowGravity;
        View anchor;
        Rect rectOfMe = getRectPositionOnScreen();
        int bottomEmptyHeight = MyKeyboardApplication.getDeviceScreenInfo().heightPixels - rectOfMe.bottom;
        if (bottomEmptyHeight > Logger.dpToPx(getParentActivity(), 260)) {
            anchor = getElementView();
            arrowGravity = 1;
        } else if (rectOfMe.top > Logger.dpToPx(getParentActivity(), 260)) {
            anchor = getElementView();
            arrowGravity = 0;
        } else {
            anchor = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.imgButtonPanelAdvancedTextOptionsButton);
            arrowGravity = 1;
        }
        advancedTextOptionsPopup =
                new EasyDialog(editor.parentActivity).
                        setLayout(llLayerAdvancedTextOptionsDialogView)
                        .setBackgroundColor(context.getResources().getColor(R.color.text_options_popup_background))
                        .setLocationByAttachedView(anchor)
                        .setGravity(arrowGravity)
                        .setAnimationAlphaShow(200, 0.3f, 1.0f)
                        .setAnimationAlphaDismiss(200, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                            public void onShow() {
                                onAdvancedTextOptionsPopupShown();
                            }
                        }).setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                    // The same content view is reused for every popup; a view can have only one
                    // parent, so it is detached here before the next setLayout call.
                    public void onDismissed() {
                        log("showChangeAdvancedTextOptionsPopup : onDismissed");
                        ((ViewGroup) llLayerAdvancedTextOptionsDialogView.getParent()).
                                removeView(llLayerAdvancedTextOptionsDialogView);
                        advancedTextOptionsPopup = null;
                    }
                })
                        .setMarginLeftAndRight(24, 24)
                        .setOutsideColor(context.getResources().getColor(R.color.text_options_popup_arrow))
                        .show();
    }

    /**
     * Same placement rules as showChangeAdvancedTextOptionsPopup with a 180 dp threshold. Opening
     * the popup re-syncs the shadow bars from the fields.
     */
    public void showChangeOuterShadowOptionsPopup() {
        if (outerShadowOptionsPopup != null) {
            log("Ignoring double click on show outerShadowOptionsPopup  popup ");
            return;
        }
        int arrowGravity;
        View anchor;
        Rect rectOfMe = getRectPositionOnScreen();
        int bottomEmptyHeight = MyKeyboardApplication.getDeviceScreenInfo().heightPixels - rectOfMe.bottom;
        if (bottomEmptyHeight > Logger.dpToPx(getParentActivity(), 180)) {
            anchor = getElementView();
            arrowGravity = 1;
        } else if (rectOfMe.top > Logger.dpToPx(getParentActivity(), 180)) {
            anchor = getElementView();
            arrowGravity = 0;
        } else {
            anchor = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.imgButtonPanelOuterShadowButton);
            arrowGravity = 1;
        }
        outerShadowOptionsPopup =
                new EasyDialog(editor.parentActivity).
                        setLayout(llLayerOuterShadowOptionsDialogView)
                        .setBackgroundColor(context.getResources().getColor(R.color.text_options_popup_background))
                        .setLocationByAttachedView(anchor)
                        .setGravity(arrowGravity)
                        .setAnimationAlphaShow(200, 0.3f, 1.0f)
                        .setAnimationAlphaDismiss(200, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setOnEasyDialogShow(new EasyDialog.OnEasyDialogShow() {
                            public void onShow() {
                                initializeButtonPanelControls_OuterShadowOptionsPopupShown();
                            }
                        }).setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                    public void onDismissed() {
                        log("outerShadowOptionsPopup : onDismissed");
                        ((ViewGroup) llLayerOuterShadowOptionsDialogView.getParent()).
                                removeView(llLayerOuterShadowOptionsDialogView);
                        outerShadowOptionsPopup = null;
                    }
                })
                        .setMarginLeftAndRight(24, 24)
                        .setOutsideColor(context.getResources().getColor(R.color.text_options_popup_arrow))
                        .show();
    }

    /**
     * Lets Layer handle shared buttons first; the text-specific panel buttons are routed here, and
     * any other view returns false.
     */
    @Override
    public boolean handleFloatingOverlayLayerButtonPanelButtonClick(View view) {
        if (super.handleFloatingOverlayLayerButtonPanelButtonClick(view)) {
            return true;
        }
        switch (view.getId()) {
            case R.id.imgButtonPanelFontFamilyButton: {
                showFontFamilyChooserDialog(this);
                return true;
            }
            case R.id.imgButtonPanelTextOptionsButton: {
                showChangeTextOptionsPopup();
                return true;
            }
            case R.id.imgButtonPanelTextColorButton: {
                showTextColorChooserDialog();
                return true;
            }
            case R.id.imgButtonPanelAdvancedTextOptionsButton: {
                showChangeAdvancedTextOptionsPopup();
                return true;
            }
            case R.id.imgButtonPanelOuterShadowButton: {
                showChangeOuterShadowOptionsPopup();
                return true;
            }
            case R.id.imgButtonPanelEditTextButton: {
                simpleLayerCallbacks.onDoubleTap(this);
                return true;
            }
        }
        return false;
    }

    @Override
    @UiThread
    public void hideAllInlineButtons() {
        super.hideAllInlineButtons();
        imgInlineResizeHeightButton.setVisibility(View.GONE);
        imgInlineResizeWidthButton.setVisibility(View.GONE);
    }

    /**
     * Same placement rules and reuse of the content view as the shadow popup, with a 180 dp
     * threshold and the text style container.
     */
    public void showChangeTextOptionsPopup() {
        if (textOptionsPopup != null) {
            log("Ignoring double click on show textOptionsPopup  popup ");
            return;
        }
        int arrowGravity;
        View anchor;
        Rect rectOfMe = getRectPositionOnScreen();
        int bottomEmptyHeight = MyKeyboardApplication.getDeviceScreenInfo().heightPixels - rectOfMe.bottom;
        if (bottomEmptyHeight > Logger.dpToPx(getParentActivity(), 180)) {
            anchor = getElementView();
            arrowGravity = 1;
        } else if (rectOfMe.top > Logger.dpToPx(getParentActivity(), 180)) {
            anchor = getElementView();
            arrowGravity = 0;
        } else {
            anchor = editor.floatingOverlayLayerButtonPanel.findViewById(R.id.imgButtonPanelTextOptionsButton);
            arrowGravity = 1;
        }
        textOptionsPopup =
                new EasyDialog(editor.parentActivity).
                        setLayout(llLayerTextOptionsDialogView)
                        .setBackgroundColor(context.getResources().getColor(R.color.text_options_popup_background))
                        .setLocationByAttachedView(anchor)
                        .setGravity(arrowGravity)
                        .setAnimationAlphaShow(200, 0.3f, 1.0f)
                        .setAnimationAlphaDismiss(200, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setOnEasyDialogShow(new TextOptionsPopupShowListener()).setOnEasyDialogDismissed(new TextOptionsPopupDismissListener())
                        .setMarginLeftAndRight(24, 24)
                        .setOutsideColor(context.getResources().getColor(R.color.text_options_popup_arrow))
                        .show();
    }

    /**
     * Opens the picker on the current shadow color. On OK the color is added to the recent colors
     * and applied; cancel changes nothing.
     */
    public void showOuterShadowColorChooserDialog() {
        ColorPickerDialog2 colorPickerDialog = new ColorPickerDialog2(editor, outerShadowColor, true, new colordialog.ColorPickerDialog2.ColorPickedListener() {
            public void onCancel(colordialog.ColorPickerDialog2 dialog) {
            }

            public void onOk(colordialog.ColorPickerDialog2 dialog, int color) {
                ColorPickerDialog2.addRecentColor(color);
                setSelectedOuterShadowColor(color);
            }
        });
        colorPickerDialog.resizeLayout();
    }

    /**
     * Same flow as the shadow picker for the outline color.
     */
    public void showOutlineColorChooserDialog() {
        ColorPickerDialog2 colorPickerDialog = new ColorPickerDialog2(editor, outlineColor, true, new colordialog.ColorPickerDialog2.ColorPickedListener() {
            public void onCancel(colordialog.ColorPickerDialog2 dialog) {
            }

            public void onOk(colordialog.ColorPickerDialog2 dialog, int color) {
                ColorPickerDialog2.addRecentColor(color);
                setSelectedOutlineColor(color);
            }
        });
        colorPickerDialog.resizeLayout();
    }

    public void showTextColorChooserDialog() {
        ColorPickerDialog2 colorPickerDialog = new ColorPickerDialog2(editor, this.textColor, true, new TextColorPickedListener());
        colorPickerDialog.resizeLayout();
    }


    @Override
    public void showTutorialsIfNecessary() {
    }

    /**
     * Serializes the full layer state using the keys the parse methods read. selectedOutlineWidth
     * is written as an int, which the parsers accept through their number branch. textPattern is
     * omitted when null, so a reload restores no pattern. customFont must be set, or toJson fails
     * on null.
     */
    @Override
    @UiThread
    public JSONObject toJsonObject() throws JSONException {
        JSONObject configuration = super.toJsonObject();

        configuration.put("textSize", this.textSize);
        configuration.put("textColor", this.textColor);
        configuration.put("outlineColor", this.outlineColor);

        configuration.put("isUnderline", this.isUnderline);
        configuration.put("isStrikeThrough", this.isStrikeThrough);

        configuration.put("selectedOutlineWidth", this.selectedOutlineWidth);
        configuration.put("selectedLineSpacing", this.selectedLineSpacing);
        configuration.put("selectedLetterSpacing", this.selectedLetterSpacing);

        configuration.put("outerShadowX", this.outerShadowX);
        configuration.put("outerShadowY", this.outerShadowY);
        configuration.put("outerShadowColor", this.outerShadowColor);
        configuration.put("outerShadowRadius", this.outerShadowRadius);

        configuration.put("selectedTextAlignmentHorizontal", this.selectedTextAlignmentHorizontal);
        configuration.put("selectedTextAlignmentVertical", this.selectedTextAlignmentVertical);


        configuration.put("textContentInUnicode", this.textContentInUnicode);
        configuration.put("textContentInAscii", this.textContentInAscii);
        configuration.put("customFont", this.customFont.toJson());
        configuration.put("selectedCurvingAngle", this.selectedCurvingAngle);
        if (this.textPattern != null) {
            configuration.put("textPattern", this.textPattern);
        }

        if (this.textPatternAnimationSettings != null) {
            JSONArray jsonArray = new JSONArray();
            for (Integer textPatternAnimationSetting : textPatternAnimationSettings) {
                jsonArray.put(textPatternAnimationSetting);
            }
            configuration.put("textPatternAnimationSettings", jsonArray);
        }

        configuration.put("isTextPatternAnimationEnabled", this.isTextPatternAnimationEnabled);

        return configuration;
    }

    /**
     * Templates carry the same fields as a full save.
     */
    @Override
    public JSONObject toTemplateJsonObject() throws JSONException {
        return toJsonObject();
    }

    /**
     * Writes the style fields plus the text and font. setCurrentPreset ignores the text keys, and
     * this output has no pattern-animation fields.
     */
    @Override
    @UiThread
    public JSONObject toStyleJsonObject() throws JSONException {
        JSONObject configuration = super.toStyleJsonObject();
        configuration.put("textSize", this.textSize);
        configuration.put("textColor", this.textColor);
        configuration.put("outlineColor", this.outlineColor);

        configuration.put("isUnderline", this.isUnderline);
        configuration.put("isStrikeThrough", this.isStrikeThrough);

        configuration.put("selectedOutlineWidth", this.selectedOutlineWidth);
        configuration.put("selectedLineSpacing", this.selectedLineSpacing);
        configuration.put("selectedLetterSpacing", this.selectedLetterSpacing);

        configuration.put("outerShadowX", this.outerShadowX);
        configuration.put("outerShadowY", this.outerShadowY);
        configuration.put("outerShadowColor", this.outerShadowColor);
        configuration.put("outerShadowRadius", this.outerShadowRadius);

        configuration.put("selectedTextAlignmentHorizontal", this.selectedTextAlignmentHorizontal);
        configuration.put("selectedTextAlignmentVertical", this.selectedTextAlignmentVertical);


        configuration.put("textContentInUnicode", this.textContentInUnicode);
        configuration.put("textContentInAscii", this.textContentInAscii);
        configuration.put("customFont", this.customFont.toJson());

        configuration.put("selectedCurvingAngle", this.selectedCurvingAngle);

        if (this.textPattern != null) {
            configuration.put("textPattern", this.textPattern);
        }
        return configuration;
    }

    /**
     * Applies every stored field to the view in one pass. The text comes from textContentInUnicode
     * when the font supports Unicode and from textContentInAscii otherwise. Fonts marked
     * upper-case-only get the Unicode text upper-cased with Logger.getLocale. Fonts whose language
     * is HINDI get the fixed character-sequence rewrites shown before display.
     */
    @Override
    @TargetApi(21)
    public void updateElementViewUi() {
        super.updateElementViewUi();
        if (customFont.isUnicodeSupported()) {
            if (customFont.getLanguage() == AMCustomFontLanguage.HINDI) {
                elementView.setText(textContentInUnicode.replace("\u0d7b\u0d31\u0d46", "\u0d28\u0d4d\u200d\u0d31\u0d46")
                        .replace("\u0d28\u0d4d\u0d31\u0d46", "\u0d28\u0d4d\u200d\u0d31\u0d46")
                        .replace("\u0d28\u0d4d\u200d\u0d31\u0d46", "\u0d28\u0d4d\u0d31\u0d46"));
            } else {
                if (customFont.isUpperCaseOnly()) {
                    elementView.setText(textContentInUnicode.toUpperCase(Logger.getLocale()));
                } else {
                    elementView.setText(textContentInUnicode);
                }
            }
        } else {
            elementView.setText(textContentInAscii);
        }

        elementView.setTypeface(customFont.loadTypeface(context));
        // textSize is in dp, so it is applied with COMPLEX_UNIT_DIP here, while the seek-bar
        // handlers convert to pixels themselves.
        elementView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        elementView.setLineSpacing(0f, selectedLineSpacing);
        if (MyKeyboardApplication.isAndroidLollipop5_0OrGreater) {
            elementView.setLetterSpacing(selectedLetterSpacing);
        }

        updateShadowOfElement();

        // A width of 0 still sets a 0.1 outline, drawn in the text color instead of the outline
        // color.
        if (selectedOutlineWidth == 0) {
            elementView.setOutline(0.1f, textColor);
        } else {
            elementView.setOutline((float) selectedOutlineWidth, outlineColor);
        }
        elementView.setTextColor(textColor);

        // The paint flags are recomputed from the two booleans on every refresh, so the view
        // always matches the fields.
        if (isUnderline) {
            elementView.setPaintFlags(elementView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            elementView.setPaintFlags(elementView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
        if (isStrikeThrough) {
            elementView.setPaintFlags(elementView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            elementView.setPaintFlags(elementView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Combines the two alignment keywords into one gravity, for example "right" and "top" give
        // TOP | RIGHT. An unknown keyword on either axis matches no case and leaves the previous
        // gravity.
        switch (selectedTextAlignmentHorizontal) {
            case "center": {
                switch (selectedTextAlignmentVertical) {
                    case "top": {
                        elementView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        break;
                    }
                    case "bottom": {
                        elementView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        break;
                    }
                    case "center": {
                        elementView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        break;
                    }
                }
                break;
            }
            case "right": {
                switch (selectedTextAlignmentVertical) {
                    case "top": {
                        elementView.setGravity(Gravity.TOP | Gravity.RIGHT);
                        break;
                    }
                    case "bottom": {
                        elementView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        break;
                    }
                    case "center": {
                        elementView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        break;
                    }
                }
                break;
            }
            case "left": {
                switch (selectedTextAlignmentVertical) {
                    case "top": {
                        elementView.setGravity(Gravity.TOP | Gravity.LEFT);
                        break;
                    }
                    case "bottom": {
                        elementView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        break;
                    }
                    case "center": {
                        elementView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        break;
                    }
                }
                break;
            }
        }

        elementView.setCurvingAngle(selectedCurvingAngle);
    }

    /**
     * The old shadow is cleared first, so a radius of 0 removes any shadow even when the offsets
     * or color are non-zero.
     */
    public void updateShadowOfElement() {
        elementView.clearShadow();
        if (outerShadowRadius > 0) {
            elementView.setShadow(outerShadowRadius, outerShadowX, outerShadowY, outerShadowColor);
            elementView.invalidate();
        }
    }

    @Override
    @UiThread
    public void updateSizeReferenceFromElementView() {
        // Takes the size from the laid-out view, so it reads 0 × 0 before the first layout pass.
        this.size = new IntSize(elementView.getWidth(), elementView.getHeight());
    }

    /**
     * A null item clears the name, the drawable and the view's foreground together. Otherwise the
     * original image's file name is kept for JSON, and its bitmap is loaded synchronously and
     * tiled in both directions as the view's foreground.
     */
    public void updateTextPattern(AMPatternItem newPatternItem) {
        if (newPatternItem == null) {
            textPattern = null;
            textPatternDrawable = null;
            log("removed textPattern : " + newPatternItem);
            elementView.setForegroundDrawable(null);
        } else {
            textPattern = newPatternItem.getOriginalImageFile().getName();
            textPatternDrawable = new BitmapDrawable(getParentActivity().getResources(),
                    newPatternItem.getOriginalImageSync(getParentActivity()));
            textPatternDrawable.setTileModeX(Shader.TileMode.REPEAT);
            textPatternDrawable.setTileModeY(Shader.TileMode.REPEAT);
            log("updateTextPattern textPattern : " + newPatternItem);
            elementView.setForegroundDrawable(textPatternDrawable);
        }
    }

    public void updateTextPatternUsingFilename(String filename) {
        // A null or empty file name clears the pattern.
        updateTextPattern(TextUtils.isEmpty(filename) ? null : AMPatternItem.fromFileName(context, filename));
    }

    /**
     * Returns the cached pattern bitmap when there is one; otherwise it loads the image
     * synchronously from the stored file name.
     */
    public Bitmap getSelectedTextPatternBitmap() {
        if (textPatternDrawable != null) {
            return textPatternDrawable.getBitmap();
        }
        return AMPatternItem.fromFileName(getParentActivity(),
                getSelectedTextPattern()).getOriginalImageSync(getParentActivity());
    }

    public String getTextContentInUnicode() {
        return textContentInUnicode;
    }

    /**
     * Lazily fills in four default rotations, 0, 90, 180 and 270, matching the four entries that
     * setTextPatternAnimationSettings pads to.
     */
    public ArrayList<Integer> getTextPatternAnimationSettings() {
        if (textPatternAnimationSettings == null) {
            textPatternAnimationSettings = new ArrayList<>();
            textPatternAnimationSettings.add(0);
            textPatternAnimationSettings.add(90);
            textPatternAnimationSettings.add(180);
            textPatternAnimationSettings.add(270);
        }
        return textPatternAnimationSettings;
    }

    public BitmapDrawable getTextPatternDrawable() {
        return textPatternDrawable;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getMaxTextSizeInDp() {
        return MAX_TEXT_SIZE_IN_DP;
    }

    public int getMinTextSizeInDp() {
        return MIN_TEXT_SIZE_IN_DP;
    }

    @Override
    public int getDefaultMarginOfElementViewInPx() {
        // -1 marks the margin as not yet computed; text layers use no margin.
        if (defaultMarginOfElementViewInPx == -1) {
            defaultMarginOfElementViewInPx = 0;
        }
        return defaultMarginOfElementViewInPx;
    }

    @Override
    public IntSize getMaxElementViewSizeInDp() {
        // Computed once from the editor's maximum size minus the container padding on both sides,
        // then cached.
        if (maxElementViewSizeInDp == null) {
            maxElementViewSizeInDp = new IntSize(editor.getMaxSize().getWidth() - (editor.getLayerContainerPaddingInPx() * 2),
                    editor.getMaxSize().getHeight() - (editor.getLayerContainerPaddingInPx() * 2));
        }
        return maxElementViewSizeInDp;
    }

    @Override
    public IntSize getMinElementViewSizeInDp() {
        // 40 × 40 dp; doResizeByDelta converts it to pixels for its lower bound.
        if (minElementViewSizeInDp == null) {
            minElementViewSizeInDp = new IntSize(40, 40);
        }
        return minElementViewSizeInDp;
    }

    public String getSelectedTextPattern() {
        return textPattern;
    }

    /**
     * Opens the font chooser for the layer's current font language, with text previews cut to 40
     * characters plus "..". For example, a 50-character text shows its first 40 characters
     * followed by "..". Picking a font sets it on the layer, records it in a LATEST_CUSTOM_FONT
     * slot and refreshes the view.
     */
    public static void showFontFamilyChooserDialog(TextLayer layer) {
        AMCustomFontLanguage language = layer.customFont.getLanguage();
        String textInUnicode = layer.textContentInUnicode;
        String textInAscii = layer.textContentInAscii;

        String textInUnicodeDisplayed = textInUnicode.toString();
        if (textInUnicodeDisplayed.length() > 40) {
            textInUnicodeDisplayed = textInUnicodeDisplayed.substring(0, 40) + "..";
        }
        String textInAsciiDisplayed = textInAscii.toString();
        if (textInAsciiDisplayed.length() > 40) {
            textInAsciiDisplayed = textInAsciiDisplayed.substring(0, 40) + "..";
        }

        selectFontFamilyFragment = FontFamilyDialogFragment.newInstance(language, textInUnicodeDisplayed, textInAsciiDisplayed, new FontFamilyDialogFragment.FontFamilyListener() {
            @Override
            public void onFontFamilyCancelled() {
                selectFontFamilyFragment = null;
            }

            @Override
            public void onFontFamilySelected(CustomFont font) {
                layer.setCustomFont(font);
                // ENGLISH fonts are remembered as the English font and every other language as the
                // locale font. This is kept separately from the layer's own font.
                if (font.getLanguage() == AMCustomFontLanguage.ENGLISH) {
                    LATEST_CUSTOM_FONT_ENGLISH = font;
                } else {
                    LATEST_CUSTOM_FONT_LOCALE = font;
                }
                layer.updateElementViewUi();
            }
        });

        selectFontFamilyFragment.show(layer.getParentActivity().getSupportFragmentManager(), "fragment_select_font_family");
    }

    @Override
    public TextView getElementView() {
        return elementView;
    }

    /**
     * Loads the text presets from storage, or on first use from the bundled asset file and then
     * stores that text under LIST_OF_TEXTVIEW_PRESETS. Presets without a timestamp get
     * Logger.randomInt(100, 100000) in memory only, until saveListOfPresetsToDisk writes them. Any
     * exception ends the load and returns whatever was collected so far, which may be an empty
     * list.
     */
    public static ArrayList<JSONObject> getListOfPresets(Context context) {
        ArrayList<JSONObject> presets = new ArrayList<>();
        try {
            String presetsListStringForThisGender = Logger.getString(context, LIST_OF_TEXTVIEW_PRESETS, null);
            if (TextUtils.isEmpty(presetsListStringForThisGender)) {
                presetsListStringForThisGender = Logger.readAssetFile(context, "custom_sticker/editor" +
                        File.separator + "textPresets" +
                        File.separator + "configuration.json");
                Logger.putString(context, LIST_OF_TEXTVIEW_PRESETS, presetsListStringForThisGender);
            }

            JSONArray ja = new JSONArray(presetsListStringForThisGender);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject o = ja.getJSONObject(i);
                if (!o.has("timestamp")) {
                    o.put("timestamp", Logger.randomInt(100, 100000));
                }
                presets.add(o);
            }
        } catch (Exception e) {

        }
        return presets;
    }

    /**
     * Replaces the whole stored list with the given presets, in the given order.
     */
    public static void saveListOfPresetsToDisk(Context context, ArrayList<JSONObject> presets) {
        JSONArray ja = new JSONArray();
        for (JSONObject p : presets) {
            ja.put(p);
        }

        Logger.putString(context, LIST_OF_TEXTVIEW_PRESETS, ja.toString());
    }

    /**
     * Opens the pattern picker with the layer's current pattern preselected when one is set. A
     * selection goes through updateTextPattern; cancel changes nothing.
     */
    public static void showTextPatternChooserDialog(final TextLayer layer) {
        PatternPickerDialog patternPickerDialog = PatternPickerDialog.newInstance(!TextUtils.isEmpty(layer.textPattern) ?
                        AMPatternItem.fromFileName(layer.getParentActivity(), layer.textPattern) : null,
                new PatternPickerDialog.PatternSelectListener() {
                    public void onPatternCancelled() {

                    }

                    @Override
                    public void onPatternSelected(AMPatternItem patternItem) {
                        layer.updateTextPattern(patternItem);
                    }
                });
        patternPickerDialog.show(layer.getParentActivity().getSupportFragmentManager(), "fragment_select_pattern");
    }

    /**
     * Applies the picked text color. setTextColor does not touch the view, so an explicit refresh
     * follows.
     */
    public class TextColorPickedListener implements colordialog.ColorPickerDialog2.ColorPickedListener {
        public void onCancel(colordialog.ColorPickerDialog2 dialog) {
        }

        public void onOk(colordialog.ColorPickerDialog2 dialog, int color) {
            ColorPickerDialog2.addRecentColor(color);
            setTextColor(color);
            updateElementViewUi();
        }
    }

    public class PatternClearClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Re-sets the current text color, which also records it as LATEST_TEXT_COLOR, then
            // removes the pattern and hides the clear text that was tapped.
            setTextColor(getTextColor());
            updateTextPattern(null);
            v.setVisibility(View.GONE);
        }
    }

    public class PatternChooseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            showTextPatternChooserDialog(TextLayer.this);
        }
    }

    /**
     * Detaches the shared content view from the dialog so it can be reused, and clears the field
     * so the popup can be opened again.
     */
    public class TextOptionsPopupDismissListener implements
            EasyDialog.OnEasyDialogDismissed {
        public void onDismissed() {
            log("showChangeTextOptionsPopup : onDismissed");
            ((ViewGroup) llLayerTextOptionsDialogView.getParent()).
                    removeView(llLayerTextOptionsDialogView);
            textOptionsPopup = null;
        }
    }

    public class TextOptionsPopupShowListener implements
            EasyDialog.OnEasyDialogShow {
        public void onShow() {
            onTextOptionsPopupShown();
        }
    }
}
