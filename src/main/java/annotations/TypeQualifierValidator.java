package annotations;

import javax.annotation.Nonnull;

import java.lang.annotation.Annotation;

import javax.annotation.meta.When;

/**
 * One implementation checks one qualifier type A against given objects.
 */
public interface TypeQualifierValidator<A extends Annotation> {
	/**
	 * Tells when the qualifier {@code A} holds for the given object.
	 */
    @Nonnull
	When validate(@Nonnull A value, Object when);
}
