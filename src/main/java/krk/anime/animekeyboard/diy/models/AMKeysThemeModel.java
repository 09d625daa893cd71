/*
 * Holds one key-style theme entry as four public strings (name, preview, key data and category),
 * which the constructor sets once.
 */
package krk.anime.animekeyboard.diy.models;

public class AMKeysThemeModel {
    public String cat_name;
    public String key_data;
    public String name;
    public String preview;

    public AMKeysThemeModel(String name, String preview, String key_data, String cat_name) {
        this.preview = preview;
        this.name = name;
        this.key_data = key_data;
        this.cat_name = cat_name;
    }
}
