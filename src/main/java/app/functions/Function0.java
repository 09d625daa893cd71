/*
 * Function type whose invoke takes no arguments and returns R, usable as kotlin.Function.
 */
package app.functions;

import kotlin.Function;

public interface Function0<R> extends Function<R> {
    
    R invoke();
}
