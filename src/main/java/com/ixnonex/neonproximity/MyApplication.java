/*
 * Creates one BluetoothConnection when the process starts, and getBluetoothConnection returns it,
 * so every activity shares the same link.
 */
package com.ixnonex.neonproximity;

import android.app.Application;

public class MyApplication extends Application {

    private BluetoothConnection mBluetoothConnection;

    public BluetoothConnection getBluetoothConnection() {
        return mBluetoothConnection;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBluetoothConnection = new BluetoothConnection();
    }
}
