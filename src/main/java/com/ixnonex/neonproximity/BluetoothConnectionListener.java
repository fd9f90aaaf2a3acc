/*
 * Callback each registered screen receives for every BluetoothConnection event.
 */
package com.ixnonex.neonproximity;

import java.util.EventListener;

interface BluetoothConnectionListener extends EventListener {
    void onEventOccurred(BluetoothConnectionEvent event);
}
