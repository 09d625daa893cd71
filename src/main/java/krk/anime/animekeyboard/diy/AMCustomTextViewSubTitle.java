package krk.anime.animekeyboard.diy;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Secondary text of the DIY editor's option rows, such as a slider's percentage.
 */
public class AMCustomTextViewSubTitle extends AppCompatTextView {

    public AMCustomTextViewSubTitle(Context context) {
        super(context);
    }

    public AMCustomTextViewSubTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
