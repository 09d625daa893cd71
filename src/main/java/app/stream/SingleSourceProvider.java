package app.stream;

import app.reactive.BaseValue;

/**
 * Represents an object associated with an {@link BaseValue} instance.
 * @param <T> the value type of the source
 */
public interface SingleSourceProvider<T> {

    /**
     * Returns the underlying {@link BaseValue} instance this object is associated
     * with.
     * @return the underlying source instance
     */
    BaseValue<T> getSingleSource();
}
