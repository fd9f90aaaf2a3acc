/*
 * Decodes a set-name message: the ID byte, then 20 two-byte chars read in DataInputStream order,
 * 41 bytes in all.
 */
package com.ixnonex.neonproximity;

import java.io.IOException;

public class CCAT_MessageSetName extends CCAT_Message {
    public char[] name = new char[20];

    @Override
    protected void loadMessageContents(BinaryReaderLittleEndian br) throws IOException {
        msgID = br.ReadByte();
        for (int i = 0; i < 20; i++) {
            name[i] = br.ReadChar();
        }
    }
}
