package krk.anime.animekeyboard.view.indicator;

import android.content.Context;
import android.util.AttributeSet;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * The app's tab indicator: a MagicIndicator that can also be moved to a tab directly.
 */
public class AMMagicIndicator extends MagicIndicator {

    public AMMagicIndicator(Context context) {
        super(context);
    }

    public AMMagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentIndex(int index) {
        onPageSelected(index);
        onPageScrolled(index, 0f, 0);
    }
}
