package app.stream;

import app.reactive.QueueSource;

/**
 * Represents an object associated with an {@link QueueSource} instance.
 * @param <T> the value type of the source
 */
public interface QueueSourceProvider<T> {

    /**
     * Returns the underlying {@link QueueSource} instance this object is associated
     * with.
     * @return the underlying source instance
     */
    QueueSource<T> getQueueSource();
}
