/*
 * Defines the root Checker Framework qualifier of this hierarchy, since its supertype list is
 * empty. It is the type given to the null literal, the default on implicit lower bounds, and the
 * default qualifier for any unannotated location in the hierarchy.
 */
package annotations2;

import org.checkerframework.framework.qual.DefaultFor;
import org.checkerframework.framework.qual.QualifierForLiterals;
import org.checkerframework.framework.qual.DefaultQualifierInHierarchy;
import org.checkerframework.framework.qual.SubtypeOf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.LiteralKind;
import org.checkerframework.framework.qual.TypeUseLocation;

@QualifierForLiterals(LiteralKind.NULL)
@SubtypeOf(value = {})
@DefaultFor(TypeUseLocation.LOWER_BOUND)
@DefaultQualifierInHierarchy
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface NullLiteralType {}
