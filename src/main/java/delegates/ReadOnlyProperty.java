package delegates;

import androidx.annotation.NonNull;

import kotlin.reflect.KProperty;

/**
 * Base interface that can be used for implementing property delegates of read-only properties.
 *
 * @param <T> the type of object which owns the delegated property.
 * @param <V> the type of the property value.
 */
public interface ReadOnlyProperty<T, V> {
    /**
     * Returns the value of the property for the given object.
     * @param thisRef the object for which the value is requested.
     * @param property the meta-data for the property whose value is being read.
     */
    V getValue(T thisRef, @NonNull KProperty<?> property);
}
