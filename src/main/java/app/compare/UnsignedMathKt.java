/*
 * Static minimum and maximum helpers for int and long values treated as unsigned. Every method
 * passes both arguments straight to the same-named method of UnsignedComparisons, its superclass,
 * and returns that answer unchanged. The int and long variants are kept separate, so no widening
 * happens at this level.
 */
package app.compare;

import kotlin.H0_2;
import kotlin.SinceKotlin;
import kotlin.s_2;

public final class UnsignedMathKt extends UnsignedComparisons {
   @H0_2(
      markerClass = {s_2.class}
   )
   @SinceKotlin(
      version = "1.5"
   )
   public static int minUnsignedInt(int a, int b) {
      return UnsignedComparisons.minUnsignedInt(a, b);
   }

   @H0_2(
      markerClass = {s_2.class}
   )
   @SinceKotlin(
      version = "1.5"
   )
   public static long minUnsignedLong(long a, long b) {
      return UnsignedComparisons.minUnsignedLong(a, b);
   }

   @H0_2(
      markerClass = {s_2.class}
   )
   @SinceKotlin(
      version = "1.5"
   )
   public static int maxUnsignedInt(int a, int b) {
      return UnsignedComparisons.maxUnsignedInt(a, b);
   }

   @H0_2(
      markerClass = {s_2.class}
   )
   @SinceKotlin(
      version = "1.5"
   )
   public static long maxUnsignedLong(long a, long b) {
      return UnsignedComparisons.maxUnsignedLong(a, b);
   }
}
