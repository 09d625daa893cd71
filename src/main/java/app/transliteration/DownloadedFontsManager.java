/*
 * Keeps one manager per language that lists the fonts recorded in the language's text-sticker
 * download config file, loading them when the manager is first created. It prepares the same font
 * directories as CustomFontsManager and treats a missing file as no fonts. Each entry is built
 * with fromJson as downloaded and not bundled.
 */
package app.transliteration;

import android.content.Context;
import android.util.Log;

import com.cyrirex.image_editor.utils.AMCustomFontLanguage;
import com.cyrirex.boilerplate.utils.FbbFileSystem;

import common.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class DownloadedFontsManager {

    public static HashMap<AMCustomFontLanguage, DownloadedFontsManager> instances = null;

    public Context context = null;
    public AMCustomFontLanguage language = null;
    public ArrayList<CustomFont> downloadedFonts = null;

    public DownloadedFontsManager(Context context, AMCustomFontLanguage language) {
        this.context = context;
        this.language = language;

        this.initialize();
    }

    public static DownloadedFontsManager getInstance(Context context, AMCustomFontLanguage language) {
        DownloadedFontsManager instance;
        // Only the application context is kept in the cached instance.
        Context applicationContext = context.getApplicationContext();

        if (instances == null) {
            instances = new HashMap<>();
        }
        // A manager is constructed, and its fonts loaded, only on the first request for a
        // language; later calls reuse it.
        if (!instances.containsKey(language)) {
            instances.put(language, new DownloadedFontsManager(applicationContext, language));
        }
        instance = instances.get(language);
        return instance;
    }

    public void initialize() {
        this.loadDownloadedFonts();
    }

    public CustomFont getFirstDownloadedFont() {
        // Returns null when the list is empty. downloadedFonts is non-null after construction,
        // because loading assigns it on both success and failure.
        if (this.downloadedFonts.size() > 0) {
            return this.downloadedFonts.get(0);
        }
        return null;
    }

    public final void loadDownloadedFonts() {
        if (!FbbFileSystem.getFontsDir().exists()) {
            FbbFileSystem.getFontsDir().mkdirs();
        }
        if (!FbbFileSystem.getLocalFontsDir().exists()) {
            FbbFileSystem.getLocalFontsDir().mkdirs();
        }
        language.createRequiredLocalFontsDirectories();
        try {
            // Starting with an empty array means a missing config file gives an empty list.
            JSONArray downloadConfig = new JSONArray();
            if (language.getDownloadConfigurationTextStkFile().exists()) {
                downloadConfig = new JSONArray(Logger.readFile(language.getDownloadConfigurationTextStkFile()));
            }
            this.downloadedFonts = new ArrayList<>();
            for (int i = 0; i < downloadConfig.length(); i++) {
                downloadedFonts.add(CustomFont.fromJson(downloadConfig.getJSONObject(i), language, true, false));
            }
        } catch (Exception e) {
            // Every exception type is caught. Fonts parsed before the failure stay in the list;
            // otherwise the list keeps its previous contents, or becomes empty if it was null.
            Log.e("DownloadedFontsManager", "Failed to load downloaded fonts", e);
            if (this.downloadedFonts == null) {
                this.downloadedFonts = new ArrayList<>();
            }
        }
    }


}
