/*
 * Holds a single static method that takes no arguments and does nothing.
 */
package compat;

import kotlin.SinceKotlin;

public final class PlatformCompatKt {
    @SinceKotlin(version = "1.6")
    public static void noOp() {
    }
}
