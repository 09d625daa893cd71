/*
 * Holds one custom background choice as an int named imageView, a source string and a list
 * position. The constructor sets all three, and each can be replaced through its setter.
 */
package krk.anime.animekeyboard.diy.models;

public class AMCustomBgClass {
    String from;
    int imageView;
    int position;

    public AMCustomBgClass(int imageView, String from, int position) {
        this.imageView = imageView;
        this.from = from;
        this.position = position;
    }

    public String getFrom() {
        return from;
    }

    public int getImageView() {
        return imageView;
    }

    public int getPosition() {
        return position;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setImageView(int imageView) {
        this.imageView = imageView;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
