/*
 * A dialog fragment that lets the user pick a clipping shape for an editor layer and tune that
 * shape's parameters while seeing it live. On setup it saves the layer's current shape type, shape
 * view and JSON configuration, then moves the layer's root view out of its parent into a centered
 * container inside the dialog. Picking a grid cell applies a shape built from the fragment's
 * cached parameter fields, and each shape's controls (seek bars, radio groups, button rows, a
 * color picker) write those fields and push them to the layer's shape view. Ok, Cancel and Back
 * all put the root view back at its saved index with its saved layout params; Cancel and Back also
 * reinstate the saved shape before notifying the listener and dismissing.
 */
package app.blur;

import base.BaseDialogFragment;

import shapeofview.ShapeView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import shapes.ArcShapeView;
import shapes.CircleShapeView;
import shapes.DiagonalShapeView;
import shapes.PolygonShapeView;
import shapes.StarShapeView;

import common.Logger;

import androidx.annotation.NonNull;

import colorpicker.ColorPickerDialog2;


import com.cyrirex.image_editor.editor.Editor;
import com.cyrirex.image_editor.editor.Layer;
import com.cyrirex.view.AMSegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMShapeOfLayerType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created through newInstance, because setupViews reads layer right away and the click
 * handlers call listener.
 */
public class ShapeFragment extends BaseDialogFragment {

    /**
     * The layer being edited; every change is written straight into it, so the preview and the
     * final result are the same object.
     */
    public Layer layer;
    /**
     * Position of the layer's root view inside its original parent, captured by attachLayerView so
     * restoreLayerView can reinsert it at the same child index; stays -1 until then.
     */
    public int layerIndex = -1;
    /**
     * Dialog container that hosts the layer's root view while the dialog is open.
     */
    public FrameLayout layerContainer;
    /**
     * Original layout params of the root view, reapplied on restore because attachLayerView swaps
     * in centered wrap-content params.
     */
    public FrameLayout.LayoutParams layoutParamsBackup = null;
    /**
     * Original parent of the root view, saved before removal because getParent returns null once
     * the view is detached.
     */
    public ViewGroup parentView = null;
    public GridView gridViewShapeOfLayer;
    public ShapeFragment.ShapeAdapter shapeAdapter;
    /**
     * Every shape enum value in declaration order; the adapter puts a null "none" entry in front
     * of these.
     */
    public List<AMShapeOfLayerType> shapeOfLayerTypeList = null;
    public ShapeListener listener;
    public LinearLayout controlsContainerView;
    public ImageView imageViewBorderColor;
    /**
     * Current selection; null means no shape, and every apply method returns early while it is
     * null.
     */
    public AMShapeOfLayerType selectedShapeOfLayerType;
    public LinearLayout polygonControlsLL;
    public LinearLayout starControlsLL = null;
    public LinearLayout arcControlsLL;
    public LinearLayout circleControlsLL;
    public LinearLayout diagonalControlsLL;

    // arc controls
    public SeekBar arcHeighSeekBar = null;

    // circle controls
    public SeekBar circleBorderSizeSeekBar = null;

    // diagonal controls
    public SeekBar diagonalAngleSeekBar = null;

    // view controls
    public AMSegmentedGroup diagonalPositionPercentageRadioGroup;
    public AMSegmentedGroup diagonalPositionDirectionRadioGroup;

    /**
     * Saved by loadPreviousState and read only by cancelAndRestore.
     */
    public ShapeView previousShapeOfLayer;
    public AMShapeOfLayerType previousShapeOfLayerType;
    public JSONObject previousShapeOfLayerConfiguration;

    /**
     * Parameter values are cached in fields so applyShapeType can build a configuration from them
     * and a shape re-selected later gets its last values; these defaults hold until
     * loadControlsFromLayer or a control overwrites them.
     */
    public int arcHeight = 10;
    public int circleStrokeWidth = 1;
    public int circleStrokeColor = Color.BLACK;
    public int diagonalAngle = 10;
    /**
     * Direction and position come from the integer tags of the diagonal radio buttons.
     */
    public int diagonalDirection = 1;
    public int diagonalPosition = 1;
    /**
     * Corner counts come from the integer tags of the polygon and star buttons.
     */
    public int polygonCorners = 4;
    public int starCorners = 5;

    /**
     * Fields are assigned directly instead of through an arguments Bundle, so they exist only on
     * this instance.
     */
    public static ShapeFragment newInstance(Layer layer, ShapeListener listener) {
        final ShapeFragment fragment = new ShapeFragment();
        fragment.listener = listener;
        fragment.layer = layer;
        return fragment;
    }

