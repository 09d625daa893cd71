package anime.animekeyboard.effects;

/**
 * One Lottie tap effect of a "new effects" file: the animation JSON and the size it was drawn at.
 */
public class AMEffectController {
    private String json;
    private int height;
    private int width;

    public void setJson(String json) {
        this.json = json;
    }

    public String getAnimationJson() {
        return json;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAnimHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getAnimWidth() {
        return width;
    }
}
