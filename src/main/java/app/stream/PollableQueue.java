package app.stream;

import io.reactivex.annotations.Nullable;

/**
 * A {@link Queue} whose {@link #poll()} declares no checked exception.
 * @param <T> the value type
 */
public interface PollableQueue<T> extends Queue<T> {
    /**
     * Retrieves and removes the head of this queue, or returns null if this
     * queue is empty.
     *
     * @return the head of this queue, or null if this queue is empty
     */
    @Override
    @Nullable
    T poll();
}
