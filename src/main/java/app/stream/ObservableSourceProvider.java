package app.stream;

import app.reactive.ObservableSource;

/**
 * Represents an object that is associated with an {@link ObservableSource} instance.
 * @param <T> the value type of the ObservableSource
 */
public interface ObservableSourceProvider<T> {

    /**
     * Returns the underlying {@code ObservableSource} instance this object is associated
     * with.
     * @return the underlying {@code ObservableSource} instance
     */
    ObservableSource<T> source();
}
