/*
 * Builds Bundles describing a sticker pack or category. StickerName joins the id and the name or
 * title with an underscore, so id 12 with name Cats gives "12_Cats", and StickerFrom holds the
 * caller's source string. The download variant also puts a long 0 under StickerDownloadBtName and
 * does nothing for a null pack.
 */
package app.prefs;

import android.os.Bundle;

import krk.anime.animekeyboard.ui.sticker.StickerCategory;
import krk.anime.animekeyboard.ui.sticker.StickerPack;

public class StickerAnalytics {

    public static void buildStickerBundle(String type, StickerPack stickerPack, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("StickerName", stickerPack.getId() + "_" + stickerPack.getName());
        bundle.putString("StickerFrom", from);
    }

    public static void buildStickerSummaryBundle(String type, StickerCategory stickerCategory, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("StickerName", stickerCategory.getId() + "_" + stickerCategory.getTitle());
        bundle.putString("StickerFrom", from);
    }

    public static void buildStickerDownloadBundle(StickerPack pack, String from) {
        if (pack != null) {
            Bundle bundle = new Bundle();
            bundle.putString("StickerName", pack.getId() + "_" + pack.getName());
            bundle.putLong("StickerDownloadBtName", 0);
            bundle.putString("StickerFrom", from);
        }
    }
}
