/*
 * Holds one theme entry with a preview image, a name, small and big GIF backgrounds and a download
 * flag. The strings have getters and setters, while isDownloaded is a public field read directly.
 */
package krk.anime.animekeyboard.diy.models;

public class AMLorroViaThemeModel{

    String ImgPreview;
    String GIF_Small_Bg;
    String GIF_Big_Bg;
    String Name;
    public boolean isDownloaded;

    /**
     * Parameter order differs from field order: preview, name, then small and big backgrounds. All
     * are Strings, so swapping gifSmallBg and gifBigBg at a call site still compiles.
     */
    public AMLorroViaThemeModel(String imgPreview, String name, String gifSmallBg, String gifBigBg, boolean isDownloaded) {
        this.ImgPreview = imgPreview;
        this.GIF_Small_Bg = gifSmallBg;
        this.GIF_Big_Bg = gifBigBg;
        this.Name = name;
        this.isDownloaded = isDownloaded;
    }

    public String getGIF_Big_Bg() {
        return GIF_Big_Bg;
    }

    public String getGIF_Small_Bg() {
        return GIF_Small_Bg;
    }

    public String getImgPreview() {
        return ImgPreview;
    }

    public String getName() {
        return Name;
    }

    public void setGIF_Big_Bg(String GIF_Big_Bg) {
        this.GIF_Big_Bg = GIF_Big_Bg;
    }

    public void setGIF_Small_Bg(String GIF_Small_Bg) {
        this.GIF_Small_Bg = GIF_Small_Bg;
    }

    public void setImgPreview(String ImgPreview) {
        this.ImgPreview = ImgPreview;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
