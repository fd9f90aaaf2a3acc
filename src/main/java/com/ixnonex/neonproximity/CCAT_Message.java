/*
 * Base for decoded messages: readData wraps a received byte array in a BinaryReaderLittleEndian,
 * and each subclass reads its own fields in order, starting with the ID byte.
 */
package com.ixnonex.neonproximity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class CCAT_Message {

    public static final byte DELIMITER = 0x2A;
    public int msgID;
    public int deviceID;

    public void readData(byte[] data) {
        ByteArrayInputStream ms = new ByteArrayInputStream(data);
        BinaryReaderLittleEndian br = new BinaryReaderLittleEndian(new DataInputStream(ms));

        try {
            loadMessageContents(br);
        } catch (IOException e) {
            // A too-short array ends decoding here, and the later fields keep their previous
            // values.
            e.printStackTrace();
        }
    }

    protected abstract void loadMessageContents(BinaryReaderLittleEndian br) throws IOException;

}
