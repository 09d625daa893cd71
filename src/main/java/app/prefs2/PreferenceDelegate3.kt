/*
 * Keeps a delegated property's value in SharedPreferences, under the given key or else the
 * property name. Scalars, strings and string sets take one entry each. A list is spread over an
 * int entry at key-length plus one entry per index at key#index, with the element class taken from
 * ReadElementType or WriteElementType. Reads fall back to defaultValue, and writing null removes
 * the entry.
 */
package app.prefs2

import android.content.SharedPreferences
import androidx.core.content.edit
import delegates.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class PreferenceDelegate3<T : Any?>(private val preferences: SharedPreferences, private val key: String?, private val defaultValue: T?, private val type: KClass<*>) : ReadWriteProperty<Any?, T?>  {

	override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
		val myKey = key ?: property.name
		val clazz = type
		val result: Any? = when {
			// Lists are checked before contains(myKey) because a list leaves no entry at the bare
			// key, only its -length and #index entries.
			clazz == List::class -> {
				val elementClass = ReadElementType().typeClass
				val elements = mutableListOf<Any>()
				val length = preferences.getInt("$myKey-length", -1)
				// A missing length entry means no list was stored, so the default is used
				if (length != -1) {
					// Indexes without a readable entry are skipped, so a stored length of 3 with
					// key#1 missing returns two items.
					repeat(length) { index ->
						val element: Any? = readElement(elementClass, "$myKey#$index")
						if (element != null) {
							elements.add(element)
						}
					}
					elements
				} else {
					null
				}
			}
			// Absent keys never reach these getters and fall through to defaultValue, so a caller
			// never sees the getters' fallback arguments for an unset key.
			preferences.contains(myKey) -> when (clazz) {
				Boolean::class -> preferences.getBoolean(myKey, false)
				Float::class -> preferences.getFloat(myKey, 0f)
				Int::class -> preferences.getInt(myKey, 0)
				Long::class -> preferences.getLong(myKey, 0L)
				String::class -> preferences.getString(myKey, "")
				Set::class, HashSet::class -> preferences.getStringSet(myKey, HashSet<String>())
				else -> null
			}
			else -> null
		}
		// A stored empty list (length 0) is non-null, so it is returned instead of defaultValue.
		@Suppress("UNCHECKED_CAST")
		return result as T? ?: defaultValue
	}

	private fun readElement(elementClass: Class<*>, elementKey: String): Any? {
		return when {
			// An element class outside these cases also gives null, so every element of such a
			// list is skipped.
			!preferences.contains(elementKey) -> null
			elementClass == Boolean::class.java -> preferences.getBoolean(elementKey, false)
			elementClass == Float::class.java -> preferences.getFloat(elementKey, 0f)
			elementClass == Int::class.java -> preferences.getInt(elementKey, 0)
			elementClass == Long::class.java -> preferences.getLong(elementKey, 0)
			elementClass == String::class.java -> preferences.getString(elementKey, "")
			else -> null
		}
	}

	override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
		val myKey = key ?: property.name
		preferences.edit {
			val clazz = type
			when {
				clazz == List::class -> {
					val elementClass = WriteElementType().typeClass
					val elements = value as List<*>
					// When a shorter list replaces a longer one, the old higher-index entries stay
					// stored but are never read past the new length.
					putInt("$myKey-length", elements.size)
					elements.forEachIndexed { index, item ->
						writeElement(this, elementClass, "$myKey#$index", item)
					}
				}
				// Removing the entry makes the next read return defaultValue.
				value == null -> {
					remove(myKey)
				}
				else -> {
					// Classes outside these cases write nothing, which leaves any stored value
					// unchanged.
					when (clazz) {
						Boolean::class -> putBoolean(myKey, value as Boolean)
						Float::class -> putFloat(myKey, value as Float)
						Int::class -> putInt(myKey, value as Int)
						Long::class -> putLong(myKey, value as Long)
						String::class -> putString(myKey, value as String)
						Set::class, HashSet::class -> {
							@Suppress("UNCHECKED_CAST")
							putStringSet(myKey, value as Set<String>)
						}
					}
				}
			}
		}
	}

	// Elements that are not of the element type are removed instead of stored
	private fun writeElement(editor: SharedPreferences.Editor, elementClass: Class<*>, elementKey: String, item: Any?) {
		// An element class outside these cases writes no entries, so only the length is saved and
		// reads return an empty list.
		when {
			elementClass == Boolean::class.java -> {
				val element = item as? Boolean
				if (element == null) editor.remove(elementKey) else editor.putBoolean(elementKey, element)
			}
			elementClass == Float::class.java -> {
				val element = item as? Float
				if (element == null) editor.remove(elementKey) else editor.putFloat(elementKey, element)
			}
			elementClass == Int::class.java -> {
				val element = item as? Int
				if (element == null) editor.remove(elementKey) else editor.putInt(elementKey, element)
			}
			elementClass == Long::class.java -> {
				val element = item as? Long
				if (element == null) editor.remove(elementKey) else editor.putLong(elementKey, element)
			}
			elementClass == String::class.java -> {
				val element = item as? String
				if (element == null) editor.remove(elementKey) else editor.putString(elementKey, element)
			}
		}
	}

}
