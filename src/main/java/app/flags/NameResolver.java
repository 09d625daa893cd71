package app.flags;

import nullness.NotNull;

/**
 * Lookups by integer index; both getters are declared never to return null.
 */
public interface NameResolver {

    boolean isSet(int index);

    @NotNull
    String getNameAt(int index);

    @NotNull
    String getString(int index);
}
