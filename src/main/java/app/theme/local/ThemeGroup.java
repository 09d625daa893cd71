/*
 * Named, list-backed group of themes that RecyclerAdapterBase expands into rows; ThemeAdapter
 * tells groups apart by title and edits items directly.
 */
package app.theme.local;

import adapter.RecyclerAdapterBase;

import java.util.List;

import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;

public class ThemeGroup implements RecyclerAdapterBase.ExpandableGroup<AMKeyboardThemeAddOn> {

    public String title;

    public List<AMKeyboardThemeAddOn> items;

    public ThemeGroup(String title, List<AMKeyboardThemeAddOn> items) {
        this.title = title;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean hasItems() {
        return getCount() > 0;
    }

    @Override
    public AMKeyboardThemeAddOn getItem(int position) {
        // Past the end returns null rather than throwing; a negative position still throws from
        // List.get.
        if (items.size() <= position) return null;
        return items.get(position);
    }

    public String getTitle() {
        return title;
    }
}
