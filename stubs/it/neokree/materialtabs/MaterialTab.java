// Stand-in for the unserved library MaterialTabs (it.neokree.materialtabs): one tab, a text view
// with an underline when selected.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialTab {
    final TextView view;
    MaterialTabListener listener;
    MaterialTabHost host;
    int position;

    MaterialTab(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(true);
        view.setOnClickListener(v -> host.select(this));
        setSelected(false);
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    void setSelected(boolean selected) {
        // Text and underline colours are fixed here, rather than set from the host's attributes as
        // in the library.
        view.setTextColor(selected ? Color.WHITE : 0xB3FFFFFF);
        GradientDrawable base = new GradientDrawable();
        base.setColor(host == null ? 0xFF3F51B5 : host.primaryColor);
        GradientDrawable line = new GradientDrawable();
        line.setColor(selected ? host.accentColor : Color.TRANSPARENT);
        LayerDrawable background = new LayerDrawable(new android.graphics.drawable.Drawable[]{base, line});
        int h = (int) (3 * view.getResources().getDisplayMetrics().density);
        background.setLayerInset(1, 0, 0, 0, 0);
        background.setLayerGravity(1, Gravity.BOTTOM);
        background.setLayerHeight(1, h);
        view.setBackground(background);
    }
}
