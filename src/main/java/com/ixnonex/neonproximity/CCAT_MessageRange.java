/*
 * Decodes a range message in 18 bytes: the ID byte, a 32-bit device ID, one still-time byte, then
 * range, relative elevation and its error as floats.
 */
package com.ixnonex.neonproximity;

import java.io.IOException;

public class CCAT_MessageRange extends CCAT_Message {
    public int stillTime;
    public float range;

    @Override
    protected void loadMessageContents(BinaryReaderLittleEndian br) throws IOException {
        msgID = br.ReadByte();
        deviceID = br.ReadUInt32();
        // Masking keeps the byte unsigned, so 0xC8 gives 200, not -56.
        stillTime = br.ReadByte() & 0xFF;
        range = br.ReadSingle();
        relativeElevation = br.ReadSingle();
        relativeElevationError = br.ReadSingle();
    }

    public float relativeElevation;
    public float relativeElevationError;

}
