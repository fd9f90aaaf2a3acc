/*
 * Stand-in for the ranging unit: the Bluetooth device at the other end of the app's RFCOMM socket,
 * which is not rebuilt here. Under Robolectric it is a paired device; once the app has connected
 * the host's socket, it writes name and range frames built from what its caller gives it, and reads
 * back the frames the app writes, answering a set-name frame as a unit that took the name would.
 */
package com.ixnonex.neonproximity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StandInUnit {

    public final BluetoothDevice device;
    public final BluetoothSocket socket;
    private final int mID;
    private String mName;
    private final FrameParser mAppFrames =
            new FrameParser(CCAT_Message.DELIMITER, CCAT_Message.DELIMITER);

    public StandInUnit(String name, int id) throws IOException {
        mID = id;
        mName = name;
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // The host hands out one socket for the device, whatever the UUID: the one the app connects.
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    /** Its own name frame: id 1, isMyID 1, its ID, 20 name bytes zero-padded. */
    public void sendOwnName() throws IOException {
        write(frame(namePayload(1, mID, mName)));
    }

    /** A name frame and a range frame for another unit; lengths in metres. */
    public void sendUnit(int id, String name, float range, int stillSeconds, float elevation,
                         float elevationError) throws IOException {
        write(frame(namePayload(0, id, name)));
        write(frame(rangePayload(id, range, stillSeconds, elevation, elevationError)));
    }

    public static byte[] namePayload(int isMyID, int id, String name) {
        ByteBuffer b = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 1).put((byte) isMyID).putInt(id);
        byte[] bytes = name.getBytes();
        b.put(bytes, 0, Math.min(bytes.length, 20));
        return b.array();
    }

    public static byte[] rangePayload(int id, float range, int stillSeconds, float elevation,
                                      float elevationError) {
        return ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 2).putInt(id)
                .put((byte) stillSeconds).putFloat(range).putFloat(elevation)
                .putFloat(elevationError).array();
    }

    /** 0x2A 0x2A, payload length, payload, 2-byte little-endian checksum. */
    public static byte[] frame(byte[] payload) {
        return ByteBuffer.allocate(payload.length + 5).order(ByteOrder.LITTLE_ENDIAN)
                .put(CCAT_Message.DELIMITER).put(CCAT_Message.DELIMITER)
                .put((byte) payload.length).put(payload)
                .putShort(FrameParser.ComputeChecksum(payload)).array();
    }

    /** Writes bytes into the socket as one read for the app, flushed so it wakes at once. */
    public void write(byte[] bytes) throws IOException {
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        out.write(bytes);
        out.flush();
    }

    /**
     * Goes out of reach: a last byte comes, unflushed, from a thread that then ends, so the app's
     * read after it finds the link dead and fails.
     */
    public void drop() throws InterruptedException {
        Thread last = new Thread(() -> {
            try {
                shadowOf(socket).getInputStreamFeeder().write(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        last.start();
        last.join();
    }

    /**
     * The payloads of the frames the app wrote since the last call. A set-name frame (0x81 and 20
     * name bytes) is answered with its own name frame carrying the new name.
     */
    public List<byte[]> read() throws IOException {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[in.available()];
        mAppFrames.Parse(bytes, in.read(bytes, 0, bytes.length));
        List<byte[]> frames = new ArrayList<byte[]>(mAppFrames.completeFrames);
        mAppFrames.completeFrames.clear();
        for (byte[] f : frames) {
            if (f[0] == CCAT_Frame.MSG_SET_NAME) {
                int end = 1;
                while (end < f.length && f[end] != 0) {
                    end++;
                }
                mName = new String(f, 1, end - 1);
                sendOwnName();
            }
        }
        return frames;
    }
}
