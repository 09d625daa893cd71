/*
 * Loads template categories once at construction and splits them into a regular list and an
 * instant list according to isInstantTemplate(). Each id lookup searches only its own list.
 * loadTemplates() prefers JSON cached in prefs and reads the bundled asset only when that cache is
 * missing or empty, writing the asset text into prefs. From then on the cached copy is used, so
 * later changes to the asset are not seen while prefs hold the text. A single instance is created
 * lazily and shared.
 */
package app.sticker.content;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.stickermodel.AMTemplateCategory;

import org.json.JSONArray;
import org.json.JSONException;

import com.cyrirex.boilerplate.utils.AppLogger;
import com.cyrirex.boilerplate.utils.FbbFileSystem;

public class TemplatesManager implements AppLogger {

    public static class PrefsKeys {
        public static final String templatesKey = "TEMPLATE_CATEGORIES_JSON_SHARED_PREFS";
    }

    public static TemplatesManager instance;
    public ArrayList<AMTemplateCategory> templates;
    public Context context;
    public ArrayList<AMTemplateCategory> instantTemplates;

    public TemplatesManager(Context context) {
        // An Activity is swapped for its application context so the singleton does not hold a
        // screen.
        this.context = (context instanceof Activity) ? context.getApplicationContext() : context;
        this.templates = new ArrayList<>();
        this.instantTemplates = new ArrayList<>();
        this.isTemplateDirEmpty();
        // Each category goes into exactly one of the two lists, decided by isInstantTemplate().
        for (AMTemplateCategory category : this.loadTemplates()) {
            (category.isInstantTemplate() ? this.instantTemplates : this.templates).add(category);
        }
    }

    public static TemplatesManager getInstance(Context context) {
        // Only the first caller's context is kept.
        return (instance != null) ? instance : (instance = new TemplatesManager(context));
    }

    public final ArrayList<AMTemplateCategory> parseCategories(JSONArray json) {
        ArrayList<AMTemplateCategory> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            try {
                // Unlike the tagged-image parsers, this one does not remove duplicates; only
                // elements that fail to parse are skipped.
                list.add(AMTemplateCategory.from(json.getJSONObject(i)));
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    /**
     * Only instant templates are searched, so a regular template's id returns null here, and
     * getTemplateById() behaves the same way the other way round.
     */
    public AMTemplateCategory getInstantTemplateById(long templatePackId) {
        for (AMTemplateCategory category : this.instantTemplates) {
            if (category.getId() == templatePackId) {
                return category;
            }
        }
        return null;
    }

    public ArrayList<AMTemplateCategory> getTemplates() {
        return this.templates;
    }

    public AMTemplateCategory getTemplateById(long templatePackId) {
        for (AMTemplateCategory category : this.templates) {
            if (category.getId() == templatePackId) {
                return category;
            }
        }
        return null;
    }

    // Uses the cached JSON from prefs, falling back to the bundled configuration.
    public final ArrayList<AMTemplateCategory> loadTemplates() {
        String jsonStr = common.Logger.getString(context, PrefsKeys.templatesKey, null);
        // Both a missing key (null) and an empty string fall through to the asset read.
        if (TextUtils.isEmpty(jsonStr)) {
            jsonStr = common.Logger.readAssetFile(context, "custom_sticker/editor" + File.separator + "templates" + File.separator + "configuration.json");
            common.Logger.putString(this.context, PrefsKeys.templatesKey, jsonStr);
        }
        try {
            // If the text fails to parse, an empty list is returned, and the cached text in prefs
            // is left unchanged.
            return parseCategories(new JSONArray(jsonStr));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public boolean isTemplateDirEmpty() {
        String[] ts = FbbFileSystem.getTemplatesDir().list();
        // A null result from list(), which happens for example when the path is not a directory,
        // counts as empty, the same as zero entries.
        return ts == null || ts.length == 0;
    }

    @Override
    public void log(String text) {
        common.Logger.log(this.getClass().getSimpleName(), text);
    }

    @Override
    public void logError(String text) {
        common.Logger.logError(this.getClass().getSimpleName(), text);
    }

    @Override
    public void logWarning(String text) {
        common.Logger.logWarning(this.getClass().getSimpleName(), text);
    }

}
