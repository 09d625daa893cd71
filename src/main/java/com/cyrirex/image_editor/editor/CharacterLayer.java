/*
 * A text layer that holds one character drawn in a font downloaded for a sticker category. The
 * category is kept in the layer's JSON under "characterLayerType", so a saved layer is rebuilt
 * with it. A new layer uses the first downloaded font of its category's language.
 */
package com.cyrirex.image_editor.editor;

import app.transliteration.DownloadedFontsManager;

import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One character (icon) of a downloaded sticker font, shown as a text layer in that font.
 */
public class CharacterLayer extends TextLayer {
    protected CharacterLayerType characterLayerType;

    public CharacterLayer(Editor editor, String character, int color, int textSizeInDp, CharacterLayerType characterLayerType,
                          SimpleLayerCallbacks simpleLayerCallbacks) {
        // The character fills both of the first two string arguments of TextLayer's constructor.
        super(editor, character, character, color, textSizeInDp,
                DownloadedFontsManager.getInstance(editor.getContext(), characterLayerType.getCustomFontLanguage()).getFirstDownloadedFont(),
                simpleLayerCallbacks);
        this.characterLayerType = characterLayerType;
    }

    public CharacterLayer(Editor editor, JSONObject templateConfiguration, JSONObject savedInstanceState,
                          SimpleLayerCallbacks simpleLayerCallbacks) throws JSONException {
        super(editor, templateConfiguration, savedInstanceState, simpleLayerCallbacks);
        // Saved state wins over the template when both are given.
        JSONObject configuration = savedInstanceState != null ? savedInstanceState : templateConfiguration;
        this.characterLayerType = CharacterLayerType.from(configuration.optString("characterLayerType"));
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = super.toJsonObject();
        // The enum is written as its name, which from() matches case-insensitively when the layer
        // is read back.
        json.put("characterLayerType", characterLayerType);
        return json;
    }

    /** The sticker font categories; each downloads and keeps its fonts under its own language. */
    public enum CharacterLayerType {
        ANIMAL, ARROW, BUBBLE, EMOTICON, GENERAL, HUMAN, MEME, SIGN, VALENTINE;

        public static CharacterLayerType from(String name) {
            for (CharacterLayerType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            // An unknown, empty or missing name falls back to MEME.
            return MEME;
        }

        public AMCustomFontLanguage getCustomFontLanguage() {
            // There must be an AMCustomFontLanguage constant of the same name, or valueOf throws
            // IllegalArgumentException.
            return AMCustomFontLanguage.valueOf(name());
        }

        public String getLangName() {
            return getCustomFontLanguage().getLangName();
        }
    }
}