    /**
     * Grid adapter whose position 0 is a null "none" cell and whose positions 1..n map to the
     * given list, so n shape types give n+1 cells.
     */
    public static class ShapeAdapter extends BaseAdapter {

        public Context context;

        public ArrayList<AMShapeOfLayerType> shapeOfLayerTypeArrayList = new ArrayList<>();

        public LayoutInflater inf;

        /**
         * Keyed by the type's toString; a cached cell is returned as is and convertView is
         * ignored. The "none" cell is never stored here, so it is inflated on every call.
         */
        public HashMap<String, View> viewCache = new HashMap<String, View>();

        public ShapeAdapter(Context context, List<AMShapeOfLayerType> shapeOfLayerTypeArrayList) {

            this.context = context;

            inf = LayoutInflater.from(context);

            // Null at index 0 stands for "no shape" and is what a click on the first cell passes
            // to selectShapeType.
            this.shapeOfLayerTypeArrayList.add(null);

            this.shapeOfLayerTypeArrayList.addAll(shapeOfLayerTypeArrayList);
        }

        @Override
        public int getCount() {

            return shapeOfLayerTypeArrayList.size();
        }

        @Override
        public Object getItem(int position) {

            return shapeOfLayerTypeArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every item reports id 0; the click handler in initShapeGrid looks items up by
            // position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AMShapeOfLayerType shapeOfLayerType  = (AMShapeOfLayerType)getItem(position);

            if (shapeOfLayerType == null)
                shapeOfLayerType = null;    // none shape type

            String cacheKey = shapeOfLayerType == null ? "none" : shapeOfLayerType.toString();

            // A repeat request for a shape cell returns the same View instance inflated the first
            // time.
            if (shapeOfLayerType != null && viewCache.containsKey(cacheKey)) {

                return viewCache.get(cacheKey);
            }

            View itemView = inf.inflate(R.layout.am_shape_of_layer_icon_item, null);

            ImageView imageViewIconShapeOfLayer = itemView.findViewById(R.id.imageViewIconShapeOfLayer);

            if (shapeOfLayerType == null) {

                imageViewIconShapeOfLayer.setImageResource(R.drawable.icon_none);

                return itemView;
            }

            // Shape cells show the thumbnail resource supplied by the enum value.
            imageViewIconShapeOfLayer.setImageResource(shapeOfLayerType.getThumbnailResource());

            viewCache.put(cacheKey, itemView);

            return itemView;
        }
    }

