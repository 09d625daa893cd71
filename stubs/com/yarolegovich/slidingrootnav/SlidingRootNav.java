// Stand-in for the unserved library SlidingRootNav (com.yarolegovich.slidingrootnav): the handle of
// a menu that lies under the activity's content, which slides aside to show it.
package com.yarolegovich.slidingrootnav;

public interface SlidingRootNav {
    boolean isMenuOpened();

    void openMenu();

    void closeMenu();
}
