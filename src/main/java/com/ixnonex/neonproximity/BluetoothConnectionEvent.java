/*
 * Event passed to each BluetoothConnectionListener; data holds the received frame for the MESSAGE
 * types and stays null for connection results.
 */
package com.ixnonex.neonproximity;

import java.util.EventObject;

class BluetoothConnectionEvent extends EventObject {

    public Type type;
    public byte[] data;

    public BluetoothConnectionEvent(Object source, Type type) {
        super(source);
        this.type = type;
    }

    public enum Type {CONNECTION_SUCCEEDED, CONNECTION_FAILED, MESSAGE_NAME, MESSAGE_RANGE, MESSAGE_PATH, MESSAGE_HEADING}
}
