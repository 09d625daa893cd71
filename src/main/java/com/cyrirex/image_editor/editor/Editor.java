/*
 * Runs the sticker editor. The constructor sizes the canvas from the space offered or from the
 * template, and sets the shared scaling ratio from the configuration's saved size. It then builds
 * the containers and buttons and adds layers from the configuration's "layers", or from the
 * template when there are none. The layer list and the container's child views keep the same
 * z-order, and selecting a layer marks it and places the floating panel. toJsonObject turns the
 * size, draft id and layers back into the configuration used for saved state, editable exports and
 * duplicates.
 */
package com.cyrirex.image_editor.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.fileicons.FileIconLoader;

import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.widgets.zoomablelayout.AMZoomLayout;
import com.cyrirex.image_editor.activities.AMEditorActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMExportedEditorImage;
import krk.anime.animekeyboard.stickermodel.AMTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sticker editor: a canvas (the layer container) sized from the space the zoom layout offers,
 * holding the layers in z-order, the selection, the floating button panel of the selected layer,
 * and the configuration (size and layers) that drafts, exported images and saved instance state
 * are written as and rebuilt from.
 */
public class Editor {
    public static final String RESET_TUTORIAL_SHOWN_KEY = "IS_RESET_DEFAULT_VALUE_OF_LAYER_OPTION_TUTORIAL_SHOWN";
    public static final String CUSTOM_DELAY_FOR_SHAPE_OF_LAYER_KEY = "CUSTOM_DELAY_WHEN_MAKING_SHAPE_OF_LAYER_FROM_CONFIGURATION";
    /** Smallest side, in pixels, of an exported image; smaller canvases are scaled up to it. */
    public static final int EXPORT_MIN_SIDE = 512;
    /**
     * Each new editor replaces this one, so getSharedInstance returns the latest.
     */
    private static Editor sharedInstance;

    public AMEditorActivity parentActivity;
    /**
     * Index 0 is the bottom layer, drawn under all the others.
     */
    public ArrayList<Layer> layers = new ArrayList<>();
    public FrameLayout buttonPanel;
    public FrameLayout floatingOverlayLayerButtonPanel;
    public AMTemplate template;
    public long baseDraftTemplateId;
    public boolean isSetAnimationIndexDoneAtLeaseOnce = false;

    private final AMZoomLayout zoomLayout;
    private final FrameLayout layerContainer;
    private final FrameLayout overlayContainer;
    private final IntSize maxSize;
    /**
     * The canvas size without padding; a template's size replaces the computed one.
     */
    private IntSize size;
    private final EditorSizeType sizeType;
    private final EditorLayoutType layoutType;
    private final EditorLayoutPreset layoutPreset;
    private final int parentStickerPackId;
    private final long stickerItemIdToEdit;
    /**
     * Names the folder that holds this editor's image payloads.
     */
    private final long draftTemplateId;
    private final EditorCallbacks callbacks;
    private Layer selectedLayer;
    private boolean workInProgress = true;
    private AMExportedEditorImage exportedImage;

