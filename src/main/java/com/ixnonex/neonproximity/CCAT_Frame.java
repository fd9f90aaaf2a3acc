/*
 * Builds outgoing byte frames for two message types. A frame holds two delimiter bytes, a size
 * byte, the type byte, the payload, then a two-byte checksum from FrameParser.ComputeChecksum
 * stored through BitConverterLittleEndian.To2Bytes. The size counts the type byte plus the
 * payload, so the whole frame is size plus FRAME_SIZE bytes.
 */
package com.ixnonex.neonproximity;

public class CCAT_Frame {

    static final byte MSG_HOMING = (byte) 130;
    static final byte MSG_SET_NAME = (byte) 129;
    final int FRAME_SIZE = 5;
    final int HOMING_SIZE = 5;
    final int SET_NAME_SIZE = 21;
    byte delimiter1 = CCAT_Message.DELIMITER;
    byte delimiter2 = CCAT_Message.DELIMITER;
    private int msgID;
    private byte[] mData;
    private byte[] message;

    public CCAT_Frame(int ID, byte[] data) {
        msgID = ID;
        mData = data;
    }

    public byte[] CreateMessage() {
        // msgID is an int and the case labels are byte constants that widen with their sign:
        // (byte) 130 is -126 and (byte) 129 is -127. So only -126 or -127 selects a builder; any
        // other ID returns message as it was, which is null if nothing was built.
        switch (msgID) {
            case MSG_SET_NAME:
                message = CreateSetNameMessage();
                break;
            case MSG_HOMING:
                message = CreateHomingMessage();
                break;
        }
        return message;
    }

    private byte[] CreateHomingMessage() {
        // The frame is 10 bytes: the 4 payload bytes fill indexes 4 to 7, and the checksum goes at
        // 8 and 9 (HOMING_SIZE + 3 and + 4). mData must hold at least 4 bytes.
        message = new byte[HOMING_SIZE + FRAME_SIZE];

        // Set the delimiters
        message[0] = delimiter1;
        message[1] = delimiter2;

        // Set the size
        message[2] = (byte) HOMING_SIZE;

        // Set the message type
        message[3] = MSG_HOMING;

        // Set the message data
        for (int i = 0; i < 4; i++) {
            message[i + 4] = mData[i];
        }

        // Add the checksum
        byte[] checksumBytes = BitConverterLittleEndian.To2Bytes(FrameParser.ComputeChecksum(
                message, 3, HOMING_SIZE));

        message[HOMING_SIZE + 3] = checksumBytes[0];
        message[HOMING_SIZE + 4] = checksumBytes[1];

        return message;
    }

    private byte[] CreateSetNameMessage() {
        // The frame is 26 bytes: the 20 payload bytes fill indexes 4 to 23, and the checksum goes
        // at 24 and 25. mData must hold at least 20 bytes.
        message = new byte[SET_NAME_SIZE + FRAME_SIZE];

        // Set the delimiters
        message[0] = delimiter1;
        message[1] = delimiter2;

        // Set the size
        message[2] = (byte) SET_NAME_SIZE;

        // Set the message type
        message[3] = MSG_SET_NAME;

        // Set the message data
        for (int i = 0; i < 20; i++) {
            message[i + 4] = mData[i];
        }

        // Add the checksum
        byte[] checksumBytes = BitConverterLittleEndian.To2Bytes(FrameParser.ComputeChecksum(
                message, 3, SET_NAME_SIZE));

        message[SET_NAME_SIZE + 3] = checksumBytes[0];
        message[SET_NAME_SIZE + 4] = checksumBytes[1];

        return message;
    }

}
