/*
 * Annotation, kept at runtime, that names the scheduler a constructor, method or type is tied to,
 * with string constants for the usual names.
 */
package schedulers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SchedulerName {
    String value();
    String NONE = "none";
    String CUSTOM = "custom";
    // The io.reactivex-prefixed names match RxJava's standard schedulers; NONE and CUSTOM are the
    // other values.
    String COMPUTATION = "io.reactivex:computation";
    String IO = "io.reactivex:io";
    String NEW_THREAD = "io.reactivex:new-thread";
    String TRAMPOLINE = "io.reactivex:trampoline";
    String SINGLE = "io.reactivex:single";
}
