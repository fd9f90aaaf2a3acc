/*
 * Decodes a heading message: the ID byte followed by one little-endian float, five bytes in all.
 */
package com.ixnonex.neonproximity;

import java.io.IOException;

public class CCAT_MessageHeading extends CCAT_Message {
    public float heading;

    @Override
    protected void loadMessageContents(BinaryReaderLittleEndian br) throws IOException {
        msgID = br.ReadByte();
        heading = br.ReadSingle();
    }
}
