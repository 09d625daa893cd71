/*
 * Describes one effect theme by id, display name, preview and a JSON file path. The constructor
 * sets all four together, and each can be replaced through its setter.
 */
package krk.anime.animekeyboard.diy.models;

public class AMEffectNewThemeModel {
    String id;
    /**
     * Only the path string is stored; nothing in this class opens or reads the file.
     */
    String jsonFilePath;
    String name;
    String preview;

    public AMEffectNewThemeModel(String id, String name, String preview, String jsonFilePath) {
        this.id = id;
        this.name = name;
        this.preview = preview;
        this.jsonFilePath = jsonFilePath;
    }

    public String getId() {
        return id;
    }

    public String getJsonFilePath() {
        return jsonFilePath;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
}
