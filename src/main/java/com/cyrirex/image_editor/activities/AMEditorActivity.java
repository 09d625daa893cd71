/*
 * Runs the sticker image editor screen. onCreate loads preferences and ads, then calls
 * initialize(), which sets up the text-entry fragment and waits for the zoom layout's first layout
 * pass. That pass measures the space and builds the Editor from intent extras or from
 * editorConfig, so a draft, exported-image or saved-state config must already be in editorConfig
 * by then; onCreate sets it after initialize() returns, before any layout pass. The Editor reports
 * layer taps, double-taps, duplicate and delete through the layer callbacks, and add-layer and
 * export events through EditorCallbacksListener; these open pickers, the text fragment, the crop
 * dialog or confirmation sheets. An export goes from saveEditorImage through ExportedImageManager
 * to onImageExported, then to WebP conversion, and ends in a background task that writes a new
 * entry into the sticker pack's contents.json and finishes the activity with RESULT_OK.
 */
package com.cyrirex.image_editor.activities;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.model.AspectRatio;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import base.BaseActivity;
import base.ProgressActivity;

import callbacks.ConversionCallback;

import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.widgets.zoomablelayout.AMZoomLayout;
import com.cyrirex.image_editor.editor.BackgroundFrameLayer;
import com.cyrirex.image_editor.editor.CharacterLayer;
import com.cyrirex.image_editor.editor.ClipArtLayer;
import com.cyrirex.image_editor.editor.Editor;
import com.cyrirex.image_editor.editor.EditorLayoutPreset;
import com.cyrirex.image_editor.editor.ImageLayer;
import com.cyrirex.image_editor.editor.Layer;
import com.cyrirex.image_editor.editor.TaggedImageLayer;
import com.cyrirex.image_editor.editor.TextLayer;
import com.cyrirex.image_editor.fragments.AMAddOrEditTextFragment;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.gms.ads.AdSize;

import common.Logger;
import krk.anime.animekeyboard.ui.sticker.Sticker;
import krk.anime.animekeyboard.ui.sticker.StickerPack;

import config.AppConfig;

import app.blur.CharacterPickerDialog;
import app.blur.ClipArtSelectorDialog;

import app.fileicons.FileIconLoader;

import androidx.annotation.Nullable;

import app.transliteration.CryptoUtils;
import app.transliteration.CustomFont;
import app.transliteration.CustomFontsManager;
import app.transliteration.TransliterationManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMClipArt;
import krk.anime.animekeyboard.stickermodel.AMClipArtCategory;
import krk.anime.animekeyboard.stickermodel.AMExportedEditorImage;
import krk.anime.animekeyboard.stickermodel.AMTemplate;

import app.sticker.content.ClipArtManager;
import app.sticker.content.ExportedImageManager;
import app.sticker.content.TemplatesManager;

import org.json.JSONException;
import org.json.JSONObject;

import editor.EditorState;

import app.erp.receiver.ErpUpdateReceiver;

/**
 * Implements Layer.SimpleLayerCallbacks so that every layer built here with `this` as its callback
 * sends its clicks, double-taps and button presses back to this activity.
 */
public class AMEditorActivity extends BaseActivity implements Layer.SimpleLayerCallbacks, ProgressActivity {
    /**
     * Intent extra carrying the id of a draft folder; onCreate reads its config.dat into
     * editorConfig, but only on a fresh start.
     */
    public static final String DRAFT_TEMPLATE_ID_TO_USE = "DRAFT_TEMPLATE_ID_TO_USE";
    /**
     * Intent extra carrying the id of an exported image folder; its config.dat becomes
     * editorConfig and the id is also stored in it as stickerItemId.
     */
    public static final String EXPORTED_EDITOR_IMAGE_TEMPLATE_ID_TO_USE = "EXPORTED_EDITOR_IMAGE_TEMPLATE_ID_TO_USE";
    /**
     * Intent extra with text to prefill in the text editor once the Editor exists; the next key
     * decides whether that text is transliterated.
     */
    public static final String TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT = "TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT";
    public static final String TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT_SHALL_TRANSLITERATE = "TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT_SHALL_TRANSLITERATE";
    public ImageView backButton;
    public Editor editor;
    public ShowcaseView layerShowcase;
    public ShowcaseView addLayerShowcase;
    public AMAddOrEditTextFragment textFragment;
    public AMZoomLayout zoomLayout;
    public FrameLayout editorLayerContainer;
    public FrameLayout textFragmentContainer;
    public FrameLayout overlayContainer;
    public AMAddOrEditTextFragment.TextEditorListener textFragmentListener;
    /**
     * Target of the current image pick. pickImage stores it before launching the picker, and
     * onActivityResult reads it: null means the picked file becomes a new layer, non-null means
     * the picked file is cropped into this layer.
     */
    public ImageLayer pendingImageLayer;
    /**
     * Preference key for the one-time developer-options dialog; changing it makes that dialog show
     * again for users who already saw it.
     */
    public String devOptionsDialogKey = "IS_TURN_OFF_DEVELOPER_OPTIONS_DIALOG_SHOWN_ALREADY_3";
    /**
     * Preference key that records the add-layer tutorial as seen; it is set only when that
     * showcase finishes hiding.
     */
    public String addLayerTutorialKey = "IS_USE_ADD_LAYER_BUTTON_TUTORIAL_SHOWN_ALREADY";
    /**
     * Created in initViews and replayed on the UI thread by runPendingRunnables once the Editor
     * has been built in the layout callback.
     */
    public ArrayList<Runnable> pendingRunnables;
    /**
     * Kept so that CropResultListener can dismiss the crop dialog; cropImageLayer replaces it on
     * every crop.
     */
    public UCropFragment cropFragment;
    public FrameLayout backgroundLayer;
    /**
     * Stays null unless onCreate fills it from a draft, an exported image or the saved state. When
     * it is non-null, initEditor ignores the size, layout and preset extras and hands this JSON to
     * the Editor.
     */
    public JSONObject editorConfig = null;
    public SharedPreferences preferences;
    /**
     * A single editor taken from preferences in onCreate and reused by the ad methods to flip
     * their alternation flags.
     */
    public SharedPreferences.Editor preferencesEditor;
    public krk.anime.animekeyboard.AdManager adManager;

