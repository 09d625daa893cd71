package app.stream;

import java.util.concurrent.Callable;

/**
 * A {@code Callable} whose {@link #call()} method declares no checked exception.
 * @param <T> the value type generated
 */
public interface ResultCallable<T> extends Callable<T> {

    /**
     * {@inheritDoc}
     */
    @Override
    T call();
}
