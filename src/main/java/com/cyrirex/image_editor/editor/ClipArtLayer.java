/*
 * An image layer whose picture is a clip art file. It is built either from a clip art object
 * directly or from JSON whose "clipArt" entry (filename and category id) is turned back into a
 * clip art. When that JSON lacks "filePath", the entry also supplies the path the image layer
 * loads. toJsonObject writes the "clipArt" entry back.
 */
package com.cyrirex.image_editor.editor;

import app.sticker.content.ClipArtManager;

import krk.anime.animekeyboard.stickermodel.AMClipArt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image layer showing one clip art; its configuration names the clip art by filename and
 * category so that templates can refer to it.
 */
public class ClipArtLayer extends ImageLayer {
    protected AMClipArt clipArt;

    public ClipArtLayer(Editor editor, AMClipArt clipArt, SimpleLayerCallbacks simpleLayerCallbacks) {
        super(editor, clipArt.getFile().getAbsolutePath(), simpleLayerCallbacks);
        this.clipArt = clipArt;
    }

    public ClipArtLayer(Editor editor, JSONObject templateConfiguration, JSONObject savedInstanceState,
                        SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        // Both JSON objects are completed in place before ImageLayer reads them.
        super(editor, withClipArtFilePath(editor, templateConfiguration), withClipArtFilePath(editor, savedInstanceState), simpleLayerCallbacks);
        JSONObject configuration = savedInstanceState != null ? savedInstanceState : templateConfiguration;
        this.clipArt = clipArtOf(editor, configuration);
    }

    private static AMClipArt clipArtOf(Editor editor, JSONObject configuration) throws JSONException {
        // With no configuration or no "clipArt" entry the result is null, and the layer has no
        // clip art.
        if (configuration == null || !configuration.has("clipArt")) {
            return null;
        }
        JSONObject clipArtJson = configuration.getJSONObject("clipArt");
        return new AMClipArt(clipArtJson.getString("filename"),
                ClipArtManager.getInstance(editor.getParentActivity()).getCategoryById(clipArtJson.getLong("clipArtCategoryId")));
    }

    /** Adds the clip art's file as "filePath" when the configuration names only the clip art. */
    private static JSONObject withClipArtFilePath(Editor editor, JSONObject configuration) throws JSONException {
        AMClipArt clipArt = clipArtOf(editor, configuration);
        // A "filePath" that is already present is left as it is, and a null configuration is
        // returned unchanged.
        if (clipArt != null && !configuration.has("filePath")) {
            configuration.put("filePath", clipArt.getFile().getAbsolutePath());
        }
        return configuration;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = super.toJsonObject();
        // A layer without a clip art saves only the image layer's fields.
        if (clipArt != null) {
            json.put("clipArt", clipArt.toJsonObject());
        }
        return json;
    }
}
