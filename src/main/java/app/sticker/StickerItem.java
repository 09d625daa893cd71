/*
 * Plain row model for the sticker grids; viewType chooses the holder layout.
 */
package app.sticker;

public class StickerItem {
    public int viewType;
    public String title;
    public String path;
    public int index;
}
