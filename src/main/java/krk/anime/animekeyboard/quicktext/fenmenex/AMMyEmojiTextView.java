/*
 * Holds a per-view emoji size in pixels and routes all text through a new SpannableStringBuilder,
 * so the stored text is always a mutable spannable copy. The size starts as a styled attribute, or
 * the font's line height when there is none. The size setters either just store the new value or
 * also set the current text again.
 */
package krk.anime.animekeyboard.quicktext.fenmenex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.Px;
import androidx.annotation.UiThread;

import krk.anime.animekeyboard.AppResources;

import androidx.emoji.widget.EmojiTextView;

public class AMMyEmojiTextView extends EmojiTextView {
    /**
     * Pixel size set by the constructor and the apply and set methods below; it is public, so
     * other code can read or change it directly.
     */
    public float emojiSize;

    public AMMyEmojiTextView(final Context context) {
        this(context, null);
    }

    public AMMyEmojiTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Default emoji size is the height of one line of text
        final Paint.FontMetrics metrics = getPaint().getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height: for example, an
        // ascent of -28 and a descent of 7 give 35px.
        final float defaultHeight = metrics.descent - metrics.ascent;

        if (attrs == null) {
            emojiSize = defaultHeight;
        } else {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.ThemeStyleable.emojiTextView);
            try {
                // Index 0 is the first attribute of the styleable array; when that attribute is
                // absent, the line height is kept.
                emojiSize = a.getDimension(0, defaultHeight);
            } finally {
                a.recycle();
            }
        }

        // Re-apply the current text so it is wrapped in a spannable
        setText(getText());
    }

    /**
     * With forceUpdate false, the new size is only stored, and nothing is applied until the text
     * is next set.
     */
    public final void applyEmojiSize(@Px final int emojiSize, final boolean forceUpdate) {
        this.emojiSize = emojiSize;

        if (forceUpdate) {
            // Re-apply the text so the new size takes effect
            setText(getText());
        }
    }

    public final void setEmojiSize(@Px final int size) {
        applyEmojiSize(size, true);
    }

    public final void setEmojiSizeRes(@DimenRes final int res) {
        applyEmojiSizeRes(res, true);
    }

    public final void applyEmojiSizeRes(@DimenRes final int res, final boolean forceUpdate) {
        // The dimension resource is converted to whole pixels before it is passed on.
        final int sizeInPx = getResources().getDimensionPixelSize(res);
        applyEmojiSize(sizeInPx, forceUpdate);
    }

    @Override
    @UiThread
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null becomes an empty string so the builder constructor never receives null; each call
        // stores a new builder copy of the text.
        if (text == null) {
            text = "";
        }

        super.setText(new SpannableStringBuilder(text), type);
    }
}
