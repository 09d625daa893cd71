/*
 * Stores and reads typed values and lists in Android SharedPreferences through indexing operators
 * and helpers that pick the matching typed getter or putter from a reified type argument. A list
 * is kept as a length entry under "key-length" plus one entry per element under "key#0", "key#1"
 * and so on. For example, set("scores", listOf(3, 5)) writes scores-length=2, scores#0=3 and
 * scores#1=5, and get<List<Int>>("scores") reads them back in index order. The list element type
 * comes from an anonymous TypeReference subclass created at the inlined call site.
 */
package app.prefs2

import android.content.SharedPreferences

/**
 * The first apply is Kotlin's scope function, which runs the block on the new editor; the second
 * is Editor.apply, which updates memory at once and writes to disk in the background.
 */
fun SharedPreferences.edit(block: SharedPreferences.Editor.() -> Unit) = edit().apply(block).apply()

/**
 * Returns null when the key, or a list's length entry, is absent, or when T is not one of the
 * handled types.
 */
inline operator fun <reified T : Any> SharedPreferences.get(key: String): T? {
    val classArgument = T::class
    if (classArgument == List::class || classArgument == java.util.List::class) {
        // Because the function is inline and reified, this anonymous subclass carries the full
        // List<X> type, so typeClass resolves to the element class X.
        val reference: Any = object : TypeReference<T>() {}
        val obtainedParameter: Class<*> = (reference as TypeReference<T>).typeClass
        val list: MutableList<Any> = mutableListOf()
        // -1 is only the fallback for a missing length entry, which ends in the null return below;
        // a stored length of 0 yields an empty list.
        when (val size = getInt("${key}-length", -1)) {
            -1 -> {
                // not set
            }
            else -> {
                for (idx in 0 until size) {
                    // Boxed element classes are mapped to their primitive form to match
                    // Int::class.java and the like: java.lang.Integer becomes int, while String
                    // has no primitive form and stays as is. Element types other than these five
                    // produce null.
                    val value = when (obtainedParameter.kotlin.javaPrimitiveType ?: obtainedParameter) {
                        // An index whose entry is missing gives null instead of the getter's
                        // default value, so it is not reported as false, 0 or an empty string.
                        Boolean::class.java -> if (contains("$key#$idx")) when (Boolean::class) {
                            Boolean::class -> getBoolean("$key#$idx", false)
                            Float::class -> getFloat("$key#$idx", 0f) as Boolean
                            Int::class -> getInt("$key#$idx", 0) as Boolean
                            Long::class -> getLong("$key#$idx", 0L) as Boolean
                            String::class -> getString("$key#$idx", "") as Boolean
                            Set::class, HashSet::class -> getStringSet("$key#$idx", HashSet<String>()) as Boolean
                            else -> null
                        } else null
                        Float::class.java -> if (contains("$key#$idx")) when (Float::class) {
                            Boolean::class -> getBoolean("$key#$idx", false) as Float
                            Float::class -> getFloat("$key#$idx", 0f)
                            Int::class -> getInt("$key#$idx", 0) as Float
                            Long::class -> getLong("$key#$idx", 0L) as Float
                            String::class -> getString("$key#$idx", "") as Float
                            Set::class, HashSet::class -> getStringSet("$key#$idx", HashSet<String>()) as Float
                            else -> null
                        } else null
                        Int::class.java -> if (contains("$key#$idx")) when (Int::class) {
                            Boolean::class -> getBoolean("$key#$idx", false) as Int
                            Float::class -> getFloat("$key#$idx", 0f) as Int
                            Int::class -> getInt("$key#$idx", 0)
                            Long::class -> getLong("$key#$idx", 0L) as Int
                            String::class -> getString("$key#$idx", "") as Int
                            Set::class, HashSet::class -> getStringSet("$key#$idx", HashSet<String>()) as Int
                            else -> null
                        } else null
                        Long::class.java -> if (contains("$key#$idx")) when (Long::class) {
                            Boolean::class -> getBoolean("$key#$idx", false) as Long
                            Float::class -> getFloat("$key#$idx", 0f) as Long
                            Int::class -> getInt("$key#$idx", 0) as Long
                            Long::class -> getLong("$key#$idx", 0L)
                            String::class -> getString("$key#$idx", "") as Long
                            Set::class, HashSet::class -> getStringSet("$key#$idx", HashSet<String>()) as Long
                            else -> null
                        } else null
                        String::class.java -> if (contains("$key#$idx")) when (String::class) {
                            Boolean::class -> getBoolean("$key#$idx", false) as String
                            Float::class -> getFloat("$key#$idx", 0f) as String
                            Int::class -> getInt("$key#$idx", 0) as String
                            Long::class -> getLong("$key#$idx", 0L) as String
                            String::class -> getString("$key#$idx", "") as String
                            Set::class, HashSet::class -> getStringSet("$key#$idx", HashSet<String>()) as String
                            else -> null
                        } else null
                        else -> null
                    }
                    // Null elements are dropped rather than kept in place, so the returned list
                    // can be shorter than the stored length: length 3 with only #0 and #2 present
                    // gives two elements.
                    if (value != null) list.add(value)
                }
                // The unchecked cast succeeds because T was confirmed to be a List type above.
                return list as T
            }
        }
    } else {
        // We can assume the type via the 'when' checks
        if (contains(key)) when (classArgument) {
            // The contains check guards every branch, so an absent key falls through to the null
            // return and never produces the getter's default value.
            Boolean::class -> return getBoolean(key, false) as T?
            Float::class -> return getFloat(key, 0f) as T?
            Int::class -> return getInt(key, 0) as T?
            Long::class -> return getLong(key, 0L) as T?
            String::class -> return getString(key, "") as T?
            Set::class, HashSet::class -> return getStringSet(key, HashSet<String>()) as T?
        }
    }
    // Reached for an unset list length, an absent plain key, or a type outside the handled set,
    // such as Double.
    return null
}

