/*
 * Plain bean for one entry made of an image URL, two audio URLs and a unicode string, each with a
 * getter and a setter. There is no constructor, so all four stay null until their setters run.
 */
package krk.anime.animekeyboard.diy.models;

public class AMBigmojiModel {
    String enlargeAudioURL;
    String img_url;
    String sendAudioURL;
    String unicode;

    public String getEnlargeAudioURL() {
        return this.enlargeAudioURL;
    }

    public String getImg_url() {
        return this.img_url;
    }

    public String getSendAudioURL() {
        return this.sendAudioURL;
    }

    public String getUnicode() {
        return this.unicode;
    }

    public void setEnlargeAudioURL(String enlargeAudioURL) {
        this.enlargeAudioURL = enlargeAudioURL;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setSendAudioURL(String sendAudioURL) {
        this.sendAudioURL = sendAudioURL;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }
}
