package app.transform;

import androidx.annotation.NonNull;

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
    @NonNull
    TInput combine(TInput currentValue, TResult newValue);
}