    /**
     * Static target of the NO button lambda in confirmDeleteLayer; it only closes the sheet.
     */
    public static void dismissDialogNo(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void dismissDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void initViews() {
        // pendingRunnables must exist before the layout callback in initEditor iterates over it,
        // which is why initViews runs first.
        backgroundLayer = findViewById(R.id.backgroundLayer);
        pendingRunnables = new ArrayList<>();
    }

    @Override
    public void initialize() {
        // Order matters: the text fragment must exist before initEditor, because the layout
        // callback may call showTextEditor for process-text intents, and backgroundLayer from
        // initViews gets its click listener inside initEditor.
        initViews();
        initFragments();
        initEditor();
        initAppConfig();
    }

    @Override
    public void initFragments() {
        setupTextFragment();
    }

    /**
     * Puts a fresh text fragment into textFragmentContainer and keeps the reference at once.
     * commit() is asynchronous, so the fragment's views such as editText exist only after the
     * transaction runs, which happens before later user actions or the layout callback use them.
     */
    public final void setupTextFragment() {
        textFragmentContainer = findViewById(R.id.textFragmentContainer);
        final AMAddOrEditTextFragment fragment = AMAddOrEditTextFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.textFragmentContainer, fragment);
        transaction.commit();
        textFragment = fragment;

        // One listener shared by every setEditMode call. Inserted text becomes a new layer, a
        // removed layer is taken out of the editor and destroyed, a changed layer redraws, and a
        // finished edit hides the keyboard and the container.
        this.textFragmentListener = new AMAddOrEditTextFragment.TextEditorListener() {

            @Override
            public void onTextInserted(String textContent, AMCustomFontLanguage language) {
                addTextLayer(textContent, language);
            }

            @Override
            public void onTextLayerRemoved(TextLayer layer) {
                log("onAddOrEditTextFragmentDeleted");
                // The layer is taken out of the editor before destroy() so the editor never holds
                // a destroyed layer.
                editor.removeLayer(layer);
                layer.destroy();
            }

            @Override
            public void onTextLayerChanged(final TextLayer layer) {
                log("onAddOrEditTextFragmentUpdated");
                try {
                    // runOnUiThread runs the redraw at once when already on the main thread and
                    // posts it otherwise, so the fragment may report changes from either thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layer.updateElementViewUi();
                        }
                    });
                } catch (Exception e) {
                }
            }

            @Override
            public void onEditFinished() {
                log("onAddOrEditTextFragmentAlways");
                try {
                    runOnUiThread(new HideTextRunnable());
                } catch (Exception e) {
                }
            }

            @Override
            public void onEditCancelled() {
                log("onAddOrEditTextFragmentCancelled");
            }

            // Hides the keyboard before setting the container to GONE, so the keyboard is closed
            // while the edit field is still on screen.
            public class HideTextRunnable implements Runnable {
                @Override
                public void run() {
                    textFragment.hideKeyboard();
                    hideTextFragment();
                }
            }

        };
    }

    /**
     * Looks up the zoom, layer and overlay containers, and delays building the Editor until the
     * zoom layout has real dimensions. It also makes taps on the empty background or the layer
     * container clear the current selection.
     */
    public final void initEditor() {
        zoomLayout = findViewById(R.id.zoomLayout);
        editorLayerContainer = findViewById(R.id.editorLayerContainer);
        overlayContainer = findViewById(R.id.overlayContainer);

        // Measure layout dimensions
        zoomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                zoomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // If the activity is already finishing when layout completes, no Editor is created
                // and nothing queued runs.
                if (!isFinishing()) {
                    IntSize viewParentSize = new IntSize(zoomLayout.getWidth(), zoomLayout.getHeight());
                    //init editor

                    AMTemplate template = null;
                    Editor.EditorSizeType specifiedEditorSizeType = Editor.EditorSizeType.PORTRAIT;
                    Editor.EditorLayoutType specifiedEditorLayoutType = Editor.EditorLayoutType.P;
                    EditorLayoutPreset layoutPreset = null;

                    long stickerEntryId = 0;
                    // A template needs both the category id and the filename. TEMPLATE_IS_INSTANT
                    // chooses between the instant and the regular template lists, and a missing
                    // category id is looked up as 0.
                    if (getIntent().hasExtra("TEMPLATE_CATEGORY_ID") && getIntent().hasExtra("TEMPLATE_FILENAME")) {
                        // get template based on intent extras
                        if (getIntent().getBooleanExtra("TEMPLATE_IS_INSTANT", false)) {
                            template = TemplatesManager.getInstance(getApplicationContext()).getInstantTemplateById(getIntent().getLongExtra("TEMPLATE_CATEGORY_ID", 0)).getTemplate(getIntent().getStringExtra("TEMPLATE_FILENAME"));
                        } else {
                            template = TemplatesManager.getInstance(getApplicationContext()).getTemplateById(getIntent().getLongExtra("TEMPLATE_CATEGORY_ID", 0)).getTemplate(getIntent().getStringExtra("TEMPLATE_FILENAME"));
                        }

                        // use template where available
                        specifiedEditorSizeType = template.getEditorSizeType();
                    } else {
                        // Without a template, the size, layout and preset extras apply only when
                        // there is no editorConfig; with a config, the PORTRAIT/P defaults go to
                        // the Editor together with that config.
                        if (editorConfig == null) {
                            // if no template, check if editor size and layout is specified
                            if (getIntent().hasExtra(Editor.EditorSizeType.class.getName())) {
                                specifiedEditorSizeType = Editor.EditorSizeType.from(getIntent().getStringExtra(Editor.EditorSizeType.class.getName()));
                            }
                            if (getIntent().hasExtra(Editor.EditorLayoutType.class.getName())) {
                                specifiedEditorLayoutType = Editor.EditorLayoutType.from(getIntent().getStringExtra(Editor.EditorLayoutType.class.getName()));
                            }
                            if (getIntent().hasExtra(EditorLayoutPreset.class.getName())) {
                                layoutPreset = EditorLayoutPreset.from(getIntent().getStringExtra(EditorLayoutPreset.class.getName()));
                            }
                        }
                    }
                    // Defaults to 1000 when the intent has no StickerPack extra; the sticker entry
                    // id likewise defaults to 0.
                    int stickerPackId = 1000;
                    if (getIntent().hasExtra(StickerPack.class.getName())) {
                        stickerPackId = getIntent().getIntExtra(StickerPack.class.getName(), 1000);
                    }
                    stickerEntryId = 0;
                    if (getIntent().hasExtra(Sticker.class.getName())) {
                        stickerEntryId = getIntent().getLongExtra(Sticker.class.getName(), 0);
                    }
                    // The size type the Editor finally receives. It starts as PORTRAIT so that a
                    // CUSTOM request whose base image cannot be loaded falls back to portrait.
                    Editor.EditorSizeType editorSizeType = Editor.EditorSizeType.PORTRAIT;
                    // if custom editor size type is requested, load the base bitmap here
                    if (specifiedEditorSizeType == Editor.EditorSizeType.CUSTOM) {
                        // The path and the decoded bitmap are stored on the object behind the
                        // CUSTOM constant, so every later reference to CUSTOM sees them, even when
                        // loading failed and baseBitmap is null.
                        specifiedEditorSizeType.baseImageFilePath = getIntent().getStringExtra("BASE_IMAGE_FILE_PATH");
                        // load image and set it to the type
                        Bitmap baseBitmap = FileIconLoader.loadIconForSize(getApplicationContext(), new File(specifiedEditorSizeType.baseImageFilePath), true, FileIconLoader.SizePresets.maxSize);
                        specifiedEditorSizeType.baseBitmap = baseBitmap;
                        // falls back to portrait when the base image cannot be loaded
                        if (baseBitmap != null) {
                            editorSizeType = specifiedEditorSizeType;
                        }
                    } else {
                        editorSizeType = specifiedEditorSizeType;
                    }

                    log("Making Editor : template - " + template);
                    // Gets the measured parent size, the three containers and a callbacks
                    // listener. The activity keeps only this instance, so the click listeners and
                    // export handlers below need the layout pass to have finished first.
                    editor = new Editor(
                            AMEditorActivity.this,
                            zoomLayout,
                            template,
                            editorConfig,
                            editorSizeType,
                            specifiedEditorLayoutType,
                            layoutPreset,
                            stickerPackId,
                            stickerEntryId,
                            editorLayerContainer,
                            overlayContainer,
                            viewParentSize,
                            new EditorCallbacksListener());


                    //add category's clip art on start if any
                    if (getIntent() != null) {
                        if (getIntent().hasExtra(AMClipArtCategory.class.getName())) {
                            long categoryId = getIntent().getLongExtra(AMClipArtCategory.class.getName(), -1);
                            if (categoryId > 0) {
                                AMClipArtCategory category = ClipArtManager.getInstance(getApplicationContext()).getCategoryById(categoryId);
                                showClipArtPicker(category);
                            }
                        }

                        // show add text layer if configured
                        if (getIntent().hasExtra(TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT)) {
                            String textContentFromProcessText = getIntent().getStringExtra(TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT);
                            boolean shallTransliterateTextContentFromProcessText = getIntent().getBooleanExtra(TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT_SHALL_TRANSLITERATE, false);
                            showTextEditor(textContentFromProcessText, shallTransliterateTextContentFromProcessText);
                        }

                        // add image layer if configured
                        if (getIntent().hasExtra("IMAGE_LAYER_TO_ADD_FILE_PATH")) {
                            final String imagePath = getIntent().getStringExtra("IMAGE_LAYER_TO_ADD_FILE_PATH");
                            if (!TextUtils.isEmpty(imagePath)) {
                                File imageFile = new File(imagePath);
                                if (imageFile.exists()) {
                                    // Posted to the main looper with a 1500 ms delay, so the image
                                    // layer is added well after this layout callback returns, and
                                    // only if the file existed when checked.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            addImageLayer(imagePath);
                                        }
                                    }, 1500);
                                }
                            }
                        }

                    }
                    // Replays queued work only now, because the queued runnables may need the
                    // Editor that was just built.
                    runPendingRunnables();
                }
            }

            // Receives Editor events. The three export results are moved to the UI thread with
            // runOnUiThread before they touch dialogs or the activity; the four add-layer buttons
            // each open the matching picker or editor.
            public class EditorCallbacksListener implements Editor.EditorCallbacks {
                @Override
                public void onExportToDiskButtonClicked() {
                    // The false argument is passed as cachedMode; the export then goes through
                    // ExportedImageManager and onImageExported.
                    saveEditorImage(false);
                }


                @Override
                public void onExportAsGifImageDone(final File file, final Bitmap lastFrame, final IntSize fileSize) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleGifExportDone(file, lastFrame, fileSize);
                        }
                    });
                }

                @Override
                public void onExportAsGifImageFailed(final String errorMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleGifExportFailed(errorMessage);
                        }
                    });
                }

                @Override
                public void onExportAsMp4VideoDone(final File file, final IntSize fileSize) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleMp4ExportDone(file, fileSize);
                        }
                    });
                }

                @Override
                public void onAddLayerButtonClicked_ClipArt() {
                    openClipArtPicker();
                }

                @Override
                public void onAddLayerButtonClicked_Character() {
                    openCharacterPicker();
                }

                @Override
                public void onAddLayerButtonClicked_Image() {
                    openImagePicker();
                }

                @Override
                public void onAddLayerButtonClicked_Text() {
                    openTextEditor();
                }
            }
        });

        // A tap on empty background clears the selection only when something is selected, so
        // clearSelectedLayer is not called with nothing selected.
        backgroundLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor.getSelectedLayer() != null) {
                    editor.clearSelectedLayer();
                }
            }
        });

        editorLayerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor.getSelectedLayer() != null) {
                    editor.clearSelectedLayer();
                }
            }
        });
    }

    public final void openTextEditor() {
        showTextEditor(null, false);
    }

    public final void openClipArtPicker() {
        showClipArtPicker(null);
    }

    public final void openImagePicker() {
        pickImage(null);
    }

    public final void openCharacterPicker() {
        showCharacterPicker();
    }

    /**
     * Clears the selection first when the deleted layer is the selected one, so the editor never
     * keeps a selection pointing at a layer it no longer has. Only then is the layer removed,
     * destroyed and the sheet dismissed.
     */
    public final void removeLayerOnConfirm(Layer layer, DialogInterface dialog, int which) {
        if (layer.equals(editor.getSelectedLayer())) {
            editor.clearSelectedLayer();
        }
        editor.removeLayer(layer);
        layer.destroy();
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches setRequestCode(100) in pickImage; a cancelled pick or missing
        // data leaves pendingImageLayer as it was.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> returnValues = data.getParcelableArrayListExtra("ImagePickerImages");

            ImageLayer toUpdate = pendingImageLayer;
            // Multiple mode is off in pickImage, so only the first returned image is used.
            String imagePath = returnValues.get(0).getPath();
            if (toUpdate == null) {
                // add as new layer if none to update
                addImageLayer(imagePath);
            } else {
                // crop for update existing mode
                cropImageLayer(toUpdate, imagePath);
            }
        }
    }

    @Override
    public void onDeleteButtonClicked(Layer layer) {
        log("onDeleteButtonClicked : " + layer);
        confirmDeleteLayer(layer);
    }

    /**
     * duplicateLayer builds a copy that still has to be added; a null copy adds nothing.
     * addLayerAndSelect only animates and selects, so addLayer must come before it. Any exception
     * shows a toast and leaves the original untouched.
     */
    @Override
    public void onDuplicateButtonClicked(Layer layer) {
        log("onDuplicateButtonClicked : " + layer);
        try {
            Layer duplicateLayer = editor.duplicateLayer(layer);
            if (duplicateLayer != null) {
                editor.addLayer(duplicateLayer);
                addLayerAndSelect(duplicateLayer);
            }
        } catch (Exception ignored) {
            Logger.showToast(getApplicationContext(), "Failed to duplicate layer");
        }
    }

    @Override
    public void onAnimationSettingsButtonClicked(Layer layer) {
    }

    /**
     * Toggles the selection: a tap on the selected layer clears it, and a tap on any other layer
     * selects that one.
     */
    @Override
    public void onClick(Layer layer) {
        if (editor.getSelectedLayer() != null && editor.getSelectedLayer().equals(layer)) {
            editor.clearSelectedLayer();
        } else {
            editor.setSelectedLayer(layer);
        }
    }

    /**
     * The instanceof chain is tested in order and the first match wins, so a CharacterLayer,
     * TaggedImageLayer, ClipArtLayer or BackgroundFrameLayer never reaches the ImageLayer branch
     * even if it extends ImageLayer. Only text layers open the editor, and only the remaining
     * image layers reopen the picker to replace and crop their image.
     */
    @Override
    public void onDoubleTap(Layer layer) {
        log("onDoubleTap : " + layer);
        if (layer instanceof CharacterLayer) {
        } else if (layer instanceof TextLayer) {
            editTextLayer((TextLayer) layer);
        } else if (layer instanceof TaggedImageLayer) {
        } else if (layer instanceof ClipArtLayer) {
        } else if (layer instanceof BackgroundFrameLayer) {
        } else if (layer instanceof ImageLayer) {
            pickImage((ImageLayer) layer);
        }
    }

    /**
     * Back goes first to the text fragment and then to the editor; each returns true when it used
     * the press. Only when neither did does the exit sheet appear.
     */
    @Override
    public void onBackPressed() {
        if (textFragment != null && textFragment.onBackPressed()) {
            return;
        } else if (editor != null && editor.handleBackPressed()) {
            return;
        }
        confirmExit();
    }

    /**
     * Bottom sheet naming the layer by its friendly name; YES goes to removeLayerOnConfirm and NO
     * only dismisses.
     */
    public void confirmDeleteLayer(final Layer layer) {

        CFAlertDialog.Builder delAlertBuilder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle("Delete " + layer.getFriendlyName() + "?")
                .setTextGravity(Gravity.CENTER)
                .setCornerRadius(25)
                .setMessage("Do you want to delete selected layer?")
                .setCancelable(true);

        delAlertBuilder.addButton("YES", -1, getResources().getColor(R.color.colorPrimary), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> removeLayerOnConfirm(layer, dialog, which));

        delAlertBuilder.addButton("NO", -1, getResources().getColor(R.color.colorPrimaryDark), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> dismissDialogNo(dialog, which));

        delAlertBuilder.show();
    }

    /**
     * If building or showing the sheet throws, the activity finishes at once without a result code
     * being set here.
     */
    public void confirmExit() {
        try {
            CFAlertDialog.Builder exitAlertBuilder = new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setTextGravity(Gravity.CENTER)
                    .setCornerRadius(25)
                    .setMessage(getResources().getString(R.string.exit_conform))
                    .setCancelable(true);

            exitAlertBuilder.addButton("YES", -1, getResources().getColor(R.color.colorPrimary), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> onDiscardConfirmed(dialog, which));

            exitAlertBuilder.addButton("NO", -1, getResources().getColor(R.color.colorPrimaryDark), CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> dismissDialogCancel(dialog, which));

            exitAlertBuilder.show();
        } catch (Exception ignored) {
            finish();
        }
    }

    /**
     * Clears the editor's work-in-progress flag with no image, shows an interstitial if one is
     * configured, and passes null to onImageExported, which sets RESULT_CANCELED and finishes.
     */
    public final void onDiscardConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        editor.setWorkInProgress(false, null);
        showFullScreenAd();
        this.onImageExported(null);

    }

    /**
     * Opens the text fragment in INSERT mode with no target layer and raises the keyboard; empty
     * or null text leaves the field as the fragment set it.
     */
    public final void showTextEditor(String textContent, boolean shallTransliterate) {
        textFragmentContainer.setVisibility(View.VISIBLE);
        textFragment.setEditMode(AMAddOrEditTextFragment.Mode.INSERT, null, textFragmentListener);
        textFragment.focusEditorAndShowKeyboard();
        // Text to transliterate keeps its whitespace and gains a trailing space; other text is
        // trimmed. For example, "hello" becomes "hello " with transliteration, and "  hi  "
        // becomes "hi" without it.
        if (!TextUtils.isEmpty(textContent)) {
            final String textContentFromProcessText;
            if (shallTransliterate) {
                textContentFromProcessText = textContent + " ";
            } else {
                textContentFromProcessText = textContent.trim();
            }
            log("shallTransliterate : " + shallTransliterate);
            log("textContentFromProcessText : " + textContentFromProcessText);
            textFragment.editText.setText(textContentFromProcessText);
            try {
                // Puts the cursor after the inserted text; a failure is ignored and leaves the
                // cursor where it was.
                textFragment.editText.setSelection(textContentFromProcessText.length());
            } catch (Exception ignored) {
            }
            if (shallTransliterate) {
                // After 500 ms the cursor is moved to the end again and the transliteration
                // language is switched to the device locale language.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            textFragment.editText.setSelection(textContentFromProcessText.length());
                        } catch (Exception ignored) {
                        }
                        TransliterationManager.getInstance(AMEditorActivity.this).setLanguage(AMCustomFontLanguage.getLocaleLanguage());
                    }
                }, 500);
            }
        }
    }

    public final void hideTextFragment() {
        textFragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Reopens the same fragment in UPDATE mode bound to this layer, so later change and remove
     * callbacks refer to it.
     */
    public final void editTextLayer(TextLayer layer) {
        textFragmentContainer.setVisibility(View.VISIBLE);
        textFragment.setEditMode(AMAddOrEditTextFragment.Mode.UPDATE, layer, textFragmentListener);
        textFragment.focusEditorAndShowKeyboard();
    }

    /**
     * The CreateStickerFull preference chooses the interstitial network. With "ad-adx" the calls
     * alternate: the first call sees the default true, shows the admob interstitial and stores
     * false, and the next call shows adx and stores true. Any other value, including the default
     * "none", shows nothing.
     */
    public final void showFullScreenAd() {
        if (preferences.getString("CreateStickerFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (preferences.getString("CreateStickerFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (preferences.getString("CreateStickerFull", "none").equals("ad-adx")) {
            if (preferences.getBoolean("CreateStickerFullAds", true)) {
                preferencesEditor.putBoolean("CreateStickerFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                preferencesEditor.putBoolean("CreateStickerFullAds", true);
                adManager.showAdxInterstitial();
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        }
    }

    /**
     * Preloads the interstitial that showFullScreenAd will later show; "ad-adx" loads both kinds
     * because the show side alternates between them.
     */
    public final void loadFullScreenAd() {
        if (preferences.getString("CreateStickerFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
        } else if (preferences.getString("CreateStickerFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this, getApplicationContext());
        } else if (preferences.getString("CreateStickerFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
            adManager.loadAdxInterstitial(this, getApplicationContext());
        }
    }

    /**
     * Same choice as the interstitial, under the CreateStickerBanner key and its own alternation
     * flag, which flips on each load. For any value other than the three names the container is
     * cleared, made transparent and set to GONE.
     */
    public final void loadBannerAd(RelativeLayout frameLayout) {
        if (preferences.getString("CreateStickerBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), frameLayout, AdSize.BANNER, true);
        } else if (preferences.getString("CreateStickerBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), frameLayout, AdSize.BANNER, true);
        } else if (preferences.getString("CreateStickerBanner", "none").equals("ad-adx")) {
            if (preferences.getBoolean("CreateStickerBannerAds", true)) {
                preferencesEditor.putBoolean("CreateStickerBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), frameLayout, AdSize.BANNER, true);
            } else {
                preferencesEditor.putBoolean("CreateStickerBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), frameLayout, AdSize.BANNER, true);
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        } else {
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            frameLayout.removeAllViews();
            frameLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the character picker in MEME mode; a picked character becomes a new character layer
     * and a dismissal does nothing.
     */
    public final void showCharacterPicker() {
        CharacterPickerDialog dialog = null;
        dialog = CharacterPickerDialog.newInstance(CharacterLayer.CharacterLayerType.MEME, null, new CharacterPickerDialog.CharacterSelectListener() {

            public void onDismissed() {
            }

            @Override
            public void onCharacterSelected(CharacterLayer.CharacterLayerType characterLayerType, Character character) {
                addCharacterLayer(characterLayerType, character);
            }
        });
        dialog.show(getSupportFragmentManager(), "fragment_select_character");
    }

    /**
     * category is null when opened from the add-layer button, and a preselected category when
     * opened from the start-up intent. A picked clip art becomes a layer; a cancel is only logged.
     */
    public void showClipArtPicker(AMClipArtCategory category) {
        androidx.fragment.app.DialogFragment dialog = ClipArtSelectorDialog.newInstance(this, category, new ClipArtSelectorDialog.ClipArtSelectionListener() {
            @Override
            public void onClipArtPicked(AMClipArtCategory selectedCategory, AMClipArt clipArt) {
                addClipArtLayer(clipArt);
            }

            @Override
            public void onSelectionCancelled() {
                log("onClipArtCancelled");
            }
        });

        // With cancelable off, back or an outside tap does not close the dialog, so it closes
        // through its own pick or cancel path.
        dialog.setCancelable(false);

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        dialog.show(getSupportFragmentManager(), "fragment_select_clip_art");
    }

    /**
     * Records the layer to replace before launching, because the result arrives later in
     * onActivityResult. The picker allows a single image from folders or the camera, excludes GIFs
     * and answers with request code 100.
     */
    public void pickImage(ImageLayer imageLayer) {
        pendingImageLayer = imageLayer;
        ImagePicker.with(AMEditorActivity.this)
                .setFolderMode(true)
                .setCameraOnly(false)
                .setFolderTitle("Album")
                .setMultipleMode(false)
                .setMaxSize(10)
                .setAlwaysShowDoneButton(false)
                .setShowCamera(true)
                .setRequestCode(100)
                .setKeepScreenOn(true)
                .setShowGif(false)
                .start();
    }

    /**
     * Shown at most once, and only while the "don't keep activities" setting is on. The flag is
     * saved before the dialog shows, so the dialog does not return even if it is dismissed without
     * a choice.
     */
    public void showDeveloperOptionsDialogIfNeeded() {
        // disable don't keep activities checkbox in developer options
        if (!Logger.isDontKeepActivitiesEnabled(this) || Logger.getBoolean(this, devOptionsDialogKey, false)) {
            return;
        }
        Logger.putBoolean(getApplicationContext(), devOptionsDialogKey, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Turn Off Don't Keep Activities ...");
        builder.setMessage("It is recommended to turn off Don't keep activities checkbox in developer options for the smooth functioning of this app." + "" + "Would you like to turn off this setting? \n\n" + " ps :- You may need to scroll down to the bottom to see the checkbox.");
        builder.setPositiveButton("Go To Settings", new AMEditorActivity.GoToSettingsListener());
        builder.setNegativeButton("Ignore", new AMEditorActivity.NoOpClickListener());
        builder.show();
    }

    /**
     * Does nothing if the tutorial was already seen, is showing now, or the target button cannot
     * be found. When it hides it saves the seen flag and chains to the layer-list showcase.
     */
    public final void showAddLayerShowcase() {
        if (Logger.getBoolean(this, addLayerTutorialKey, false) || addLayerShowcase != null) {
            return;
        }
        View actionBarAddLayerButton = findViewById(R.id.showcase_menu_item_add_layer);
        if (actionBarAddLayerButton == null) {
            return;
        }
        addLayerShowcase = new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(actionBarAddLayerButton))
                .blockAllTouches()
                .setContentTitle(getResources().getString(R.string.add_layer_showcase_title_no_add_layer_button_tutorial_shown_yet))
                .setContentText(getResources().getString(R.string.add_layer_showcase_description))
                .setStyle(R.style.TextOnlyShowcase)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        log("onShowcaseViewHide");
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        Logger.putBoolean(getApplicationContext(), addLayerTutorialKey, true);
                        log("onShowcaseViewDidHide");
                        addLayerShowcase = null;
                        showLayerShowcase();
                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        log("onShowcaseViewShow");
                    }
                }).build();
        // Places the showcase's dismiss button at 120 by 40 dp, centred vertically against the
        // right edge with 20 dp margins; the layer showcase uses the same placement.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(Logger.dpToPx(this, 120), Logger.dpToPx(this, 40));
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = Logger.dpToPx(this, 20);
        lps.setMargins(margin, margin, margin, margin);
        addLayerShowcase.setButtonPosition(lps);
        addLayerShowcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
    }

    /**
     * Guarded only by its field, not by a saved flag; it is reached after the add-layer showcase
     * hides, and the field is cleared when this one hides.
     */
    public final void showLayerShowcase() {
        if (layerShowcase != null) {
            return;
        }
        layerShowcase = new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(R.id.showcase_menu_item_layers, this))
                .blockAllTouches()
                .setContentTitle(getResources().getString(R.string.layer_list_showcase_title))
                .setContentText(getResources().getString(R.string.layer_list_showcase_description))
                .setStyle(R.style.TextOnlyShowcase)
                .setShowcaseEventListener(new OnShowcaseEventListener() {

                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        log("onShowcaseViewHide");
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        log("onShowcaseViewDidHide");
                        layerShowcase = null;
                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        log("onShowcaseViewShow");
                    }
                }).build();
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(Logger.dpToPx(this, 120), Logger.dpToPx(this, 40));
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = Logger.dpToPx(this, 20);
        lps.setMargins(margin, margin, margin, margin);
        layerShowcase.setButtonPosition(lps);
        layerShowcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
    }

    /**
     * Crops the picked image into a temp file and opens the crop dialog, with a preset matching
     * the layer's current shape selected first. An empty path does nothing.
     */
    public final void cropImageLayer(ImageLayer layer, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        File tempFile = ImageLayer.getTempFileTargetForCroppedImage(getApplicationContext());
        Uri imageFileUri = Uri.fromFile(new File(imagePath));
        Uri tempFileUri = Uri.fromFile(tempFile);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setAllowedGestures(1, 0, 1);

        // Picks the preset index from width/height. 100x100 gives 1.0, inside 0.85..1.15, so index
        // 0 (1:1). 300x200 gives 1.5, so index 3 (4:3). 400x200 gives 2.0, so index 4 (16:9).
        // 200x400 gives 0.5, so index 1 (2:3). 300x400 gives 0.75, so index 2 (3:4).
        int defaultAspectRatioIndex = 0;
        IntSize layerSize = layer.getSize();
        float w = layerSize.width;
        float h = layerSize.height;
        float aspectRatio = w / h;
        if (aspectRatio >= 0.85 && aspectRatio <= 1.15) {
            defaultAspectRatioIndex = 0;
        } else if (w > h) {
            if (aspectRatio <= 1.5) {
                defaultAspectRatioIndex = 3;
            } else {
                defaultAspectRatioIndex = 4;
            }
        } else {
            if (aspectRatio <= 0.66) {
                defaultAspectRatioIndex = 1;
            } else {
                defaultAspectRatioIndex = 2;
            }
        }
        log("defaultAspectRatioIndex : " + defaultAspectRatioIndex + " || for : " + aspectRatio);
        options.setAspectRatioOptions(defaultAspectRatioIndex,
                new AspectRatio("1:1", 1, 1),
                new AspectRatio("2:3", 2, 3),
                new AspectRatio("3:4", 3, 4),
                new AspectRatio("4:3", 4, 3),
                new AspectRatio("16:9", 16, 9)
        );
        // UCrop.of builds the argument bundle through a fragment that is only used for its
        // arguments. The shown UCropFragment is then created from those arguments with a listener
        // that knows the layer, the picked path and the temp file.
        Bundle cropArguments = UCrop.of(imageFileUri, tempFileUri)
                .withOptions(options)
                .getFragment().getArguments();
        cropFragment = UCropFragment.newInstance(cropArguments, new CropResultListener(this, layer, imagePath, tempFile));
        cropFragment.show(getSupportFragmentManager(), "fragment_u_crop");
    }

    /**
     * Runs on the UI thread through EditorCallbacksListener; it closes the progress dialog and
     * shows the failure message in a toast.
     */
    public final void handleGifExportFailed(String message) {
        log("handleExportAsGifImageFailed : " + message);
        dismissProgressDialog();
        Logger.showToast(getApplicationContext(), "Failed to export to gif : " + message);
    }

    /**
     * Saves the video record without a preview bitmap. A result that is an AMExportedEditorImage
     * clears work in progress and continues to WebP conversion; any other result is shown in a
     * toast. If the activity is finishing, the record is still saved but nothing else happens.
     */
    public final void handleMp4ExportDone(File file, IntSize fileSize) {
        log("handleExportAsMp4VideoDone : " + file.getAbsolutePath() + "| Size : " + fileSize);
        dismissProgressDialog();
        Object result = ExportedImageManager.getInstance(getApplicationContext()).saveFileBitmap(file, null, true, fileSize);
        if (isFinishing()) {
        } else if (result instanceof AMExportedEditorImage) {
            editor.setWorkInProgress(false, (AMExportedEditorImage) result);
            onImageExported((AMExportedEditorImage) result);
        } else {
            Logger.showToast(getApplicationContext(), "Failed to save mp4 file : " + result);
        }
    }

    /**
     * Same as the mp4 path, except the last frame is stored as the preview and the flag passed to
     * saveFileBitmap is false.
     */
    public final void handleGifExportDone(File file, Bitmap lastFrame, IntSize fileSize) {
        log("handleExportAsGifImageDone (" + lastFrame + ") : " + file.getAbsolutePath() + "| Size : " + fileSize);
        dismissProgressDialog();
        Object result = ExportedImageManager.getInstance(getApplicationContext()).saveFileBitmap(file, lastFrame, false, fileSize);
        if (isFinishing()) {
        } else if (result instanceof AMExportedEditorImage) {
            editor.setWorkInProgress(false, (AMExportedEditorImage) result);
            onImageExported((AMExportedEditorImage) result);
        } else {
            Logger.showToast(getApplicationContext(), "Failed to save gif file : " + result);
        }
    }

    /**
     * Retry runs the whole conversion again for the same image, and Cancel does nothing. The extra
     * message text is added only when the error text is not empty.
     */
    public void showWebpFailedDialog(AMExportedEditorImage amExportedEditorImage, String arg) {
        AlertDialog.Builder erpDialogBuilder = Logger.createDialog(this,
                "Failed to Create WebP Image",
                !TextUtils.isEmpty(arg) ? "Failed to convert image to webp. Please try again.\n" + arg : "Failed to convert image to webp. Please try again.",
                false,
                "Retry",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        convertAndSaveSticker(amExportedEditorImage);
                    }
                },
                "Cancel",
                new NoOpClickListener());
        erpDialogBuilder.show();
    }

    public final void initAppConfig() {
        ErpUpdateReceiver.syncDataFromErp(getApplicationContext(), false, null);
    }

    // *************************************************************************
    // UTILITY METHODS & CLASSES

    public final void addCharacterLayer(CharacterLayer.CharacterLayerType type, Character value) {
        log("addCharacterLayer Temp : " + value);
        CharacterLayer layer = new CharacterLayer(
                editor,
                value + "",
                Color.BLACK,
                120,
                type,
                this);
        editor.addLayer(layer);
        addLayerAndSelect(layer);
    }

    public final void addClipArtLayer(AMClipArt clipArt) {
        log("addClipArtLayer : " + clipArt);
        ClipArtLayer layer = new ClipArtLayer(editor, clipArt, this);
        editor.addLayer(layer);
        addLayerAndSelect(layer);
    }

    public final void addImageLayer(String imagePath) {
        log("addImageLayer : " + imagePath);
        ImageLayer layer = new ImageLayer(
                editor, imagePath,
                this);
        editor.addLayer(layer);
        addLayerAndSelect(layer);
    }

    /**
     * The font comes from the last-used caches in TextLayer, which are filled from the language's
     * default font on first use. English has its own cache, while Hindi and every other language
     * share LATEST_CUSTOM_FONT_LOCALE, so the first of them to fill that cache sets the font for
     * the rest.
     */
    public final void addTextLayer(String textContent, AMCustomFontLanguage language) {
        log("addTextLayer : " + textContent + ", " + language);
        CustomFont customFont;
        if (language == AMCustomFontLanguage.ENGLISH) {
            if (TextLayer.LATEST_CUSTOM_FONT_ENGLISH == null) {
                CustomFontsManager manager = CustomFontsManager.getInstance(this, AMCustomFontLanguage.ENGLISH);
                TextLayer.LATEST_CUSTOM_FONT_ENGLISH = manager.getDefaultFont();
            }
            customFont = TextLayer.LATEST_CUSTOM_FONT_ENGLISH;
        } else if (language == AMCustomFontLanguage.HINDI) {
            if (TextLayer.LATEST_CUSTOM_FONT_LOCALE == null) {
                CustomFontsManager manager = CustomFontsManager.getInstance(this, AMCustomFontLanguage.HINDI);
                TextLayer.LATEST_CUSTOM_FONT_LOCALE = manager.getDefaultFont();
            }
            customFont = TextLayer.LATEST_CUSTOM_FONT_LOCALE;
        } else {
            if (TextLayer.LATEST_CUSTOM_FONT_LOCALE == null) {
                CustomFontsManager manager = CustomFontsManager.getInstance(this, language);
                TextLayer.LATEST_CUSTOM_FONT_LOCALE = manager.getDefaultFont();
            }
            customFont = TextLayer.LATEST_CUSTOM_FONT_LOCALE;
        }
        final CustomFont font = customFont;
        // The layer is built and added on the UI thread, using the last-used text colour and the
        // chosen font's display size.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String text = textContent;
                TextLayer layer = new TextLayer(
                        editor,
                        text,
                        text,
                        TextLayer.LATEST_TEXT_COLOR,
                        font.getDisplayFontSize(),
                        font,
                        AMEditorActivity.this);
                editor.addLayer(layer);
                addLayerAndSelect(layer);

                // check if element view is big enough to grab
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IntSize internalElementSize = new IntSize(layer.getElementView().getWidth(), layer.getElementView().getHeight());
                            int finalWidth = internalElementSize.width;
                            if (internalElementSize.width < Logger.dpToPx(getApplicationContext(), 140)) {
                                finalWidth = Logger.dpToPx(getApplicationContext(), 140);
                            } else if ((internalElementSize.width + 30 + 30) < editor.getSize().width) {
                                finalWidth = internalElementSize.width + 30 + 30;
                            }
                            int finalHeight = internalElementSize.height;
                            if (internalElementSize.height < Logger.dpToPx(getApplicationContext(), 100)) {
                                finalHeight = Logger.dpToPx(getApplicationContext(), 100);
                            } else if ((internalElementSize.height + 30 + 30) < editor.getSize().height) {
                                finalHeight = internalElementSize.height + 30 + 30;
                            }
                            log("Updating to new size : " + finalWidth + " , " + finalHeight);
                            layer.updateElementViewSize(new IntSize(finalWidth, finalHeight));
                            // The floating button panel follows the selected layer, so it is moved
                            // again after the resize.
                            editor.updateFloatingOverlayButtonPanelBasedOnSelectedLayerPosition();
                        } catch (Exception ignored) {

                        }
                    }
                }, 500);

            }
        });
    }

    public final void addLayerAndSelect(Layer layer) {
        addLayerAnimated(layer, null);
    }

    /**
     * Plays the added animation for every layer except background frames and selects the layer 50
     * ms later. Selection goes through onClick, which toggles; a just-added layer is not yet
     * selected, so it becomes selected. The optional runnable runs after the selection.
     */
    public final void addLayerAnimated(final Layer layer, final Runnable afterAnimationRunnable) {
        // display on added animation
        try {
            if (!(layer instanceof BackgroundFrameLayer)) {
                layer.showOnAddedAnimation();
            }
        } catch (Exception ignored) {
        }
        // select add layer with delay to trigger animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    onClick(layer);
                    if (afterAnimationRunnable != null) {
                        runOnUiThread(afterAnimationRunnable);
                    }
                } catch (Exception ignored) {
                }
            }
        }, 50);
    }

    /**
     * Shows a progress dialog while the editor renders to an image. On success it clears work in
     * progress, tries to save an editable copy, closes the dialog, shows an interstitial and moves
     * on to onImageExported. On error, or when the activity is finishing, it only closes the
     * dialog, and the error toast appears only if the activity is not finishing.
     */
    public final void saveEditorImage(boolean cachedMode) {
        showProgressDialog("Creating Image", "Please wait...");
        ExportedImageManager.getInstance(this).exportAsImage(editor, new ExportedImageManager.ExportCallback() {
            @Override
            public void onError(String arg) {
                dismissProgressDialog();
                if (!isFinishing()) {
                    Logger.showToast(getApplicationContext(), arg);
                }
            }

            @Override
            public void onSaved(AMExportedEditorImage toProcess) {
                log("onEditorInstanceExportSuccessful : " + toProcess);
                if (isFinishing()) {
                    dismissProgressDialog();
                    return;
                }
                editor.setWorkInProgress(false, toProcess);
                try {
                    // Failing to write the editable copy is ignored, so the sticker flow still
                    // goes on without it.
                    editor.saveAsEditableExportedEditorImage(toProcess);
                    log("saved as editable template of my work @ " + editor.getDraftDirectory());
                } catch (Exception ignored) {
                }
                dismissProgressDialog();
                showFullScreenAd();
                onImageExported(toProcess);
            }
        });
    }

    /**
     * Posts each queued runnable to the UI thread in list order; the list is not cleared, so
     * calling this again would run them again.
     */
    public final void runPendingRunnables() {
        if (isFinishing()) {
            return;
        }
        for (Runnable r : pendingRunnables) {
            runOnUiThread(r);
        }
    }

    /**
     * Converts the exported image to WebP. A failure opens the retry dialog, and a success starts
     * the contents.json update for the pack and item ids currently held in EditorState.
     */
    public boolean convertAndSaveSticker(final AMExportedEditorImage image) {
        convertToWebp(
                image,
                new ConversionCallback() {
                    @Override
                    public void onSuccess() {
                        // On success, the contents.json update runs off the UI thread using the
                        // ids held in EditorState. If it succeeds, the task finishes the activity.
                        new WebpContentsUpdateTask(EditorState.currentStickerPackId, EditorState.currentStickerItemId)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onError(String arg) {
                        showWebpFailedDialog(image, arg);
                    }
                }
        );
        return true;
    }

    /**
     * For a real export with an id above -1, the stored record is looked up again by id and
     * converted to a sticker, and transition animations are turned off. A null image means the
     * editor was cancelled.
     */
    public final void onImageExported(AMExportedEditorImage image) {
        if (image != null) {
            if (image.getId() > -1) {
                final AMExportedEditorImage exportedImage = ExportedImageManager.getInstance(getApplicationContext()).getExportedImageById(image.getId());
                boolean startedConvertImmediately = convertAndSaveSticker(exportedImage);
                if (!startedConvertImmediately) {
                    // schedule after a moment
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            convertAndSaveSticker(exportedImage);
                        }
                    }, 1500);
                }
            }
            overridePendingTransition(0, 0);
        } else {
            // editor cancelled
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Locks the screen to portrait and ignores any failure, sets the layout, loads preferences and
     * the ad manager, wires the back button to onBackPressed, then runs initialize().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_editor);


        // Preferences and the ad manager must exist before loadBannerAd and loadFullScreenAd at
        // the end of this method read them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        adManager = new krk.anime.animekeyboard.AdManager(getApplicationContext());
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // editorConfig is filled only after this call, which still works because the Editor is
        // built later, in the first layout callback.
        initialize();
        // Only on a fresh start, the draft's config.dat in the drafts folder named by the id is
        // read, normalised, parsed and marked isFromDraftTemplate. A JSON error leaves
        // editorConfig null, so the editor starts from intent defaults.
        if (savedInstanceState == null && getIntent() != null && getIntent().hasExtra(DRAFT_TEMPLATE_ID_TO_USE)) {
            File draftWorkDirectory = FbbFileSystem.getDraftWorksDir();
            File configFile = new File(new File(draftWorkDirectory, getIntent().getLongExtra(DRAFT_TEMPLATE_ID_TO_USE, 0) + ""), "config.dat");
            String json = Logger.readFile(configFile);
            try {
                log(DRAFT_TEMPLATE_ID_TO_USE + " : " + getIntent().getLongExtra(DRAFT_TEMPLATE_ID_TO_USE, 0));
                editorConfig = new JSONObject(CryptoUtils.normalizeText(json));
                editorConfig.put("isFromDraftTemplate", true);
            } catch (JSONException e) {

            }
        }
        // Same for an exported image from the my-works folder; if both extras are present, this
        // config replaces the draft one.
        if (savedInstanceState == null && getIntent() != null && getIntent().hasExtra(EXPORTED_EDITOR_IMAGE_TEMPLATE_ID_TO_USE)) {
            File draftWorkDirectory = FbbFileSystem.getMyWorksDir();
            File configFile = new File(new File(draftWorkDirectory, getIntent().getLongExtra(EXPORTED_EDITOR_IMAGE_TEMPLATE_ID_TO_USE, 0) + ""), "config.dat");
            String json = Logger.readFile(configFile);
            try {
                log(EXPORTED_EDITOR_IMAGE_TEMPLATE_ID_TO_USE + " : " + getIntent().getLongExtra(EXPORTED_EDITOR_IMAGE_TEMPLATE_ID_TO_USE, 0));
                editorConfig = new JSONObject(CryptoUtils.normalizeText(json));
                editorConfig.put("isFromExportedEditorImageTemplate", true);
                editorConfig.put("stickerItemId", getIntent().getLongExtra(EXPORTED_EDITOR_IMAGE_TEMPLATE_ID_TO_USE, 0));
            } catch (JSONException e) {

            }
        }
        // After recreation the config comes only from the saved editorConfiguration string, and
        // the intent's draft or exported extras are not read again.
        if (savedInstanceState != null && savedInstanceState.containsKey("editorConfiguration")) {
            try {
                editorConfig = new JSONObject(savedInstanceState.getString("editorConfiguration"));
            } catch (JSONException e) {
                log("Error in get json object of editorSavedInstance ");
            }
        }
        if (savedInstanceState == null) {
            if (Logger.getBoolean(this, addLayerTutorialKey, false) && getIntent() != null) {
                getIntent().hasExtra(TEXT_CONTENT_TO_FILL_FROM_PROCESS_TEXT);
            }
            // On a fresh start the add-layer tutorial is tried 700 ms later, once the toolbar
            // button can be found.
            new Handler().postDelayed(new AddLayerTutorialRunnable(), 700);
        }
        showDeveloperOptionsDialogIfNeeded();

        // load banner ad
        RelativeLayout adViewContainer = findViewById(R.id.adViewContainer);
        // Loads the banner into the ad container, or hides the container when no banner network is
        // configured.
        loadBannerAd(adViewContainer);

        loadFullScreenAd();
    }

    /**
     * Lets the Editor write its own state to the bundle, but only after the layout callback has
     * created it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editor != null) {
            editor.onSaveInstanceState(outState);
        }
    }

    /**
     * The progress dialog is closed on both outcomes before the callback runs; an error also shows
     * a short toast before the listener hears of it.
     */
    public void convertToWebp(AMExportedEditorImage image, final ConversionCallback listener) {
        showProgressDialog("Creating Sticker Image", "Please wait while we convert the image to webp format");
        image.doConvertOriginalImageToWebPImageAsync(getApplicationContext(),
                new AMExportedEditorImage.DoConvertOriginalImageToWebPImageAsyncListener() {
                    @Override
                    public void onConvertError(String arg) {
                        dismissProgressDialog();
                        Toast.makeText(AMEditorActivity.this, "Not Supported..!", Toast.LENGTH_SHORT).show();
                        listener.onError(arg);
                    }

                    @Override
                    public void onConvertSuccess() {
                        dismissProgressDialog();
                        listener.onSuccess();
                    }
                });
    }

    /**
     * Used for the Ignore and Cancel dialog buttons; clicking it only lets the dialog close
     * itself.
     */
    public class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class GoToSettingsListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Logger.openDeveloperSettings(getApplicationContext());
        }
    }

    /**
     * Posted with a delay from onCreate, so it checks isFinishing before showing the tutorial.
     */
    public class AddLayerTutorialRunnable implements Runnable {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            showAddLayerShowcase();
        }
    }

    /**
     * Inserts an entry for the new WebP file into the sticker pack's contents.json on a background
     * thread, then finishes the activity with RESULT_OK, or shows a toast if the update failed.
     */
    public class WebpContentsUpdateTask extends AsyncTask<Void, String, Void> {
        public int stickerId;
        public Long webpId;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        public boolean failed;

        public WebpContentsUpdateTask(int stickerId, Long webpId) {
            this.stickerId = stickerId;
            this.webpId = webpId;

            if (new File(AppConfig.getStickerPackDir() + "/" + stickerId + "/" + webpId + ".webp").exists()) {
                Log.v("s", "asd");
            }
        }

        /**
         * Reads contents.json line by line, finds where the new sticker entry goes, inserts three
         * lines there and writes the whole file back.
         */
        @Override
        public Void doInBackground(Void... params) {
            ArrayList<String> fileContents = new ArrayList<>();
            File contentFile = new File(AppConfig.getStickerPackDir(), "contents.json");
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                reader = new BufferedReader(new FileReader(contentFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    fileContents.add(line);
                }
                reader.close();
                int stickerInfoStartLineNum = 0;
                int tempIndex;
                for (tempIndex = 0; tempIndex < fileContents.size(); tempIndex++) {
                    if (fileContents.get(tempIndex).toString().contains(stickerId + "")) {
                        stickerInfoStartLineNum = tempIndex;
                    }
                    if (stickerInfoStartLineNum != 0 && tempIndex > stickerInfoStartLineNum && fileContents.get(tempIndex).toString().contains("[")) {
                        break;
                    }
                }
                if (stickerInfoStartLineNum == 0) {
                    throw new IOException("Sticker pack not found: " + stickerId);
                }
                // without a following "[" line, insert right after the sticker pack line
                if (tempIndex >= fileContents.size()) {
                    tempIndex = stickerInfoStartLineNum;
                }
                // Insertion goes just after the chosen line. The three adds share one index, so
                // they end up in reverse order of the calls: "{", then the image_file line, then
                // "}," ("}" when the list ends there). For webpId 42 the new lines read {, "image_file": "42.webp", },.
                tempIndex++;
                fileContents.add(tempIndex, fileContents.get(tempIndex).contains("]") ? "}" : "},"); // no comma before the list's end
                fileContents.add(tempIndex, "\"image_file\": \"" + webpId + ".webp" + "\"");
                fileContents.add(tempIndex, "{");
                // The file is rewritten in full from the list, and every line, including the last,
                // ends with CRLF.
                writer = new BufferedWriter(new FileWriter(contentFile));
                String newLine = "\r\n";
                for (tempIndex = 0; tempIndex < fileContents.size(); tempIndex++) {
                    writer.write(fileContents.get(tempIndex) + newLine);
                }
            } catch (Exception e) {
                // Any exception, including the missing-pack IOException, marks failure; the
                // finally block still closes both streams.
                failed = true;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException ignored) {
                }
            }
            // Runs only when the read and write succeeded.
            if (!failed) {
                // The pending state in EditorState is keyed by the pack id as text.
                EditorState.clearPending(stickerId + "");
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the background write attempt; the activity finishes
            // with RESULT_OK only when the update succeeded.
            if (failed) {
                Logger.showToast(getApplicationContext(), "Failed to add sticker");
                return;
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
