/*
 * Read-only holder for one entry of five strings: a name, small and big previews, a zip reference
 * and a show flag. The constructor sets them all, getters expose them, and there are no setters.
 */
package krk.anime.animekeyboard.diy.models;

public class AMLEDFenmeNexModel {
    String stk_name;
    String stk_preview;
    String stk_big_preview;
    String stk_zip;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text.
     */
    String is_show;

    public AMLEDFenmeNexModel(String stk_name, String stk_preview, String stk_big_preview, String stk_zip, String is_show) {
        this.stk_name = stk_name;
        this.stk_preview = stk_preview;
        this.stk_big_preview = stk_big_preview;
        this.stk_zip = stk_zip;
        this.is_show = is_show;
    }

    public String getIs_show() {
        return is_show;
    }

    public String getStk_big_preview() {
        return stk_big_preview;
    }

    public String getStk_name() {
        return stk_name;
    }

    public String getStk_preview() {
        return stk_preview;
    }

    public String getStk_zip() {
        return stk_zip;
    }
}
