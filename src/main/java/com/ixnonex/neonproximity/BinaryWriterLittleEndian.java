/*
 * Mirrors BinaryReaderLittleEndian for output. Integers and floating values go through the
 * Endianness helpers before DataOutputStream writes them. Bytes, byte arrays, chars and UUIDs are
 * written as DataOutputStream writes them, so each Write pairs with the matching Read in the
 * reader.
 */
package com.ixnonex.neonproximity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BinaryWriterLittleEndian {

    DataOutputStream output;

    public BinaryWriterLittleEndian(DataOutputStream output) { this.output = output; }

    public void Write(short s) throws IOException {
        output.writeShort(Endianness.EndianSwap(s));
    }

    public void Write(int i) throws IOException {
        output.writeInt(Endianness.EndianSwap(i));
    }

    public void Write(long l) throws IOException {
        output.writeLong(Endianness.EndianSwap(l));
    }

    public void Write(float f) throws IOException {
        output.writeInt(Endianness.EndianSwappedInt(f));
    }

    public void Write(double value) throws IOException {
        output.writeLong(Endianness.EndianSwappedLong(value));
    }

    public void Write(byte b) throws IOException {
        output.writeByte(b);
    }

    public void Write(byte[] bytes) throws IOException {
        output.write(bytes);
    }

    public void Write(char c) throws IOException {
        output.writeChar(c);
    }

    public void Write(UUID o) throws IOException {
        // The most significant half is written first, the order ReadUUID expects.
        output.writeLong(o.getMostSignificantBits());
        output.writeLong(o.getLeastSignificantBits());
    }
}
