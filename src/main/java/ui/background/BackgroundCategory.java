/*
 * Groups a title, a subtitle and the background models of one category row.
 */
package ui.background;

import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.diy.models.AMBackgroundThemeModel;

public class BackgroundCategory {
    public List<AMBackgroundThemeModel> backgrounds = new ArrayList<>();
    public String subtitle;
    public String title;
}
