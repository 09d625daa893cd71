/*
 * Holds one background theme entry in five public fields that the constructor fills. Callers can
 * read it through the AMGenericModel getters without knowing the concrete class. The isDownloaded
 * flag has no accessor and is read or written directly.
 */
package krk.anime.animekeyboard.diy.models;

public class AMBackgroundThemeModel implements AMGenericModel {
    public String background;
    public String cat_name;
    public String name;
    public String preview;
    public boolean isDownloaded;

    /**
     * Parameter order differs from field order: name comes first, then preview, background and
     * cat_name, so callers must pass them in that order.
     */
    public AMBackgroundThemeModel(String name, String preview, String background, String cat_name, boolean isDownloaded) {
        this.preview = preview;
        this.name = name;
        this.background = background;
        this.cat_name = cat_name;
        this.isDownloaded = isDownloaded;
    }

    @Override
    public String getBackground() {
        return background;
    }

    @Override
    public String getCat_name() {
        return cat_name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPreview() {
        return preview;
    }

    /**
     * Returns cat_name, the same value as getCat_name, so a background entry's type always equals
     * its category.
     */
    @Override
    public String getType() {
        return cat_name;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
}
