package com.cyrirex.image_editor.editor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A frame image laid over the whole sticker, from a template; its file is the configuration's "filePath".
 */
public class BackgroundFrameLayer extends ImageLayer {

    public BackgroundFrameLayer(Editor editor, JSONObject templateConfiguration, JSONObject savedInstanceState,
                         SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        super(editor, templateConfiguration, savedInstanceState, simpleLayerCallbacks);
    }
}
