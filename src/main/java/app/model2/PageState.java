/*
 * Holds paging values (index, count, size, total) and an enabled flag, plus a StateHolder, each
 * behind a plain getter and setter that stores what it is given with no checks.
 */
package app.model2;

import state.StateHolder;

public class PageState {

    public int index;
    public int count;
    public int size;
    public boolean enabled;
    public int total;
    /**
     * Each instance starts with its own new StateHolder, so getState returns null only after
     * setState(null).
     */
    public StateHolder state = new StateHolder();

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public StateHolder getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setState(StateHolder state) {
        this.state = state;
    }
}
