package adapters;

/**
 * One search suggestion (a theme or category name); tags with the same name are equal.
 */
public class SearchTag {
    private final String name;

    public SearchTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchTag && name.equals(((SearchTag) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
