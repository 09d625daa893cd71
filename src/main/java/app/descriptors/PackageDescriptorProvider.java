/*
 * Declares three lookups: a non-null collection of d_2 for a b_2, whether a b_2 and f_2 pair has a
 * member, and a d_2 for an a_2, possibly null.
 */
package app.descriptors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.descriptors.d_2;
import kotlin.reflect.jvm.internal.impl.name.a_2;
import kotlin.reflect.jvm.internal.impl.name.b_2;
import kotlin.reflect.jvm.internal.impl.name.f_2;

public interface PackageDescriptorProvider {
  @NonNull
  Collection<d_2> getPackageDescriptors(@NonNull b_2 fqName);

  boolean hasPackageMember(@NonNull b_2 fqName, @NonNull f_2 name);

  @Nullable
  d_2 findClass(@NonNull a_2 classId);
}
