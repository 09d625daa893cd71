/*
 * Holds a mutable width and height pair, next to three shared static data-name strings.
 */
package app.wallpaper;

public class SizeHolder {
    public static String primaryDataName = "mydata";
    public static String secondaryDataName = "mydata1";
    public static String tertiaryDataName = "mydata2";

    public int width;
    public int height;

    public SizeHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
