package annotations2;

import qualifiers.TypeUseLocations;
import qualifiers.TypeUseMarker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.TypeUseLocation;

@TypeUseLocations({TypeUseLocation.RECEIVER, TypeUseLocation.RETURN})
@TypeUseMarker
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface ReceiverReturnType {}
