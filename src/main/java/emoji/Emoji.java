/*
 * Holds the data for one emoji key: the text to commit, an optional list of tag strings, and a
 * popup keyboard resource id that stays 0 when no popup is set.
 */
package emoji;

import java.util.List;

public class Emoji {
    public int popResId;
    public List<String> tag;
    public CharSequence text;

    public int getPopResId() {
        return popResId;
    }

    public List<String> getTag() {
        return tag;
    }

    public CharSequence getText() {
        return text;
    }

    public void setPopResId(int popResId) {
        this.popResId = popResId;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Emoji{" +
                "text=" + text +
                ", popResId=" + popResId +
                ", tag=" + tag +
                '}';
    }
}
