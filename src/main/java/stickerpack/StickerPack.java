package stickerpack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One WhatsApp sticker pack as described by an entry of "sticker_packs" in a contents.json. Its
 * files (tray icon and stickers) sit in the folder named after the identifier, next to that
 * contents.json.
 */
public class StickerPack {
    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public String imageDataVersion;
    public boolean avoidCache;
    public boolean animatedStickerPack;
    public List<Sticker> stickers = new ArrayList<>();
    /**
     * The folder holding the contents.json this pack came from.
     */
    public File directory;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * The folder of the pack's image files: the one named after the identifier (the user's own
     * pack), else the "stickers" folder of a downloaded pack.
     */
    public File getFilesDir() {
        File files = new File(directory, identifier);
        return files.isDirectory() ? files : new File(directory, "stickers");
    }

    public static class Sticker {
        public String imageFileName;
        public List<String> emojis = new ArrayList<>();

        public String getImageFileName() {
            return imageFileName;
        }
    }
}