/**
 * Does the same as the non-list branch of get: returns null when the key is absent or T is not
 * Boolean, Float, Int, Long, String or a Set.
 */
inline fun <reified T : Any> SharedPreferences.getPrimitive(key: String): T? {
    return if (contains(key)) when (T::class) {
        Boolean::class -> getBoolean(key, false) as T
        Float::class -> getFloat(key, 0f) as T
        Int::class -> getInt(key, 0) as T
        Long::class -> getLong(key, 0L) as T
        String::class -> getString(key, "") as T
        Set::class, HashSet::class -> getStringSet(key, hashSetOf()) as T
        else -> null
    } else null
}

/**
 * Writes to the given editor without committing, so the caller must call apply or commit, for
 * example by using it inside the edit block above. A null value removes the key; an unhandled type
 * writes nothing.
 */
inline fun <reified T : Any> SharedPreferences.Editor.putPrimitive(key: String, t: T?) {
    if (t == null) {
        remove(key)
    } else when (T::class) {
        Boolean::class -> putBoolean(key, t as Boolean)
        Float::class -> putFloat(key, t as Float)
        Int::class -> putInt(key, t as Int)
        Long::class -> putLong(key, t as Long)
        String::class -> putString(key, t as String)
        Set::class, HashSet::class -> putStringSet(key, t as Set<String>)
        else -> {
        }
    }
}

/**
 * All writes go through one editor and are committed by a single apply at the end, so a list's
 * length and elements are published together.
 */
