/*
 * Lists the phone's paired Bluetooth devices and connects to the one the user taps, through the
 * application-wide BluetoothConnection. A progress dialog stays up while connecting. A listener
 * registered with the connection then dismisses it and either opens RangingActivity on success or
 * shows a failure toast. The listener is registered while the screen is in front and removed in
 * onPause, and the device list is rebuilt on each resume.
 */
package com.ixnonex.neonproximity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class ConnectActivity extends CCAT_Activity {

    private BluetoothConnection mBluetoothConnection;
    private BluetoothConnectionListener mBluetoothConnectionListener;
    /**
     * The Handler is created with the activity, so it runs posted work on the UI thread, while
     * connection events arrive on BluetoothConnection's worker threads.
     */
    private final Handler mHandler = new Handler();

    private ArrayList<BluetoothDevice> mBluetoothDevices;
    private ListView mDevices;
    private ProgressDialog mProgressDialog;

    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.connection_to_device_failed), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        mDevices = findViewById(R.id.btDeviceList);

        mBluetoothConnection = ((MyApplication) this.getApplication()).getBluetoothConnection();
        mBluetoothConnectionListener = new BluetoothConnectionListener() {
            @Override
            public void onEventOccurred(BluetoothConnectionEvent event) {
                switch (event.type) {
                    case CONNECTION_FAILED:
                        // The connection is shared through the application, so a failure from a
                        // dropped link can arrive when no dialog was ever shown.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // Toasts need a looper thread, so the toast is posted to mHandler instead
                        // of being shown from the event thread.
                        mHandler.post(mUpdateResults);
                        break;
                    case CONNECTION_SUCCEEDED:
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        Intent intent = new Intent(ConnectActivity.this, RangingActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;

                }
            }
        };
        // Registering again in onResume does no harm, because registerListener skips a listener
        // already in the list.
        mBluetoothConnection.registerListener(mBluetoothConnectionListener);

        refreshBluetoothDevices();
        mDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the same list that was handed to the adapter;
                // refreshBluetoothDevices replaces both together, so they stay in step.
                mProgressDialog = ProgressDialog.show(ConnectActivity.this,
                        mBluetoothDevices.get(position).getName(),
                        getString(R.string.connecting_to_device));
                BluetoothDevice device = mBluetoothDevices.get(position);
                mBluetoothConnection.connectToDevice(device);
            }
        });
    }


    private void refreshBluetoothDevices() {
        mBluetoothDevices = getPairedDevices();
        SingleDeviceAdapter adapter = new SingleDeviceAdapter(this, mBluetoothDevices);
        mDevices.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This picks up devices that were paired while the screen was in the background.
        refreshBluetoothDevices();
        mBluetoothConnection.registerListener(mBluetoothConnectionListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, connection events no longer reach this screen, so they cannot start
        // RangingActivity or show a toast from here.
        mBluetoothConnection.unregisterListener(mBluetoothConnectionListener);
    }

    public static ArrayList<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth; returning an empty list still
        // gives the device list an adapter.
        if (adapter == null) {
            return new ArrayList<BluetoothDevice>();
        } else {
            return new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
        }
    }

    @Override
    void updateTime() {

    }

    /**
     * Any intent handed here is refused with a toast, since this screen does not accept a name
     * change.
     */
    @Override
    public void handleIntent(Intent intent) {
        Toast.makeText(getApplicationContext(),
                getString(R.string.set_name_not_allowed), Toast.LENGTH_SHORT).show();
    }

}