    public Editor(AMEditorActivity parentActivity, AMZoomLayout zoomLayout, AMTemplate template, JSONObject configuration,
                  EditorSizeType sizeType, EditorLayoutType layoutType, EditorLayoutPreset layoutPreset,
                  int parentStickerPackId, long stickerEntryId, FrameLayout layerContainer, FrameLayout overlayContainer,
                  IntSize viewParentSize, EditorCallbacks callbacks) {
        // Set before any layer is built, so getSharedInstance already returns this editor during
        // construction.
        sharedInstance = this;
        this.parentActivity = parentActivity;
        this.zoomLayout = zoomLayout;
        this.template = template;
        this.sizeType = sizeType;
        this.layoutType = layoutType;
        this.layoutPreset = layoutPreset;
        this.parentStickerPackId = parentStickerPackId;
        this.layerContainer = layerContainer;
        this.overlayContainer = overlayContainer;
        this.maxSize = viewParentSize;
        this.callbacks = callbacks;
        // A draft or a reopened exported image names the draft its image payloads were saved in.
        boolean fromDraft = configuration != null && (configuration.optBoolean("isFromDraftTemplate", false)
                || configuration.optBoolean("isFromExportedEditorImageTemplate", false));
        // Zero means there is no base draft; hasBaseDraftTemplate tests for a positive id.
        baseDraftTemplateId = fromDraft ? configuration.optLong("draftTemplateId", 0) : 0;
        // Without a base draft, the current time in milliseconds gives a new folder name, so a
        // fresh image's payloads don't mix with a reopened draft's.
        draftTemplateId = hasBaseDraftTemplate() ? baseDraftTemplateId : System.currentTimeMillis();
        // A stickerItemId in the configuration takes precedence over the argument.
        stickerItemIdToEdit = configuration != null ? configuration.optLong("stickerItemId", stickerEntryId) : stickerEntryId;

        // If the template's setup throws, this computed size stays.
        size = calculateSize();
        if (template != null) {
            try {
                // The template is set up with this editor before its size is read.
                template.setUpWithEditor(this);
                size = template.getEditorSize();
                if (template.hasEditorBackgroundColor()) {
                    layerContainer.setBackgroundColor(template.getEditorBackgroundColor());
                }
            } catch (JSONException e) {
                log("template size : " + e);
            }
        }
        // The ratio is static and shared, so it is set here, after the final size is known and
        // before any layer below is built.
        DraftTemplateHelper.setUp(configuration, size);
        initLayerContainer();
        initButtons();

        try {
            // The configuration's layers win over the template's. A layer of unknown class comes
            // back null and is skipped, and a JSON error stops the loading but keeps the layers
            // added so far.
            if (configuration != null && configuration.has("layers")) {
                JSONArray jLayers = configuration.getJSONArray("layers");
                for (int i = 0; i < jLayers.length(); i++) {
                    Layer layer = createLayerFromConfiguration(jLayers.getJSONObject(i));
                    if (layer != null) {
                        addLayer(layer);
                    }
                }
            } else if (template != null) {
                for (int i = 0; i < template.getNumberOfLayers(); i++) {
                    Layer layer = template.getLayerAt(i, parentActivity);
                    if (layer != null) {
                        addLayer(layer);
                    }
                }
            }
        } catch (JSONException e) {
            log("Failed to load layers : " + e);
        }
    }

    public static Editor getSharedInstance() {
        return sharedInstance;
    }

    /** Delay before a layer's shape is rebuilt from a configuration, so its element view is laid out first. */
    public static int getCustomDelayWhenMakingShapeOfLayerFromConfiguration(Activity activity) {
        // 300 unless another value is stored under the key.
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(CUSTOM_DELAY_FOR_SHAPE_OF_LAYER_KEY, 300);
    }

    /** Size of the canvas inside the space offered: a square for the square preset, the base image's shape for CUSTOM. */
    private IntSize calculateSize() {
        // Padding comes off both sides: 1080 x 1500 with 11 px padding (4 dp at density 2.75)
        // leaves 1058 x 1478.
        int w = maxSize.getWidth() - getLayerContainerPaddingInPx() * 2;
        int h = maxSize.getHeight() - getLayerContainerPaddingInPx() * 2;
        if (layoutPreset == EditorLayoutPreset.BASIC_IMAGE_SQUARE) {
            // That space as a square gives 1058 x 1058.
            int side = Math.min(w, h);
            return new IntSize(side, side);
        }
        if (sizeType == EditorSizeType.CUSTOM && sizeType.baseBitmap != null) {
            // The base image is fitted inside with its ratio kept: a 2000 x 1000 image gives
            // min(0.529, 1.478) = 0.529, so 1058 x 529.
            double scale = Math.min(1.0 * w / sizeType.baseBitmap.getWidth(), 1.0 * h / sizeType.baseBitmap.getHeight());
            return new IntSize((int) (sizeType.baseBitmap.getWidth() * scale), (int) (sizeType.baseBitmap.getHeight() * scale));
        }
        return new IntSize(w, h);
    }

