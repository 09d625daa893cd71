/*
 * Getter-only contract for theme entries, implemented here by AMBackgroundThemeModel.
 */
package krk.anime.animekeyboard.diy.models;

public interface AMGenericModel {
    String getBackground();
    String getCat_name();
    String getName();
    String getPreview();
    String getType();
}
