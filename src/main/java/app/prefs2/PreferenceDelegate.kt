/*
 * Backs a property with a SharedPreferences entry, stored under the given key or, when that key is
 * null, under the property name. Both accessors choose the typed getter or putter from the runtime
 * class of the default value. A list is spread over a "<key>-length" entry plus one entry per
 * index, and its element type comes from the typeClass of ReadTypeToken or WriteTypeToken. Writes
 * are queued on one editor per call and applied together at the end.
 */
package app.prefs2

import android.content.SharedPreferences
import delegates.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A null default makes kClass null, so reads give null and non-null writes store nothing.
 */
class PreferenceDelegate(
    private val preferences: SharedPreferences,
    private val key: String?,
    private val default: Any?) : ReadWriteProperty<Any?, Any?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        val k = key ?: property.name
        // Any List implementation maps to List::class and any Set to Set::class, so an ArrayList
        // default takes the list path.
        val kClass = when (default) {
            is List<*> -> List::class
            is Set<*> -> Set::class
            else -> default?.let { it::class }
        }

        return when {
            // Lists are stored as "<key>-length" plus one entry per index under "<key>#<index>"
            kClass == List::class -> {
              val c = ReadTypeToken().typeClass
              val li = ArrayList<Any?>()
              // A length of -1 means no list was ever written, so the default is returned; a
              // stored length of 0 gives an empty list.
              val le = preferences.getInt("$k-length", -1)
              if(le == -1){
                  return default
              }

              repeat(le){
                  val n = "$k#$it"
                  // Missing entries and unsupported element classes give null and are skipped, so
                  // with length 3 and "#1" absent the result holds two items.
                  val item = when(c){
                      Int::class.java -> preferences.takeIf{ n in it}?.getInt(n, 0)
                      Float::class.java -> preferences.takeIf{ n in it}?.getFloat(n, 0F)
                      Long::class.java -> preferences.takeIf{ n in it}?.getLong(n, 0L)
                      Boolean::class.java -> preferences.takeIf{ n in it}?.getBoolean(n, false)
                      String::class.java ->  preferences.takeIf{ n in it}?.getString(n, "")
                      else -> null
                  }

                  if(item != null){
                      li.add(item)
                  }
              }

              return li
            }
            // An absent key falls through to null, and the trailing elvis then returns the
            // default.
            k in preferences -> when (kClass) {
                String::class -> preferences.getString(k, "")
                Int::class -> preferences.getInt(k, 0)
                Boolean::class -> preferences.getBoolean(k, false)
                Float::class -> preferences.getFloat(k, 0F)
                Long::class -> preferences.getLong(k, 0L)
                Set::class, HashSet::class -> preferences.getStringSet(k, HashSet())
                else -> null
            }

            else -> null
        } ?: default
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, v: Any?) {
        val k = key ?: property.name
        val p = preferences.edit()
        val kClass = when (default) {
            is List<*> -> List::class
            is Set<*> -> Set::class
            else -> default?.let { it::class }
        }

        when {
            kClass == List::class && v == null -> {
                // The stored length, or 0 when there is none, decides how many indexed entries are
                // removed before the length itself.
                repeat(preferences.getInt("$k-length", 0)) { p.remove("$k#$it") }
                p.remove("$k-length")
            }
            kClass == List::class -> {
                val c = WriteTypeToken().typeClass
                // A null v is handled above, so this cast sees a list.
                val l = v as List<*>
                // The length is the full list size, so with an Int typeClass the list [1, "a", 3]
                // stores #0=1, removes #1 and stores #2=3, and a read gives [1, 3]; entries left
                // from a longer earlier list sit above the new length and are never read.
                p.putInt("$k-length", l.size)
                l.forEachIndexed { index, any ->
                    val n = "$k#$index"
                    when(c){
                        Int::class.java -> {
                                if(any !is Int) {
                                    p.remove(n)
                                } else {
                                    p.putInt(n, any)
                                }
                        }
                        Float::class.java -> {
                            if(any !is Float) {
                                p.remove(n)
                            } else {
                                p.putFloat(n, any)
                            }
                        }
                        Long::class.java -> {
                            if(any !is Long) {
                                p.remove(n)
                            } else {
                                p.putLong(n, any)
                            }
                        }
                        Boolean::class.java -> {
                            if(any !is Boolean) {
                                p.remove(n)
                            } else {
                                p.putBoolean(n, any)
                            }
                        }
                        String::class.java -> {
                            if(any !is String) {
                                p.remove(n)
                            } else {
                                p.putString(n, any)
                            }
                        }
                    }
                }
            }
            // Removing the key makes the next read return the default.
            v == null -> p.remove(k)
            else -> when(kClass){
                // Each cast throws ClassCastException when v's type differs from the default's
                // type.
                String::class -> p.putString(k, v as String)
                Int::class -> p.putInt(k, v as Int)
                Boolean::class -> p.putBoolean(k, v as Boolean)
                Float::class -> p.putFloat(k, v as Float)
                Long::class -> p.putLong(k, v as Long)
                Set::class, HashSet::class -> p.putStringSet(k, v as Set<String>)
            }
        }
        // apply commits every edit from this call at once and writes to disk in the background.
        p.apply()
    }
}
