/*
 * Describes one font choice by name, a source label, a preview image and a font file. The
 * constructor sets all four, and each can be replaced through its own setter.
 */
package krk.anime.animekeyboard.diy.models;

public class AMFontFreeModel {
    String font_file;
    String fromfont;
    String name;
    String preview_img;

    /**
     * The parameters take name before fromfont while the body assigns fromfont first; the fields
     * are independent, so assignment order has no effect.
     */
    public AMFontFreeModel(String name, String fromfont, String preview_img, String font_file) {
        this.fromfont = fromfont;
        this.name = name;
        this.preview_img = preview_img;
        this.font_file = font_file;
    }

    public String getFont_file() {
        return font_file;
    }

    public String getFromfont() {
        return fromfont;
    }

    public String getName() {
        return name;
    }

    public String getPreview_img() {
        return preview_img;
    }

    public void setFont_file(String font_file) {
        this.font_file = font_file;
    }

    public void setFromfont(String fromfont) {
        this.fromfont = fromfont;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreview_img(String preview_img) {
        this.preview_img = preview_img;
    }
}
