package annotations2;

import qualifiers.DefaultLocation;
import qualifiers.LiteralKindQualifier;
import qualifiers.QualifierMarker;
import qualifiers.SubtypeOf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.LiteralKind;
import org.checkerframework.framework.qual.TypeUseLocation;

@LiteralKindQualifier(LiteralKind.NULL)
@SubtypeOf(value = {})
@DefaultLocation(TypeUseLocation.LOWER_BOUND)
@QualifierMarker
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface NullLiteralType {}
