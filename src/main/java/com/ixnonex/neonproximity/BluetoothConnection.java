package com.ixnonex.neonproximity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one outgoing RFCOMM connection at a time and passes its events to the registered
 * listeners.
 */
public class BluetoothConnection {

    /**
     * The standard Serial Port Profile UUID.
     */
    private static final UUID DIST_DATA = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice = null;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    /**
     * registerListener keeps this list free of duplicates.
     */
    private List<BluetoothConnectionListener> mListeners =
            new CopyOnWriteArrayList<BluetoothConnectionListener>();

    public BluetoothConnection() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public String getDeviceName() {
        return mBluetoothDevice != null ? mBluetoothDevice.getName() : "";
    }


    public void registerListener(BluetoothConnectionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(BluetoothConnectionListener listener) {
        mListeners.remove(listener);
    }

    private void sendEvent(BluetoothConnectionEvent event) {
        // Listeners run on the thread that raised the event, which is usually ConnectThread or
        // ConnectedThread. The list is copied on each change, so screens may register or
        // unregister meanwhile.
        Iterator<BluetoothConnectionListener> listeners = mListeners.iterator();
        while (listeners.hasNext()) {
            listeners.next().onEventOccurred(event);
        }
    }

    private void sendMessageToUI(byte[] data) {
        // The first byte of a parsed frame selects the event. Ids 1 to 4 map to name, range, path
        // and heading. Any other id is dropped.
        int msgID = data[0];
        BluetoothConnectionEvent event = null;
        switch (msgID) {
            case 1:
                event =
                        new BluetoothConnectionEvent(this, BluetoothConnectionEvent.Type.MESSAGE_NAME);
                break;
            case 2:
                event =
                        new BluetoothConnectionEvent(this, BluetoothConnectionEvent.Type.MESSAGE_RANGE);
                break;
            case 3:
                event =
                        new BluetoothConnectionEvent(this, BluetoothConnectionEvent.Type.MESSAGE_PATH);
                break;
            case 4:
                event =
                        new BluetoothConnectionEvent(this, BluetoothConnectionEvent.Type.MESSAGE_HEADING);
                break;
            default:
                break;
        }
        if (event != null) {
            event.data = data;
            sendEvent(event);
        }
    }

    /**
     * Only usable after a connection has succeeded and manageConnectedSocket has created the
     * connected thread.
     */
    public void sendCCATmessage(byte[] msg) {
        mConnectedThread.write(msg);
    }

    public void connectToDevice(BluetoothDevice device) {
        // Closing the previous attempt's socket makes its blocked connect() throw. That thread
        // then reports CONNECTION_FAILED.
        if (mConnectThread != null) {
            mConnectThread.cancel();
        }
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    private void manageConnectedSocket(BluetoothSocket socket) {
        // Closing the old socket ends the old read loop before a new one starts.
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mSocket;

        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            // Recorded before the socket is created, so getDeviceName names the latest attempt
            // even when it fails.
            mBluetoothDevice = device;

            try {
                tmp = device.createRfcommSocketToServiceRecord(DIST_DATA);
            } catch (IOException e) {
                sendEvent(new BluetoothConnectionEvent(this,
                        BluetoothConnectionEvent.Type.CONNECTION_FAILED));
            }
            mSocket = tmp;
        }

        // Establish an outgoing connection with the given device
        @Override
        public void run() {
            // Without a socket the constructor has already reported CONNECTION_FAILED.
            if (mSocket == null) {
                return;
            }
            // Discovery is stopped first because an active scan slows down connecting.
            mBluetoothAdapter.cancelDiscovery();
            try {
                mSocket.connect();
            } catch (IOException connectException) {
                // Unable to connect; close the socket and get out
                try {
                    mSocket.close();
                } catch (IOException closeException) {
                }
                sendEvent(new BluetoothConnectionEvent(this,
                        BluetoothConnectionEvent.Type.CONNECTION_FAILED));
                return;
            }

            // Do work to manage the connection (in a separate thread)
            sendEvent(new BluetoothConnectionEvent(this,
                    BluetoothConnectionEvent.Type.CONNECTION_SUCCEEDED));
            // CONNECTION_SUCCEEDED is sent before the read thread starts.
            manageConnectedSocket(mSocket);
        }

        public void cancel() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mInStream;
        private final OutputStream mOutStream;
        private final FrameParser mFrameParser;

        public ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }

            mInStream = tmpIn;
            mOutStream = tmpOut;
            // Frames open with two '*' bytes (0x2A), the same delimiters CCAT_Frame writes.
            mFrameParser = new FrameParser(CCAT_Message.DELIMITER, CCAT_Message.DELIMITER);
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];  // buffer store for the stream
            int bytes;  // bytes returned from read()

            // Keep listening to the InputStream until an exception occurs
            while (true) {
                try {
                    // Read from the InputStream
                    bytes = mInStream.read(buffer);
                    // Parse the frame till we get a complete message
                    mFrameParser.Parse(buffer, bytes);
                    // Send each complete, checked message to the UI Thread so it can display it
                    for (byte[] frame : mFrameParser.completeFrames) {
                        sendMessageToUI(frame);
                    }
                    mFrameParser.completeFrames.clear();

                } catch (IOException e) {
                    // This loop is the only exit. Closing the socket through cancel() makes read()
                    // throw; a dropped link leaves the socket open, so it is closed here and the
                    // listeners are told.
                    if (mSocket.isConnected()) {
                        cancel();
                        sendEvent(new BluetoothConnectionEvent(this,
                                BluetoothConnectionEvent.Type.CONNECTION_FAILED));
                    }
                    break;
                }
            }
        }

        // Write to the connected OutStream
        public void write(byte[] bytes) {
            try {
                mOutStream.write(bytes);
            } catch (IOException e) {
            }

        }

        // Shutdown the connection and socket, we done
        public void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
        }
    }
}
