/*
 * Maps language and sticker-category constants to the strings and files used by the font and
 * transliteration features. from() turns text into a constant. Each constant builds its storage
 * locations from its own name: a local font folder with UNICODE and LEGACY subfolders under the
 * shared fonts directory, a downloaded configuration file under the app storage path, and a
 * relative word-cache path. The getters only build File objects and create nothing, so
 * createRequiredLocalFontsDirectories() has to run before anything is written into those folders.
 */
package com.cyrirex.image_editor.utils;

import config.AppConfig;

import app.background.BackgroundUtils;

import android.content.Context;

import com.cyrirex.boilerplate.utils.FbbFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The constants fall into two groups: ENGLISH through RUSSIAN are languages and ANIMAL through
 * VALENTINE are sticker categories. getValuesAsList() returns only the first group.
 */
public enum AMCustomFontLanguage {
    // Default
    ENGLISH,

    HINDI,
    GUJARATI,
    MALAYALAM,
    TAMIL,
    TELUGU,
    KANNADA,
    BENGALI,

    ARABIC,

    RUSSIAN,


    ANIMAL,
    ARROW,
    BUBBLE,
    EMOTICON,
    GENERAL,
    HUMAN,
    MEME,
    SIGN,
    VALENTINE;



    /**
     * Matching ignores case because the input is upper-cased first, so "hindi" and "Hindi" both
     * give HINDI. Any text not listed below, including "GUJARATI" itself, falls through to
     * GUJARATI. A null value throws NullPointerException from toUpperCase().
     */
    public static AMCustomFontLanguage from(String value) {
        switch (value.toUpperCase()) {
            case "MALAYALAM":
                return AMCustomFontLanguage.MALAYALAM;
            case "HINDI":
                return AMCustomFontLanguage.HINDI;
            case "ENGLISH":
                return AMCustomFontLanguage.ENGLISH;
            case "TAMIL":
                return AMCustomFontLanguage.TAMIL;
            case "TELUGU":
                return AMCustomFontLanguage.TELUGU;
            case "KANNADA":
                return AMCustomFontLanguage.KANNADA;
            case "BENGALI":
                return AMCustomFontLanguage.BENGALI;
            case "RUSSIAN":
                return AMCustomFontLanguage.RUSSIAN;
            case "ARABIC":
                return AMCustomFontLanguage.ARABIC;

            case "ANIMAL":
                return AMCustomFontLanguage.ANIMAL;
            case "ARROW":
                return AMCustomFontLanguage.ARROW;
            case "BUBBLE":
                return AMCustomFontLanguage.BUBBLE;
            case "EMOTICON":
                return AMCustomFontLanguage.EMOTICON;
            case "GENERAL":
                return AMCustomFontLanguage.GENERAL;
            case "HUMAN":
                return AMCustomFontLanguage.HUMAN;
            case "MEME":
                return AMCustomFontLanguage.MEME;
            case "SIGN":
                return AMCustomFontLanguage.SIGN;
            case "VALENTINE":
                return AMCustomFontLanguage.VALENTINE;
        }
        return AMCustomFontLanguage.GUJARATI;

    }

    /**
     * Returns ENGLISH whatever the device settings are.
     */
    public static AMCustomFontLanguage getLocaleLanguage() {
        return ENGLISH;

    }
  /**
   * Builds a new mutable list on every call, so callers may change it without affecting one
   * another. ENGLISH comes first, then the other languages in this fixed order; sticker categories
   * are left out.
   */
  public static List<AMCustomFontLanguage> getValuesAsList() {
        List<AMCustomFontLanguage> languageList = new ArrayList<>();
        languageList.add(ENGLISH);
        languageList.add(ARABIC);
        languageList.add(BENGALI);
        languageList.add(HINDI);
        languageList.add(GUJARATI);
        languageList.add(KANNADA);
        languageList.add(MALAYALAM);
        languageList.add(RUSSIAN);
        languageList.add(TAMIL);
        languageList.add(TELUGU);
        return languageList;
    }


    /**
     * Each folder is created only when missing. mkdirs() also creates the language folder as a
     * parent, so it exists before its UNICODE and LEGACY children are made.
     */
    public void createRequiredLocalFontsDirectories() {
        if (!getLocalFontsDirectory().exists()) {
            getLocalFontsDirectory().mkdirs();
        }
        if (!getLocalFontsUnicodeDirectory().exists()) {
            getLocalFontsUnicodeDirectory().mkdirs();
        }
        if (!getLocalFontsLegacyDirectory().exists()) {
            getLocalFontsLegacyDirectory().mkdirs();
        }
    }

    /**
     * Gives the same path for every constant: the fixed prefix followed by the shared
     * configuration suffix from BackgroundUtils.
     */
    public String getConfigurationFilePath() {

        return "custom_sticker/fonts" + BackgroundUtils.configurationJsonPath;
    }

