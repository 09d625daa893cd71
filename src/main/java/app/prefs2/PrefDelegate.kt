/*
 * Declares a nullable property delegate over Context whose getValue and setValue simply forward to
 * readValue and writeValue, while exposing the storage key and default value separately.
 */
package app.prefs2

import android.content.Context
import delegates.ReadWriteProperty
import kotlin.reflect.KProperty

interface PrefDelegate<T> : ReadWriteProperty<Context, T?> {

    fun readValue(context: Context): T?
    fun writeValue(context: Context, value: T?)
    fun getDefault(): T?
    fun getKey(): String
    override operator fun getValue(thisRef: Context, property: KProperty<*>): T? = readValue(thisRef)
    override operator fun setValue(thisRef: Context, property: KProperty<*>, value: T?) = writeValue(thisRef, value)

}
