/*
 * Holds a custom background as a base, light and dark colour with matching font colours, plus an
 * optional image drawable. The drawable is transient, so after deserialization it is null and
 * getBackground falls back to a solid ColorDrawable of baseColor even if mIsBackgroundImage was
 * saved as true.
 */
package krk.anime.animekeyboard.diy_simple;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AMCustomBackground implements Serializable {
    public String name;
    public int baseColor;
    public int lightColor;
    public int darkColor;
    public int baseFontColor;
    public int lightFontColor;
    public int darkFontColor;

    public transient Drawable backgroundImage;
    public boolean mIsBackgroundImage;

    public AMCustomBackground(String name, int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
        this.name = name;
        this.baseColor = baseColor;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.baseFontColor = baseFontColor;
        this.lightFontColor = lightFontColor;
        this.darkFontColor = darkFontColor;
    }

    /**
     * Copies every field; the drawable reference is shared with the source rather than copied.
     */
    public AMCustomBackground(AMCustomBackground backgroundInfo) {
        this.name = backgroundInfo.name;
        this.baseColor = backgroundInfo.baseColor;
        this.lightColor = backgroundInfo.lightColor;
        this.darkColor = backgroundInfo.darkColor;
        this.baseFontColor = backgroundInfo.baseFontColor;
        this.lightFontColor = backgroundInfo.lightFontColor;
        this.darkFontColor = backgroundInfo.darkFontColor;
        this.backgroundImage = backgroundInfo.backgroundImage;
        this.mIsBackgroundImage = backgroundInfo.mIsBackgroundImage;
    }

    public Drawable getBackground() {
        if (mIsBackgroundImage && backgroundImage != null)
            return (backgroundImage);
        return (new ColorDrawable(baseColor));
    }

    public boolean isBackgroundImage() {
        return (backgroundImage != null && mIsBackgroundImage);
    }

    public void setBackgroundImage(Drawable drawable) {
        backgroundImage = drawable;
        mIsBackgroundImage = true;
    }

    /**
     * Keeps the drawable, but the image is only used again after another setBackgroundImage call
     * sets the flag back to true.
     */
    public void setBackgroundSolid() {
        mIsBackgroundImage = false;
    }
}
