/*
 * A TextView subclass, built from XML attributes, that only keeps the given Context in a field.
 */
package torneza.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimeEmojiTextView extends TextView {
    private Context context;
    public AnimeEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
