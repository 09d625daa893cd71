package app.stream;

import app.reactive.ResultSource;

/**
 * Represents an object that is associated with an {@link ResultSource} instance.
 * @param <T> the value type of the source
 */
public interface ResultSourceProvider<T> {

    /**
     * Returns the underlying {@code ResultSource} instance this object is associated
     * with.
     * @return the underlying {@code ResultSource} instance
     */
    ResultSource<T> source();
}
