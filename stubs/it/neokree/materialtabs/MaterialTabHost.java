// Stand-in for the unserved library MaterialTabs (it.neokree.materialtabs): a row of equal tabs;
// tapping one selects it and tells its listener.
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
    final List<MaterialTab> tabs = new ArrayList<>();
    /**
     * Colours are fixed here; the library reads the tab colours from the view's XML attributes,
     * which this constructor ignores.
     */
    final int primaryColor = 0xFF3F51B5;
    final int accentColor = 0xFFFFEB3B;
    private MaterialTab current;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        MaterialTab tab = new MaterialTab(getContext());
        tab.host = this;
        return tab;
    }

    public void addTab(MaterialTab tab) {
        tab.host = this;
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setSelected(false);
    }

    public void setSelectedNavigationItem(int position) {
        if (position < 0 || position >= tabs.size()) return;
        MaterialTab tab = tabs.get(position);
        if (tab == current) return;
        if (current != null) current.setSelected(false);
        current = tab;
        tab.setSelected(true);
    }

    void select(MaterialTab tab) {
        MaterialTabListener listener = tab.listener;
        if (tab == current) {
            if (listener != null) listener.onTabReselected(tab);
            return;
        }
        MaterialTab old = current;
        setSelectedNavigationItem(tab.position);
        if (old != null && old.listener != null) old.listener.onTabUnselected(old);
        if (listener != null) listener.onTabSelected(tab);
    }
}
