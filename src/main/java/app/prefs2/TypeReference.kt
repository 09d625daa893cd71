package app.prefs2

import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType

/**
 * Must be subclassed with a concrete T so the type survives in genericSuperclass.
 */
abstract class TypeReference<T> : Comparable<TypeReference<T>> {
    val parameterizedType: ParameterizedType
    val typeClass: Class<*>
    init {
        this::class.java.genericSuperclass.let {
            parameterizedType = (it as ParameterizedType).actualTypeArguments.single() as ParameterizedType
            // Takes the upper bound of T's single wildcard argument.
            typeClass = (parameterizedType.actualTypeArguments.single() as WildcardType).upperBounds.single() as Class<*>
        }
    }
    override fun compareTo(other: TypeReference<T>): Int = 0
}
