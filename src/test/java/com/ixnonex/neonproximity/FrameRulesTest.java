/*
 * Checks FrameParser, CCAT_Frame, the message decoders and Device one rule at a time, with no
 * screen involved. Payloads come from StandInUnit's rangePayload and frame, so the parser sees
 * exactly the bytes the unit writes, and join concatenates arrays so that noise, pieces or several
 * frames arrive in one Parse call. Parser results are read from completeFrames, which holds only
 * payloads, without delimiters, size byte or checksum.
 */
package com.ixnonex.neonproximity;

import static com.ixnonex.neonproximity.StandInUnit.frame;
import static com.ixnonex.neonproximity.StandInUnit.rangePayload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The rules the jobs rest on: frames in and out, the message decoders and Device's units. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    /**
     * Three range payloads with distinct IDs, so the order of frames in completeFrames shows.
     */
    private static final byte[] P1 = rangePayload(0x1111, 1f, 0, 0f, 0f);
    private static final byte[] P2 = rangePayload(0x2222, 2f, 0, 0f, 0f);
    private static final byte[] P3 = rangePayload(0x3333, 3f, 0, 0f, 0f);

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    @Test
    public void parserResynchronises() {
        // Both delimiters are '*' (0x2A), the two bytes that open every frame.
        FrameParser parser = new FrameParser(CCAT_Message.DELIMITER, CCAT_Message.DELIMITER);
        // Noise, a false first delimiter, a zero length, then a stray '*' that makes the next
        // frame's second '*' read as a length: the frames behind it come out on the replay.
        parser.Parse(join(new byte[]{7, 9, '*', 1, '*', '*', 0, '*'}, frame(P1), frame(P2), frame(P3)));
        // All three frames come out, in order, despite the junk before them.
        assertArrayEquals(new byte[][]{P1, P2, P3}, parser.completeFrames.toArray());
    }

    @Test
    public void parserKeepsOnlyWholeCheckedFrames() {
        FrameParser parser = new FrameParser(CCAT_Message.DELIMITER, CCAT_Message.DELIMITER);
        byte[] bad = frame(P1);
        // Flipping one bit of the first checksum byte makes P1 fail its check, so it is dropped.
        bad[bad.length - 2] ^= 1;
        parser.Parse(bad);
        byte[] split = frame(P2);
        // Only the first six bytes: no frame is complete yet.
        parser.Parse(split, 6);
        assertEquals(0, parser.completeFrames.size());
        // The remaining split.length - 6 bytes from index 6 finish P2, so a partial frame is kept
        // between calls.
        parser.Parse(split, split.length - 6, 6);
        parser.Parse(join(frame(P3), frame(P1)));
        assertArrayEquals(new byte[][]{P2, P3, P1}, parser.completeFrames.toArray());
    }

    @Test
    public void framesForTheUnitHaveSizeTypePayloadAndChecksum() {
        // Size 5 counts the type byte and four payload bytes; the last two bytes are the checksum.
        assertArrayEquals(new byte[]{0x2A, 0x2A, 5, (byte) 0x82, 4, 3, 2, 1, (byte) 0x80, 0x06},
                new CCAT_Frame(CCAT_Frame.MSG_HOMING, new byte[]{4, 3, 2, 1}).CreateMessage());
        byte[] name = Arrays.copyOf("Unit7".getBytes(), 20);
        byte[] setName = new CCAT_Frame(CCAT_Frame.MSG_SET_NAME, name).CreateMessage();
        // 2 delimiters, 1 size byte, 21 payload bytes (type plus 20 name bytes) and 2 checksum
        // bytes.
        assertEquals(26, setName.length);
        assertArrayEquals(new byte[]{0x2A, 0x2A, 21, (byte) 0x81}, Arrays.copyOf(setName, 4));
        assertArrayEquals(name, Arrays.copyOfRange(setName, 4, 24));
        assertArrayEquals(new byte[]{(byte) 0x9B, 0x0B}, Arrays.copyOfRange(setName, 24, 26));
    }

    @Test
    public void decodersReadLittleEndianFields() {
        // Range layout: type byte, 4-byte ID, 1-byte still time, then range, elevation and
        // elevation error as little-endian floats.
        CCAT_MessageRange range = FrameParser.extractCCAT_MessageRange(
                new byte[]{2, 0x34, 0x12, 0, 0, (byte) 200, 0, 0, 0x48, 0x41, 0, 0, (byte) 0x80,
                        (byte) 0xC0, 0, 0, 0, 0x3F});
        assertEquals(0x1234, range.deviceID);
        // The still-time byte (byte) 200 decodes as 200, so it is read unsigned.
        assertEquals(200, range.stillTime);
        assertEquals(12.5f, range.range, 0f);
        assertEquals(-4f, range.relativeElevation, 0f);
        assertEquals(0.5f, range.relativeElevationError, 0f);

        // Name layout: type, isMyID, 4-byte ID, then the name up to its zero byte, padded to 20;
        // the X and Y after the zero are dropped.
        CCAT_MessageName name = FrameParser.extractCCAT_MessageName(
                new byte[]{1, 1, 0x0B, 0x0A, 0, 0, 'B', 'o', 'b', 0, 'X', 'Y'});
        assertEquals(1, name.isMyID);
        assertEquals(0x0A0B, name.deviceID);
        assertArrayEquals(Arrays.copyOf("Bob".getBytes(), 20), name.name);

        byte[] floats = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 3).putFloat(1.5f).putFloat(-2.25f).array();
        // A type byte then two floats: path reads them as x and y, and heading reads the first of
        // them.
        CCAT_MessagePath path = FrameParser.extractCCAT_MessagePath(floats);
        assertEquals(1.5f, path.xPosition, 0f);
        assertEquals(-2.25f, path.yPosition, 0f);
        assertEquals(1.5f, FrameParser.extractCCAT_MessageHeading(floats).heading, 0f);
    }

    @Test
    public void deviceShowsFeetAndPaddedHexID() {
        // ID 0x2A is shown as four uppercase hex digits, zero-padded.
        Device device = new Device(0x2A, "");
        assertEquals("002A", device.IDtoString());
        CCAT_MessageRange range = new CCAT_MessageRange();
        range.range = 3.2f;
        range.relativeElevation = 10f;
        device.setFromMessageRange(range);
        // 3.2 m is 10.499 ft, shown rounded as "10"; elevation stays an unrounded float, so 10 m
        // gives 32.8084.
        assertEquals("10", device.getRange());
        assertEquals(32.8084f, device.getElevation(), 0.001f);
    }
}
