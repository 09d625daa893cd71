/*
 * Static entry points for comparing Comparable values. Each method passes its arguments unchanged
 * to ComparableSelection or ComparableOrdering and returns that result, so all behaviour,
 * including null handling, is decided there.
 */
package app.compare;

import java.util.Comparator;

import kotlin.SinceKotlin;

public final class ComparablesKt extends ComparablesBase {
   @androidx.annotation.NonNull
   @SinceKotlin(
      version = "1.1"
   )
   public static Comparable maxOfComparable(@androidx.annotation.NonNull Comparable a, @androidx.annotation.NonNull Comparable b) {
      return ComparableSelection.maxOfComparable(a, b);
   }

   public static int compareComparables(@androidx.annotation.Nullable Comparable a, @androidx.annotation.Nullable Comparable b) {
      return ComparableOrdering.compareComparables(a, b);
   }

   @androidx.annotation.NonNull
   public static Comparator naturalOrder() {
      return ComparableOrdering.naturalOrder();
   }
}