    /**
     * Language name in its native script; the enum name otherwise.
     * **/
    public String getDefaultDisplayText() {
        switch (this) {
            case HINDI:
                return "\u0939\u093f\u0902\u0926\u0940";

            case GUJARATI:
                return "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0";

            case MALAYALAM:
                return "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02";

            case TAMIL:
                return "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd";

            case TELUGU:
                return "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41";

            case KANNADA:
                return "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1";

            case BENGALI:
                return "\u09ac\u09be\u0999\u09be\u09b2\u09bf";

            case RUSSIAN:
                return "\u0440\u0443\u0441\u0441\u043a\u0438\u0439";

            case ARABIC:
                return "\u0639\u0631\u0628\u0649";

        }

        // ENGLISH and every sticker category reach this line and show their constant name, e.g.
        // MEME gives "MEME".
        return this.name();
    }

    /**
     * Only HINDI gets a native-script string, the same one getDefaultDisplayText() returns. Every
     * other constant gives its constant name, e.g. TAMIL gives "TAMIL".
     */
    public String getDefaultDisplayTextInAscii() {
        switch (this) {
            case HINDI:
                return "\u0939\u093f\u0902\u0926\u0940";
        }

        return this.name();
    }

    /**
     * The leading "/" does not make the child absolute: java.io.File joins it under the folder.
     * HINDI gives "hindi" plus the configuration suffix inside the storage folder, where the
     * language's font download unpacks.
     */
    public File getDownloadConfigurationFile() {
        String filename = "/" + this.name().toLowerCase() + BackgroundUtils.configurationJsonPath;
        // The storage folder is read from AppConfig on each call; nothing is cached here.
        String foldername = AppConfig.getStoragePath();
        return new File(foldername, filename);
    }

    /**
     * The same file as getDownloadConfigurationFile(), where a sticker category's font download
     * unpacks; languages and sticker categories are different constants, so they share no file.
     */
    public File getDownloadConfigurationTextStkFile() {
        String filename = "/" + this.name().toLowerCase() + BackgroundUtils.configurationJsonPath;
        String foldername = AppConfig.getStoragePath();
        return new File(foldername, filename);
    }

    /**
     * Returns the lower-cased constant name, e.g. KANNADA gives "kannada", which is the same stem
     * the download configuration file names use.
     */
    public String getLangName() {
        return this.name().toLowerCase();
    }

    /**
     * Each language gets its language code followed by "-t-i0-und", e.g. HINDI gives
     * "hi-t-i0-und". ENGLISH and all sticker categories reach the default and get the plain word
     * "English" instead of a code of that form.
     */
    public String getLanguageGoogleInputToolsCode() {

        String langCode;
        switch (this) {
            case HINDI:
                langCode = "hi-t-i0-und";
                break;
            case GUJARATI:
                langCode = "gu-t-i0-und";
                break;
            case MALAYALAM:
                langCode = "ml-t-i0-und";
                break;
            case TAMIL:
                langCode = "ta-t-i0-und";
                break;
            case TELUGU:
                langCode = "te-t-i0-und";
                break;
            case KANNADA:
                langCode = "kn-t-i0-und";
                break;
            case BENGALI:
                langCode = "bn-t-i0-und";
                break;
            case RUSSIAN:
                langCode = "ru-t-i0-und";
                break;
            case ARABIC:
                langCode = "ar-t-i0-und";
                break;

            default:
                langCode = "English";
                break;
        }
        return langCode;
    }

    /**
     * The folder name comes from toString(), which is the upper-case constant name, so MALAYALAM
     * maps to a MALAYALAM folder inside the local fonts directory.
     */
    public File getLocalFontsDirectory() {
        return new File(FbbFileSystem.getLocalFontsDir(), this.toString().toUpperCase());
    }

    /**
     * Both subfolders sit inside getLocalFontsDirectory(), e.g. HINDI/LEGACY here and
     * HINDI/UNICODE below.
     */
    public File getLocalFontsLegacyDirectory() {
        return new File(getLocalFontsDirectory(), "LEGACY");
    }

    public File getLocalFontsUnicodeDirectory() {
        return new File(getLocalFontsDirectory(), "UNICODE");
    }

    /**
     * returns language name in its native script, or "English"
     */
    public String getPlusEnglishCallingName(Context context) {
        switch (this) {
            case HINDI:
                return "\u0939\u093f\u0902\u0926\u0940";
            case GUJARATI:
                return "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0";
            case MALAYALAM:
                return "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02";
            case TAMIL:
                return "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd";
            case TELUGU:
                return "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41";
            case KANNADA:
                return "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1";
            case BENGALI:
                return "\u09ac\u09be\u0999\u09be\u09b2\u09bf";
            case RUSSIAN:
                return "\u0440\u0443\u0441\u0441\u043a\u0438\u0439";
            case ARABIC:
                return "\u0639\u0631\u0628\u0649";

        }
        return "English";
    }

    public String getWordsCacheFilePath() {
        // Builds a relative path from the lower-cased name, e.g. TELUGU gives
        // "custom_sticker/transliteration/telugu/words.json".
        return "custom_sticker/transliteration/" + this.toString().toLowerCase() + "/words.json";
    }

    /**
     * Constant names are already upper-case, so this always equals name(); the font folder and
     * word-cache paths are built from it.
     */
    @Override
    public String toString() {
        return this.name().toUpperCase();
    }
}
