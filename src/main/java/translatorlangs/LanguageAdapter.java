package translatorlangs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * The translator's language picker: a list dropped below the language button. The picked name is
 * stored as "lastSel", then the caller's listener applies it to its side ("in" or "out").
 */
public class LanguageAdapter extends ArrayAdapter<String> {
    private ListPopupWindow popup;

    public LanguageAdapter(Context context, List<String> languages) {
        super(context, android.R.layout.simple_list_item_1, languages);
    }

    public void show(final View anchor, String side, final View.OnClickListener onPicked, final SharedPreferences prefs) {
        reset();
        popup = new ListPopupWindow(getContext());
        popup.setAdapter(this);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setHeight((int) (240 * getContext().getResources().getDisplayMetrics().density));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            prefs.edit().putString("lastSel", getItem(position)).commit();
            onPicked.onClick(anchor);
        });
        popup.show();
    }

    /** Closes the list if it is open. */
    public void reset() {
        if (popup != null && popup.isShowing()) popup.dismiss();
        popup = null;
    }
}
