/*
 * Holds one language name behind a getter and setter.
 */
package krk.anime.animekeyboard.voice;

public class AMVoiceNguModel {

    private String mLanguageName;

    public AMVoiceNguModel(String mLanguageName) {
        this.mLanguageName = mLanguageName;
    }

    public String getmLanguageName() {
        return mLanguageName;
    }

    public void setmLanguageName(String mLanguageName) {
        this.mLanguageName = mLanguageName;
    }
}
