/*
 * Reads values from a DataInputStream, which reads big-endian. Each multi-byte integer is read in
 * Java order and then passed through Endianness.EndianSwap, and floating values are built from
 * those swapped bits. Chars and UUIDs skip the swap and are read in DataInputStream's own order.
 * The two byte-array reads treat a short read differently: one loops until the array is full or
 * throws, the other returns whatever a single read call gave.
 */
package com.ixnonex.neonproximity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

public class BinaryReaderLittleEndian {

    DataInputStream input;

    public BinaryReaderLittleEndian(DataInputStream input) { this.input = input; }

    public short ReadUInt16() throws IOException {
        return Endianness.EndianSwap(input.readShort());
    }

    public short ReadInt16() throws IOException {
        // Java has no unsigned short, so the signed and unsigned reads return the same bits.
        return ReadUInt16();
    }

    public int ReadUInt32() throws IOException {
        return Endianness.EndianSwap(input.readInt());
    }

    public int ReadInt32() throws IOException {
        return ReadUInt32();
    }

    public byte ReadByte() throws IOException {
        return input.readByte();
    }

    /// <summary>
    /// ReadBytesFully attempts to read length bytes. If the operation
    /// could not complete, an exception is raised.
    /// </summary>
    public byte[] ReadBytesFully(int numBytes) throws IOException, InterruptedException {
        byte[] buf = new byte[numBytes];

        // This loops because one read call may return fewer bytes than asked. With numBytes of 0
        // the loop never runs and an empty array comes back.
        for (int lenRead = 0; lenRead < numBytes; ) {
            if (Thread.currentThread().isInterrupted()) {
                throw(new InterruptedException("ReadBytesFully Interrupted"));
            }
            int numBytesRead = input.read(buf, lenRead, numBytes - lenRead);
            if (numBytesRead == -1) {
                throw(new IOException("Connection Failure -- could not read"));
            }
            if (numBytesRead == 0) {
                throw(new IOException("Connection Failure -- " + lenRead + " bytes read"));
            }
            lenRead += numBytesRead;
        }
        return (buf);
    }

    /// <summary>
    /// ReadBytes attempts to read length bytes. The caller is responsible
    /// for checking the length returned.
    /// </summary>
    public byte[] ReadBytes(int numBytes) throws IOException {
        byte[] buf = new byte[numBytes];
        // This is a single read call. Asking for 8 bytes and getting 5 yields a 5-byte copy, and
        // end of stream yields an empty array.
        int numBytesRead = input.read(buf);
        if (numBytesRead == -1) {
            buf = new byte[0];
        } else if (numBytesRead != numBytes) {
            byte[] subBuf = new byte[numBytesRead];
            for (int i = 0; i < numBytesRead; i++) {
                subBuf[i] = buf[i];
            }
            buf = subBuf;
        }
        return (buf);
    }

    public long ReadUInt64() throws IOException {
        return Endianness.EndianSwap(input.readLong());
    }

    public long ReadInt64() throws IOException {
        return ReadUInt64();
    }

    public float ReadSingle() throws IOException {
        // The swapped 32 bits are reinterpreted as an IEEE float rather than converted as an
        // integer value.
        return Float.intBitsToFloat(ReadUInt32());
    }

    public double ReadDouble() throws IOException {
        return Double.longBitsToDouble(ReadUInt64());
    }

    public char ReadChar() throws IOException {
        return input.readChar();
    }

    public UUID ReadUUID() throws IOException {
        // Both halves are read big-endian with no swap, so a UUID written by
        // BinaryWriterLittleEndian.Write(UUID) reads back unchanged.
        long mostSig = input.readLong();
        long leastSig = input.readLong();
        return new UUID(mostSig, leastSig);
    }
}
