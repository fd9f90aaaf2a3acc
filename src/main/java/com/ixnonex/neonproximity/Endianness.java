/*
 * Reverses the byte order of short, int and long values, and of the raw bit patterns of float and
 * double, to convert between little- and big-endian layouts.
 */
package com.ixnonex.neonproximity;

public class Endianness {

    public static short EndianSwap(short in)
    {
        int b1 = in & 0xff;
        int b2 = (in >> 8) & 0xff;

        return (short) (b1 << 8 | b2 << 0);
    }

    public static int EndianSwap(int i)
    {
        // Each byte is masked and moved to its mirror slot, e.g. 0x11223344 becomes 0x44332211;
        // the top byte is masked again after the arithmetic shift to drop sign bits.
        return  (i&0xFF) << 24 |
                (i&0xFF00) << 8 |
                (i&0xFF0000) >> 8 |
                (i&0xFF000000) >> 24 & 0xFF ;
    }

    public static int EndianSwappedInt(float f)
    {
        int i = Float.floatToRawIntBits(f);
        return EndianSwap(i);
    }

    public static long EndianSwap(long l)
    {
        return  (l&0xFFL) << 56 |
                (l&0xFF00L) << 40 |
                (l&0xFF0000L) << 24 |
                (l&0xFF000000L) << 8 |
                (l&0xFF00000000L) >> 8 |
                (l&0xFF0000000000L) >> 24 |
                (l&0xFF000000000000L) >> 40 |
                (l&0xFF00000000000000L) >> 56 & 0xFFL;
    }

    public static long EndianSwappedLong(double d)
    {
        long l = Double.doubleToRawLongBits(d);
        return EndianSwap(l);
    }
}
