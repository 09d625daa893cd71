/*
 * Declares a TypeReference subclass whose type argument is List<*>.
 */
package app.prefs2

class ListTypeToken : TypeReference<List<*>>()
