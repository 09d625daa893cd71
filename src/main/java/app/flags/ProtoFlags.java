/*
 * Packs boolean and enum properties into bit ranges of a single int flags word. Each field is a
 * BitField with an offset and a width. The factory methods place a new field directly after a
 * given predecessor, so the static constants form a layout that is computed at class
 * initialization, in declaration order. Several constants are chained from the same predecessor,
 * or start at offset 0 through flagField, so their bit ranges overlap and give alternative layouts
 * over the same int. packFlags ORs the encodings of six fields into one word, and each field's
 * decode reads its value back by masking and shifting.
 */
package app.flags;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.Internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProtoFlags {
    /**
     * flagField always starts at offset 0, so isFirstFlag and isSecondFlag both occupy bit 0.
     */
    public static final BooleanBitField isFirstFlag = BitField.flagField();
    public static final BooleanBitField isSecondFlag = BitField.flagField();
    /**
     * Starts at offset 1, right after bit 0. Its width is the number of bits needed for the index
     * values.length - 1 (see computeBitWidth).
     */
    public static final BitField<ProtoBuf.Visibility> visibilityField = BitField.enumField(isSecondFlag, ProtoBuf.Visibility.values());
    public static final BitField<ProtoBuf.Modality> modalityField = BitField.enumField(visibilityField, ProtoBuf.Modality.values());
    public static final BitField<ProtoBuf.Class.Kind> kindField = BitField.enumField(modalityField, ProtoBuf.Class.Kind.values());
    public static final BooleanBitField isThirdFlag = BitField.booleanField(kindField);
    public static final BooleanBitField isFourthFlag = BitField.booleanField(isThirdFlag);
    public static final BooleanBitField isFifthFlag = BitField.booleanField(isFourthFlag);
    public static final BooleanBitField isSixthFlag = BitField.booleanField(isFifthFlag);
    public static final BooleanBitField isSeventhFlag = BitField.booleanField(isSixthFlag);
    /**
     * Chained from visibilityField, so it sits at the offset where modalityField starts and
     * overlaps that field's lowest bit.
     */
    public static final BooleanBitField isEighthFlag = BitField.booleanField(visibilityField);
    /**
     * Starts at the same offset as kindField and isHasAnnotationsFlag, because all three are
     * chained from modalityField, so their ranges overlap.
     */
    public static final BitField<ProtoBuf.MemberKind> memberKindField = BitField.enumField(modalityField, ProtoBuf.MemberKind.values());
    public static final BooleanBitField isNinthFlag = BitField.booleanField(memberKindField);
    public static final BooleanBitField isTenthFlag = BitField.booleanField(isNinthFlag);
    public static final BooleanBitField isEleventhFlag = BitField.booleanField(isTenthFlag);
    public static final BooleanBitField isTwelfthFlag = BitField.booleanField(isEleventhFlag);
    public static final BooleanBitField isThirteenthFlag = BitField.booleanField(isTwelfthFlag);
    public static final BooleanBitField isFourteenthFlag = BitField.booleanField(isThirteenthFlag);
    public static final BooleanBitField isFifteenthFlag = BitField.booleanField(isFourteenthFlag);
    /**
     * Chained from memberKindField like isNinthFlag, so the two share one bit.
     */
    public static final BooleanBitField isSixteenthFlag = BitField.booleanField(memberKindField);
    public static final BooleanBitField isSeventeenthFlag = BitField.booleanField(isSixteenthFlag);
    public static final BooleanBitField isEighteenthFlag = BitField.booleanField(isSeventeenthFlag);
    public static final BooleanBitField isNineteenthFlag = BitField.booleanField(isEighteenthFlag);
    public static final BooleanBitField isTwentiethFlag = BitField.booleanField(isNineteenthFlag);
    public static final BooleanBitField isTwentyFirstFlag = BitField.booleanField(isTwentiethFlag);
    public static final BooleanBitField isTwentySecondFlag = BitField.booleanField(isTwentyFirstFlag);
    public static final BooleanBitField isTwentyThirdFlag = BitField.booleanField(isTwentySecondFlag);
    public static final BooleanBitField isTwentyFourthFlag = BitField.booleanField(isTwentyThirdFlag);
    /**
     * Chained from isSecondFlag, so it takes offset 1, which is the lowest bit of visibilityField.
     */
    public static final BooleanBitField isTwentyFifthFlag = BitField.booleanField(isSecondFlag);
    public static final BooleanBitField isTwentySixthFlag = BitField.booleanField(isTwentyFifthFlag);
    public static final BooleanBitField isTwentySeventhFlag = BitField.booleanField(isTwentySixthFlag);
    public static final BooleanBitField isHasAnnotationsFlag = BitField.booleanField(modalityField);
    public static final BooleanBitField isTwentyNinthFlag = BitField.booleanField(isHasAnnotationsFlag);
    public static final BooleanBitField isThirtiethFlag = BitField.booleanField(isTwentyNinthFlag);
    /**
     * Starts a separate chain at offset 0. isThirtyFirstFlag is bit 0, isThirtySecondFlag is bit
     * 1, and isThirtyThirdFlag is bit 0 again.
     */
    public static final BooleanBitField isThirtyFirstFlag = BitField.flagField();
    public static final BooleanBitField isThirtySecondFlag = BitField.booleanField(isThirtyFirstFlag);
    public static final BooleanBitField isThirtyThirdFlag = BitField.flagField();

    /**
     * The six fields use disjoint bits: bit 0, then visibility, then modality, then three
     * consecutive bits after modality. ORing them keeps each value intact as long as the enum
     * numbers fit their widths. visibility and modality must be non-null because encode calls
     * getNumber on them.
     */
    public static int packFlags(boolean isSecond, @NonNull ProtoBuf.Visibility visibility, @NonNull ProtoBuf.Modality modality, boolean hasAnnotations, boolean isTwentyNinth, boolean isThirtieth) {
        int result = 0;
        result |= isSecondFlag.encode(isSecond);
        result |= modalityField.encode(modality);
        result |= visibilityField.encode(visibility);
        result |= isHasAnnotationsFlag.encode(hasAnnotations);
        result |= isTwentyNinthFlag.encode(isTwentyNinth);
        result |= isThirtiethFlag.encode(isThirtieth);
        return result;
    }

    /**
     * Describes one bit range of a flags int, from bit offset through bit offset + width - 1.
     */
    public static abstract class BitField<E> {
        public final int offset;

        public final int width;

        public BitField(int offset, int width) {
            this.offset = offset;
            this.width = width;
        }

        public static <E extends Internal.EnumLite> BitField<E> enumField(BitField<?> previous, E[] values) {
            // The new field begins at the first bit past its predecessor. For example, a
            // predecessor at offset 1 with width 3 yields offset 4.
            int nextOffset = previous.offset + previous.width;
            return new EnumBitField<>(nextOffset, values);
        }

        public static BooleanBitField booleanField(BitField<?> previous) {
            int nextOffset = previous.offset + previous.width;
            return new BooleanBitField(nextOffset);
        }

        public static BooleanBitField flagField() {
            return new BooleanBitField(0);
        }

        public abstract E decode(int flags);

        public abstract int encode(E value);

    }

    public static class EnumBitField<E extends Internal.EnumLite> extends BitField<E> {

        /**
         * The candidates that decode searches. The stored value is their getNumber result, not
         * their array position.
         */
        public final E[] values;

        public EnumBitField(int offset, E[] values) {
            super(offset, computeBitWidth(values));
            this.values = values;
        }

        /**
         * Returns the number of bits needed for the largest index, values.length - 1, by scanning
         * from bit 31 down to its highest set bit. For example, 6 values give maxValue 5 (binary
         * 101), whose highest set bit is 2, so the width is 3. A single value is given width 1
         * because maxValue 0 has no set bit.
         */
        public static <E> int computeBitWidth(@NonNull E[] values) {
            int maxValue = values.length - 1;
            if (maxValue == 0) {
                return 1;
            }
            for (int bit = Integer.SIZE - 1; bit >= 0; bit--) {
                int mask = 1 << bit;
                if ((maxValue & mask) != 0) {
                    return bit + 1;
                }
            }
            throw new IllegalStateException("Empty enum: " + values.getClass());
        }

        @Override
        @Nullable
        public E decode(int flags) {
            // Worked case: width 2 and offset 3 give mask 0b11000 (24). Flags 22 (0b10110) & 24 =
            // 16, and shifting right by 3 gives number 2.
            int mask = ((1 << width) - 1) << offset;
            int number = (flags & mask) >> offset;
            // Linear search by protobuf number; returns null when no entry carries the extracted
            // number.
            for (E entry : values) {
                if (entry.getNumber() == number) {
                    return entry;
                }
            }
            return null;
        }

        @Override
        public int encode(E value) {
            // Shifts the enum number into place without masking, for the caller to OR into the
            // word. For example, number 2 at offset 1 gives 4.
            return value.getNumber() << offset;
        }

    }

    /**
     * Single-bit field whose width is fixed at 1.
     */
    public static class BooleanBitField extends BitField<Boolean> {

        public BooleanBitField(int offset) {
            super(offset, 1);
        }

        @NonNull
        @Override
        public Boolean decode(int flags) {
            int mask = 1 << offset;
            return (flags & mask) != 0;
        }

        @Override
        public int encode(Boolean value) {
            // true sets only the bit at offset. A null argument throws when it is unboxed.
            return value ? (1 << offset) : 0;
        }
    }
}
