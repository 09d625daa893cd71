package app.stream;

import app.reactive.Source;

/**
 * Represents an object associated with an {@link Source} instance.
 */
public interface SourceProvider {

    /**
     * Returns the underlying {@link Source} instance this object is associated
     * with.
     * @return the underlying source instance
     */
    Source source();
}
