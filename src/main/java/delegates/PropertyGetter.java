package delegates;

import androidx.annotation.NonNull;

import kotlin.SinceKotlin;
import kotlin.reflect.KProperty;

/**
 * Returns a value of type D for a property of an object of type T.
 *
 * @param <T> the type of object which owns the property.
 * @param <D> the type of the returned value.
 */
@SinceKotlin(version = "1.4")
public interface PropertyGetter<T, D> {
    /**
     * @param thisRef the receiver where actual property is bound.
     * @param property the meta-data for the property.
     */
    D getValue(T thisRef, @NonNull KProperty<?> property);
}
