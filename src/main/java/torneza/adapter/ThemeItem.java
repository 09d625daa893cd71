package torneza.adapter;

/** One picture of a keyboard theme. */
public class ThemeItem {
    public String imageUrl;
}
