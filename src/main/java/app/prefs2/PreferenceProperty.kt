/*
 * Backs a Kotlin delegated property with a SharedPreferences entry, reading through getValue and
 * writing through setValue under one shared key. Both methods resolve the key the same way. Each
 * picks a typed getter or putter from the runtime class of the stored or assigned value. Lists are
 * spread over several entries: an Int under "<key>-length" and each element under "<key>#<index>".
 * readListElement and writeListElement handle those entries, dispatching on an element class taken
 * from a type token. Reads fall back to defaultValue when nothing usable is stored, and each
 * setValue call funnels its writes through one editor applied once at the end.
 */
package app.prefs2

import android.content.SharedPreferences
import delegates.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Delegate for one preference. A null key means the property's own name is used, and defaultValue
 * is returned when the entry is absent or its stored class is not handled. The unchecked-cast
 * suppression covers casting stored values back to T and sets to Set<String>.
 */
@Suppress("UNCHECKED_CAST")
class PreferenceProperty<T>(
    private val preferences: SharedPreferences,
    private val key: String?,
    private val defaultValue: T,
) : ReadWriteProperty<Any?, T> {

    /**
     * Takes the stored value's class from preferences.all rather than from T, which is erased at
     * run time. That class picks one of the typed getters, and a result still null at the end
     * means nothing usable was found.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // With a null key and a property named volume, the entry read is "volume"; setValue
        // resolves the same name, so reads and writes meet at one entry.
        val actualKey = key ?: property.name
        // Class of the stored value
        val type: KClass<*> = preferences.all[actualKey]?.let { it::class } ?: Any::class
        // Stays null unless a branch finds a stored value; null is later replaced by defaultValue.
        var result: Any? = null

        // Taken only when the stored value's class compares equal to List::class. The elements
        // then come from the companion entries written by setValue, not from actualKey itself.
        if (type == List::class || type == List::class) {
            // Class that readListElement compares against the primitive classes and String's class
            // to choose each element's getter.
            val elementType = BooleanTypeToken().rawClass()
            val list = mutableListOf<Any>()
            // -1 marks a missing length entry: result then stays null and the default is returned,
            // whereas a stored length of 0 yields an empty list.
            val count = preferences.getInt("$actualKey-length", -1)

            if (count != -1) {
                for (i in 0 until count) {
                    // For key "tags" and length 3 this reads "tags#0", "tags#1" and "tags#2". An
                    // element for which readListElement returns null is skipped, so the list can
                    // come out shorter than the stored length.
                    readListElement(actualKey + "#" + i, elementType)?.let(list::add)
                }

                result = list
            }
        } else if (preferences.contains(actualKey)) {
            result = when {
                // Primitive builtin types and String
                type == Boolean::class -> preferences.getBoolean(actualKey, false)
                type == Float::class -> preferences.getFloat(actualKey, 0f)
                type == Int::class -> preferences.getInt(actualKey, 0)
                type == Long::class -> preferences.getLong(actualKey, 0L)
                type == String::class -> preferences.getString(actualKey, "")
                // A stored set counts only if its class is Set or HashSet; any other set class
                // goes to else and yields the default.
                type == Set::class || type == HashSet::class ->
                    @Suppress("UNCHECKED_CAST") (preferences.getStringSet(actualKey, HashSet()))

                else -> null
            }
        }

        // T is erased, so this cast is unchecked here, and a stored value of a different type only
        // fails where the caller uses it. A non-null result is returned as is; only a null one is
        // swapped for defaultValue.
        return (result ?: defaultValue) as T
    }

    /**
     * Reads one list element by its full "<key>#<index>" key. elementType is compared against
     * java.lang.Boolean.TYPE and the other primitive classes and String's class; any other class
     * returns null, so getValue drops the element.
     */
    private fun readListElement(key: String, elementType: Class<*>): Any? {
        return when (elementType) {
            java.lang.Boolean.TYPE -> {
                val valueType: KClass<*> = Boolean::class
                when {
                    // A missing element key yields null, which getValue skips rather than
                    // inserting a placeholder.
                    !preferences.contains(key) -> null
                    // valueType is set just above to Boolean::class, so this is the branch taken
                    // for a present key.
                    valueType == Boolean::class -> preferences.getBoolean(key, false)
                    valueType == Float::class -> preferences.getFloat(key, 0f) as Boolean
                    valueType == Int::class -> preferences.getInt(key, 0) as Boolean
                    valueType == Long::class -> preferences.getLong(key, 0L) as Boolean
                    valueType == String::class -> preferences.getString(key, "") as Boolean
                    valueType == Set::class || valueType == HashSet::class ->
                        preferences.getStringSet(key, HashSet()) as Boolean

                    else -> null
                }

            }

            java.lang.Float.TYPE -> {
                val valueType: KClass<*> = Float::class
                when {
                    !preferences.contains(key) -> null
                    valueType == Boolean::class -> preferences.getBoolean(key, false) as Float
                    // Float elements: valueType is Float::class, so a present key is read by
                    // getFloat here.
                    valueType == Float::class -> preferences.getFloat(key, 0f)
                    valueType == Int::class -> preferences.getInt(key, 0) as Float
                    valueType == Long::class -> preferences.getLong(key, 0L) as Float
                    valueType == String::class -> preferences.getString(key, "") as Float
                    valueType == Set::class || valueType == HashSet::class ->
                        preferences.getStringSet(key, HashSet()) as Float

                    else -> null
                }

            }

            java.lang.Integer.TYPE -> {
                val valueType: KClass<*> = Int::class
                when {
                    !preferences.contains(key) -> null
                    valueType == Boolean::class -> preferences.getBoolean(key, false) as Int
                    valueType == Float::class -> preferences.getFloat(key, 0f) as Int
                    // Int elements: valueType is Int::class, so a present key is read by getInt
                    // here.
                    valueType == Int::class -> preferences.getInt(key, 0)
                    valueType == Long::class -> preferences.getLong(key, 0L) as Int
                    valueType == String::class -> preferences.getString(key, "") as Int
                    valueType == Set::class || valueType == HashSet::class ->
                        preferences.getStringSet(key, HashSet()) as Int

                    else -> null
                }

            }

            java.lang.Long.TYPE -> {
                val valueType: KClass<*> = Long::class
                when {
                    !preferences.contains(key) -> null
                    valueType == Boolean::class -> preferences.getBoolean(key, false) as Long
                    valueType == Float::class -> preferences.getFloat(key, 0f) as Long
                    valueType == Int::class -> preferences.getInt(key, 0) as Long
                    // Long elements: valueType is Long::class, so a present key is read by getLong
                    // here.
                    valueType == Long::class -> preferences.getLong(key, 0L)
                    valueType == String::class -> preferences.getString(key, "") as Long
                    valueType == Set::class || valueType == HashSet::class ->
                        preferences.getStringSet(key, HashSet()) as Long

                    else -> null
                }

            }

            String::class.java -> {
                val valueType: KClass<*> = String::class
                when {
                    !preferences.contains(key) -> null
                    valueType == Boolean::class -> preferences.getBoolean(key, false) as String
                    valueType == Float::class -> preferences.getFloat(key, 0f) as String
                    valueType == Int::class -> preferences.getInt(key, 0) as String
                    valueType == Long::class -> preferences.getLong(key, 0L) as String
                    // String elements: valueType is String::class, so a present key is read
                    // through getString here.
                    valueType == String::class -> preferences.getString(key, "") as String
                    valueType == Set::class || valueType == HashSet::class ->
                        preferences.getStringSet(key, HashSet()) as String

                    else -> null
                }


            }

            else -> null
        }
    }

    /**
     * Writes value under the same resolved key that getValue reads, choosing the putter from the
     * value's runtime class. All puts and removes go through one editor, so they are applied
     * together by the final apply.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val actualKey = this.key ?: property.name
        val editor = preferences.edit()
        // Class of the stored value
        val type: KClass<*> = if (value is Set<*>) Set::class else (value as Any?)?.let { it::class } ?: Any::class

        // Taken only when the value's class compares equal to List::class. The length and each
        // element are then stored as separate entries instead of one entry at actualKey.
        if (type == List::class || type == List::class) {
            // Element class handed to writeListElement; a class it does not match writes nothing
            // for that element.
            val elementType = ObjectTypeToken().rawClass()

            // store length
            val list = value as List<*>

            // Written before the elements. For a two-item list under "tags", "tags-length" becomes
            // 2 and the elements go to "tags#0" and "tags#1". Entries past the end of a shorter
            // new list are left in place but lie beyond the stored length, so getValue does not
            // read them.
            editor.putInt("$actualKey-length", list.size)

            list.forEachIndexed { index, element ->
                val key = actualKey + "#" + index

                writeListElement(editor, key, elementType, element)
            }
        } else if (value == null) {
            // null removes the entry, so the next read returns defaultValue.
            editor.remove(actualKey)
        } else {
            // A non-null value of any other class, such as a Double, matches no case and writes
            // nothing, though apply below still runs.
            when (type) {
                Boolean::class -> editor.putBoolean(actualKey, value as Boolean)
                Float::class -> editor.putFloat(actualKey, value as Float)
                Int::class -> editor.putInt(actualKey, value as Int)
                Long::class -> editor.putLong(actualKey, value as Long)
                String::class -> editor.putString(actualKey, value as String)
                // The Set<String> cast is unchecked, so element types are not verified here.
                Set::class, HashSet::class -> editor.putStringSet(actualKey, value as Set<String>)
                else -> {}
            }
        }

        // apply updates the in-memory preferences at once and persists in the background, so a
        // getValue right after this sees the new value.
        editor.apply()
    }

    /**
     * Stores one list element under its "<key>#<index>" key using the editor owned by setValue,
     * which applies it. An element that is null or not of the branch's type is removed instead of
     * written. An unmatched elementType leaves the key untouched.
     */
    private fun writeListElement(editor: SharedPreferences.Editor, key: String, elementType: Class<*>, element: Any?) {
        when (elementType) {
            java.lang.Boolean.TYPE -> {
                // as? yields null for a null or non-Boolean element, for example an Int 1 in a
                // Boolean list, which leads to the remove below.
                val value = element as? Boolean
                if (value == null) {
                    // Removing clears any value an earlier write left at this index; getValue then
                    // skips it.
                    editor.remove(key)
                } else {
                    val valueType: KClass<*> = Boolean::class
                    when {
                        // valueType is fixed to Boolean::class just above, so putBoolean is the
                        // write performed.
                        valueType == Boolean::class -> editor.putBoolean(key, value)
                        valueType == Float::class -> editor.putFloat(key, value as Float)
                        valueType == Int::class -> editor.putInt(key, value as Int)
                        valueType == Long::class -> editor.putLong(key, value as Long)
                        valueType == String::class -> editor.putString(key, value as String)
                        valueType == Set::class || valueType == HashSet::class ->
                            editor.putStringSet(key, value as Set<String>)
                    }
                }
            }

            java.lang.Float.TYPE -> {
                // Float elements: a non-Float element is removed, and a Float is written by
                // putFloat.
                val value = element as? Float
                if (value == null) {
                    editor.remove(key)
                } else {
                    val valueType: KClass<*> = Float::class
                    when {
                        valueType == Boolean::class -> editor.putBoolean(key, value as Boolean)
                        valueType == Float::class -> editor.putFloat(key, value)
                        valueType == Int::class -> editor.putInt(key, value as Int)
                        valueType == Long::class -> editor.putLong(key, value as Long)
                        valueType == String::class -> editor.putString(key, value as String)
                        valueType == Set::class || valueType == HashSet::class ->
                            editor.putStringSet(key, value as Set<String>)
                    }
                }
            }

            java.lang.Integer.TYPE -> {
                // Int elements: a non-Int element is removed, and an Int is written by putInt.
                val value = element as? Int
                if (value == null) {
                    editor.remove(key)
                } else {
                    val valueType: KClass<*> = Int::class
                    when {
                        valueType == Boolean::class -> editor.putBoolean(key, value as Boolean)
                        valueType == Float::class -> editor.putFloat(key, value as Float)
                        valueType == Int::class -> editor.putInt(key, value)
                        valueType == Long::class -> editor.putLong(key, value as Long)
                        valueType == String::class -> editor.putString(key, value as String)
                        valueType == Set::class || valueType == HashSet::class ->
                            editor.putStringSet(key, value as Set<String>)
                    }
                }
            }

            java.lang.Long.TYPE -> {
                // Long elements: a non-Long element is removed, and a Long is written by putLong.
                val value = element as? Long
                if (value == null) {
                    editor.remove(key)
                } else {
                    val valueType: KClass<*> = Long::class
                    when {
                        valueType == Boolean::class -> editor.putBoolean(key, value as Boolean)
                        valueType == Float::class -> editor.putFloat(key, value as Float)
                        valueType == Int::class -> editor.putInt(key, value as Int)
                        valueType == Long::class -> editor.putLong(key, value)
                        valueType == String::class -> editor.putString(key, value as String)
                        valueType == Set::class || valueType == HashSet::class ->
                            editor.putStringSet(key, value as Set<String>)
                    }
                }

            }

            String::class.java -> {
                // String elements: a non-String element is removed, and a String is written by
                // putString.
                val value = element as? String
                if (value == null) {
                    editor.remove(key)
                } else {
                    val valueType: KClass<*> = String::class
                    when {
                        valueType == Boolean::class -> editor.putBoolean(key, value as Boolean)
                        valueType == Float::class -> editor.putFloat(key, value as Float)
                        valueType == Int::class -> editor.putInt(key, value as Int)
                        valueType == Long::class -> editor.putLong(key, value as Long)
                        valueType == String::class -> editor.putString(key, value)
                        valueType == Set::class || valueType == HashSet::class ->
                            editor.putStringSet(key, value as Set<String>)
                    }
                }
            }

            else -> {}
        }
    }
}
