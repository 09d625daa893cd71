package app.stream;

/**
 * A fusion queue that can also be disposed.
 * @param <T> input and output value type
 */
public interface FusedDisposable<T> extends FusionQueue<T>, io.reactivex.disposables.b_2 {

}
