/*
 * Binds a Kotlin property to SharedPreferences entries under the explicit key or, when key is
 * null, the property name. The property's erased return type picks the storage layout. Lists
 * become a length entry plus one entry per index, and any other type is stored as a single typed
 * value. Reads fall back to defaultValue whenever the entry is absent or its type is not handled.
 * Writes batch their changes on one editor, and a null value removes entries instead of storing
 * them.
 */
package app.prefs2

import android.content.SharedPreferences
import delegates.ReadWriteDelegate
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.jvmErasure

/**
 * preferences, key and defaultValue are fixed at construction and shared by both accessors, so a
 * read resolves the same name that the matching write used.
 */
class PreferenceDelegate4(val preferences: SharedPreferences, val key: String?, val defaultValue: Any?) : ReadWriteDelegate<Any?, Any?> {

    /**
     * Returns a list, a single stored value or defaultValue. The whole when is null-coalesced, so
     * any branch yielding null ends in defaultValue: a missing length entry, a missing single
     * entry, or a stored type that no branch handles.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        // With key null and a property called volume, a single value lives under volume, and a
        // list lives under volume-length, volume#0, volume#1 and so on.
        val name = key ?: property.name
        val value =
                when (property.returnType.jvmErasure) {
                    // List items are stored under "name#index", their count under "name-length"
                    List::class, MutableList::class -> {
                        // elementClass is compared below with boxed classes such as
                        // Boolean::class.javaObjectType. If it matches none, every item becomes
                        // null and is skipped, so the result is an empty list.
                        val elementClass = ListItemReadTypeCapture().typeClass
                        val list = ArrayList<Any>()
                        // -1 serves as the absent marker: getInt returns it only when the length
                        // entry is missing, which setValue arranges by removing that entry for a
                        // null list.
                        val length = preferences.getInt("${name}-length", -1)
                        // A stored length of 0 gives an empty list, not defaultValue, because only
                        // a null result is replaced.
                        if (length == -1) null else {
                            for (index in 0 until length) {
                                val itemKey = "${name}#${index}"
                                val item = when (elementClass) {
                                    // A missing item key yields null, which is skipped below. The
                                    // inner when tests the constant Boolean::class, so only its
                                    // Boolean branch runs and the item is read with getBoolean.
                                    Boolean::class.javaObjectType -> if (!preferences.contains(itemKey)) null else when (Boolean::class) {
                                        Boolean::class             -> preferences.getBoolean(itemKey, false)
                                        Float::class               -> preferences.getFloat(itemKey, 0.0F) as Boolean
                                        Int::class                 -> preferences.getInt(itemKey, 0) as Boolean
                                        Long::class                -> preferences.getLong(itemKey, 0L) as Boolean
                                        String::class              -> preferences.getString(itemKey, "") as Boolean
                                        Set::class, HashSet::class -> preferences.getStringSet(itemKey, HashSet()) as Boolean
                                        else                       -> null
                                    }
                                    // As with Boolean, the constant Float::class selects only the
                                    // getFloat branch.
                                    Float::class.javaObjectType   -> if (!preferences.contains(itemKey)) null else when (Float::class) {
                                        Boolean::class             -> preferences.getBoolean(itemKey, false) as Float
                                        Float::class               -> preferences.getFloat(itemKey, 0.0F)
                                        Int::class                 -> preferences.getInt(itemKey, 0) as Float
                                        Long::class                -> preferences.getLong(itemKey, 0L) as Float
                                        String::class              -> preferences.getString(itemKey, "") as Float
                                        Set::class, HashSet::class -> preferences.getStringSet(itemKey, HashSet()) as Float
                                        else                       -> null
                                    }
                                    // The constant Int::class selects only the getInt branch.
                                    Int::class.javaObjectType     -> if (!preferences.contains(itemKey)) null else when (Int::class) {
                                        Boolean::class             -> preferences.getBoolean(itemKey, false) as Int
                                        Float::class               -> preferences.getFloat(itemKey, 0.0F) as Int
                                        Int::class                 -> preferences.getInt(itemKey, 0)
                                        Long::class                -> preferences.getLong(itemKey, 0L) as Int
                                        String::class              -> preferences.getString(itemKey, "") as Int
                                        Set::class, HashSet::class -> preferences.getStringSet(itemKey, HashSet()) as Int
                                        else                       -> null
                                    }
                                    // The constant Long::class selects only the getLong branch.
                                    Long::class.javaObjectType    -> if (!preferences.contains(itemKey)) null else when (Long::class) {
                                        Boolean::class             -> preferences.getBoolean(itemKey, false) as Long
                                        Float::class               -> preferences.getFloat(itemKey, 0.0F) as Long
                                        Int::class                 -> preferences.getInt(itemKey, 0) as Long
                                        Long::class                -> preferences.getLong(itemKey, 0L)
                                        String::class              -> preferences.getString(itemKey, "") as Long
                                        Set::class, HashSet::class -> preferences.getStringSet(itemKey, HashSet()) as Long
                                        else                       -> null
                                    }
                                    // String has no primitive form, so String::class.java is the
                                    // same class the other cases reach through javaObjectType;
                                    // only the getString branch runs.
                                    String::class.java  -> if (!preferences.contains(itemKey)) null else when (String::class) {
                                        Boolean::class             -> preferences.getBoolean(itemKey, false) as String
                                        Float::class               -> preferences.getFloat(itemKey, 0.0F) as String
                                        Int::class                 -> preferences.getInt(itemKey, 0) as String
                                        Long::class                -> preferences.getLong(itemKey, 0L) as String
                                        String::class              -> preferences.getString(itemKey, "") as String
                                        Set::class, HashSet::class -> preferences.getStringSet(itemKey, HashSet()) as String
                                        else                       -> null
                                    }
                                    else                -> null
                                }
                                // Missing items are dropped rather than kept as nulls, so the list
                                // can be shorter than the stored length. With length 3 and name#1
                                // absent, the result holds only the items from index 0 and index
                                // 2.
                                if (item != null) list.add(item)
                            }
                            list
                        }
                    }
                    else -> if (!preferences.contains(name)) null else when (preferences.all[name]?.let { if (it is Set<*>) Set::class else it::class }) {
                        // The selector above is the runtime class of the value found in
                        // preferences.all, with every Set mapped to Set::class. Each entry is
                        // therefore read with the getter for the type it was written with. The
                        // getter defaults go unused, because contains has already confirmed the
                        // key.
                        Float::class                  -> preferences.getFloat(name, 0.0F)
                        Int::class                    -> preferences.getInt(name, 0)
                        Long::class                   -> preferences.getLong(name, 0L)
                        String::class                 -> preferences.getString(name, "")
                        Boolean::class                -> preferences.getBoolean(name, false)
                        // Any stored string set reaches this branch through the Set mapping,
                        // whatever its concrete class.
                        Set::class, HashSet::class    -> preferences.getStringSet(name, HashSet())
                        else                          -> null
                    }
                } ?: defaultValue
        return value
    }

    /**
     * Writes value under the same names getValue reads. For a list property the layout comes from
     * the property's erased type; for everything else the runtime class of value decides what is
     * stored.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        val name = key ?: property.name
        // The first apply is Kotlin's scope function: it runs the block on the editor and returns
        // that editor. The trailing apply() is SharedPreferences.Editor.apply, which commits every
        // put and remove from this call together and writes them to disk asynchronously.
        preferences.edit()
                .apply {
                    when (property.returnType.jvmErasure) {
                        // List items are stored under "name#index", their count under "name-length"
                        List::class, MutableList::class -> {
                            // Matched against the same boxed classes as in getValue. If none
                            // match, only the length entry is written and no item is stored.
                            val elementClass = ListItemWriteTypeCapture().typeClass
                            // A null list removes the length entry, so the next read returns
                            // defaultValue.
                            val list = value as List<*>? ?: emptyList<Any?>()
                            // An empty list writes length 0, which reads back as an empty list
                            // rather than defaultValue.
                            if (value == null) remove("${name}-length") else putInt("${name}-length", list.size)
                            // Only indexes below the new size are written. Entries left at higher
                            // indexes by a longer earlier list stay in storage, but reads never
                            // look past the stored length.
                            list.forEachIndexed { index, item ->
                                val itemKey = "${name}#${index}"
                                when (elementClass) {
                                    Boolean::class.javaObjectType -> {
                                        // The safe cast turns a null item, or one of another type,
                                        // into null, and that index's key is then removed, so the
                                        // next read skips it. The constant Boolean::class selects
                                        // only putBoolean.
                                        val element = item as? Boolean
                                        if (element == null) remove(itemKey) else when (Boolean::class) {
                                            Boolean::class             -> putBoolean(itemKey, element)
                                            Float::class               -> putFloat(itemKey, element as Float)
                                            Int::class                 -> putInt(itemKey, element as Int)
                                            Long::class                -> putLong(itemKey, element as Long)
                                            String::class              -> putString(itemKey, element as String)
                                            Set::class, HashSet::class -> putStringSet(itemKey, element as Set<String>)
                                        }
                                    }
                                    // The same pattern applies: a mismatched or null item removes
                                    // its key, otherwise only putFloat runs.
                                    Float::class.javaObjectType   -> {
                                        val element = item as? Float
                                        if (element == null) remove(itemKey) else when (Float::class) {
                                            Boolean::class             -> putBoolean(itemKey, element as Boolean)
                                            Float::class               -> putFloat(itemKey, element)
                                            Int::class                 -> putInt(itemKey, element as Int)
                                            Long::class                -> putLong(itemKey, element as Long)
                                            String::class              -> putString(itemKey, element as String)
                                            Set::class, HashSet::class -> putStringSet(itemKey, element as Set<String>)
                                        }
                                    }
                                    // A mismatched or null item removes its key; otherwise only
                                    // putInt runs.
                                    Int::class.javaObjectType     -> {
                                        val element = item as? Int
                                        if (element == null) remove(itemKey) else when (Int::class) {
                                            Boolean::class             -> putBoolean(itemKey, element as Boolean)
                                            Float::class               -> putFloat(itemKey, element as Float)
                                            Int::class                 -> putInt(itemKey, element)
                                            Long::class                -> putLong(itemKey, element as Long)
                                            String::class              -> putString(itemKey, element as String)
                                            Set::class, HashSet::class -> putStringSet(itemKey, element as Set<String>)
                                        }
                                    }
                                    // A mismatched or null item removes its key; otherwise only
                                    // putLong runs.
                                    Long::class.javaObjectType    -> {
                                        val element = item as? Long
                                        if (element == null) remove(itemKey) else when (Long::class) {
                                            Boolean::class             -> putBoolean(itemKey, element as Boolean)
                                            Float::class               -> putFloat(itemKey, element as Float)
                                            Int::class                 -> putInt(itemKey, element as Int)
                                            Long::class                -> putLong(itemKey, element)
                                            String::class              -> putString(itemKey, element as String)
                                            Set::class, HashSet::class -> putStringSet(itemKey, element as Set<String>)
                                        }
                                    }
                                    // A mismatched or null item removes its key; otherwise only
                                    // putString runs.
                                    String::class.java  -> {
                                        val element = item as? String
                                        if (element == null) remove(itemKey) else when (String::class) {
                                            Boolean::class             -> putBoolean(itemKey, element as Boolean)
                                            Float::class               -> putFloat(itemKey, element as Float)
                                            Int::class                 -> putInt(itemKey, element as Int)
                                            Long::class                -> putLong(itemKey, element as Long)
                                            String::class              -> putString(itemKey, element)
                                            Set::class, HashSet::class -> putStringSet(itemKey, element as Set<String>)
                                        }
                                    }
                                }
                            }
                        }
                        else -> if (value == null) remove(name) else when (if (value is Set<*>) Set::class else value::class) {
                            // A null value removes the single entry, so the next read returns
                            // defaultValue. Otherwise the runtime class of value picks the putter,
                            // with any Set written as a string set. A value of any other class,
                            // such as a Double, matches no branch, and nothing is stored.
                            Boolean::class -> putBoolean(name, value as Boolean)
                            Float::class   -> putFloat(name, value as Float)
                            Int::class     -> putInt(name, value as Int)
                            Long::class    -> putLong(name, value as Long)
                            String::class  -> putString(name, value as String)
                            Set::class, HashSet::class -> putStringSet(name, value as Set<String>)
                        }
                    }
                }
                .apply()
    }
}
