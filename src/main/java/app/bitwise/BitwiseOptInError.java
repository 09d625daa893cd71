/*
 * Opt-in requirement marker that may be placed only on annotation classes and is kept in class
 * files but not at runtime; at the ERROR level, Kotlin code using a marked annotation without
 * opting in fails to compile.
 */
package app.bitwise;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.RequiresOptIn;
import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;
import kotlin.annotation.MustBeDocumented;

@Retention(RetentionPolicy.CLASS)
@SinceKotlin(version = "1.3")
@RequiresOptIn(level = RequiresOptIn.Level.ERROR)
@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@Documented
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.ANNOTATION_CLASS})
@java.lang.annotation.Target(ElementType.ANNOTATION_TYPE)
public @interface BitwiseOptInError {
}
