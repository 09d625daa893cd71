package app.compare;

import java.util.Comparator;

import kotlin.SinceKotlin;

/**
 * Static entry points only: each method forwards its arguments unchanged to ComparableSelection or
 * ComparableOrdering and adds no logic.
 */
public final class ComparablesKt extends ComparablesBase {
   @nullness.NonNull
   @SinceKotlin(
      version = "1.1"
   )
   public static Comparable maxOfComparable(@nullness.NonNull Comparable a, @nullness.NonNull Comparable b) {
      return ComparableSelection.maxOfComparable(a, b);
   }

   public static int compareComparables(@nullness.NullableMark Comparable a, @nullness.NullableMark Comparable b) {
      return ComparableOrdering.compareComparables(a, b);
   }

   @nullness.NonNull
   public static Comparator naturalOrder() {
      return ComparableOrdering.naturalOrder();
   }
}
