/*
 * Declares a subclass of TypeReference whose type argument is fixed to List<*>.
 */
package app.prefs2

class EntryReadTypeToken : TypeReference<List<*>>()
