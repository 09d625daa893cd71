/*
 * Abstract BaseValue<T> subclass that holds a fixed key of type K, readable both as a field and
 * through getKey.
 */
package app.model;

import base.BaseValue;

import androidx.annotation.NonNull;

public abstract class KeyedHolder<K, T> extends BaseValue<T> {
    public final K key;

    public KeyedHolder(@NonNull K key) {
        this.key = key;
    }

    @NonNull
    public K getKey() {
        return key;
    }

}
