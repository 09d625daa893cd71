package torneza.adapter;

/** A dictionary by name, and whether its word file is on the device. */
public class DictionaryItem {
    public final String name;
    public boolean downloaded;

    public DictionaryItem(String name, boolean downloaded) {
        this.name = name;
        this.downloaded = downloaded;
    }
}
