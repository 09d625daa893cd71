/*
 * Builds a lazily created PrefDelegate for each declared property that reads and writes one value
 * in the default SharedPreferences of a given Context, choosing typed getters and setters from the
 * reified type T. The outer ReadOnlyProperty is used with `by`, and its getValue hands back one
 * cached delegate whose key comes from the name argument or else the property's name. Scalars and
 * string sets are stored under that key directly. Lists are spread over a length entry plus one
 * entry per element, and their element class comes from TypeReference. Reads fall back to the
 * default whenever nothing usable is stored, and writes are flushed with apply().
 */
package app.prefs2

import android.content.Context
import androidx.preference.PreferenceManager
import delegates.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Because T is reified, T::class inside the delegate is the declared class, which lets one generic
 * body pick among the typed SharedPreferences calls; default is returned only when nothing is
 * stored.
 */
inline fun <reified T> preference(name: String? = null, default: T? = null): ReadOnlyProperty<Any?, PrefDelegate<T>> = object : ReadOnlyProperty<Any?, PrefDelegate<T>> {

    // Cache kept by this holder object across getValue calls, so the first access fixes the key
    // and every later access reuses the same delegate.
    var delegate: PrefDelegate<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): PrefDelegate<T> {
        // Created on first access only; property.name is read at that moment, so with a null name
        // the key is bound to the first property delegated through this object.
        if (delegate == null) delegate = object : PrefDelegate<T> {

            private val key = name ?: property.name
            private val defaultValue = default

            // Lists are stored as "<key>-length" plus one entry "<key>#<index>" per element
            override fun writeValue(context: Context, value: T?) {
                // Edits collect in one editor and are flushed by a single apply() at the end,
                // except on the list-clearing path, which applies and returns early.
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                val sharedPreferencesEditor = sharedPreferences.edit()
                when (T::class) {
                    List::class -> run {
                        // Element class of the list, matched below against boxed Java classes
                        // because list elements are objects; for an element class outside the five
                        // handled, only the length is written.
                        val typeClass = object : TypeReference<T>() {}.getTypeClass()
                        if (value == null) {
                            // A null value clears the list: each indexed entry up to the stored
                            // length, then the length itself, so a later read sees -1 and returns
                            // the default. If no length is stored, it reads as 0 and no entries
                            // are removed.
                            for (i in 0 until sharedPreferences.getInt("$key-length", 0))
                                sharedPreferencesEditor.remove("$key#$i")
                            sharedPreferencesEditor.remove("$key-length")
                            sharedPreferencesEditor.apply()
                            return
                        }
                        val list = value as List<*>
                        // Example: [true, null, false] stores key-length 3, key#0 true and key#2
                        // false, and removes key#1.
                        sharedPreferencesEditor.putInt(
                            "$key-length", list.size)
                        list.forEachIndexed { index, t ->
                            val subKey = "$key#$index"
                            when(typeClass) {
                                Boolean::class.javaObjectType -> run {
                                    // An element that is null or not of the expected class removes
                                    // its sub-key instead of being written, but the length still
                                    // counts it.
                                    val b = t as? Boolean
                                    if(b == null)
                                        sharedPreferencesEditor.remove(subKey)
                                    else
                                        when(Boolean::class) {
                                            // The subject is the constant Boolean::class, so this
                                            // when always takes the Boolean branch; the blocks for
                                            // the other element types repeat this pattern, each
                                            // landing on its own matching branch.
                                            Boolean::class -> sharedPreferencesEditor.putBoolean(subKey, b as Boolean)
                                            Float::class -> sharedPreferencesEditor.putFloat(subKey, b as Float)
                                            Int::class -> sharedPreferencesEditor.putInt(subKey, b as Int)
                                            Long::class -> sharedPreferencesEditor.putLong(subKey, b as Long)
                                            String::class -> sharedPreferencesEditor.putString(subKey, b as String)
                                            Set::class, HashSet::class -> sharedPreferencesEditor.putStringSet(subKey, b as Set<String>)
                                        }
                                }
                                Float::class.javaObjectType -> run {
                                    val f = t as? Float
                                    if(f == null)
                                        sharedPreferencesEditor.remove(subKey)
                                    else
                                        when(Float::class) {
                                            Boolean::class -> sharedPreferencesEditor.putBoolean(subKey, f as Boolean)
                                            Float::class -> sharedPreferencesEditor.putFloat(subKey, f as Float)
                                            Int::class -> sharedPreferencesEditor.putInt(subKey, f as Int)
                                            Long::class -> sharedPreferencesEditor.putLong(subKey, f as Long)
                                            String::class -> sharedPreferencesEditor.putString(subKey, f as String)
                                            Set::class, HashSet::class -> sharedPreferencesEditor.putStringSet(subKey, f as Set<String>)
                                        }
                                }
                                Int::class.javaObjectType -> run {
                                    val i = t as? Int
                                    if(i == null)
                                        sharedPreferencesEditor.remove(subKey)
                                    else
                                        when(Int::class) {
                                            Boolean::class -> sharedPreferencesEditor.putBoolean(subKey, i as Boolean)
                                            Float::class -> sharedPreferencesEditor.putFloat(subKey, i as Float)
                                            Int::class -> sharedPreferencesEditor.putInt(subKey, i as Int)
                                            Long::class -> sharedPreferencesEditor.putLong(subKey, i as Long)
                                            String::class -> sharedPreferencesEditor.putString(subKey, i as String)
                                            Set::class, HashSet::class -> sharedPreferencesEditor.putStringSet(subKey, i as Set<String>)
                                        }
                                }
                                Long::class.javaObjectType -> run {
                                    val l = t as? Long
                                    if(l == null)
                                        sharedPreferencesEditor.remove(subKey)
                                    else
                                        when(Long::class) {
                                            Boolean::class -> sharedPreferencesEditor.putBoolean(subKey, l as Boolean)
                                            Float::class -> sharedPreferencesEditor.putFloat(subKey, l as Float)
                                            Int::class -> sharedPreferencesEditor.putInt(subKey, l as Int)
                                            Long::class -> sharedPreferencesEditor.putLong(subKey, l as Long)
                                            String::class -> sharedPreferencesEditor.putString(subKey, l as String)
                                            Set::class, HashSet::class -> sharedPreferencesEditor.putStringSet(subKey, l as Set<String>)
                                        }
                                }
                                // Strings match on String::class.java, which is already the object
                                // class with no separate boxed form.
                                String::class.java -> run {
                                    val s = t as? String
                                    if(s == null)
                                        sharedPreferencesEditor.remove(subKey)
                                    else
                                        when(String::class) {
                                            Boolean::class -> sharedPreferencesEditor.putBoolean(subKey, s as Boolean)
                                            Float::class -> sharedPreferencesEditor.putFloat(subKey, s as Float)
                                            Int::class -> sharedPreferencesEditor.putInt(subKey, s as Int)
                                            Long::class -> sharedPreferencesEditor.putLong(subKey, s as Long)
                                            String::class -> sharedPreferencesEditor.putString(subKey, s as String)
                                            Set::class, HashSet::class -> sharedPreferencesEditor.putStringSet(subKey, s as Set<String>)
                                        }
                                }
                            }
                        }
                    }
                    else -> if (value == null) sharedPreferencesEditor.remove(key)
                    else when (T::class) {
                        // Non-list values go straight under the key, and a null value removes it;
                        // for a T outside these classes, nothing is written, but the editor is
                        // still applied.
                        Boolean::class -> sharedPreferencesEditor.putBoolean(key, value as Boolean)
                        Float::class -> sharedPreferencesEditor.putFloat(key, value as Float)
                        Int::class -> sharedPreferencesEditor.putInt(key, value as Int)
                        Long::class -> sharedPreferencesEditor.putLong(key, value as Long)
                        String::class -> sharedPreferencesEditor.putString(key, value as String)
                        // Both Set and HashSet are cast to Set<String>, the only set type
                        // SharedPreferences stores.
                        Set::class, HashSet::class -> sharedPreferencesEditor.putStringSet(key, value as Set<String>)
                    }
                }
                // apply() persists in the background, while the SharedPreferences instance shows
                // the new values to readers at once.
                sharedPreferencesEditor.apply()
            }

            // Follows the same key layout as writeValue and turns every absent entry into null, so
            // the default can take over at the end.
            override fun readValue(context: Context): T? {
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                val value = when (T::class) {
                    List::class -> run {
                        val typeClass = object : TypeReference<T>() {}.getTypeClass()
                        val temp = mutableListOf<Any?>()
                        // -1 marks a list that was never written or has been cleared, giving null
                        // and therefore the default; a stored length of 0 gives an empty list, not
                        // the default.
                        val length = sharedPreferences.getInt("$key-length", -1)
                        if (length != -1) {
                            for (i in 0 until length) {
                                val subKey = "$key#$i"
                                // Absent or unmatched elements come out as null and are not added,
                                // so the list read back can be shorter than its stored length; the
                                // [true, null, false] example above reads back as [true, false].
                                val any = when (typeClass) {
                                    Boolean::class.javaObjectType -> run {
                                        // contains() is checked first, so an absent element yields
                                        // null rather than the getter's fallback such as false or
                                        // 0.
                                        if (!sharedPreferences.contains(subKey)) null else when (Boolean::class) {
                                            Boolean::class -> sharedPreferences.getBoolean(subKey, false)
                                            Float::class -> sharedPreferences.getFloat(subKey, 0f)
                                            Int::class -> sharedPreferences.getInt(subKey, 0)
                                            Long::class -> sharedPreferences.getLong(subKey, 0L)
                                            String::class -> sharedPreferences.getString(subKey, "")
                                            Set::class, HashSet::class -> sharedPreferences.getStringSet(subKey, HashSet())
                                            else -> null
                                        }
                                    }
                                    Float::class.javaObjectType -> run {
                                        if (!sharedPreferences.contains(subKey)) null else when (Float::class) {
                                            Boolean::class -> sharedPreferences.getBoolean(subKey, false)
                                            Float::class -> sharedPreferences.getFloat(subKey, 0f)
                                            Int::class -> sharedPreferences.getInt(subKey, 0)
                                            Long::class -> sharedPreferences.getLong(subKey, 0L)
                                            String::class -> sharedPreferences.getString(subKey, "")
                                            Set::class, HashSet::class -> sharedPreferences.getStringSet(subKey, HashSet())
                                            else -> null
                                        }
                                    }
                                    Int::class.javaObjectType -> run {
                                        if (!sharedPreferences.contains(subKey)) null else when (Int::class) {
                                            Boolean::class -> sharedPreferences.getBoolean(subKey, false)
                                            Float::class -> sharedPreferences.getFloat(subKey, 0f)
                                            Int::class -> sharedPreferences.getInt(subKey, 0)
                                            Long::class -> sharedPreferences.getLong(subKey, 0L)
                                            String::class -> sharedPreferences.getString(subKey, "")
                                            Set::class, HashSet::class -> sharedPreferences.getStringSet(subKey, HashSet())
                                            else -> null
                                        }
                                    }
                                    Long::class.javaObjectType -> run {
                                        if (!sharedPreferences.contains(subKey)) null else when (Long::class) {
                                            Boolean::class -> sharedPreferences.getBoolean(subKey, false)
                                            Float::class -> sharedPreferences.getFloat(subKey, 0f)
                                            Int::class -> sharedPreferences.getInt(subKey, 0)
                                            Long::class -> sharedPreferences.getLong(subKey, 0L)
                                            String::class -> sharedPreferences.getString(subKey, "")
                                            Set::class, HashSet::class -> sharedPreferences.getStringSet(subKey, HashSet())
                                            else -> null
                                        }
                                    }
                                    String::class.java -> run {
                                        if (!sharedPreferences.contains(subKey)) null else when (String::class) {
                                            Boolean::class -> sharedPreferences.getBoolean(subKey, false)
                                            Float::class -> sharedPreferences.getFloat(subKey, 0f)
                                            Int::class -> sharedPreferences.getInt(subKey, 0)
                                            Long::class -> sharedPreferences.getLong(subKey, 0L)
                                            String::class -> sharedPreferences.getString(subKey, "")
                                            Set::class, HashSet::class -> sharedPreferences.getStringSet(subKey, HashSet())
                                            else -> null
                                        }
                                    }
                                    else -> null
                                }
                                if (any != null) temp.add(any)
                            }
                            temp
                        } else null
                    }
                    else ->
                        if (!sharedPreferences.contains(key)) null
                        else when (T::class) {
                            // None of these fallbacks is ever returned, because contains() was
                            // checked above; an unmatched T gives null.
                            Boolean::class -> sharedPreferences.getBoolean(key, false)
                            Float::class -> sharedPreferences.getFloat(key, 0f)
                            Int::class -> sharedPreferences.getInt(key, 0)
                            Long::class -> sharedPreferences.getLong(key, 0L)
                            String::class -> sharedPreferences.getString(key, "")
                            Set::class, HashSet::class -> sharedPreferences.getStringSet(key, HashSet())
                            else -> null
                        }
                }
                // Unchecked cast to T; a null from any branch above, meaning nothing usable is
                // stored, is replaced by the default passed to preference().
                return (value as T?) ?: getDefault()
            }

            override fun getDefault(): T? = defaultValue

            override fun getKey(): String = key
        }
        // This is non-null because the first call assigned it above, and later calls keep that
        // instance.
        return delegate!!
    }
}
