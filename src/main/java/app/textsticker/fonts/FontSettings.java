/*
 * Static settings shared by the text-sticker code: preference keys, selection limits, default
 * style values, and helpers that store string lists in SharedPreferences as JSON through Gson.
 * loadList and saveList are the pair FontAdapter uses for the selected font file names.
 * initDefaults seeds the font and color lists on a first run, calling saveFirstFileFont or
 * saveDefaultColors only for a list that loads empty.
 */
package app.textsticker.fonts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import krk.anime.animekeyboard.R;

import com.google.gson.reflect.TypeToken;

import config.AppConfig;

public class FontSettings {

    /**
     * Upper bound on selected fonts, which FontAdapter checks on manual selection and after each
     * download.
     */
    public static int maxSelectedFonts = 10;
    public static int maxFontsLimit = 15;
    public static int minSelectedFonts = 6;
    public static int maxFileCount = 25;


    /**
     * Preference keys under which saveList stores the JSON font and color lists.
     */
    public static String fontsKey = "altextstk";
    public static String colorKey = "altextcolor";

    /**
     * A missing key or an empty string yields an empty list, never null; otherwise the JSON array
     * is parsed, so ["a.ttf","b.ttf"] gives two entries in order.
     */
    public static ArrayList<String> loadList(String key, SharedPreferences prefs) {
        ArrayList<String> list = new ArrayList<>();

        Gson gson = new Gson();
        String json = prefs.getString(key, "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> arrayList = gson.fromJson(json, type);

            // Copied into a fresh ArrayList to match the return type, whatever List implementation
            // Gson produced.
            for (String str : arrayList)
                list.add(str);
        }

        return list;
    }

    public static int pendingCount = 0;
    public static int downloadCount = 0;

    public static int getDefaultTextColor() {
        // Opaque black in ARGB.
        return Color.parseColor("#ff000000");
    }

    public static float getDefaultShadowX() {
        return 0f;
    }

    public static float getDefaultShadowY() {
        return 0f;
    }

    public static float getDefaultShadowRadius() {
        return 0f;
    }

    public static int getDefaultStrokeColor() {
        return Color.parseColor("#ff000000");
    }

    public static float getDefaultStrokeWidth() {
        return 0f;
    }

    public static float getDefaultOutlineX() {
        return 0f;
    }

    public static float getDefaultOutlineY() {
        return 0f;
    }

    public static float getDefaultTextSize() {
        return 18;
    }

    public static float getDefaultPadding() {
        return 8;
    }

    /**
     * True when the last character is one of the listed symbols, as in "Hi!" or "(a)"; letters,
     * digits, spaces and an empty string give false.
     */
    public static boolean endsWithPunctuation(String str) {
        if (!str.endsWith("!") &&
                !str.endsWith("?") &&
                !str.endsWith(",") &&
                !str.endsWith(".") &&
                !str.endsWith(";") &&
                !str.endsWith(":") &&
                !str.endsWith("\"") &&
                !str.endsWith("*") &&
                !str.endsWith("(") &&
                !str.endsWith(")") &&
                !str.endsWith("+") &&
                !str.endsWith("&") &&
                !str.endsWith("|") &&
                !str.endsWith("{") &&
                !str.endsWith("}") &&
                !str.endsWith("=") &&
                !str.endsWith("_") &&
                !str.endsWith("<") &&
                !str.endsWith(">") &&
                !str.endsWith("[") &&
                !str.endsWith("]") &&
                !str.endsWith("/"))
            return false;
        else return true;
    }

    /**
     * Saves the default_text_colors array as a JSON list under colorKey.
     */
    public static void saveDefaultColors(Context context, SharedPreferences.Editor editor) {
        // Colors come from the default_text_colors string array resource, kept in resource order.
        String[] defaultColors = context.getResources().getStringArray(R.array.default_text_colors);

        ArrayList<String> defaultList = new ArrayList<>(Arrays.asList(defaultColors));

        saveList(defaultList, colorKey, editor);
    }

    public static void initDefaults(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> fontList = loadList(FontSettings.fontsKey, mPrefs);
        ArrayList<String> colorList = loadList(FontSettings.colorKey, mPrefs);
        // Each list is seeded only when it loads empty, so existing user choices are never
        // overwritten.
        if (fontList.size() == 0) {
            saveFirstFileFont(mPrefs.edit());
        }
        if (colorList.size() == 0) {
            saveDefaultColors(context, mPrefs.edit());
        }
    }

    /**
     * Selects only the first file that listFiles returns, in an order File does not specify. A
     * missing or empty directory saves nothing.
     */
    public static void saveFirstFileFont(SharedPreferences.Editor editor) {
        ArrayList<String> fileNamesList = new ArrayList<>();

        File directory = new File(AppConfig.getTextStickerFontsDir());
        File[] files = directory.listFiles();

        // listFiles also returns null when the path is not a directory, and the null check turns
        // that into an empty list too.
        if (files != null && files.length > 0) {
            for (File file : files) {
                fileNamesList.add(file.getName());
            }
        }

        if (fileNamesList.isEmpty()) {
            return;
        }

        ArrayList<String> temp = new ArrayList<>();
        // Only one entry is stored, so a first run starts with a single selected font.
        temp.add(fileNamesList.get(0));

        saveList(temp, FontSettings.fontsKey, editor);  // Automatically saves the object into SharedPrefs
    }

    /**
     * Writes synchronously with commit, so a loadList straight after reads the new value; a list
     * holding a.ttf is stored as ["a.ttf"].
     */
    public static void saveList(ArrayList<String> list, String key, SharedPreferences.Editor editor) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.commit();
    }
}
