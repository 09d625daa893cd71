/*
 * Backs a Kotlin property with a SharedPreferences entry, choosing how to store it from the
 * property's erased return type. The key is the given key or, when that is null, the property
 * name. Scalars and string sets use one entry each. Lists are spread over a "<name>-length" entry
 * plus one "<name>#<i>" entry per element, which readElement and writeElement handle for the
 * element class taken from a TypeReference. Reads fall back to defaultValue whenever nothing
 * usable is stored.
 */
package app.prefs2

import android.content.SharedPreferences
import androidx.core.content.edit
import delegates.ReadWriteDelegate
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.jvmErasure

class PreferenceDelegate2(
  private val preferences: SharedPreferences,
  private val key: String?,
  private val defaultValue: Any?,
) : ReadWriteDelegate<Any?, Any?> {

  override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
    val name = key ?: property.name
    val type = property.returnType.jvmErasure

    val value =
      when (type) {
        List::class,
        List::class,
        -> {
          val itemClass = object : TypeReference<List<String>>() {}.getTypeClass()

          val itemList = mutableListOf<Any>()
          // -1 marks a missing length entry, so a list that was never written reads as null and
          // then as defaultValue, while a stored length of 0 gives an empty list.
          val itemListLength = preferences.getInt("$name-length", -1)

          if (itemListLength != -1) {
            for (i in 0 until itemListLength) {
              val itemKey = "$name#$i"
              // Elements whose entry is missing, or whose class has no case in readElement, are
              // skipped. For example, a stored length of 3 with "#1" missing yields two items.
              readElement(preferences, itemKey, itemClass)?.let { itemList.add(it) }
            }

            itemList
          } else {
            null
          }
        }
        else -> {
          // Checked first so that a missing key yields null, and so defaultValue, instead of the
          // zero or empty fallbacks passed to the getters below.
          if (!preferences.contains(name)) {
            null
          } else {
            when (type) {
              Boolean::class -> preferences.getBoolean(name, false)
              Float::class -> preferences.getFloat(name, 0f)
              Int::class -> preferences.getInt(name, 0)
              Long::class -> preferences.getLong(name, 0L)
              String::class -> preferences.getString(name, "")
              Set::class,
              HashSet::class,
              -> preferences.getStringSet(name, HashSet<String>())
              else -> null
            }
          }
        }
      }

    // A stored value always wins, and defaultValue is returned only when the lookup produced null.
    return value ?: defaultValue
  }

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
    val name = key ?: property.name
    val type = property.returnType.jvmErasure

    // All puts and removes made in this block go into one editor and are applied together when the
    // block ends.
    preferences.edit {
      when (type) {
        List::class,
        List::class,
        -> {
          val itemClass = object : TypeReference<List<String>>() {}.getTypeClass()

          // Requires value to be a non-null List, because this cast throws for anything else.
          val itemList = value as List<*>
          val itemListLength = itemList.size

          // Only indexes below the new size are written, so element entries left from a longer
          // earlier list stay stored but are never read, because the length bounds the read loop.
          putInt("$name-length", itemListLength)
          itemList.forEachIndexed { i, item ->
            val itemKey = "$name#$i"
            writeElement(this, itemKey, itemClass, item)
          }
        }
        else ->
          if (value == null) {
            // Assigning null removes the entry, so the next read returns defaultValue.
            remove(name)
          } else {
            when (type) {
              Boolean::class -> putBoolean(name, value as Boolean)
              Float::class -> putFloat(name, value as Float)
              Int::class -> putInt(name, value as Int)
              Long::class -> putLong(name, value as Long)
              String::class -> putString(name, value as String)
              Set::class,
              HashSet::class,
              -> putStringSet(name, value as Set<String>)
              else -> {
                // Ignore.
              }
            }
          }
      }
    }
  }

  /**
   * Returns the element stored under itemKey when itemClass is a primitive or String class. It
   * returns null when the entry is missing or when the class has no case.
   */
  private fun readElement(preferences: SharedPreferences, itemKey: String, itemClass: Class<*>) =
    when (itemClass) {
      Boolean::class.javaPrimitiveType ->
        if (preferences.contains(itemKey)) {
          preferences.getBoolean(itemKey, false)
        } else {
          null
        }
      Float::class.javaPrimitiveType ->
        if (preferences.contains(itemKey)) {
          preferences.getFloat(itemKey, 0f)
        } else {
          null
        }
      Int::class.javaPrimitiveType ->
        if (preferences.contains(itemKey)) {
          preferences.getInt(itemKey, 0)
        } else {
          null
        }
      Long::class.javaPrimitiveType ->
        if (preferences.contains(itemKey)) {
          preferences.getLong(itemKey, 0L)
        } else {
          null
        }
      String::class.java ->
        if (preferences.contains(itemKey)) {
          preferences.getString(itemKey, "")
        } else {
          null
        }
      else -> {
        // Ignore.
        null
      }
    }

  /**
   * Works the other way round from readElement. A null item, or one not of the expected type,
   * removes the element entry instead of writing it, so readElement later skips that index.
   */
  private fun writeElement(
    editor: SharedPreferences.Editor,
    itemKey: String,
    itemClass: Class<*>,
    item: Any?,
  ) {
    when (itemClass) {
      Boolean::class.javaPrimitiveType -> {
        val typedItem = item as? Boolean
        if (typedItem == null) {
          editor.remove(itemKey)
        } else {
          editor.putBoolean(itemKey, typedItem)
        }
      }
      Float::class.javaPrimitiveType -> {
        val typedItem = item as? Float
        if (typedItem == null) {
          editor.remove(itemKey)
        } else {
          editor.putFloat(itemKey, typedItem)
        }
      }
      Int::class.javaPrimitiveType -> {
        val typedItem = item as? Int
        if (typedItem == null) {
          editor.remove(itemKey)
        } else {
          editor.putInt(itemKey, typedItem)
        }
      }
      Long::class.javaPrimitiveType -> {
        val typedItem = item as? Long
        if (typedItem == null) {
          editor.remove(itemKey)
        } else {
          editor.putLong(itemKey, typedItem)
        }
      }
      String::class.java -> {
        val typedItem = item as? String
        if (typedItem == null) {
          editor.remove(itemKey)
        } else {
          editor.putString(itemKey, typedItem)
        }
      }
      else -> {
        // Ignore.
      }
    }
  }
}
