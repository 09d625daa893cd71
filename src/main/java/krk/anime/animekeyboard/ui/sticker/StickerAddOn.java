/*
 * Describes one installed sticker pack as LocalStickerFragment lists it. It holds the pack folder,
 * icon and preview paths, name, id, the StickerCategory holding its stickers, a sort index and an
 * enabled flag.
 */
package krk.anime.animekeyboard.ui.sticker;

public class StickerAddOn {
    /**
     * Each new instance starts with this index until setIndex assigns one. The field is static and
     * not final, so changing it affects only instances created afterwards.
     */
    public static int DEFAULT_INDEX = 1000000;
    public boolean enabled;
    public String filePath;
    public String iconPath;
    public int id;
    public int index = DEFAULT_INDEX;
    /**
     * A separate StickerPack description. loadStickers never sets it, so it stays null there.
     */
    public StickerPack info;
    public String name;
    public StickerCategory pack;
    public String previewPath;

    public String getFilePath() {
        return this.filePath;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public int getId() {
        return this.id;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public StickerPack getInfo() {
        return this.info;
    }

    public StickerCategory getPack() {
        return this.pack;
    }

    public String getPreviewPath() {
        return this.previewPath;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInfo(StickerPack stickerPack) {
        this.info = stickerPack;
    }

    public void setPack(StickerCategory stickerPack) {
        this.pack = stickerPack;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    /**
     * Lists id, name, index, file path and icon path.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StickerAddOn{id=");
        sb.append(this.id);
        sb.append(", name='");
        sb.append(this.name);
        sb.append('\'');
        sb.append(", index=");
        sb.append(this.index);
        sb.append(", filePath='");
        sb.append(this.filePath);
        sb.append('\'');
        sb.append(", iconPath='");
        sb.append(this.iconPath);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
