/*
 * Holds at most one item; clear sets it to null and hasItem reports whether one is set.
 */
package app.ui.base;

public class ItemHolder <T extends Item> {
    public T item;

    public void setItem(T item){
        this.item = item;
    }

    public void clear(){
        this.item = null;
    }

    public T getItem(){
        return item;
    }

    public boolean hasItem(){
        return item != null;
    }
}
