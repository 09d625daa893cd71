/*
 * Orders StickerAddOn items for sorting. Nulls go last, and items with the same index go newest
 * file first. Other items sort by ascending index, but descending when either one carries
 * StickerAddOn.DEFAULT_INDEX.
 */
package krk.anime.animekeyboard.ui.sticker;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class AMStickerAddOnComparator implements Serializable, Comparator<StickerAddOn> {
    static final long serialVersionUID = 1276823;

    public AMStickerAddOnComparator() {
        // Each construction sets a process-wide system property that asks Arrays.sort to use the
        // legacy merge sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    }

    @Override // java.util.Comparator
    public int compare(StickerAddOn sticker1, StickerAddOn sticker2) {
        if (sticker1 == null && sticker2 == null) {
            return 0;
        }
        if (sticker1 == null) {
            return 1;
        }
        if (sticker2 == null) {
            return -1;
        }
        if (sticker1.getIndex() == sticker2.getIndex()) {
            // Newest file first
            return Long.compare(new File(sticker2.getFilePath()).lastModified(), new File(sticker1.getFilePath()).lastModified());
        } else if (sticker1.getIndex() == StickerAddOn.DEFAULT_INDEX || sticker2.getIndex() == StickerAddOn.DEFAULT_INDEX) {
            return sticker2.getIndex() - sticker1.getIndex();
        } else {
            return sticker1.getIndex() - sticker2.getIndex();
        }
    }
}
