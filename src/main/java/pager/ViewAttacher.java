package pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;

import krk.anime.animekeyboard.R;

/**
 * Fills the emoji panel with its frame (tabs, pager, toolbar); the toolbar's left arrow goes back to
 * the keys and the right one deletes before the cursor.
 */
public class ViewAttacher {
    private final Context context;
    private final LatinIME ime;

    public ViewAttacher(Context context, LatinIME ime) {
        this.context = context;
        this.ime = ime;
    }

    public void attach(ViewGroup panel) {
        panel.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.am_quick_text_pager_view, panel, true);
        panel.findViewById(R.id.quick_text_toolbar_left_icon).setOnClickListener(v -> ime.onCodeInput(LatinIME.CODE_SHOW_KEYBOARD, -1, -1, false));
        panel.findViewById(R.id.quick_text_toolbar_right_icon).setOnClickListener(v -> ime.onCodeInput(LatinIME.CODE_DELETE, -1, -1, false));
    }
}
