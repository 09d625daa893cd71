/*
 * Describes one font for a language: its id, file, family names, default size, character set, and
 * flags for unicode, upper-case only, bundled and downloaded. Instances are built from, or written
 * to, a JSON config entry. The font file is looked up in one of several directories depending on
 * the flags. A Typeface loaded from that file is cached in one field shared by both load methods.
 * Equality is by font id alone, which the recently-used list lookups in CustomFontsManager rely
 * on.
 */
package app.transliteration;

import android.content.Context;
import android.graphics.Typeface;

import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import config.AppConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFont {

    /**
     * Both loadTypeface and loadInternalTypeface use this cache, so whichever succeeds first fills
     * it and the other then returns that same Typeface.
     */
    public Typeface cachedTypeface;
    public String fileName;
    public String fontFamily;
    public String fontSubFamily;
    public String fontId;
    public int defaultFontSize;
    /**
     * These are the characters the font can render; fromJson defaults them to the 62 ASCII letters
     * and digits.
     */
    public char supportedCharacters [];
    public boolean isUnicodeSupported;
    public boolean isUpperCaseOnly;
    public boolean isBundled = false;
    public boolean isDownloaded = false;
    public AMCustomFontLanguage language;

    public CustomFont(String fontId,String fileName, String fontFamily , String fontSubFamily, int defaultFontSize , boolean isUnicodeSupported ,
                      boolean isUpperCaseOnly , boolean isDownloaded , boolean isBundled , char[] supportedCharacters , AMCustomFontLanguage language){
        this.fontId=fontId;
        this.fileName = fileName;
        this.fontFamily = fontFamily;
        this.fontSubFamily=fontSubFamily;
        this.defaultFontSize=defaultFontSize;
        this.isUnicodeSupported = isUnicodeSupported;
        this.isUpperCaseOnly=isUpperCaseOnly;
        this.isDownloaded = isDownloaded;
        this.isBundled=isBundled;
        this.supportedCharacters = supportedCharacters;
        this.language = language;
    }


    /**
     * Keys id, filename, fontFamily and fontSubFamily are required, because getString throws
     * JSONException if any is absent. Other keys fall back to defaults: size 30, not upper-case
     * only, and the ASCII letters and digits. isDownloaded and isBundled come from the caller, not
     * from the JSON.
     */
    public static CustomFont fromJson(JSONObject json, AMCustomFontLanguage language, boolean isDownloaded, boolean isBundled) throws JSONException {
        // fonts of all languages but Hindi are unicode; Hindi fonts are legacy unless the config says otherwise
        boolean isUnicode = true;
        if (language == AMCustomFontLanguage.HINDI) {
            isUnicode = json.has("isUnicodeSupported") && json.getBoolean("isUnicodeSupported");
        }
        boolean isUpperCaseOnly = false;
        // The isNull check makes an explicit JSON null behave like a missing key, instead of
        // making getBoolean throw.
        if (json.has("isUpperCaseOnly") && !json.isNull("isUpperCaseOnly")) {
            isUpperCaseOnly = json.getBoolean("isUpperCaseOnly");
        }
        int defaultFontSize = 30;
        if (json.has("defaultFontSize")) {
            defaultFontSize = json.getInt("defaultFontSize");
        }
        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        if (json.has("supportedCharacters")) {
            characters = json.getString("supportedCharacters");
        }
        return new CustomFont(json.getString("id"), json.getString("filename"), json.getString("fontFamily"), json.getString("fontSubFamily"), defaultFontSize, isUnicode, isUpperCaseOnly, isDownloaded, isBundled, characters.toCharArray(), language);
    }


    public int getDefaultFontSize() {
        return defaultFontSize;
    }

    public int getDisplayFontSize() {
        // Scales the stored size by 2.5 and truncates the result; 30 gives 75, and 13 gives 32
        // because 32.5 is cut down.
        double displaySize = ((double) defaultFontSize * 2.5d);
        return (int) displaySize;
    }

    public File getDownloadFile() {
        // Downloaded fonts live under the app storage path, in a folder named by the language's
        // getLangName().
        return new File(AppConfig.getStoragePath() + "/" + language.getLangName() + "/" + fileName);
    }

    public File getInternalFile() {
        // Same layout as getDownloadFile, but rooted at the text-sticker fonts directory;
        // loadInternalTypeface reads from here.
        return new File(AppConfig.getTextStickerFontsDir() + "/" + language.getLangName() + "/" + fileName);
    }

    public boolean equals(Object font) {
        // Compares only fontId, so two instances with the same id are equal. ArrayList.indexOf and
        // remove in the recently-used list depend on this.
        return this.fontId.equals(((CustomFont) font).getFontId());
    }

    public String getFileName() {
        return fileName;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontSubFamily() {
        return fontSubFamily;
    }

    public String getFontId() {
        return fontId;
    }


    public AMCustomFontLanguage getLanguage() {
        return language;
    }

    public File getLocalFile() {
        // Unicode fonts and legacy fonts are kept in separate per-language directories.
        if (isUnicodeSupported()) {
            return new File(language.getLocalFontsUnicodeDirectory() + "/" + fileName);
        } else {
            return new File(language.getLocalFontsLegacyDirectory() + "/" + fileName);
        }
    }

    public char[] getSupportedCharacters() {
        return supportedCharacters;
    }

    public Typeface loadTypeface(Context context) {

        if (cachedTypeface == null) {
            try{
                // Bundled fonts load from the local directory, and every other font loads from the
                // download path. A failure is swallowed and leaves the cache null, so this call
                // returns null and the next call tries again.
                cachedTypeface = Typeface.createFromFile(isBundled ? getLocalFile() : (isDownloaded ? getDownloadFile() : getDownloadFile()));
            }catch (Exception e){
            }

        }

        return cachedTypeface;
    }

    public Typeface loadInternalTypeface()
    {
        if(cachedTypeface == null)
        {
            try
            {
                // Loads from the internal text-sticker directory whatever the bundled or
                // downloaded flags are, and swallows errors the same way.
                cachedTypeface = Typeface.createFromFile(getInternalFile());
            }
            catch (Exception e)
            {

            }

        }
        return cachedTypeface;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isBundled() {
        return isBundled;
    }

    public boolean isUnicodeSupported() {
        return isUnicodeSupported;
    }

    public boolean isUpperCaseOnly() {
        return isUpperCaseOnly;
    }

    /**
     * Writes id, filename, family names, default size, unicode flag and language name.
     * isUpperCaseOnly and supportedCharacters are not written, so fromJson on this output falls
     * back to their defaults.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.fontId);
        json.put("filename", this.fileName);
        json.put("fontFamily", this.fontFamily);
        json.put("fontSubFamily", this.fontSubFamily);
        json.put("defaultFontSize", this.defaultFontSize);
        json.put("isUnicodeSupported", this.isUnicodeSupported);
        json.put("language", this.language.toString());
        return json;
    }

    public String toString() {
        return " CustomFont :-> (" + this.fileName + ")" + " " + this.fontFamily + " _ " + this.language + " || downloaded : " + this.isDownloaded;
    }

}
