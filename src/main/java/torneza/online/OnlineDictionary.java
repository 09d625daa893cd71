package torneza.online;

/** A dictionary the server offers: its name and the address of its word file. */
public class OnlineDictionary {
    public final String name;
    public final String url;

    public OnlineDictionary(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
