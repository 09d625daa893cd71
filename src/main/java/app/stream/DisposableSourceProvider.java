package app.stream;

import app.reactive.DisposableSource;

/**
 * Represents an object associated with an {@link DisposableSource} instance.
 * @param <T> the value type of the source
 */
public interface DisposableSourceProvider<T> {

    /**
     * Returns the underlying {@link DisposableSource} instance this object is associated
     * with.
     * @return the underlying source instance
     */
    DisposableSource<T> getDisposableSource();
}
