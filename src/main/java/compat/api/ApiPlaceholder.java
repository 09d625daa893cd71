/*
 * Declares an empty static method that carries two annotations and no logic.
 */
package compat.api;

import kotlin.W_2;
import kotlin.q_2;

public final class ApiPlaceholder {
    @W_2(
            version = "1.9"
    )
    @q_2
    public static void placeholder() {
    }
}
