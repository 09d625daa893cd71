package page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;

import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;

import listener.ActionHandler;

/**
 * A page of the in-keyboard setting panel. The container gives it the palette, then calls setup
 * with the keyboard service and itself as handler; the page then fills its views in
 * loadContent.
 */
public class SettingPage extends LinearLayout {
    public LatinIME ime;
    public ActionHandler handler;
    public AMSettingPalettesViewParam palette;
    public boolean withPreview;
    /** The width the page has to fill: the screen width. */
    public int viewWidth;

    public SettingPage(Context context) {
        this(context, null);
    }

    public SettingPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setSettingPaletteViewParam(AMSettingPalettesViewParam palette) {
        this.palette = palette;
    }

    public void setup(LatinIME ime, ActionHandler handler) {
        this.ime = ime;
        this.handler = handler;
        loadContent(getContext());
    }

    /** Fills the page; called once from setup. */
    public void loadContent(Context context) {
    }

    /** Shows the current data again. */
    public void refresh() {
    }

    /** An event from the keyboard (for example the input changed) while the page is open. */
    public void onPageEvent() {
        refresh();
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && height > 0) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
