/*
 * Turns properties into typed SharedPreferences entries: the reified type T picks which getter and
 * putter each access uses, and the Dialog, Context, View and Fragment helpers only fetch the
 * default preferences and forward to sharedPrefDelegate. Reads fall back to the PrefDelegate
 * default whenever nothing usable is stored, and writing null deletes the stored entry, so the
 * next read yields the default again.
 */
package app.prefs2

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import delegates.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.typeOf

// Lists are stored as "<key>-length" plus one entry per element under "<key>#<index>".
inline fun <reified T> SharedPreferences.sharedPrefDelegate(pref: PrefDelegate<T>): ReadWriteProperty<Any?, T> {

    return object : ReadWriteProperty<Any?, T> {
        /**
         * The classifier drops type arguments and nullability, so List<String> gives List::class
         * and String? gives String::class.
         */
        private val kc = typeOf<T>().classifier
        val prefs = this@sharedPrefDelegate
        val key = pref.key
        val default = pref.default

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            val preferences = prefs
            // Resolved on every access, so a null key with a property named volume reads and
            // writes the key "volume".
            val name = key ?: property.name

            val value = (if (kc == List::class) {
                // element class of the list type, captured from the reified T
                val elemClass = object : TypeCapture<T>() {}.typeClass
                // The -1 sentinel means no list was stored or it was removed, which makes the
                // whole read fall through to the default.
                val length = preferences.getInt("$name-length", -1)
                if (length == -1) null
                else (0 until length).mapNotNull { i ->
                    val str = "$name#$i"
                    // mapNotNull drops absent indices, so the read-back list can be shorter than
                    // the stored length.
                    if (!preferences.contains(str)) null
                    else when (elemClass) {
                        // Element types outside these five map to null and are dropped, so a
                        // stored list of length 3 of such elements reads as an empty list, not the
                        // default.
                        Boolean::class.javaObjectType -> preferences.getBoolean(str, false)
                        String::class.java -> preferences.getString(str, "") as String
                        Int::class.javaObjectType -> preferences.getInt(str, 0)
                        Long::class.javaObjectType -> preferences.getLong(str, 0)
                        Float::class.javaObjectType -> preferences.getFloat(str, 0F)
                        else -> null
                    }
                }
            } else {
                // Checking contains first lets a missing key reach the default instead of the
                // getter's own fallback.
                if (!preferences.contains(name)) null else {
                    when (kc) {
                        Boolean::class -> preferences.getBoolean(name, false)
                        String::class -> preferences.getString(name, "")
                        Int::class -> preferences.getInt(name, 0)
                        Long::class -> preferences.getLong(name, 0)
                        Float::class -> preferences.getFloat(name, 0F)
                        // HashSet and Set both read a string set, matching the two write branches.
                        HashSet::class -> preferences.getStringSet(name, HashSet())
                        Set::class -> preferences.getStringSet(name, HashSet())
                        else -> null
                    }
                }
            }) ?: default

            // With nothing stored and a null default, null is returned through this unchecked
            // cast.
            return value as T
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val preferences = prefs
            val name = key ?: property.name
            // All puts and removes of one assignment go into this single editor and are applied
            // together at the end.
            val edit = preferences.edit()

            if (kc == List::class) {
                // element class of the list type, captured from the reified T
                val elemClass = object : TypeCapture<T>() {}.typeClass
                // A null list counts as empty, so no element entries are touched.
                val list = value as List<*>? ?: emptyList<Any?>()
                // Example: ["a", null, "c"] stores "<key>-length" = 3 plus "<key>#0" and
                // "<key>#2", and reads back as ["a", "c"]. A null list removes the length, so the
                // next read returns the default.
                if (value == null) edit.remove("$name-length") else edit.putInt("$name-length", list.size)
                // Only indices below the new size are written; entries from a longer earlier list
                // stay in storage but are never read, because the length bounds the read.
                list.forEachIndexed { i, item ->
                    val str = "$name#$i"
                    when (elemClass) {
                        // The safe cast removes the entry both for null items and for items of
                        // another type.
                        Boolean::class.javaObjectType -> if (item as? Boolean == null) edit.remove(str) else edit.putBoolean(str, item as Boolean)
                        String::class.java -> if (item as? String == null) edit.remove(str) else edit.putString(str, item as String)
                        Int::class.javaObjectType -> if (item as? Int == null) edit.remove(str) else edit.putInt(str, item as Int)
                        Long::class.javaObjectType -> if (item as? Long == null) edit.remove(str) else edit.putLong(str, item as Long)
                        Float::class.javaObjectType -> if (item as? Float == null) edit.remove(str) else edit.putFloat(str, item as Float)
                    }
                }
            } else {
                // Removing the key makes the next read return the default.
                if (value == null) {
                    edit.remove(name)
                } else {
                    when (kc) {
                        Boolean::class -> edit.putBoolean(name, value as Boolean)
                        String::class -> edit.putString(name, value as String)
                        Int::class -> edit.putInt(name, value as Int)
                        Long::class -> edit.putLong(name, value as Long)
                        Float::class -> edit.putFloat(name, value as Float)
                        // Types without a branch write nothing, yet the editor is still applied.
                        Set::class -> edit.putStringSet(name, value as Set<String>)
                        HashSet::class -> edit.putStringSet(name, value as Set<String>)
                    }
                }
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            edit.apply()
        }
    }
}

inline fun <reified T> SharedPreferences.sharedPrefDelegateWithDefault(key: String? = null, default: T? = null): ReadWriteProperty<Any?, T> =
    PreferenceDelegate4<T>(this, key, default)

/**
 * Uses the default preferences of the dialog's context, so these delegates share one store with
 * the Context, View and Fragment helpers.
 */
inline fun <reified T> Dialog.dialogPrefDelegate(pref: PrefDelegate<T>): ReadWriteProperty<Any?, T> =
    PreferenceManager.getDefaultSharedPreferences(this.context)
        .sharedPrefDelegate(pref)

inline fun <reified T> Context.contextPrefDelegate(pref: PrefDelegate<T>): ReadWriteProperty<Any?, T> =
    PreferenceManager.getDefaultSharedPreferences(this)
        .sharedPrefDelegate(pref)

inline fun <reified T> View.viewPrefDelegate(pref: PrefDelegate<T>): ReadWriteProperty<Any?, T> =
    PreferenceManager.getDefaultSharedPreferences(this.context)
        .sharedPrefDelegate(pref)


inline fun <reified T> Fragment.fragmentPrefDelegate(pref: PrefDelegate<T>): ReadWriteProperty<Any?, T> =
    PreferenceManager.getDefaultSharedPreferences(this.context)
        .sharedPrefDelegate(pref)
