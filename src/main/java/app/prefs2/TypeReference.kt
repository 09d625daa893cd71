package app.prefs2

import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType

/**
 * Must be subclassed with a concrete T so the type survives in genericSuperclass.
 */
abstract class TypeReference<T> : Comparable<TypeReference<T>> {
    val parameterizedType: ParameterizedType?
    val typeClass: Class<*>
    init {
        this::class.java.genericSuperclass.let {
            parameterizedType = (it as ParameterizedType).actualTypeArguments.single() as? ParameterizedType
            // Takes T's single argument, or its upper bound when it is a wildcard; a plain class T
            // (TypeReference<String>) is taken itself.
            typeClass = (parameterizedType?.actualTypeArguments?.single() ?: it.actualTypeArguments.single()).let { arg ->
                if (arg is WildcardType) arg.upperBounds.single() as Class<*> else arg as Class<*>
            }
        }
    }
    override fun compareTo(other: TypeReference<T>): Int = 0
}
