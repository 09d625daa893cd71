package app.stream;

import app.reactive.OperatorSource;

/**
 * Represents an object that is associated with an {@link OperatorSource} instance.
 * @param <T> the value type of the source
 */
public interface OperatorSourceProvider<T> {

    /**
     * Returns the underlying {@code OperatorSource} instance this object is associated
     * with.
     * @return the underlying {@code OperatorSource} instance
     */
    OperatorSource<T> source();
}
