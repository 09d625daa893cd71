/*
 * Scans the sticker directory on disk and builds one StickerAddOn for each top-level folder that
 * can be listed, each wrapping a StickerPack of the files found one level below. Inside a pack
 * folder, icon.png sets the add-on icon, and its subfolders supply the stickers, while icon.png
 * inside a subfolder becomes the pack's tab icon. Packs whose folder holds exactly seven entries
 * also get a thumbnail pointing at the matching file in their gif folder. The list is sorted by
 * StickerManager before it is returned, and a directory that cannot be listed yields an empty
 * list.
 */
package app.sticker;

import app.prefs.StickerManager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.ui.sticker.Sticker;
import krk.anime.animekeyboard.ui.sticker.StickerAddOn;
import krk.anime.animekeyboard.ui.sticker.StickerPack;

public class StickerLoader {

    public static List<StickerAddOn> loadStickers(Context context){
        List<StickerAddOn> mStickerAddOns = new ArrayList<>();
        File dir = new File(StickerManager.getStickerDirFromContext(context));
        File[] files = dir.listFiles();
        if(files == null)  return mStickerAddOns;
        StickerAddOn stickerAddOn = new StickerAddOn();

        // Sticker ids count up from 1 across all packs rather than restarting per pack, so each
        // sticker loaded in one call gets a distinct id.
        int stickerCounter = 1;
        List<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null) {
                    stickerAddOn = new StickerAddOn();
                    stickers = new ArrayList<>();
                    // Add-on and pack ids are the position in the listFiles array, so they skip
                    // numbers wherever plain files sit beside pack folders and follow the order
                    // listFiles returns.
                    stickerAddOn.setId(i);
                    stickerAddOn.setName(file.getName());
                    stickerAddOn.setFilePath(file.getPath());

                    for (File f : subFiles) {
                        if (f.getName().equals("icon.png")) {
                            stickerAddOn.setIconPath(f.getPath());
                        } else if (!f.getName().equals("preview_img.webp") && f.isDirectory()) {
                            // packs with 7 entries keep their gif versions in a "gif" folder
                            if (subFiles.length != 7 || !f.getName().equals("gif")) {
                                // Every qualifying subfolder adds its stickers to the pack's list.
                                File[] stickersFiles = f.listFiles();
                                for (int j = 0; j < stickersFiles.length; j++) {
                                    // An icon.png among the sticker files becomes the preview; if
                                    // several subfolders have one, the last one seen wins.
                                    if (stickersFiles[j].getName().equals("icon.png")) {
                                        stickerAddOn.setPreviewPath(stickersFiles[j].getPath());
                                    } else if (stickersFiles[j].getName().contains(".json")) {
                                        // metadata files are skipped
                                    } else {

                                        String name = stickersFiles[j].getName();
                                        String url = stickersFiles[j].getPath();
                                        Sticker sticker = new Sticker();
                                        // Full and local URLs both point at the file on disk.
                                        sticker.setId(stickerCounter);
                                        sticker.setName(name);
                                        sticker.setFullUrl(url);
                                        sticker.setLocalUrl(url);
                                        // For a seven-entry pack the name's extension is swapped
                                        // for .gif, for example "smile.png" in pack folder /s/cats
                                        // gives gif path "smile.gif" and thumbnail
                                        // /s/cats/gif/smile.gif.
                                        if (subFiles.length == 7) {
                                            name = name.substring(0, name.lastIndexOf(".")) + ".gif";
                                            url = file.getPath() + "/gif/" + name;
                                            sticker.setGifPath(name);
                                            sticker.setThumbUrl(url);
                                            sticker.setThumbPath(url);
                                        }
                                        stickers.add(sticker);
                                        stickerCounter++;
                                    }
                                }

                            }
                        }
                    }
                    // The pack mirrors the add-on's id and name, uses the folder path as share
                    // URL, and takes the icon and preview collected above.
                    StickerPack stickerPack = new StickerPack();
                    stickerPack.setId(i);
                    stickerPack.setName(file.getName());
                    stickerPack.setShareUrl(file.getPath());
                    stickerPack.setStickers(stickers);
                    stickerPack.setIconUrl(stickerAddOn.getIconPath());
                    stickerPack.setTabIcon(stickerAddOn.getPreviewPath());
                    stickerAddOn.setInfo(stickerPack);
                    mStickerAddOns.add(stickerAddOn);
                }

            }
        }
        // Sorting happens after every folder is read, so the ids above reflect directory order,
        // not the final order.
        StickerManager.sortStickers(context,mStickerAddOns);
        return mStickerAddOns;
    }
}
