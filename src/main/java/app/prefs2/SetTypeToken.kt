/*
 * Declares a TypeReference subclass whose type argument is Set<*>.
 */
package app.prefs2

class SetTypeToken : TypeReference<Set<*>>()
