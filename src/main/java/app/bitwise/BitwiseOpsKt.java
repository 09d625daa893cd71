/*
 * Static helpers that apply and, or, xor and bitwise inversion to byte and short values. Each
 * widens its operands to int as Java arithmetic does, combines the bits, then casts back, so only
 * the low 8 or 16 bits are kept.
 */
package app.bitwise;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

public final class BitwiseOpsKt {
    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final byte andByte(byte value, byte other) {
        return (byte) (value & other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final short andShort(short value, short other) {
        return (short) (value & other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final byte invByte(byte value) {
        // Inversion works on the widened int: byte 15 becomes int 15, ~15 is -16, and the cast
        // keeps the low byte, giving -16 (bits 0xF0).
        return (byte) (~value);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final short invShort(short sh) {
        return (short) (~sh);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final byte orByte(byte value, byte other) {
        return (byte) (value | other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final short orShort(short value, short other) {
        return (short) (value | other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final byte xorByte(byte value, byte other) {
        return (byte) (value ^ other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final short xorShort(short value, short other) {
        return (short) (value ^ other);
    }
}
