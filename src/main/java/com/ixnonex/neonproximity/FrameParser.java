/*
 * Reassembles checksummed frames from a byte stream one byte at a time through a state machine:
 * two delimiter bytes, a one-byte length, that many payload bytes, then two checksum bytes. Every
 * byte since the last reset is also kept in tmpFrame, so on a bad delimiter, length or checksum
 * the parser drops the first of them and replays the rest, catching a frame that began inside the
 * rejected bytes. Verified payloads pile up in completeFrames for the caller to drain, and the
 * static extract methods turn a payload into a message object.
 */
package com.ixnonex.neonproximity;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FrameParser {

    public static final int MAX_ACCEPTABLE_PAYLOAD_LENGTH = 256;

    private enum ParseState
    {
        DELIMITER_1, DELIMITER_2,
        MESSAGE_LENGTH_L, DATA,
        CHECKSUM_L, CHECKSUM_H
    }

    private static final String TAG_DATA = "BluetoothData";

    private ParseState parseState;
    byte delimiter1;
    byte delimiter2;

    private int messageLength;
    /**
     * Sized to MAX_PAYLOAD_LENGTH only until the first length byte; after that each frame gets a
     * fresh array of its own length, so payloads already in completeFrames are not overwritten by
     * later frames.
     */
    public byte[] dataBytes;

    /**
     * The payload of each frame whose checksum passed, in arrival order, until the reader clears
     * it.
     */
    public ArrayList<byte[]> completeFrames = new ArrayList<byte[]>();

    private short byteCount;

    private final int MAX_PAYLOAD_LENGTH = 32768;
    private byte[] checksumBytes;
    private short checksum;

    /**
     * Bytes seen since the last reset, replayed by retryRemaining; a frame is at most 2+1+255+2
     * bytes, well within 1024.
     */
    private ByteBuffer tmpFrame = ByteBuffer.wrap(new byte[1024]);

    public FrameParser(byte delim1, byte delim2)
    {
        delimiter1 = delim1;
        delimiter2 = delim2;
        parseState = ParseState.DELIMITER_1;
        messageLength = 0;
        dataBytes = new byte[MAX_PAYLOAD_LENGTH];
        byteCount = 0;
        checksumBytes = new byte[2];
        checksum = 0;
    }

    public void Parse(byte[] input)
    {
        for(byte b:input)
        {
            Parse(b);
        }
    }

    public void Parse(byte[] input, int len)
    {
        int i;
        for(i=0; i<len; i++)
        {
            Parse(input[i]);
        }
    }

    public void Parse(byte[] input, int len, int offset)
    {
        int i;
        // Reads len bytes starting at offset, i.e. indices offset through offset+len-1.
        for(i=offset; i<(len+offset); i++)
        {
            Parse(input[i]);
        }
    }

    public void Parse(byte input)
    {
        // Recorded before the switch so that a retry also replays the current byte.
        tmpFrame.put(input);

        switch(parseState)
        {

            case DELIMITER_1:
            {
                if (input == delimiter1)
                {
                    parseState = ParseState.DELIMITER_2;
                }
                else
                {
                    // A non-delimiter here is dropped outright, since nothing before it needs
                    // replaying.
                    resetRemaining();
                }
                break;
            }

            case DELIMITER_2:
            {

                if (input == delimiter2)
                {
                    parseState = ParseState.MESSAGE_LENGTH_L;
                }
                else
                {
                    // Replaying from the second byte lets it start a frame itself, e.g. D1 D1 D2
                    // syncs on the second D1.
                    retryRemaining();
                }
                break;
            }

            case MESSAGE_LENGTH_L:
            {
                // Masked to 0..255 because the byte is signed; a zero length means no payload and
                // is rejected.
                messageLength = input & 0xFF;

                if(messageLength == 0 || messageLength > MAX_ACCEPTABLE_PAYLOAD_LENGTH)
                {
                    retryRemaining();
                }
                else
                {
                    dataBytes = new byte[messageLength];
                    byteCount = 0;
                    parseState = ParseState.DATA;
                }
                break;
            }

            case DATA:
            {
                dataBytes[byteCount++] = input;

                if (byteCount == messageLength)
                {
                    parseState = ParseState.CHECKSUM_L;
                }

                break;
            }

            case CHECKSUM_L:
            {
                checksumBytes[0] = input;
                parseState = ParseState.CHECKSUM_H;
                break;
            }

            case CHECKSUM_H:
            {
                checksumBytes[1] = input;

                checksum = BitConverterLittleEndian.ToUInt16(checksumBytes);

                // A valid frame adds its payload to completeFrames and returns to waiting for the
                // first delimiter.
                if(verifyChecksum(dataBytes, checksum))
                {
                    completeFrames.add(dataBytes);
                    // All of the frame's bytes are used, so tmpFrame is cleared instead of
                    // replayed.
                    resetRemaining();
                }
                else
                {
                    Log.e("MESSAGE_DEBUG", "Checksum Failure.");

                    // Replays everything after the first delimiter, so a real frame inside the
                    // payload can still be found.
                    retryRemaining();
                }
                break;
            }

            default:
            {
                throw new IllegalStateException();
            }

        }
    }

    // Drops the first buffered byte and re-parses the rest to resynchronise on a frame start
    private void retryRemaining()
    {
        // duplicate then flip reads the buffered bytes without moving tmpFrame's own position; the
        // bytes are copied out before resetRemaining, so refilling tmpFrame during the replay
        // can't corrupt them.
        ByteBuffer reader = tmpFrame.duplicate();
        reader.flip();
        reader.get();
        byte[] bytes = new byte[reader.remaining()];
        reader.get(bytes);
        resetRemaining();
        Parse(bytes);
    }

    private void resetRemaining()
    {
        tmpFrame.clear();
        parseState = ParseState.DELIMITER_1;
    }

    private boolean verifyChecksum(byte[] data, short checksum)
    {
        short calculatedChecksum = ComputeChecksum(data);

        short validate = (short) (calculatedChecksum ^ checksum);

        return validate == 0;
    }

    public static short ComputeChecksum(byte[] data)
    {
        return ComputeChecksum(data, 0, data.length);
    }

    public static short ComputeChecksum(byte[] data, int offset, int len)
    {
        int calculatedChecksumA = 0;
        int calculatedChecksumB = 0;
        int end = len + offset;
        int index;


        // XORs even-offset bytes into the low byte and odd-offset bytes into the high byte, e.g.
        // {01,02,03} gives low 01^03=02 and high 02, so 0x0202.
        for(index = offset; index < end; index += 2)
        {
            calculatedChecksumA ^= data[index];
        }
        for(index = offset+1; index < end; index += 2)
        {
            calculatedChecksumB ^= data[index];
        }
        // Bytes are signed, so B may carry sign bits; the short cast keeps only the low 16 bits,
        // and A is masked so its sign bits don't reach the high byte.
        return (short) ((calculatedChecksumA & 0xFF) | (calculatedChecksumB << 8));
    }

    public static CCAT_MessageName extractCCAT_MessageName(byte[] data)
    {
        CCAT_MessageName message = new CCAT_MessageName();
        message.readData(data);
        return message;
    }

    public static CCAT_MessageRange extractCCAT_MessageRange(byte[] data)
    {
        CCAT_MessageRange message = new CCAT_MessageRange();
        message.readData(data);
        return message;
    }

    public static CCAT_MessagePath extractCCAT_MessagePath(byte[] data)
    {
        CCAT_MessagePath message = new CCAT_MessagePath();
        message.readData(data);
        return message;
    }

    public static CCAT_MessageHeading extractCCAT_MessageHeading(byte[] data)
    {
        CCAT_MessageHeading message = new CCAT_MessageHeading();
        message.readData(data);
        return message;
    }
}
