package app.stream;

import app.reactive.Subscriber;

/**
 * A subscriber that can refuse a value; {@link #tryOnNext(Object)} reports whether the value
 * was consumed.
 *
 * @param <T> the value type handled by the subscriber
 */
public interface ConditionalSubscriber<T> extends Subscriber<T> {

    /**
     * Try to consume the value.
     *
     * @param value the value to try to consume
     * @return true if the value has been accepted, false otherwise
     */
    boolean tryOnNext(T value);
}
