/*
 * Array adapter that fills each list row with a Bluetooth device's name, inflating the row layout
 * only when no recycled view is given.
 */
package com.ixnonex.neonproximity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 
 * 		BluetoothDevice array adapter that lists device names.
 *
 */
public class SingleDeviceAdapter extends ArrayAdapter<BluetoothDevice> {

	/**
	 * The same list handed to super, so getView reads the entries the adapter holds.
	 */
	private ArrayList<BluetoothDevice> objects;
	
	public SingleDeviceAdapter(Context context, ArrayList<BluetoothDevice> objects) {
		super(context, R.layout.list_single_device, objects);
		this.objects = objects;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.list_single_device, parent, false);
		}
		BluetoothDevice device = objects.get(position);

		// A null entry, or a row without the text view, leaves that row's text untouched.
		if (device != null) {
			TextView inuTextView = v.findViewById(R.id.inutext);
			if (inuTextView != null)
				inuTextView.setText(device.getName());
		}
		return v;

	}

}
