/*
 * Describes an installed theme by thumbnail Uri, name, source, numeric id and loader id. Uri is
 * not Serializable, so the object is written and read with custom hooks that store the Uri as a
 * string. equals and hashCode use only id, loaderId, thumbnail and name, so descriptions that
 * differ only in from, timestamp or simple_id count as equal.
 */
package krk.anime.animekeyboard.diy.models;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AMInstalledThemeDescription implements Serializable {
    /**
     * A fixed version keeps previously written data readable across rebuilds as long as the
     * serialized fields stay compatible.
     */
    private static final long serialVersionUID = 123456L;

    public int loaderId;
    public transient Uri thumbnailUri;
    public String name;
    public String from;
    public int id;
    /**
     * Transient and not written by writeObject, so after deserialization it is 0, not the
     * constructor's value such as -1.
     */
    public transient long timestamp;
    public String simple_id;

    public AMInstalledThemeDescription(Uri thumbnailUri, String name, String from, int id) {
        this(thumbnailUri, name, from, id, -1);
    }

    public AMInstalledThemeDescription(Uri thumbnailUri, String name, String from, int id, long timestamp) {
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.from = from;
        this.id = id;
        this.timestamp = timestamp;
        // Derived once from id, for example id 7 gives "simple_7"; it does not follow later
        // changes to id.
        this.simple_id = "simple_" + this.id;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Must mirror writeObject: default fields first, then the Uri string; a null string gives
        // a null Uri.
        String uri = (String) in.readObject();
        this.thumbnailUri = uri != null ? Uri.parse(uri) : null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(this.thumbnailUri != null ? this.thumbnailUri.toString() : null);
    }

    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AMInstalledThemeDescription)) {
            return false;
        }
        AMInstalledThemeDescription that = (AMInstalledThemeDescription) other;
        if (this.id != that.id || this.loaderId != that.loaderId) {
            return false;
        }
        if (this.thumbnailUri != null ? !this.thumbnailUri.equals(that.thumbnailUri) : that.thumbnailUri != null) {
            return false;
        }
        return this.name != null ? this.name.equals(that.name) : that.name == null;
    }

    public Uri getThumbnailUri() {
        return this.thumbnailUri;
    }

    @Override
    public int hashCode() {
        int result = this.thumbnailUri != null ? this.thumbnailUri.hashCode() : 0;
        return 31 * (31 * (31 * result + (this.name != null ? this.name.hashCode() : 0)) + this.id) + this.loaderId;
    }
}
