package delegates;

import androidx.annotation.NonNull;

import kotlin.reflect.KProperty;

/**
 * Base interface that can be used for implementing property delegates of read-write properties.
 *
 * @param <T> the type of object which owns the delegated property.
 * @param <V> the type of the property value.
 */
public interface ReadWriteProperty<T, V> extends ReadOnlyProperty<T, V> {

    /**
     * Returns the value of the property for the given object.
     * @param thisRef the object for which the value is requested.
     * @param property the meta-data for the property whose value is being read.
     */
    @Override
    V getValue(T thisRef, @NonNull KProperty<?> property);

    /**
     * Sets the value of the property for the given object.
     * @param thisRef the object for which the value is being set.
     * @param property the meta-data for the property whose value is being set.
     * @param value the value to set.
     */
    void setValue(T thisRef, @NonNull KProperty<?> property, V value);
}
