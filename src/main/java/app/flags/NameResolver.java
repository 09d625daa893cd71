/*
 * Declares lookups by integer index: a presence check and two getters that return non-null
 * strings.
 */
package app.flags;

import androidx.annotation.NonNull;

public interface NameResolver {

    boolean isSet(int index);

    @NonNull
    String getNameAt(int index);

    @NonNull
    String getString(int index);
}
