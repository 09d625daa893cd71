// Stand-in for the unserved library MaterialTabs (it.neokree.materialtabs): told when a tab is
// selected, selected again, or left.
package it.neokree.materialtabs;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
