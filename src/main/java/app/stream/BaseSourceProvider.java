package app.stream;

import app.flow.BaseSource;

/**
 * Represents an object that is associated with an {@link BaseSource} instance.
 * @param <T> the value type of the source
 */
public interface BaseSourceProvider<T> {

    /**
     * Returns the underlying {@code BaseSource} instance this object is associated
     * with.
     * @return the underlying {@code BaseSource} instance
     */
    BaseSource<T> source();
}
