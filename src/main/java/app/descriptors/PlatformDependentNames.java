/*
 * Holds one shared b_2 built from the name kotlin.internal.PlatformDependent, exposed both as a
 * field and through a getter.
 */
package app.descriptors;

import androidx.annotation.NonNull;

import kotlin.reflect.jvm.internal.impl.name.b_2;

public final class PlatformDependentNames {
  @NonNull
  public static final b_2 platformDependentName = new b_2("kotlin.internal.PlatformDependent");

  @NonNull 
  public static final b_2 getPlatformDependentName() {
    return platformDependentName;
  }
}
