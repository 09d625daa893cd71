package com.cyrirex.image_editor.editor;

/**
 * A ready-made editor layout chosen by the screen that opens the editor; it travels in the
 * intent as its name, keyed by this class's name.
 */
public enum EditorLayoutPreset {
    /** A square canvas for a sticker image. */
    BASIC_IMAGE_SQUARE;

    public static EditorLayoutPreset from(String name) {
        for (EditorLayoutPreset preset : values()) {
            if (preset.name().equals(name)) {
                return preset;
            }
        }
        return null;
    }
}
