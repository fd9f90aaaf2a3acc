/*
 * Decodes a path message: the ID byte, then x and y positions as two little-endian floats, nine
 * bytes in all.
 */
package com.ixnonex.neonproximity;

import java.io.IOException;

public class CCAT_MessagePath extends CCAT_Message {
    public float xPosition;
    public float yPosition;

    @Override
    protected void loadMessageContents(BinaryReaderLittleEndian br) throws IOException {
        msgID = br.ReadByte();
        xPosition = br.ReadSingle();
        yPosition = br.ReadSingle();
    }
}