    /**
     * Same path as the dialog's Back key.
     */
    public class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            cancelSelection(ShapeFragment.this);
        }
    }

    /**
     * Puts the root view back before notifying the listener, so the listener runs with the layer
     * in its original parent; the shape as currently applied is kept.
     */
    public class OkClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            confirmSelection(ShapeFragment.this);

            listener.onShapeOfLayerSelected();

            dismiss();
        }
    }

    /**
     * Opens the layer's own background color chooser; the chosen color is not part of the saved
     * snapshot that cancel restores.
     */
    public class BackgroundColorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            layer.showBackgroundColorChooserDialog();
        }
    }

    public class BackgroundPatternClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Layer.showBackgroundPatternChooserDialog(layer);
        }
    }

    public class ColorPatternClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            openColorPicker();
        }
    }

    /**
     * Receives the result of openColorPicker.
     */
    public class ColorPickerCallback implements ColorPickerDialog2.ColorPickedListener {

        @Override
        public void onCancel(colordialog.ColorPickerDialog2 dialog) {

            // Do nothing
        }

        @Override
        public void onOk(colordialog.ColorPickerDialog2 dialog, int color) {

            setBorderColor(color);

            // SRC mode paints the swatch with exactly the chosen color, replacing the icon's own
            // pixels.
            imageViewBorderColor.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC);
        }
    }

    /**
     * Moves the view back first, then reinstates the saved type and view. The saved configuration
     * is reapplied because the apply methods change the shape view in place, so tweaks made before
     * cancelling are undone on that same object. When the configuration could not be read, only
     * the type and view are restored.
     */
    private void cancelAndRestore() {

        restoreLayerView();

        // Restore previous shape of layer
        layer.setSelectedShapeOfLayer(previousShapeOfLayerType, previousShapeOfLayer);

        if (previousShapeOfLayer != null) {

            if (previousShapeOfLayerConfiguration != null) {

                previousShapeOfLayer.applyConfiguration(previousShapeOfLayerConfiguration);
            }
        }

        listener.onShapeOfLayerCancelled();

        dismiss();
    }

    /**
     * Callbacks for the two ways the dialog closes; exactly one of them fires per close path shown
     * here.
     */
    public interface ShapeListener {

        void onShapeOfLayerSelected();

        void onShapeOfLayerCancelled();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        // Stores into the inherited rootView field that every lookup in this class searches.
        rootView = inflater.inflate(R.layout.am_fragment_shape_picker_dialog, container, false);

        return rootView;
    }

    /**
     * Order matters: the snapshot is taken before anything can change the layer, the controls
     * exist before loadControlsFromLayer sets them, and setProgress calls made there arrive with
     * fromUser false, so only labels change.
     */
    @Override
    public void setupViews() {

        loadPreviousState();

        attachLayerView();

        bindClickListeners();

        initShapeGrid();

        initColorControls();

        initControls();

        loadControlsFromLayer();
    }

    @Override
    public void bindClickListeners() {

        //-----
        // Cancel button
        rootView.findViewById(R.id.am_fragment_shape_picker_dialog_cancel_btn).setOnClickListener(new CancelClickListener());

        //-----
        // Ok button
        rootView.findViewById(R.id.am_fragment_shape_picker_dialog_ok_btn).setOnClickListener(new OkClickListener());
    }

    /**
     * Clears the snapshot first so a reused fragment never keeps old values. The type is copied
     * through a toString/from round trip. If getConfiguration throws, the configuration stays null
     * and cancel restores only the type and view.
     */
    @Override
    public void loadPreviousState() {

        previousShapeOfLayerType = null;
        previousShapeOfLayer = null;
        previousShapeOfLayerConfiguration = null;

        if (layer.getSelectedShapeOfLayerType() != null) {

            previousShapeOfLayerType = AMShapeOfLayerType.from(layer.getSelectedShapeOfLayerType().toString());

            previousShapeOfLayer = layer.getShapeOfViewInstance();

            try {
                previousShapeOfLayerConfiguration = previousShapeOfLayer.getConfiguration();
            }
            catch (JSONException ex) {

                // Do nothing
            }
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public Dialog onCreateDialog (Bundle savedInstanceState) {

        // Back is routed to cancelSelection, so the root view is moved out of the dialog's
        // container and the saved shape is reinstated instead of the dialog just closing.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {

                cancelSelection(ShapeFragment.this);
            }
        };

        // requestFeature must run before any content is set on the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Transparent window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    @Override
    @NonNull
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        createView(inflater, container);
        // When closesWhenRestoredWithout reports true for the listener, the view is returned
        // without setupViews, so the layer is never detached or changed.
        if (closesWhenRestoredWithout(listener)) {
            return rootView;
        }

        setupViews();

        return rootView;
    }

    /**
     * Stretches the dialog window to full screen once it exists; getDialog can be null when the
     * fragment is not shown as a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        if (dialog != null) {
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Only moves the root view back; the shape applied during editing stays on the layer.
     */
    public static void confirmSelection(ShapeFragment fragment) {

        fragment.restoreLayerView();
    }

    public static void cancelSelection(ShapeFragment fragment) {

        fragment.cancelAndRestore();
    }

    /**
     * Static entry used by the grid click handler.
     */
    public static void selectShapeType(ShapeFragment fragment, AMShapeOfLayerType shapeType) {

        fragment.applyShapeType(shapeType);
    }

    /**
     * Undoes attachLayerView and needs it to have run, since parentView and layerContainer are
     * null before that. Reinserting at layerIndex keeps the view's place among its siblings.
     */
    public final void restoreLayerView() {

        layerContainer.removeView(getRootView2());

        parentView.addView(getRootView2(), layerIndex);

        // Restore the layout params
        getRootView2().setLayoutParams(layoutParamsBackup);

        // Turns back on the selection background and selectability that attachLayerView switched
        // off for editing.
        getLayer().setRootViewBackgroundForSelection(true);

        getLayer().setIsSelectable(true);
    }

    public Layer getLayer() {

        return layer;
    }

    public FrameLayout getRootView2() {

        return getLayer().getRootView();
    }

    /**
     * Null clears the shape and hides all controls. Otherwise a JSON configuration is built from
     * the cached fields; for example CIRCLE with the defaults gives circleBorderWidth 1 and
     * circleBorderColor Color.BLACK (-16777216). A type without a case here gets an empty object.
     */
    public final void applyShapeType(AMShapeOfLayerType shapeOfLayerType) {

        selectedShapeOfLayerType = shapeOfLayerType;

        if (shapeOfLayerType == null) {

            showControlsFor();

            layer.setSelectedShapeOfLayer(shapeOfLayerType);

            return;
        }

        // Configuration of shape
        JSONObject configuration = new JSONObject();

        try {

            // Each key matches the parameter the layer is given for that shape type.
            switch (shapeOfLayerType) {

                case CIRCLE:
                    configuration.put("circleBorderWidth", circleStrokeWidth);
                    configuration.put("circleBorderColor", circleStrokeColor);
                    break;

                case ARC:
                    configuration.put("arcHeight", arcHeight);
                    break;

                case DIAGONAL:
                    configuration.put("diagonalAngle", diagonalAngle);
                    configuration.put("diagonalDirection", diagonalDirection);
                    configuration.put("diagonalPosition", diagonalPosition);
                    break;

                case POLYGON:
                    configuration.put("polygonNumberOfSides", polygonCorners);
                    break;

                case STAR:
                    configuration.put("starNumberOfPoints", starCorners);
                    break;

                default:
                    break;
            }
        }
        catch (Exception ex) {

            // A failed put is only logged; whatever keys were already added are still passed to
            // the layer below.
            log("Error creating configuration Json Object : " + ex);
        }

        layer.setSelectedShapeOfLayerWithConfiguration(selectedShapeOfLayerType, configuration);

        // Controls are switched after the layer holds the new shape, so the visible panel always
        // matches the applied type.
        showControlsFor();
    }

    /**
     * Lays the cells out as one horizontal row: one column per cell and a total width of 80dp per
     * cell, so 6 cells give a grid 480dp wide.
     */
    public final void initShapeGrid() {

        gridViewShapeOfLayer = rootView.findViewById(R.id.am_fragment_shape_picker_dialog_choose_shape_of_layer_gv);

        shapeOfLayerTypeList  = Arrays.asList(AMShapeOfLayerType.values());

        shapeAdapter = new ShapeFragment.ShapeAdapter(getActivity(), shapeOfLayerTypeList);

        gridViewShapeOfLayer.setNumColumns(shapeAdapter.getCount());

        gridViewShapeOfLayer.setAdapter(shapeAdapter);

        gridViewShapeOfLayer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks are ignored when no listener was supplied.
                if (listener != null) {

                    AMShapeOfLayerType shapeOfLayerType = (AMShapeOfLayerType) parent.getItemAtPosition(position);

                    if (shapeOfLayerType == null)
                        shapeOfLayerType = null; // none

                    log("shapeOfLayerType : selected : " + shapeOfLayerType);

                    ShapeFragment.selectShapeType(ShapeFragment.this, shapeOfLayerType);
                }
            }
        });

        // The cast requires the grid's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gridViewShapeOfLayer.getLayoutParams();

        params.width = Logger.dpToPx(getActivity(),80) * gridViewShapeOfLayer.getCount();

        gridViewShapeOfLayer.setLayoutParams(params);

        gridViewShapeOfLayer.setColumnWidth(Logger.dpToPx(getActivity(),80));
    }

    /**
     * The container must be looked up first, because each init method below searches inside it.
     */
    public void initControls() {

        // Container
        controlsContainerView = rootView.findViewById(R.id.am_fragment_shape_picker_dialog_controls_container_ll);

        // Initialize controls
        initCircleControls();

        initArcControls();

        initPolygonControls();

        initStarControls();

        initDiagonalControls();
    }

    public void initColorControls() {

        // Container
        View colorControlsView = rootView.findViewById(R.id.am_fragment_shape_picker_dialog_colors_controls_container_ll);

        // Background color button
        colorControlsView.findViewById(R.id.am_fragment_shape_picker_dialog_background_color_btn).setOnClickListener(new BackgroundColorClickListener());

        // Background pattern button
        colorControlsView.findViewById(R.id.am_fragment_shape_picker_dialog_background_pattern_btn).setOnClickListener(new BackgroundPatternClickListener());
    }

    /**
     * The panel starts hidden. The label's original text is stored in its tag so every progress
     * change can show it as a prefix: a label reading T at progress 12 shows "T - 12".
     */
    public void initCircleControls() {

        // Container
        circleControlsLL = controlsContainerView.findViewById(R.id.am_fragment_shape_picker_dialog_control_shape_of_layer_circle_rl);

        circleControlsLL.setVisibility(View.GONE);

        //
        // Border width
        //

        TextView progressLabel = circleControlsLL.findViewById(R.id.am_blur_label_tv);

        if (progressLabel != null)
            progressLabel.setTag(progressLabel.getText());

        // border size seek bar
        circleBorderSizeSeekBar = (SeekBar) circleControlsLL.findViewById(R.id.am_fragment_shape_picker_dialog_circle_border_width_volume_bar);

        final TextView finalProgressLabel = progressLabel;

        circleBorderSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                finalProgressLabel.setText(finalProgressLabel.getTag() + " - " + progress);

                // Progress set by code updates only the label; only a user drag writes the width
                // and applies it.
                if (!fromUser)
                    return;

                setBorderWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Progress 0..100 is used directly as the border width in pixels by applyBorder.
        circleBorderSizeSeekBar.setMax(100);

        circleBorderSizeSeekBar.incrementProgressBy(1);

        //
        // Border color
        //

        imageViewBorderColor = circleControlsLL.findViewById(R.id.am_fragment_shape_picker_dialog_circle_border_color_btn);

        // Tapping the swatch opens the color picker for the circle border.
        imageViewBorderColor.setOnClickListener(new ColorPatternClickListener());
    }

    /**
     * Maps progress 0..100 to arc heights 25..125; for example progress 30 shows and applies 55,
     * and loadControlsFromLayer subtracts 25 to go back.
     */
    public void initArcControls() {

        // Container
        arcControlsLL = controlsContainerView.findViewById(R.id.am_fragment_shape_picker_dialog_control_shape_of_layer_arc_rl);

        arcControlsLL.setVisibility(View.GONE);

        //
        // Height
        //

        TextView progressLabel = arcControlsLL.findViewById(R.id.am_blur_label_tv);

        if (progressLabel != null)
            progressLabel.setTag(progressLabel.getText());

        // arc height seek bar, the height is the progress offset by 25
        arcHeighSeekBar = (SeekBar) arcControlsLL.findViewById(R.id.am_fragment_shape_picker_dialog_arc_height_bar);

        final TextView finalProgressLabel = progressLabel;

        arcHeighSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                finalProgressLabel.setText(finalProgressLabel.getTag() + " - " + (progress + 25));

                // As with the circle, only a user drag applies a new height.
                if (!fromUser)
                    return;

                setArcHeight(progress + 25);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        arcHeighSeekBar.setMax(100);

        arcHeighSeekBar.incrementProgressBy(4);
    }

    /**
     * Builds the angle, position and direction controls, all inside the same hidden panel.
     */
    public void initDiagonalControls() {

        // container
        diagonalControlsLL = controlsContainerView.findViewById(R.id.am_fragment_shape_picker_dialog_control_shape_of_layer_diagonal_rl);

        diagonalControlsLL.setVisibility(View.GONE);

        //
        // Angle
        //

        initDiagonalAngleControls();

        //
        // Position
        //

        initDiagonalPositionGroup();

        //
        // Direction
        //

        initDiagonalDirectionGroup();
    }

    /**
     * The angle label sits inside its own title row, so it is looked up there rather than in the
     * panel directly.
     */
    public void initDiagonalAngleControls() {

        // angle title label
        View angleTitleLabelLL = diagonalControlsLL.findViewById(R.id.am_fragment_shape_picker_dialog_diagonal_controls_angle_title_label_ll);

        TextView progressLabel = angleTitleLabelLL.findViewById(R.id.am_blur_label_tv);

        if (progressLabel != null)
            progressLabel.setTag(progressLabel.getText());

        // angle
        diagonalAngleSeekBar = (SeekBar) diagonalControlsLL.findViewById(R.id.am_fragment_shape_picker_dialog_diagonal_angle_bar);

        final TextView finalProgressLabel = progressLabel;

        diagonalAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                finalProgressLabel.setText(finalProgressLabel.getTag() + " - " + progress);

                if (!fromUser)
                    return;

                // Progress 0..100 is used directly as the angle.
                setDiagonalAngle(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A stored angle above 100 is clamped by the seek bar when loaded.
        diagonalAngleSeekBar.setMax(100);

        diagonalAngleSeekBar.incrementProgressBy(4);
    }

    /**
     * Each radio button's tag holds an integer direction. A checkId of -1 arrives when clearCheck
     * runs in loadControlsFromLayer and is skipped so clearing does not push a value; the later
     * setChecked does fire this listener and reapplies the values just read.
     */
    public void initDiagonalDirectionGroup() {

        diagonalPositionDirectionRadioGroup = diagonalControlsLL.findViewById(R.id.am_fragment_shape_picker_dialog_diagonal_position_direction_group);

        diagonalPositionDirectionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {

                if (checkId <= -1) {

                    return;
                }

                RadioButton radioButtonView = group.findViewById(checkId);

                if (radioButtonView != null) {

                    setDiagonalDirection(Integer.parseInt(radioButtonView.getTag().toString()));
                }
            }
        });
    }

    /**
     * Same pattern as the direction group, with the tag giving the diagonal position.
     */
    public void initDiagonalPositionGroup() {

        diagonalPositionPercentageRadioGroup = diagonalControlsLL.findViewById(R.id.am_fragment_shape_picker_dialog_diagonal_position_percentage_group);

        diagonalPositionPercentageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {

                if (checkId <= -1) {

                    return;
                }

                RadioButton radioButtonView = group.findViewById(checkId);

                if (radioButtonView != null) {

                    setDiagonalPosition(Integer.parseInt(radioButtonView.getTag().toString()));
                }
            }
        });
    }

    /**
     * Each child of the button row carries its side count as a tag; one shared handler is attached
     * per child.
     */
    public void initPolygonControls() {

        polygonControlsLL = controlsContainerView.findViewById(R.id.am_fragment_shape_picker_dialog_control_shape_of_layer_polygon_rl);

        polygonControlsLL.setVisibility(View.GONE);

        //
        // Number of sides
        //
        polygonButtons = (LinearLayout) polygonControlsLL.findViewById(R.id.am_fragment_shape_picker_dialog_polygon_corner_bt_container);

        // Init the polygon corner buttons
        for (int i = 0; i < polygonButtons.getChildCount(); i++) {
            polygonButtons.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // selectPolygonSides first clears the selected state on every button, so
                    // marking the clicked one afterwards leaves exactly one selected.
                    selectPolygonSides(Integer.parseInt(v.getTag().toString()));

                    v.setSelected(true);
                }
            });
        }
    }
    public LinearLayout polygonButtons;

    /**
     * Same pattern as the polygon row, with tags giving the number of star points.
     */
    public void initStarControls() {

        starControlsLL = controlsContainerView.findViewById(R.id.am_fragment_shape_picker_dialog_control_shape_of_layer_star_rl);

        starControlsLL.setVisibility(View.GONE);

        //
        // Number of points
        //
        starButtons = (LinearLayout) starControlsLL.findViewById(R.id.am_fragment_shape_picker_dialog_start_corner_bt_container);

        for (int i = 0; i < starButtons.getChildCount(); i++) {
            starButtons.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The ordering again leaves only the tapped button selected.
                    selectStarPoints(Integer.parseInt(v.getTag().toString()));

                    v.setSelected(true);
                }
            });
        }
    }

    /**
     * Copies the layer's current shape parameters into the fields and controls. Each cast relies
     * on the shape view instance matching the selected type. When the layer has no shape the
     * selection is cleared and all panels stay hidden.
     */
    public final void loadControlsFromLayer() {

        // do nothing if there is no shape of layer type selected
        if (getLayer().getSelectedShapeOfLayerType() == null) {

            selectedShapeOfLayerType = null;

            return;
        }

        log("setControlsValuesFromLayer : " + previousShapeOfLayerConfiguration);

        selectedShapeOfLayerType = getLayer().getSelectedShapeOfLayerType();

        showControlsFor();

        switch (selectedShapeOfLayerType) {

            case CIRCLE:

                // The border width is truncated to an int for the seek bar.
                circleBorderSizeSeekBar.setProgress((int)((CircleShapeView)getLayer().getShapeOfViewInstance()).getBorderWidth());

                // Read back from the seek bar, so a width above 100 is clamped: 150 becomes 100.
                circleStrokeWidth = circleBorderSizeSeekBar.getProgress();

                imageViewBorderColor.setColorFilter(((CircleShapeView)getLayer().getShapeOfViewInstance()).getBorderColor(), android.graphics.PorterDuff.Mode.SRC);

                circleStrokeColor = ((CircleShapeView)getLayer().getShapeOfViewInstance()).getBorderColor();

                break;

            case ARC:

                // The field keeps the real height while the bar shows it minus 25; a height below
                // 25 puts the bar at 0.
                arcHeight = ((ArcShapeView)getLayer().getShapeOfViewInstance()).getArcHeight();

                arcHeighSeekBar.setProgress(arcHeight - 25);

                break;

            case DIAGONAL:

                diagonalAngleSeekBar.setProgress(((DiagonalShapeView)getLayer().getShapeOfViewInstance()).getDiagonalAngle());

                // Read back after clamping to the bar's 0..100 range, like the circle width.
                diagonalAngle = diagonalAngleSeekBar.getProgress();

                diagonalPosition = ((DiagonalShapeView)getLayer().getShapeOfViewInstance()).getDiagonalPosition();

                diagonalDirection = ((DiagonalShapeView)getLayer().getShapeOfViewInstance()).getDiagonalDirection();

                // Each group is cleared before checking the button whose tag matches the stored
                // value. A missing tag makes findViewWithTag return null, and the resulting
                // exception is caught and shown as a toast.
                try {
                    diagonalPositionDirectionRadioGroup.clearCheck();

                    RadioButton radioButtonPosition = diagonalPositionDirectionRadioGroup.findViewWithTag("" + diagonalDirection);

                    radioButtonPosition.setChecked(true);

                    diagonalPositionPercentageRadioGroup.clearCheck();

                    RadioButton radioButtonPercentage = diagonalPositionPercentageRadioGroup.findViewWithTag("" + diagonalPosition);

                    radioButtonPercentage.setChecked(true);

                }
                catch (Exception ex) {
                    Logger.showToast(getActivity(),"Exp caught : " + ex.toString());
                }

                break;

            case POLYGON:

                // The count becomes a string so it can match the button tags.
                polygonCorners = Integer.parseInt("" + ((PolygonShapeView) getLayer().getShapeOfViewInstance()).getNoOfSides());

                View buttonViewPolygon = polygonButtons.findViewWithTag("" + polygonCorners);

                // The current count is marked by enlarging its button to 1.2 times its size.
                buttonViewPolygon.setScaleX(1.2f);

                buttonViewPolygon.setScaleY(1.2f);

                break;

            case STAR:

                starCorners = Integer.parseInt("" + ((StarShapeView) getLayer().getShapeOfViewInstance()).getNoOfPoints());

                View buttonViewStar = starButtons.findViewWithTag("" + starCorners);

                buttonViewStar.setScaleX(1.2f);

                buttonViewStar.setScaleY(1.2f);

                break;

            default:

                // do nothing
                break;
        }
    }

    /**
     * Hides every child of the controls container, then shows only the panel for the current type;
     * null or a type without a case leaves all of them hidden.
     */
    public final void showControlsFor() {

        // hide all
        for (int i = 0; i < controlsContainerView.getChildCount(); i++) {
            controlsContainerView.getChildAt(i).setVisibility(View.GONE);
        }

        if (selectedShapeOfLayerType == null) {

            return;
        }

        //show selected
        View controlContainer = null;

        switch (selectedShapeOfLayerType) {

            case CIRCLE:
                controlContainer = circleControlsLL;
                break;

            case ARC:
                controlContainer = arcControlsLL;
                break;

            case DIAGONAL:
                controlContainer = diagonalControlsLL;
                break;

            case POLYGON:
                controlContainer = polygonControlsLL;
                break;

            case STAR:
                controlContainer = starControlsLL;
                break;

            default:
                break;
        }

        if (controlContainer != null) {

            controlContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index, parent and layout params are read before the view is removed, because after removal
     * the parent is gone and the old params are replaced; restoreLayerView relies on all three.
     */
    public void attachLayerView() {

        // backup the rootviews current index in the layer collection
        layerIndex = getLayer().getIndex();

        // locate the editing container
        layerContainer = (FrameLayout) rootView.findViewById(R.id.am_fragment_shape_picker_dialog_editing_view_container_rl);

        // Save the current parent
        parentView = (ViewGroup)(getRootView2().getParent());

        // Backup the layout params
        layoutParamsBackup = (FrameLayout.LayoutParams)getRootView2().getLayoutParams();

        // Remove the rootView from the current parent
        parentView.removeView(getRootView2());

        // Remove root view selected background
        getLayer().setRootViewBackgroundForSelection(false);

        // Make layer not selectable
        getLayer().setIsSelectable(false);

        // Set layout params for Adding to editing rootview
        getRootView2().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // add the rootView to the editing container
        layerContainer.addView(getRootView2());
    }

    /**
     * Applies the new count, then clears the selected state on all star buttons; the click handler
     * marks the tapped one afterwards.
     */
    public void selectStarPoints(int stars) {

        starCorners = stars;

        log("Setting new setSelectedStarNumberOfPoints (" + stars + ")");

        applyStarPoints();

        for (int i = 0; i < starButtons.getChildCount(); i++) {
            starButtons.getChildAt(i).setSelected(false);
        }
    }
    public LinearLayout starButtons = null;

    /**
     * Starts the picker at the current border color, using the Editor shared instance as its
     * context; the result comes back through ColorPickerCallback.
     */
    public void openColorPicker() {

        ColorPickerDialog2 colorPickerDialog = new ColorPickerDialog2(Editor.getSharedInstance(), circleStrokeColor, true, new ColorPickerCallback());

        colorPickerDialog.resizeLayout();
    }

    /**
     * The setters always update the cached field even when the apply step returns early, so a
     * later applyShapeType still uses the new value.
     */
    public void setBorderWidth(int progress) {

        circleStrokeWidth = progress;

        applyBorder();
    }

    public void setBorderColor(int color) {

        circleStrokeColor = color;

        applyBorder();
    }

    public void setDiagonalAngle(int progress) {

        diagonalAngle = progress;

        applyDiagonal();
    }

    public void setDiagonalDirection(int corner) {

        diagonalDirection = corner;

        applyDiagonal();
    }

    public void setDiagonalPosition(int corner) {

        diagonalPosition = corner;

        applyDiagonal();
    }

    public void setArcHeight(int progress) {

        arcHeight = progress;

        applyArcHeight();
    }

    /**
     * Returns early when no shape is selected, the layer is null or no shape view exists. The cast
     * assumes the current shape view is a circle; this panel is only shown for CIRCLE. Color and
     * width are both sent each time.
     */
    public final void applyBorder() {

        if (selectedShapeOfLayerType == null)
            return;

        // Get the layer
        Layer layer = getLayer();

        if (layer == null)
            return;

        // Get the shape of view
        CircleShapeView circleViewShapeOfLayer = (CircleShapeView)layer.getShapeOfViewInstance();

        if (circleViewShapeOfLayer == null)
            return;

        circleViewShapeOfLayer.setBorderColor(circleStrokeColor);

        circleViewShapeOfLayer.setBorderWidthPx(circleStrokeWidth);
    }

    /**
     * All three diagonal values are sent together, so changing any one control sends the full
     * state to the shape view.
     */
    @SuppressLint("WrongConstant")
    public final void applyDiagonal() {

        if (selectedShapeOfLayerType == null)
            return;

        // Get the layer
        Layer layer = getLayer();

        if (layer == null)
            return;

        // Get the shape of view
        DiagonalShapeView diagonalShapeOfLayer = (DiagonalShapeView)layer.getShapeOfViewInstance();

        if (diagonalShapeOfLayer == null)
            return;

        diagonalShapeOfLayer.setDiagonalAngle(diagonalAngle);

        diagonalShapeOfLayer.setDiagonalPosition(diagonalPosition);

        diagonalShapeOfLayer.setDiagonalDirection(diagonalDirection);
    }

    /**
     * Same flow as selectStarPoints, for the polygon button row.
     */
    public void selectPolygonSides(int sides) {

        polygonCorners = sides;

        log("Setting new setSelectedPolygonNumberOfSides (" + sides + ")");

        applyPolygonSides();

        for (int i = 0; i < polygonButtons.getChildCount(); i++) {
            polygonButtons.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Same guard chain as applyBorder, expecting the shape view to be a star.
     */
    public final void applyStarPoints() {

        if (selectedShapeOfLayerType == null)
            return;

        // Get the layer
        Layer layer = getLayer();

        if (layer == null)
            return;

        // Get the shape of view
        StarShapeView starShapeView = (StarShapeView)layer.getShapeOfViewInstance();

        if (starShapeView == null)
            return;

        starShapeView.setNoOfPoints(starCorners);
    }

    /**
     * Receives the height already offset by 25 from the seek bar handler.
     */
    public final void applyArcHeight() {

        if (selectedShapeOfLayerType == null)
            return;

        // Get the layer
        Layer layer = getLayer();

        if (layer == null)
            return;

        // Get the shape of view
        ArcShapeView arcShapeView = (ArcShapeView)layer.getShapeOfViewInstance();

        if (arcShapeView == null)
            return;

        arcShapeView.setArcHeight(arcHeight);
    }

    /**
     * Same guard chain, expecting the shape view to be a polygon.
     */
    public final void applyPolygonSides() {

        if (selectedShapeOfLayerType == null)
            return;

        // Get the layer
        Layer layer = getLayer();

        if (layer == null)
            return;

        // Get the shape of view
        PolygonShapeView polygonShapeView = (PolygonShapeView)layer.getShapeOfViewInstance();

        if (polygonShapeView == null)
            return;

        polygonShapeView.setNoOfSides(polygonCorners);
    }
}
