/*
 * Declares a second TypeReference subclass over List<*>, with no members of its own.
 */
package app.prefs2

class ElementTypeToken : TypeReference<List<*>>()
