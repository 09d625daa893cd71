package app.stream;

import app.flow.Subscription;

/**
 * A fusion queue that is also a subscription.
 * @param <T> input and output value type
 */
public interface FusedSubscription<T> extends FusionQueue<T>, Subscription {
}