    private void initLayerContainer() {
        int padding = getLayerContainerPaddingInPx();
        ViewGroup.LayoutParams lp = layerContainer.getLayoutParams();
        // The container is the canvas plus its padding, so its content area is exactly size.
        lp.width = size.getWidth() + padding * 2;
        lp.height = size.getHeight() + padding * 2;
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        }
        layerContainer.setLayoutParams(lp);
        layerContainer.setPadding(padding, padding, padding, padding);
        if (sizeType == EditorSizeType.CUSTOM && sizeType.baseBitmap != null) {
            // The base image is the container's background, so it is drawn under the layers and is
            // part of every export.
            layerContainer.setBackground(new android.graphics.drawable.BitmapDrawable(parentActivity.getResources(), sizeType.baseBitmap));
        }
        // The floating panel near the selected layer holds the option buttons of its kind (tagged
        // "all", "image" or "text"); each tap goes to the selected layer. The layer's own panel
        // (delete, duplicate, border, shape ...) goes into buttonPanel at the bottom.
        floatingOverlayLayerButtonPanel = (FrameLayout) parentActivity.getLayoutInflater()
                .inflate(R.layout.ly_editor_floating_overlay_layer_button_panel, overlayContainer, false);
        // The panel stays hidden until a layer is selected.
        floatingOverlayLayerButtonPanel.setVisibility(View.GONE);
        ViewGroup buttons = floatingOverlayLayerButtonPanel.findViewById(R.id.llFloatingOverlayLayerButtonPanelButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Each click goes to whatever layer is selected at the moment of the tap; with none
            // selected it is ignored.
            buttons.getChildAt(i).setOnClickListener(v -> {
                if (selectedLayer != null) {
                    selectedLayer.handleFloatingOverlayLayerButtonPanelButtonClick(v);
                }
            });
        }
        overlayContainer.addView(floatingOverlayLayerButtonPanel);
        buttonPanel = new FrameLayout(parentActivity);
        // Full width, at the bottom of the overlay.
        overlayContainer.addView(buttonPanel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Shows the floating panel's buttons that apply to the selected layer's kind. */
    private void showButtonsForSelectedLayer() {
        // TextLayer is tested first, so its subclasses such as CharacterLayer count as text, and
        // clip art and frame layers count as image; any other layer shows only the "all" buttons.
        String kind = selectedLayer instanceof TextLayer ? "text" : selectedLayer instanceof ImageLayer ? "image" : "";
        ViewGroup buttons = floatingOverlayLayerButtonPanel.findViewById(R.id.llFloatingOverlayLayerButtonPanelButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Object tag = buttons.getChildAt(i).getTag();
            // Untagged buttons match neither test and stay hidden.
            buttons.getChildAt(i).setVisibility("all".equals(tag) || kind.equals(tag) ? View.VISIBLE : View.GONE);
        }
    }

    private void initButtons() {
        View addLayerButton = parentActivity.findViewById(R.id.showcase_menu_item_add_layer);
        if (addLayerButton != null) {
            addLayerButton.setOnClickListener(v -> showAddLayerMenu(v));
        }
        View layersButton = parentActivity.findViewById(R.id.showcase_menu_item_layers);
        if (layersButton != null) {
            layersButton.setOnClickListener(v -> showLayerListMenu(v));
        }
        View exportButton = parentActivity.findViewById(R.id.editorExportButton);
        if (exportButton != null) {
            exportButton.setOnClickListener(v -> {
                // The selection is cleared before the callback, so the export starts from an
                // unselected canvas.
                clearSelectedLayer();
                callbacks.onExportToDiskButtonClicked();
            });
        }
    }

    private void showAddLayerMenu(View anchor) {
        PopupMenu menu = new PopupMenu(parentActivity, anchor);
        menu.getMenu().add(Menu.NONE, 0, 0, R.string.editor_add_text_layer);
        menu.getMenu().add(Menu.NONE, 1, 1, R.string.editor_add_image_layer);
        menu.getMenu().add(Menu.NONE, 2, 2, R.string.editor_add_clip_art_layer);
        menu.getMenu().add(Menu.NONE, 3, 3, R.string.editor_add_character_layer);
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    callbacks.onAddLayerButtonClicked_Text();
                    break;
                case 1:
                    callbacks.onAddLayerButtonClicked_Image();
                    break;
                case 2:
                    callbacks.onAddLayerButtonClicked_ClipArt();
                    break;
                // Item 3, and any other id, adds a character layer.
                default:
                    callbacks.onAddLayerButtonClicked_Character();
            }
            return true;
        });
        menu.show();
    }

    /** Lists the layers, topmost first; picking one selects it. */
    private void showLayerListMenu(View anchor) {
        PopupMenu menu = new PopupMenu(parentActivity, anchor);
        for (int i = layers.size() - 1; i >= 0; i--) {
            // The item id is the list index and the order counts from the top: with three layers,
            // index 2 shows first as "3. ..." with order 1.
            menu.getMenu().add(Menu.NONE, i, layers.size() - i, (i + 1) + ". " + layers.get(i).getFriendlyName());
        }
        menu.setOnMenuItemClickListener(item -> {
            // The ids were fixed when the menu was built, so an id past the end of a list that has
            // shrunk since is ignored.
            if (item.getItemId() < layers.size()) {
                setSelectedLayer(layers.get(item.getItemId()));
            }
            return true;
        });
        menu.show();
    }

    /** Builds a layer of the class named in a saved configuration (draft, saved state or duplicate). */
    public Layer createLayerFromConfiguration(JSONObject jLayer) throws JSONException {
        // Each kind is rebuilt with no template, with the JSON as its saved state and the activity
        // as its callbacks; an unknown or missing className gives null.
        switch (jLayer.optString("className")) {
            case "TextLayer":
                return new TextLayer(this, null, jLayer, parentActivity);
            case "ClipArtLayer":
                return new ClipArtLayer(this, null, jLayer, parentActivity);
            case "BackgroundFrameLayer":
                return new BackgroundFrameLayer(this, null, jLayer, parentActivity);
            case "CharacterLayer":
                return new CharacterLayer(this, null, jLayer, parentActivity);
            case "TaggedImageLayer":
                return new TaggedImageLayer(this, null, jLayer, parentActivity);
            case "ImageLayer":
                return new ImageLayer(this, null, jLayer, parentActivity);
            default:
                return null;
        }
    }

    public Context getContext() {
        return parentActivity;
    }

    public AMEditorActivity getParentActivity() {
        return parentActivity;
    }

    public IntSize getSize() {
        return size;
    }

    public IntSize getMaxSize() {
        return maxSize;
    }

    public int getLayerContainerPaddingInPx() {
        // 4 dp in pixels, which is 11 at density 2.75.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, parentActivity.getResources().getDisplayMetrics());
    }

    public int getParentStickerPackId() {
        return parentStickerPackId;
    }

    public long getStickerItemIdToEdit() {
        return stickerItemIdToEdit;
    }

    public void addLayer(Layer layer) {
        addLayer(layer, layers.size());
    }

    public void addLayer(Layer layer, int index) {
        // An out-of-range index is clamped: -3 becomes 0, and 10 with four layers appends at 4.
        // The same index is used for the view, so the container's order follows the list while the
        // container holds only layer views.
        index = Math.max(0, Math.min(index, layers.size()));
        layers.add(index, layer);
        layerContainer.addView(layer.getRootView(), index);
    }

    public void removeLayer(Layer layer) {
        layers.remove(layer);
        layerContainer.removeView(layer.getRootView());
    }

    public Layer getSelectedLayer() {
        return selectedLayer;
    }

    public void setSelectedLayer(Layer layer) {
        // Selecting the current layer again doesn't deselect it first.
        if (selectedLayer != null && !selectedLayer.equals(layer)) {
            selectedLayer.setSelected(false);
        }
        selectedLayer = layer;
        // A non-selectable layer is still stored as the selection, but it isn't marked and the
        // panel is hidden.
        if (layer == null || !layer.isSelectable()) {
            hideFloatingOverlayLayerButtonPanel();
            return;
        }
        layer.setSelected(true);
        updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
    }

    public void clearSelectedLayer() {
        // With nothing selected, the call still hides the panel.
        if (selectedLayer != null) {
            selectedLayer.setSelected(false);
            selectedLayer = null;
        }
        hideFloatingOverlayLayerButtonPanel();
    }

    /** A copy of the layer (same class and settings, new id), placed a little lower right; null if it can't be built. */
    public Layer duplicateLayer(Layer layer) throws JSONException {
        JSONObject jLayer = layer.toJsonObject();
        int newId = layer.getId();
        // When the original belongs to this editor its id is taken, so ids from 100 to 9999 are
        // drawn at random until a free one comes up.
        while (getLayerById(newId) != null) {
            newId = 100 + (int) (Math.random() * 9900);
        }
        jLayer.put("id", newId);
        // A saved layer without a position makes this throw JSONException.
        JSONObject position = jLayer.getJSONObject("position");
        // The copy moves 16 dp down and right, which is 44 px at density 2.75.
        int offset = getLayerContainerPaddingInPx() * 4;
        position.put("x", position.getInt("x") + offset);
        position.put("y", position.getInt("y") + offset);
        // The copy's saved size and position are already in this editor's scale.
        DraftTemplateHelper.setUp(null, size);
        // The copy is not added here; the caller adds it with addLayer.
        return createLayerFromConfiguration(jLayer);
    }

    public Layer getLayerById(int id) {
        for (Layer layer : layers) {
            // The first match in z-order is returned.
            if (layer.getId() == id) {
                return layer;
            }
        }
        return null;
    }

    public int getIndexOfLayer(Layer layer) {
        return layers.indexOf(layer);
    }

    /** The layers that take part in an animation, in z-order: all but the background frames. */
    public ArrayList<Layer> getAnimatableLayers() {
        ArrayList<Layer> animatable = new ArrayList<>();
        for (Layer layer : layers) {
            // Frames are left out by class, and that includes any subclass of
            // BackgroundFrameLayer.
            if (!(layer instanceof BackgroundFrameLayer)) {
                animatable.add(layer);
            }
        }
        return animatable;
    }

    /** Back closes the selected layer's options popup, else the selection; false when nothing was open. */
    public boolean handleBackPressed() {
        if (selectedLayer == null) {
            return false;
        }
        // A visible options popup is hidden and the selection kept, so a second back press clears
        // the selection.
        if (!selectedLayer.hideChangeCommonOptionsPopupIfVisible()) {
            clearSelectedLayer();
        }
        return true;
    }

    /**
     * Ends (or marks) the work on this image. Ending it without an exported image discards it:
     * the image payloads written for this editor's own draft are deleted.
     */
    public void setWorkInProgress(boolean workInProgress, AMExportedEditorImage image) {
        this.workInProgress = workInProgress;
        this.exportedImage = image;
        // Only this editor's own new folder is emptied; the folder of a reopened draft is left
        // alone.
        if (!workInProgress && image == null && !hasBaseDraftTemplate()) {
            // listFiles gives null when the folder can't be listed, and then no file is deleted.
            File[] files = getDraftDirectory().listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            getDraftDirectory().delete();
        }
    }

    public boolean isWorkInProgress() {
        return workInProgress;
    }

    public boolean hasBaseDraftTemplate() {
        return baseDraftTemplateId > 0;
    }

    public File getDraftDirectoryFor(long draftId) {
        File dir = new File(FbbFileSystem.getDraftWorksDir(), draftId + "");
        // The folder is created on every call, even when it is only being read or is about to be
        // deleted.
        dir.mkdirs();
        return dir;
    }

    public File getDraftDirectory() {
        return getDraftDirectoryFor(draftTemplateId);
    }

    /** Configuration of the editor: its size and every layer, bottom first. */
    public JSONObject toJsonObject(boolean asDraft) throws JSONException {
        JSONObject jEditor = new JSONObject();
        // The size is written so that DraftTemplateHelper can rescale the layers when the
        // configuration is loaded into an editor of another size.
        jEditor.put("size", size.toJson());
        // The constructor reads this id back as the base draft when the configuration carries one
        // of the from-draft flags.
        jEditor.put("draftTemplateId", draftTemplateId);
        JSONArray jLayers = new JSONArray();
        for (Layer layer : layers) {
            // Drafts use each layer's draft form, and a layer that returns null is left out.
            JSONObject jLayer = asDraft ? layer.toDraftJsonObject() : layer.toJsonObject();
            if (jLayer != null) {
                jLayers.put(jLayer);
            }
        }
        jEditor.put("layers", jLayers);
        return jEditor;
    }

    /**
     * Writes the configuration as config.dat in the image's folder under my works, so that the
     * image can be opened again for editing; image payloads go to this editor's draft folder.
     */
    public void saveAsEditableExportedEditorImage(AMExportedEditorImage image) throws JSONException, IOException {
        File folder = image.getDraftTemplateFolder();
        folder.mkdirs();
        // Any earlier config.dat is replaced, and the writer is closed even when writing fails.
        FileWriter writer = new FileWriter(new File(folder, "config.dat"));
        try {
            writer.write(toJsonObject(true).toString());
        } finally {
            writer.close();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        try {
            // Saved in full, non-draft form; on a JSON error the bundle gets nothing and the error
            // is only logged.
            outState.putString("editorConfiguration", toJsonObject(false).toString());
        } catch (JSONException e) {
            log("onSaveInstanceState : " + e);
        }
    }

    /** Draws the canvas without the selection, at least EXPORT_MIN_SIDE on its shorter side, and hands it to the listener. */
    public void exportAsBitmapWithScale(final FileIconLoader.IconLoadListener listener) {
        clearSelectedLayer();
        // Posted, so the drawing runs after the current UI work, once the deselection has been
        // handled.
        layerContainer.post(() -> {
            // The image is only ever scaled up: a 1058 x 529 canvas stays at 1, while a 300 x 200
            // one gets 512 / 200 = 2.56 and comes out as 768 x 512; max(1, ...) keeps a zero side
            // from dividing by zero.
            float scale = Math.max(1f, 1f * EXPORT_MIN_SIDE / Math.max(1, Math.min(size.getWidth(), size.getHeight())));
            Bitmap bitmap = exportAsBitmapForTemporaryUse(scale);
            if (bitmap == null) {
                listener.onFileIconLoadingError();
            } else {
                listener.onFileIconLoadingComplete(bitmap);
            }
        });
    }

    /** The canvas (inside its padding) drawn at the given scale, or null when it can't be drawn. */
    public Bitmap exportAsBitmapForTemporaryUse(float scale) {
        try {
            int padding = getLayerContainerPaddingInPx();
            Bitmap bitmap = Bitmap.createBitmap((int) (size.getWidth() * scale), (int) (size.getHeight() * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Scaling comes first, so the translation is in canvas units and the padding is cut
            // off at any scale.
            canvas.scale(scale, scale);
            canvas.translate(-padding, -padding);
            layerContainer.draw(canvas);
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            log("exportAsBitmap : " + e);
            return null;
        }
    }

    /** Places the floating panel under the selected layer, or above it when there is no room below. */
    public void updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition() {
        if (selectedLayer == null || selectedLayer.getRootView() == null) {
            hideFloatingOverlayLayerButtonPanel();
            return;
        }
        showButtonsForSelectedLayer();
        floatingOverlayLayerButtonPanel.setVisibility(View.VISIBLE);
        // Deferred until the panel, just made visible, has been laid out and has a size.
        floatingOverlayLayerButtonPanel.post(() -> {
            // The selection may have been cleared before this runs.
            if (selectedLayer == null) {
                return;
            }
            int[] layerOnScreen = new int[2];
            int[] overlayOnScreen = new int[2];
            View root = selectedLayer.getRootView();
            root.getLocationOnScreen(layerOnScreen);
            overlayContainer.getLocationOnScreen(overlayOnScreen);
            // The layer's position in the overlay's coordinates.
            Point layerTopLeft = new Point(layerOnScreen[0] - overlayOnScreen[0], layerOnScreen[1] - overlayOnScreen[1]);
            int panelWidth = floatingOverlayLayerButtonPanel.getWidth();
            int panelHeight = floatingOverlayLayerButtonPanel.getHeight();
            // The panel is kept inside the overlay horizontally: a layer at x 900 in a 1080 px
            // overlay with a 400 px panel gives 680.
            int x = Math.max(0, Math.min(layerTopLeft.x, overlayContainer.getWidth() - panelWidth));
            // By default the panel sits just under the layer's bottom edge.
            int y = layerTopLeft.y + root.getHeight();
            if (y + panelHeight > overlayContainer.getHeight()) {
                // With no room below, the panel goes above the layer, or to the top edge if there
                // is no room there either.
                y = Math.max(0, layerTopLeft.y - panelHeight);
            }
            floatingOverlayLayerButtonPanel.setTranslationX(x);
            floatingOverlayLayerButtonPanel.setTranslationY(y);
        });
    }

    public void hideFloatingOverlayLayerButtonPanel() {
        floatingOverlayLayerButtonPanel.setVisibility(View.GONE);
    }

    /** Tells once that the reset button next to a changed option restores its default. */
    public void showResetDefaultValueOfLayerOptionTutorialIfRequired() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        if (!prefs.getBoolean(RESET_TUTORIAL_SHOWN_KEY, false)) {
            // The flag is written before the toast, so the toast shows at most once per preference
            // store.
            prefs.edit().putBoolean(RESET_TUTORIAL_SHOWN_KEY, true).apply();
            Toast.makeText(parentActivity, R.string.editor_reset_default_value_tutorial, Toast.LENGTH_LONG).show();
        }
    }

    public void log(String message) {
        Log.d("Editor", message);
    }

    public enum EditorSizeType {
        PORTRAIT, CUSTOM;

        /** Set for CUSTOM from the base image the editor is opened on. */
        public String baseImageFilePath;
        /**
         * Both fields belong to the enum constant itself, so all editors share them.
         */
        public Bitmap baseBitmap;

        /**
         * The match ignores case, so "custom" gives CUSTOM.
         */
        public static EditorSizeType from(String name) {
            for (EditorSizeType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            // An unknown or missing name gives PORTRAIT.
            return PORTRAIT;
        }
    }

    public enum EditorLayoutType {
        P;

        public static EditorLayoutType from(String name) {
            for (EditorLayoutType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            // Any name gives P, the only layout type.
            return P;
        }
    }

    public interface EditorCallbacks {
        void onExportToDiskButtonClicked();

        void onExportAsGifImageDone(File file, Bitmap lastFrame, IntSize fileSize);

        void onExportAsGifImageFailed(String errorMessage);

        void onExportAsMp4VideoDone(File file, IntSize fileSize);

        void onAddLayerButtonClicked_ClipArt();

        void onAddLayerButtonClicked_Character();

        void onAddLayerButtonClicked_Image();

        void onAddLayerButtonClicked_Text();
    }

    /**
     * Scales sizes and positions saved with a configuration (draft, saved state) from the editor
     * size they were saved at to the current one, keeping their aspect ratio.
     */
    public static class DraftTemplateHelper {
        /**
         * One ratio serves the whole process, and each setUp call replaces it.
         */
        static double ratio = 1.0;

        static void setUp(JSONObject configuration, IntSize editorSize) {
            // Reset first, so a null configuration, a missing or unreadable size, or a zero side
            // leaves 1.0.
            ratio = 1.0;
            if (configuration != null && configuration.has("size")) {
                try {
                    IntSize savedSize = IntSize.fromJson(configuration.getJSONObject("size"));
                    if (savedSize.getWidth() > 0 && savedSize.getHeight() > 0) {
                        // The smaller ratio keeps saved content inside the new canvas: saved 1000
                        // x 1000 on a 1058 x 529 editor gives 0.529, so a 200 px width becomes
                        // 105.
                        ratio = Math.min(1.0 * editorSize.getWidth() / savedSize.getWidth(), 1.0 * editorSize.getHeight() / savedSize.getHeight());
                    }
                } catch (JSONException ignored) {
                }
            }
        }

        public static int convertWidthUsingRatio(int width) {
            return (int) (ratio * width);
        }

        public static int convertHeightUsingRatio(int height) {
            return (int) (ratio * height);
        }

        /**
         * Both sides use the same ratio, so the aspect ratio is kept.
         */
        public static IntSize convertSizeUsingRatio(IntSize size) {
            return new IntSize(convertWidthUsingRatio(size.getWidth()), convertHeightUsingRatio(size.getHeight()));
        }
    }
}
