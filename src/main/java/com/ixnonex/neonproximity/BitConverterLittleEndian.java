/*
 * Static helpers that convert between byte arrays and 16- or 32-bit values. Each wraps the array
 * in an in-memory stream and goes through BinaryReaderLittleEndian or BinaryWriterLittleEndian, so
 * it uses the same byte order as those classes. Failures are printed and turned into fixed
 * fallback values instead of being thrown.
 */
package com.ixnonex.neonproximity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BitConverterLittleEndian {

    /**
     * Only the first two bytes are read; an array shorter than two ends the stream early, and that
     * IOException gives -1.
     */
    static public short ToUInt16(byte[] b) {
        BinaryReaderLittleEndian reader = new BinaryReaderLittleEndian(new DataInputStream(new ByteArrayInputStream(b)));
        short s;
        try {
            s = reader.ReadUInt16();

        } catch (IOException e) {
            e.printStackTrace();
            s = -1;
        }
        return s;
    }

    static public int ToUInt32(byte[] b) {
        BinaryReaderLittleEndian reader = new BinaryReaderLittleEndian(new DataInputStream(new ByteArrayInputStream(b)));
        int i;
        try {
            i = reader.ReadUInt32();

        } catch (IOException e) {
            e.printStackTrace();
            i = -1;
        }
        return i;
    }

    static public byte[] To4Bytes(int i) {
        ByteArrayOutputStream ms = new ByteArrayOutputStream(4);
        BinaryWriterLittleEndian bw = new BinaryWriterLittleEndian(new DataOutputStream(ms));
        byte[] bs;
        try {
            bw.Write(i);
            bs = ms.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Four zero bytes are returned on failure, so callers can still index positions 0 to
            // 3.
            bs = new byte[4];
        }
        return bs;
    }

    static public byte[] To2Bytes(short s) {
        ByteArrayOutputStream ms = new ByteArrayOutputStream(2);
        BinaryWriterLittleEndian bw = new BinaryWriterLittleEndian(new DataOutputStream(ms));
        byte[] bs;
        try {
            bw.Write(s);
            bs = ms.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            bs = new byte[2];
        }
        return bs;
    }
}
