/*
 * Builds three equally wide, centred word labels in a row at construction. applyTheme then paints
 * the row's background and every label from the theme's top bar values.
 */
package krk.anime.animekeyboard.diy_simple.keyboard_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;
import krk.anime.animekeyboard.diy_simple.AMCustomThemeScheme;

/**
 * The suggestion bar above the preview keyboard: three sample words on the theme's top bar colour,
 * written in its top menu colour.
 */
public class AMSuggestionStripView2 extends LinearLayout {
    private static final String[] WORDS = {"Hello", "Keyboard", "Theme"};

    public AMSuggestionStripView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (String word : WORDS) {
            TextView text = new TextView(context);
            text.setText(word);
            text.setGravity(Gravity.CENTER);
            // Zero width with weight 1 splits the row into three equal parts.
            addView(text, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void applyTheme(AMKeyboardThemeResources theme, AMCustomThemeScheme scheme) {
        // Sets the alpha on the theme's own drawable object, so any other view drawing that
        // drawable gets the same alpha.
        theme.topbar.background.setAlpha(theme.TopTrans);
        setBackground(theme.topbar.background);
        for (int i = 0; i < getChildCount(); i++)
            ((TextView) getChildAt(i)).setTextColor(theme.topbar.topbarTextColor);
    }
}
