/*
 * Keeps one font manager per language and gives access to that language's fonts. The default fonts
 * come from a bundled asset config and the downloaded fonts from a config file on storage; both
 * are loaded when the manager is constructed. A recently-used list is stored as a JSON array of
 * font ids under a per-language key through Logger's string storage. Reads resolve those ids back
 * into fonts from the two lists, and markRecentlyUsed moves a font to the front and saves the list
 * again.
 */
package app.transliteration;

import android.content.Context;
import android.text.TextUtils;

import com.cyrirex.image_editor.utils.AMCustomFontLanguage;
import com.cyrirex.boilerplate.utils.FbbFileSystem;

import common.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomFontsManager {
    public static final String RECENTLY_USED_KEY = "RECENTLY_USED_CUSTOM_FONTS_@language@";
    /**
     * getInstance fills this per-language cache lazily. Entries last for the whole process, so
     * fonts load once per language unless a load method is called again.
     */
    public static HashMap<AMCustomFontLanguage, CustomFontsManager> instances = null;

    public Context context = null;
    public AMCustomFontLanguage language = null;

    public ArrayList<CustomFont> defaultFonts = null;
    public ArrayList<CustomFont> downloadedFonts = null;
    public JSONArray downloadConfig = null;


    public static void logMessage(String message) {
        Logger.log("CustomFontsManager", message);
    }


    public static CustomFontsManager getInstance(Context context, AMCustomFontLanguage language) {
        CustomFontsManager instance;
        // Storing the application context means cached managers keep no reference to the calling
        // Activity.
        Context ctx = context.getApplicationContext();
        if (instances == null) {
            instances = new HashMap<>();
        }
        // Only the first call for a language constructs its manager, and so loads its fonts. Later
        // calls return the cached manager, even when they pass a different context.
        if (!instances.containsKey(language)) {
            instances.put(language, new CustomFontsManager(ctx, language));
        }
        instance = instances.get(language);
        return instance;
    }

    public CustomFontsManager(Context context, AMCustomFontLanguage language) {
        this.context = context;
        this.language = language;
        this.initialize();
    }

    public final void initialize() {
        this.loadDefaultFonts();
    }

    /**
     * Creates the font directories if they are missing, parses the asset config into defaultFonts,
     * and only then loads the downloaded fonts. Any exception is swallowed. If reading or parsing
     * fails, defaultFonts may stay null or be only partly filled, and loadDownloadedFonts is never
     * reached.
     */
    public final void loadDefaultFonts() {
        if (!FbbFileSystem.getFontsDir().exists()) {
            FbbFileSystem.getFontsDir().mkdirs();
        }
        if (!FbbFileSystem.getLocalFontsDir().exists()) {
            FbbFileSystem.getLocalFontsDir().mkdirs();
        }
        language.createRequiredLocalFontsDirectories();
        try {
            JSONArray configJson = new JSONArray(Logger.readAssetFile(context, language.getConfigurationFilePath()));
            defaultFonts = new ArrayList<CustomFont>();
            for (int i = 0; i < configJson.length(); i++) {
                // Asset fonts are flagged neither downloaded nor bundled, so loadTypeface reads
                // them from the download path.
                defaultFonts.add(CustomFont.fromJson(configJson.getJSONObject(i), language, false, false));
            }
            loadDownloadedFonts();
        } catch (Exception e) {
        }
    }


    public void loadDownloadedFonts() {
        try {
            // Resetting to an empty array first means a missing config file yields an empty font
            // list.
            downloadConfig = new JSONArray();
            if (language.getDownloadConfigurationFile().exists()) {
                downloadConfig = new JSONArray(Logger.readFile(language.getDownloadConfigurationFile()));
            }
            downloadedFonts = new ArrayList<CustomFont>();
            for (int i = 0; i < downloadConfig.length(); i++) {
                downloadedFonts.add(CustomFont.fromJson(downloadConfig.getJSONObject(i), language, true, false));
            }
        } catch (JSONException e) {
            // Fonts added before a parse error are kept. If the failure came before the list was
            // allocated, downloadedFonts keeps its previous value, or becomes empty if it was
            // null.
            logMessage("Failed to load downloaded fonts: " + e.getMessage());
            if (downloadedFonts == null) {
                downloadedFonts = new ArrayList<CustomFont>();
            }
        }
    }

    public CustomFont getDefaultFont() {
        // Returns the first asset font, or null when the config had none.
        if (defaultFonts.size() > 0) {
            return defaultFonts.get(0);
        }
        return null;
    }

    public ArrayList<CustomFont> getDownloadedFonts() {
        return downloadedFonts;
    }

    /**
     * Matches ids without regard to case. Default fonts are searched first, so one of them wins
     * over a downloaded font with the same id; null is returned if nothing matches.
     */
    public CustomFont findFontById(String fontId) {
        for (CustomFont font : defaultFonts) {
            if (font.getFontId().equalsIgnoreCase(fontId)) {
                return font;
            }
        }
        for (CustomFont font : downloadedFonts) {
            if (font.getFontId().equalsIgnoreCase(fontId)) {
                return font;
            }
        }
        return null;
    }


    public ArrayList<CustomFont> getRecentlyUsedFonts() {
        ArrayList<CustomFont> recentlyUsed = new ArrayList<CustomFont>();
        String recentlyUsedJsonString = Logger.getString(context, RECENTLY_USED_KEY.replace("@language@", language.toString()), null);
        // When nothing is stored, the list holds only the default font, and that entry is null
        // when there are no default fonts.
        if (TextUtils.isEmpty(recentlyUsedJsonString)) {
            recentlyUsed.add(getDefaultFont());

        } else {
            try {
                JSONArray recentlyUsedFontIds = new JSONArray(recentlyUsedJsonString);
                for (int i = 0; i < recentlyUsedFontIds.length(); i++) {
                    // Ids that match no loaded font are skipped. A parse error ends the loop and
                    // returns the fonts gathered so far.
                    CustomFont font = findFontById(recentlyUsedFontIds.getString(i));
                    if (font != null) {
                        recentlyUsed.add(font);
                    }

                }
            } catch (JSONException e) {
            }
        }
        return recentlyUsed;
    }



    public void markRecentlyUsed(CustomFont font) {
        // Example: with [b, a] stored, marking a removes it by fontId equality and inserts it
        // first, saving [a, b]. With nothing stored, the list starts as [default], so marking x
        // saves [x, default].
        ArrayList<CustomFont> recentlyUsed = getRecentlyUsedFonts();
        int index = recentlyUsed.indexOf(font);
        if (index != -1) {
            recentlyUsed.remove(font);
        }
        recentlyUsed.add(0,font);
        JSONArray recentlyUsedFontIds = new JSONArray();
        int i = 0;
        for (CustomFont _font : recentlyUsed) {
            try {
                recentlyUsedFontIds.put(i++, _font.getFontId());
            } catch (JSONException e) {
            }
        }
        // Overwrites this language's stored list with the new ids, in order.
        Logger.putString(context, RECENTLY_USED_KEY.replace("@language@", language.toString()), recentlyUsedFontIds.toString());
    }
}
