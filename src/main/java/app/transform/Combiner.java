package app.transform;

import app.annotation.NotNull;

/**
 * Combines two values.
 *
 * @param <TInput> type of a previous value
 * @param <TResult> type of a new value
 */
public interface Combiner<TInput, TResult> {
    /**
     * Combine a previous value and a new one.
     *
     * @param currentValue a previous value
     * @param newValue a new value
     *
     * @return a combination of the old value and the new value
     */
    @NotNull
    TInput combine(TInput currentValue, TResult newValue);
}
