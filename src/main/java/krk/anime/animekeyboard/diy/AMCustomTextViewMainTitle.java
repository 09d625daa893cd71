package krk.anime.animekeyboard.diy;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Title text of the DIY editor's option rows and lists.
 */
public class AMCustomTextViewMainTitle extends AppCompatTextView {

    public AMCustomTextViewMainTitle(Context context) {
        super(context);
    }

    public AMCustomTextViewMainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
