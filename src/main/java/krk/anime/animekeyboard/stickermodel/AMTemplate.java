/*
 * Wraps one template's JSON configuration and category, and turns that configuration into editor
 * layers. setUpWithEditor stores the Editor and computes one scale factor that fits the template's
 * stored size inside the editor's maximum size. Until it runs, both ratios stay 1.0, so the
 * conversions return values unchanged. Layers are built one index at a time from the layers array,
 * each chosen by its className. The thumbnail is a file in the category's working folder, decoded
 * at a size the caller gives, either directly or on a thread pool.
 */
package krk.anime.animekeyboard.stickermodel;

import app.fileicons.FileIconLoader;
import app.sticker.content.ClipArtManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;
import com.cyrirex.image_editor.editor.BackgroundFrameLayer;
import com.cyrirex.image_editor.editor.CharacterLayer;
import com.cyrirex.image_editor.editor.ClipArtLayer;
import com.cyrirex.image_editor.editor.Editor;
import com.cyrirex.image_editor.editor.ImageLayer;
import com.cyrirex.image_editor.editor.Layer;
import com.cyrirex.image_editor.editor.TaggedImageLayer;
import com.cyrirex.image_editor.editor.TextLayer;

import common.Logger;

import java.io.File;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class AMTemplate {

    String filename;
    JSONObject configuration;
    AMTemplateCategory templateCategory;
    /**
     * Set only by setUpWithEditor; every layer constructor receives it.
     */
    Editor editor;

    /**
     * Scale factors from template coordinates to editor coordinates. They are 1.0 until
     * initializeRatios runs and are always equal to each other afterwards.
     */
    double heightRatio = 1.0;
    double widthRatio = 1.0;

    /**
     * Decodes through getThumbnailSync on AsyncTask.THREAD_POOL_EXECUTOR and reports a null bitmap
     * as onFileIconLoadingError. A cancelled task reports nothing.
     */
    public void getThumbnailAsync(final Context context, final IntSize size, final FileIconLoader.IconLoadListener listener) {
        new PreferredExecutorAsyncTask<String, String, Bitmap>() {
            @Override
            public Bitmap doInBackground(String... param) {
                return getThumbnailSync(context, size);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if (!isCancelled()) {
                    if (bitmap != null) {
                        listener.onFileIconLoadingComplete(bitmap);
                    } else {
                        listener.onFileIconLoadingError();
                    }
                }
            }

            @Override
            public void cancelAsyncTask(boolean b) {
                cancel(true);
            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }.executeOnPreferredExecutor(new String[0]);
    }

    public AMTemplate(String filename, JSONObject configuration, AMTemplateCategory templateCategory) {
        this.filename = filename;
        this.configuration = configuration;
        this.templateCategory = templateCategory;
    }

    /**
     * Example: an editor maximum of 1080x1920 and a template of 540x540 give 2.0 and about 3.56,
     * so both ratios become 2.0 and the template maps to 1080x1080, fitting inside the editor. A
     * template dimension of 0 makes its ratio infinite, so min picks the other ratio.
     */
    private void initializeRatios() throws JSONException {
        IntSize editorSize = editor.getMaxSize();
        IntSize templateSize = IntSize.fromJson(configuration.getJSONObject("size"));
        widthRatio = 1.0 * editorSize.getWidth() / templateSize.getWidth();
        heightRatio = 1.0 * editorSize.getHeight() / templateSize.getHeight();
        // Use the smaller ratio on both axes so the template keeps its aspect ratio
        double finalRatio = Math.min(widthRatio, heightRatio);
        widthRatio = finalRatio;
        heightRatio = finalRatio;
    }

    public int convertHeightUsingRatio(int heightValue) {
        // The cast truncates toward zero; for example, ratio 1.5 turns 7 into 10, not 10.5.
        return (int) (heightRatio * heightValue);
    }

    public IntSize convertSizeUsingRatio(IntSize sizeValue) {
        return new IntSize(convertWidthUsingRatio(sizeValue.getWidth()), convertHeightUsingRatio(sizeValue.getHeight()));
    }

    public int convertWidthUsingRatio(int widthValue) {
        return (int) (widthRatio * widthValue);
    }

    public JSONObject gasEditorAnimationPreset() throws JSONException {
        // Throws when the key is absent, so callers can check hasEditorAnimationPreset first.
        return configuration.getJSONObject("selectedEditorAnimationPreset");
    }

    public int getAnimationLastFrameDelay() throws JSONException {
        // Falls back to 2000 when the key is missing or not numeric; hasAnimationLastFrameDelay
        // tells whether the value was actually configured.
        return configuration.optInt("selectedEditorAnimationLastFrameDelay", 2000);
    }

    public int getAnimationRepeatCount() throws JSONException {
        // Falls back to 0 when the key is missing or not numeric.
        return configuration.optInt("selectedEditorAnimationRepeatCount", 0);
    }

    public JSONObject getConfiguration() {
        return configuration;
    }

    public int getEditorBackgroundColor() throws JSONException {
        return configuration.getInt("backgroundColor");
    }

    public String getEditorBackgroundPattern() throws JSONException {
        return configuration.getString("backgroundPattern");
    }

    public IntSize getEditorSize() throws JSONException {
        // The template's stored size scaled by the current ratio, so it reflects the editor only
        // if setUpWithEditor ran first.
        return convertSizeUsingRatio(IntSize.fromJson(configuration.getJSONObject("size")));
    }

    /**
     * Both CUSTOM and a missing editorSizeType map to PORTRAIT.
     */
    public Editor.EditorSizeType getEditorSizeType() {
        try {
            Editor.EditorSizeType theType = Editor.EditorSizeType.from(configuration.getString("editorSizeType"));
            if (theType == Editor.EditorSizeType.CUSTOM) {
                theType = Editor.EditorSizeType.PORTRAIT;
            }
            return theType;
        } catch (JSONException e) {
            return Editor.EditorSizeType.PORTRAIT;
        }
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Builds a new Layer on every call. An index outside the layers array throws JSONException,
     * and an unrecognized className yields null.
     */
    public Layer getLayerAt(int layerIndex, Layer.SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        return initializeLayerFromConfiguration(configuration.getJSONArray("layers").getJSONObject(layerIndex), simpleLayerCallbacks);
    }

    public int getNumberOfLayers() throws JSONException {
        return configuration.getJSONArray("layers").length();
    }

    public AMTemplateCategory getTemplateCategory() {
        return templateCategory;
    }

    public File getThumbnailFile() {
        // The category's working folder plus this template's filename with the .mtmi extension.
        return new File(templateCategory.getWorkingFolder(), filename + ".mtmi");
    }

    public Bitmap getThumbnailSync(Context context, IntSize size) {
        return FileIconLoader.loadIconForSize(context, getThumbnailFile(), true, size);
    }

    public boolean hasAnimationLastFrameDelay() throws JSONException {
        return configuration.has("selectedEditorAnimationLastFrameDelay");
    }

    public boolean hasAnimationRepeatCount() throws JSONException {
        return configuration.has("selectedEditorAnimationRepeatCount");
    }

    public boolean hasEditorAnimationPreset() throws JSONException {
        return configuration.has("selectedEditorAnimationPreset");
    }

    public boolean hasEditorBackgroundColor() throws JSONException {
        return (configuration.has("backgroundColor"));
    }

    public boolean hasEditorBackgroundPattern() {
        return (configuration.has("backgroundPattern"));
    }

    /**
     * Modifies the layer JSON it is given. Whenever className exists, it adds
     * isFromInstantTemplate, and for instant clip art it also rewrites className and adds
     * filePath. Because getLayerAt passes an object taken from the stored configuration, these
     * changes remain in it and show up in later reads. A configuration without className, or with
     * a class not listed, yields null.
     */
    public Layer initializeLayerFromConfiguration(JSONObject layerConfiguration, Layer.SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        if (layerConfiguration.has("className")) {
            // Adding isFromInstantTemplate variable to the Layer Configuration
            layerConfiguration.put("isFromInstantTemplate", getTemplateCategory().isInstantTemplate());
            switch (layerConfiguration.getString("className")) {
                case "TextLayer":
                    return new TextLayer(editor, layerConfiguration, null, simpleLayerCallbacks);

                case "ClipArtLayer":
                    if (!getTemplateCategory().isInstantTemplate()) {
                        return new ClipArtLayer(editor, layerConfiguration, null, simpleLayerCallbacks);
                    } else {
                        // Instant templates load the clip art as an ImageLayer from its file path
                        layerConfiguration.put("className", "ImageLayer");

                        // The clip art file is found through the category that ClipArtManager
                        // returns for clipArtCategoryId, and ClipArtManager is obtained from the
                        // editor's parent activity.
                        JSONObject clipArtJson = layerConfiguration.getJSONObject("clipArt");
                        AMClipArt clipArt = new AMClipArt(clipArtJson.getString("filename"),
                                ClipArtManager.getInstance(editor.getParentActivity()).getCategoryById(clipArtJson.getLong("clipArtCategoryId")));

                        layerConfiguration.put("filePath", clipArt.getFile().getAbsolutePath());

                        log("filePath of clipArt : " + clipArt.getFile().getAbsolutePath());
                        return new ImageLayer(editor, layerConfiguration, null, simpleLayerCallbacks);
                    }

                case "BackgroundFrameLayer":
                    return new BackgroundFrameLayer(editor, layerConfiguration, null, simpleLayerCallbacks);

                case "CharacterLayer":
                    return new CharacterLayer(editor, layerConfiguration, null, simpleLayerCallbacks);

                case "TaggedImageLayer":
                    return new TaggedImageLayer(editor, layerConfiguration, null, simpleLayerCallbacks);

                case "ImageLayer":
                    return new ImageLayer(editor, layerConfiguration, null, simpleLayerCallbacks);
            }
        }
        return null;
    }

    public void log(String message) {
        Logger.log(this.getClass().getSimpleName(), message);
    }

    public void setUpWithEditor(Editor editor) throws JSONException {
        this.editor = editor;
        initializeRatios();
    }

    /**
     * Stores only the filename and category id, not the configuration itself.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("filename", filename);
        j.put("templateCategoryId", templateCategory.getId());
        return j;
    }

}
