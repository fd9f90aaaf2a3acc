/*
 * Decodes a homing message: the ID byte, then a 32-bit little-endian device ID.
 */
package com.ixnonex.neonproximity;

import java.io.IOException;

public class CCAT_MessageHoming extends CCAT_Message {

    @Override
    protected void loadMessageContents(BinaryReaderLittleEndian br) throws IOException {
        msgID = br.ReadByte();
        deviceID = br.ReadUInt32();
    }
}
