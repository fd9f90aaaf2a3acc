/*
 * Decodes a name message: the ID byte, an isMyID flag byte, a 32-bit device ID, then up to 20 name
 * bytes.
 */
package com.ixnonex.neonproximity;

import java.io.IOException;

public class CCAT_MessageName extends CCAT_Message {
    public byte isMyID;
    public byte[] name = new byte[20];

    @Override
    protected void loadMessageContents(BinaryReaderLittleEndian br) throws IOException {
        msgID = br.ReadByte();
        isMyID = br.ReadByte();
        deviceID = br.ReadUInt32();
        int count = 0;
        // The loop stops after storing a zero byte or at 20 bytes, so "AB" plus a zero reads three
        // bytes and later entries keep their earlier values.
        do {
            name[count] = br.ReadByte();
            count++;
        } while (name[count - 1] != 0 && count < 20);
    }
}
