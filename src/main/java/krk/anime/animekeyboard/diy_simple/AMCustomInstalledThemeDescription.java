/*
 * Installed-theme description that passes the fixed type string "diy_simple" and the current time
 * in milliseconds to its parent.
 */
package krk.anime.animekeyboard.diy_simple;

import android.net.Uri;

import krk.anime.animekeyboard.diy.models.AMInstalledThemeDescription;

public class AMCustomInstalledThemeDescription extends AMInstalledThemeDescription {
    public AMCustomInstalledThemeDescription(Uri themeUri, String themeName, int themeId) {
        super(themeUri, themeName, "diy_simple", themeId, System.currentTimeMillis());
    }
}
