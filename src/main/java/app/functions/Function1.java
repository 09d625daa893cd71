/*
 * Function type whose invoke takes one P1 argument and returns R, usable as kotlin.Function.
 */
package app.functions;

import kotlin.Function;

public interface Function1<P1, R> extends Function<R> {
    
    R invoke(P1 p1);
}
