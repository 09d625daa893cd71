package app.stream;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

/**
 * Provides the means to offer one or two elements at once and to poll elements.
 * <p>
 * Note that this does not implement the Collections interface.
 * @param <T> the value type as in Java Collections Framework
 */
public interface Queue<T> {
    /**
     * Returns true if this collection contains no elements.
     *
     * @return true if this collection contains no elements
     */
    boolean isEmpty();

    /**
     * Adds the specified element to the queue.
     * @param element the element to offer, not null
     * @return true if the element was added to the queue, false if the queue is full
     */
    boolean offer(@NonNull T element);

    /**
     * Adds two elements to the queue.
     * @param element1 the first element to offer, not null
     * @param element2 the second element to offer, not null
     * @return true if the elements was added to the queue, false if the queue is full
     */
    boolean offer(@NonNull T element1, @NonNull T element2);

    /**
     * Retrieves and removes the head of this queue, or returns null if this
     * queue is empty.
     *
     * @return the head of this queue, or null if this queue is empty
     * @throws Exception on error
     */
    @Nullable
    T poll() throws Exception;

    /**
     * Removes all of the elements from this collection.
     * The collection will be empty after this method returns.
     */
    void clear();
}
