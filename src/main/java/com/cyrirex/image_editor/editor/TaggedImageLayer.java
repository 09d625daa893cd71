package com.cyrirex.image_editor.editor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tagged (catalogue) image placed by a template; its file is the configuration's "filePath".
 */
public class TaggedImageLayer extends ImageLayer {

    public TaggedImageLayer(Editor editor, JSONObject templateConfiguration, JSONObject savedInstanceState,
                         SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        super(editor, templateConfiguration, savedInstanceState, simpleLayerCallbacks);
    }
}
