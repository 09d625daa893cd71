/*
 * Holds one recent-sticker record whose identity is its integer code alone, so lists treat two
 * entries with the same code as equal whatever their name or path.
 */
package app.sticker;

public class HistoryEntry {
    public String name;
    public int code;
    public String path;

    public HistoryEntry(String name, int code, String path) {
        this.name = name;
        this.code = code;
        this.path = path;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof HistoryEntry) {
            return ((HistoryEntry)obj).code == this.code;
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of code, which stays consistent with equals comparing code only.
        return ("" + code).hashCode();
    }
}
