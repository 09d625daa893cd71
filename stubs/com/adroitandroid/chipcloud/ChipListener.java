// Stand-in for the unserved library ChipCloud (com.adroitandroid.chipcloud): told when a chip is
// selected or deselected.
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
