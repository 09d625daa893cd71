package krk.anime.animekeyboard.diy.models;

/**
 * One downloadable tap effect of the online list: id, name, preview image and the zip to download.
 */
public class AMEffectThemeModel {
    String id;
    String name;
    String preview;
    String zipFilePath;

    public AMEffectThemeModel(String id, String name, String preview, String zipFilePath) {
        this.id = id;
        this.name = name;
        this.preview = preview;
        this.zipFilePath = zipFilePath;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }
}
