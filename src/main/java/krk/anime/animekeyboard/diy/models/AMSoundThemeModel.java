package krk.anime.animekeyboard.diy.models;

/**
 * One downloadable item of the sound, sparkle, falling and animation lists: name, preview image and
 * the file to download.
 */
public class AMSoundThemeModel {
    String name;
    String preview;
    String filePath;

    public AMSoundThemeModel(String name, String preview, String filePath) {
        this.name = name;
        this.preview = preview;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public String getFilePath() {
        return filePath;
    }
}
