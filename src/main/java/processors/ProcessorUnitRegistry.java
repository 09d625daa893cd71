/*
 * Holds two static lists of processor units, one of Java units and one of Kotlin units, each built
 * from three instances when the class is initialized. The instances are created once, so every
 * caller shares them.
 */
package processors;

import androidx.annotation.NonNull;

import java.util.List;

import kotlin.collections.r_2;

import permissions.dispatcher.processor.impl.java.JavaBaseProcessorUnit;
import permissions.dispatcher.processor.impl.kotlin.KotlinBaseProcessorUnit;

public final class ProcessorUnitRegistry {

    @NonNull
    public static final List<JavaBaseProcessorUnit> javaUnits = r_2.L(new JavaBaseProcessorUnit[]{
            new permissions.dispatcher.processor.impl.java.a_2(),
            new permissions.dispatcher.processor.impl.java.c_2(),
            new permissions.dispatcher.processor.impl.java.b_2()
    });

    @NonNull
    public static final List<KotlinBaseProcessorUnit> kotlinUnits = r_2.L(new KotlinBaseProcessorUnit[]{
            new permissions.dispatcher.processor.impl.kotlin.a_2(),
            new permissions.dispatcher.processor.impl.kotlin.c_2(),
            new permissions.dispatcher.processor.impl.kotlin.b_2()
    });

    /**
     * Returns the field itself, so every caller receives the same list object.
     */
    @NonNull
    public static final List<JavaBaseProcessorUnit> getJavaUnits() {
        return javaUnits;
    }

    /**
     * Like getJavaUnits, this returns the shared static list rather than building a new one per
     * call.
     */
    @NonNull
    public static final List<KotlinBaseProcessorUnit> getKotlinUnits() {
        return kotlinUnits;
    }
}