inline operator fun <reified T : Any> SharedPreferences.set(key: String, t: T?) {
    val edit = edit()
    val classArgument = T::class
    // Both the Kotlin and Java List classes are checked, because either may be the reified class
    // for a list argument.
    if (classArgument == List::class || classArgument == java.util.List::class) {
        val reference: Any = object : TypeReference<T>() {}
        val obtainedParameter: Class<*> = (reference as TypeReference<T>).typeClass
        var idx = 0
        // A null list removes only the length entry, which is enough for get to return null.
        // Element keys are not removed.
        val list = t as List<*>?
        if (list == null) edit.remove("${key}-length") else edit.putInt("${key}-length", list.size)
        list?.forEach {
            // The element class is normalized the same way as in get, so stored entries use the
            // same getter type when they are read back.
            when (obtainedParameter.kotlin.javaPrimitiveType ?: obtainedParameter) {
                Boolean::class.java -> {
                    // as? gives null both for a null element and for an element of a different
                    // runtime type, so in either case that index's key is removed.
                    val value = it as? Boolean
                    if (value == null) edit.remove("$key#$idx") else when (Boolean::class) {
                        Boolean::class -> edit.putBoolean("$key#$idx", value)
                        Float::class -> edit.putFloat("$key#$idx", value as Float)
                        Int::class -> edit.putInt("$key#$idx", value as Int)
                        Long::class -> edit.putLong("$key#$idx", value as Long)
                        String::class -> edit.putString("$key#$idx", value as String)
                        Set::class, HashSet::class -> edit.putStringSet("$key#$idx", value as Set<String>)
                        else -> null
                    }
                }
                Float::class.java -> {
                    val value = it as? Float
                    if (value == null) edit.remove("$key#$idx") else when (Float::class) {
                        Boolean::class -> edit.putBoolean("$key#$idx", value as Boolean)
                        Float::class -> edit.putFloat("$key#$idx", value)
                        Int::class -> edit.putInt("$key#$idx", value as Int)
                        Long::class -> edit.putLong("$key#$idx", value as Long)
                        String::class -> edit.putString("$key#$idx", value as String)
                        Set::class, HashSet::class -> edit.putStringSet("$key#$idx", value as Set<String>)
                        else -> null
                    }
                }
                Int::class.java -> {
                    val value = it as? Int
                    if (value == null) edit.remove("$key#$idx") else when (Int::class) {
                        Boolean::class -> edit.putBoolean("$key#$idx", value as Boolean)
                        Float::class -> edit.putFloat("$key#$idx", value as Float)
                        Int::class -> edit.putInt("$key#$idx", value)
                        Long::class -> edit.putLong("$key#$idx", value as Long)
                        String::class -> edit.putString("$key#$idx", value as String)
                        Set::class, HashSet::class -> edit.putStringSet("$key#$idx", value as Set<String>)
                        else -> null
                    }
                }
                Long::class.java -> {
                    val value = it as? Long
                    if (value == null) edit.remove("$key#$idx") else when (Long::class) {
                        Boolean::class -> edit.putBoolean("$key#$idx", value as Boolean)
                        Float::class -> edit.putFloat("$key#$idx", value as Float)
                        Int::class -> edit.putInt("$key#$idx", value as Int)
                        Long::class -> edit.putLong("$key#$idx", value)
                        String::class -> edit.putString("$key#$idx", value as String)
                        Set::class, HashSet::class -> edit.putStringSet("$key#$idx", value as Set<String>)
                        else -> null
                    }
                }
                String::class.java -> {
                    val value = it as? String
                    if (value == null) edit.remove("$key#$idx") else when (String::class) {
                        Boolean::class -> edit.putBoolean("$key#$idx", value as Boolean)
                        Float::class -> edit.putFloat("$key#$idx", value as Float)
                        Int::class -> edit.putInt("$key#$idx", value as Int)
                        Long::class -> edit.putLong("$key#$idx", value as Long)
                        String::class -> edit.putString("$key#$idx", value)
                        Set::class, HashSet::class -> edit.putStringSet("$key#$idx", value as Set<String>)
                        else -> null
                    }
                }
            }
            // The index advances for every element, including removed ones and ones of unhandled
            // types, so each element keeps its original position in its key.
            idx++
        }
    } else if (t == null) edit.remove(key) else when (classArgument) {
        // When t is null, the plain key is removed. A type outside these branches writes nothing,
        // but the final apply still runs.
        Boolean::class -> edit.putBoolean(key, t as Boolean)
        Float::class -> edit.putFloat(key, t as Float)
        Int::class -> edit.putInt(key, t as Int)
        Long::class -> edit.putLong(key, t as Long)
        String::class -> edit.putString(key, t as String)
        Set::class, HashSet::class -> edit.putStringSet(key, t as Set<String>)
    }
    // Editor.apply returns without waiting for the disk write, and later reads from the same
    // preferences object see the new values at once.
    edit.apply()
}
